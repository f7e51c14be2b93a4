/*
 * Backs an editable list of memo entries. setData swaps the list and refreshes the view, while
 * getCount and getItem read that list. getView fills each row with the entry's key, its
 * explanation and a check box that mirrors isSelected. Every row's check box shares the one
 * listener given to the constructor, and the box's tag holds the row position so the listener can
 * tell which entry was tapped.
 */
package welderex.hub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

import java.util.List;

/**
 * Lists a category's words for editing, each with a delete check box tagged with the row position
 * and handled by the given listener.
 */
public class WordListAdapter extends BaseAdapter {

	private Context context;
	private View.OnClickListener clickListener;
	private List<MemoEntry> items;

	public WordListAdapter(Context ctx, View.OnClickListener listener) {
		this.context = ctx;
		this.clickListener = listener;
	}

	public void setData(List<MemoEntry> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData is called the list is null, and the adapter then reports no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end, or a missing list, yields null instead of throwing.
		return (items != null && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.word_edit_item, null);
			// The listener is attached only when a row is first inflated, because a recycled row
			// already carries it.
			convertView.findViewById(R.id.wordDelte).setOnClickListener(clickListener);
		}
		MemoEntry item = items.get(position);
		((TextView) convertView.findViewById(R.id.memoKeyTV)).setText(item.getKey());
		((TextView) convertView.findViewById(R.id.memoExplainTV)).setText(item.getExplain());
		CheckBox box = (CheckBox) convertView.findViewById(R.id.wordDelte);
		box.setChecked(item.isSelected());
		// The tag is reset on every bind because a recycled row may last have shown another
		// position.
		box.setTag(position);
		return convertView;
	}
}
