/*
 * A TextView that carries the data of the piece of word detail it shows: a type, the word and its
 * id, and a sound's name and url. The fields are only stored and returned, and nothing in the view
 * reads them. Until they are set, the type is 0, a word to look up, and the strings are null.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text of the word detail content. Type 2 is a sound link, any other type a word to look up.
 */
public class ContentTextView extends TextView {

	private int type;
	private String word;
	private String wordId;
	private String audioName;
	private String audioUrl;

	public ContentTextView(Context context) {
		super(context);
	}

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
}
