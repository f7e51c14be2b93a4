package cn.telleto.android.digitize.view;

import android.app.Activity;
import android.widget.TextView;

/**
 * A tab of the word detail: its title with a number, the tab index and whether it is the shown
 * one.
 */
public class LableTextView extends TextView {

	private final String title;
	private final int index;
	private boolean current;
	private Object data;
	private String word;
	private String type;

	public LableTextView(Activity activity, String title, int index, boolean current) {
		super(activity);
		this.title = title;
		this.index = index;
		setText(title);
		setCurrent(current);
	}

	public int getIndex() {
		return index;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
		setSelected(current);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setNumber(String number) {
		setText(number + title);
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
