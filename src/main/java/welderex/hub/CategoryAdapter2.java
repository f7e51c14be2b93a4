/*
 * List adapter for the category edit screen. setData swaps the list and refreshes, and getView
 * reuses row views through a holder kept in each view's tag. The delete box and rename button of
 * every row share one click listener, and each carries its row position as its tag, so the
 * listener can tell which item was touched.
 */
package welderex.hub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

import java.util.List;

/**
 * Lists categories for editing: a delete check box and a rename button per row, both tagged with
 * the row position and handled by the given listener. The row view carries its view holder.
 */
public class CategoryAdapter2 extends BaseAdapter {

	/**
	 * Caches a row's views, found once when the row is inflated.
	 */
	public class CategoryViewHolder {
		public TextView nameText;
		public CheckBox deleteBox;
		public Button renameButton;
	}

	private Context context;
	private View.OnClickListener clickListener;
	private List<CategoryItem> items;

	public CategoryAdapter2(Context ctx, View.OnClickListener listener) {
		this.context = ctx;
		this.clickListener = listener;
	}

	public void setData(List<CategoryItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (items != null && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		// A non-null convertView is assumed to come from this adapter and to carry a holder tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.category_edit_item, null);
			holder = new CategoryViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.categoryNameTV);
			holder.deleteBox = (CheckBox) convertView.findViewById(R.id.categoryDelte);
			// The listeners are set only at creation since every row shares one. Position tags, by
			// contrast, are refreshed on every bind because recycled rows move to other positions.
			holder.deleteBox.setOnClickListener(clickListener);
			holder.renameButton = (Button) convertView.findViewById(R.id.renameCategroy);
			holder.renameButton.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		CategoryItem item = items.get(position);
		holder.nameText.setText(item.getName());
		// The check state is reset from the item on every bind, so a recycled row does not keep
		// the previous row's tick.
		holder.deleteBox.setChecked(item.isSelected());
		holder.deleteBox.setTag(position);
		holder.renameButton.setTag(position);
		return convertView;
	}
}
