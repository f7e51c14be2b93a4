/*
 * An ImageView that carries the data of one action button of the word detail: its button and param
 * types, a sound's name and url, and the word, word id and type. The fields are only stored and
 * returned; nothing in the view reads them or changes the image. Until they are set, both types
 * are 0, the sound button, and the strings are null.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An action button of the word detail: button type 0 plays a sound, 1 adds the word to the memo;
 * the param type tells which icon it shows.
 */
public class MyImageView extends ImageView {

	private int buttonType;
	private int paramType;
	private String audioName;
	private String audioUrl;
	private String word;
	private String wordId;
	private String type;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getButtonType() {
		return buttonType;
	}

	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWordId() {
		return wordId;
	}

	public void setWordId(String wordId) {
		this.wordId = wordId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
