/*
 * Feeds a single-choice list with four fixed cache options. The position of each option is the
 * index that the setting screen stores in selectedCacheIndex. Each row's checked state is read
 * from that activity field whenever the row is bound.
 */
package welderex.hub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.telleto.android.digitize.activity.SettingActivity;
import cn.telleto.android.digitize.wys_modern_german.R;

/**
 * Rows of the clear-cache dialog (audio, images, history, all); the row at the activity's
 * selectedCacheIndex is shown checked.
 */
public class ClearCacheAdapter extends BaseAdapter {

	/**
	 * The order here fixes each option's position, and so the meaning of selectedCacheIndex.
	 * Reordering it changes which cache a stored index refers to.
	 */
	private static final int[] TEXTS = { R.string.clear_cache_sound, R.string.clear_cache_picture,
			R.string.clear_cache_history, R.string.clear_cache_all };

	private final SettingActivity activity;

	public ClearCacheAdapter(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.getString(TEXTS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when the list has no recycled one to offer.
			convertView = View.inflate(activity, android.R.layout.simple_list_item_single_choice, null);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(TEXTS[position]);
		// The checked state is read from the activity at bind time. After selectedCacheIndex
		// changes, the list must be redrawn, for example with notifyDataSetChanged, before the
		// tick moves.
		text.setChecked(position == activity.selectedCacheIndex);
		return convertView;
	}
}
