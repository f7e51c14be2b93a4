package welderex.hub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.wys_modern_german.R;

import java.util.List;

/**
 * Lists history entries. When 10 or more are set, a marker row that shows the "delete all" button
 * is put at the top.
 */
public class HistoryAdapter extends BaseAdapter {

	public class ViewHolder {
		public View firstChild;
		public Button deleteAllButton;
		public View secondChild;
		public ImageView deleteSingleIcon;
		public BaseTextView wordText;
		public BaseTextView paraphraseText;
	}

	private Context context;
	private View.OnClickListener clickListener;

	private List<HistoryItem> items;


	public HistoryAdapter(Context ctx, View.OnClickListener listener) {
		this.context = ctx;
		this.clickListener = listener;
		this.items = null;
	}

	/**
	 * The marker is inserted into the list passed in, so that list must be mutable and grows by
	 * one. A list that already holds a marker gets another.
	 */
	public void setItems(List<HistoryItem> items) {
		if (items != null && items.size() >= 10) {
			HistoryItem deleteAll = new HistoryItem();
			deleteAll.setDeleteAllItem(true);
			items.add(0, deleteAll);
		}
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (items != null && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with an entry across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items != null && position < items.size()) {
			ViewHolder viewHolder = null;
			// A recycled view is reused only if its id shows it came from the historyitem layout.
			// Any other view is inflated again, so its tag is never cast.
			if (convertView == null || convertView.getId() != R.id.historyitem) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.historyitem, null);

				viewHolder.firstChild = convertView.findViewById(R.id.historyChild1);
				viewHolder.deleteAllButton = (Button) convertView.findViewById(R.id.deleteAllBtn);
				// Both clickable views share one listener, which must tell them apart by view id.
				viewHolder.deleteAllButton.setOnClickListener(clickListener);

				viewHolder.secondChild = convertView.findViewById(R.id.historyChild2);

				viewHolder.deleteSingleIcon = (ImageView) convertView.findViewById(R.id.deleteSingleIV);
				viewHolder.deleteSingleIcon.setOnClickListener(clickListener);

				viewHolder.wordText = (BaseTextView) convertView.findViewById(R.id.historyWordTV);
				viewHolder.paraphraseText = (BaseTextView) convertView.findViewById(R.id.historyParaphraseTV);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			HistoryItem item = items.get(position);
			// Recycled rows move between marker and entry, so both visibilities are set each time.
			if (item.isDeleteAllItem()) {
				viewHolder.firstChild.setVisibility(View.VISIBLE);
				viewHolder.secondChild.setVisibility(View.GONE);
			}
			else {
				viewHolder.firstChild.setVisibility(View.GONE);
				viewHolder.secondChild.setVisibility(View.VISIBLE);
				viewHolder.wordText.setText(item.getWord());
				viewHolder.paraphraseText.setText(item.getParaphrase());
				// The shared listener reads this tag to know which entry to delete.
				viewHolder.deleteSingleIcon.setTag(item.getId());
			}
		}

		// Past the end of the list, convertView is returned as passed in.
		return convertView;
	}

	public List<HistoryItem> getItems() {
		return items;
	}

}
