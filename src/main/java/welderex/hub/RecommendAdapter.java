package welderex.hub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.telleto.android.digitize.recommend.ViewRecommendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the recommendation list, one ViewRecommendItem per RecommendItem.
 */
public class RecommendAdapter extends BaseAdapter {

	private final Context context;
	private List<RecommendItem> items = new ArrayList<RecommendItem>();

	public RecommendAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<RecommendItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public RecommendItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewRecommendItem view = convertView instanceof ViewRecommendItem ? (ViewRecommendItem) convertView
				: new ViewRecommendItem(context);
		view.bindItem(items.get(position));
		return view;
	}
}
