package welderex.hub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists notebook categories. Given a click listener (the category screen), an extra last row holds
 * the "add category" button. Selectable (the choose-a-category dialogs), each row has a check box
 * for the default category, and categories that already hold the word set by setUwid are marked.
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private View.OnClickListener clickListener;
	private List<CategoryItem> items;
	private boolean selectable = false;
	private String uid;
	private String uwid;
	private HashMap<Integer, String> containing;

	public CategoryAdapter(Context ctx) {
		this(ctx, null);
	}

	public CategoryAdapter(Context ctx, View.OnClickListener listener) {
		this.context = ctx;
		this.clickListener = listener;
	}

	/**
	 * With a click listener the list is copied and an empty item is appended for the add row.
	 */
	public void setItems(List<CategoryItem> items) {
		if (items != null && clickListener != null) {
			items = new ArrayList<CategoryItem>(items);
			items.add(new CategoryItem());
		}
		this.items = items;
		containing = (uwid != null && uid != null) ? MemoDatabase.getCategoryNames(uwid, uid) : null;
		notifyDataSetChanged();
	}

	public List<CategoryItem> getItems() {
		return items;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUwid(String uwid) {
		this.uwid = uwid;
	}

	/**
	 * The category whose id is the saved default, or null when none of the rows is.
	 */
	public CategoryItem getSelectedItem() {
		if (items == null) {
			return null;
		}
		int id = AppPreferences2.getInstance().getDefaultCategoryId();
		for (CategoryItem item : items) {
			if (item.getCategoryId() == id) {
				return item;
			}
		}
		return null;
	}

	private boolean isAddRow(int position) {
		return clickListener != null && position == items.size() - 1;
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
		if (isAddRow(position)) {
			View addView = View.inflate(context, R.layout.category_add_item, null);
			addView.findViewById(R.id.addScbBtn02).setOnClickListener(clickListener);
			return addView;
		}
		if (convertView == null || convertView.getId() != R.id.categoryItem) {
			convertView = View.inflate(context, R.layout.category_item, null);
		}
		CategoryItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.categoryNameTV)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.categoryCountTV)).setText("(" + item.getCount() + ")");
		CheckBox check = (CheckBox) convertView.findViewById(R.id.categoryCheck);
		check.setVisibility(selectable ? View.VISIBLE : View.GONE);
		check.setChecked(item.getCategoryId() == AppPreferences2.getInstance().getDefaultCategoryId());
		ImageView added = (ImageView) convertView.findViewById(R.id.categoryAddedIV);
		added.setVisibility(containing != null && containing.containsKey(item.getCategoryId()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
