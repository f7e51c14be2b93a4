package welderex.hub;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the suggestion list: words with the typed key in bold, and type 2 group headers.
 */
public class SuggestAdapter extends BaseAdapter {

	private final Context context;
	private List<SuggestItem> items;
	private String key;

	public SuggestAdapter(Context context) {
		this.context = context;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setItems(List<SuggestItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
		}
		SuggestItem item = items.get(position);
		String text = item.getText() == null ? "" : item.getText();
		if (item.getType() == 2) {
			textView.setBackgroundColor(Color.LTGRAY);
			textView.setText(text);
		} else {
			textView.setBackgroundColor(Color.TRANSPARENT);
			if (!TextUtils.isEmpty(key) && text.toLowerCase().startsWith(key.toLowerCase())) {
				textView.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(text.substring(0, key.length()))
						+ "</b>" + TextUtils.htmlEncode(text.substring(key.length()))));
			} else {
				textView.setText(text);
			}
		}
		return textView;
	}
}
