/*
 * Lists notebook words, reusing row views through a ViewHolder stored in each row's tag. setData,
 * and each setter called with refresh true, calls notifyDataSetChanged. setShowDate and
 * setSearchMode only store their flag, so the change shows on the next redraw. Each bound row
 * shows either the header title or the word block, and both visibilities are set on every bind
 * because reused rows keep the last row's state.
 */
package welderex.hub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telleto.android.digitize.memo.CategoryImageView;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.wys_modern_german.R;

import java.util.List;

/**
 * Lists the words of a notebook category with group header rows, familiarity icons, a bookmark
 * on the marked row and a highlight on the selected row. The sound, familiarity and detail icons
 * go to the given listener.
 */
public class MemoWordAdapter extends BaseAdapter {

	public class ViewHolder {
		public TextView titleText;
		public View wordView;
		public TextView keyText;
		public TextView pronText;
		public TextView explainText;
		public TextView dateText;
		public MyImageView soundView;
		public CategoryImageView familiarView;
		public View markView;
	}

	private static final int[] FAMILIAR_ICONS = { R.drawable.familiar01_right, R.drawable.familiar02_right,
			R.drawable.familiar03_right, R.drawable.familiar04_right, R.drawable.familiar05_right };

	private Context context;
	private View.OnClickListener clickListener;
	private List<MemoEntry> data;
	/**
	 * -1 matches no row, so nothing is highlighted or bookmarked until a position is set; both
	 * positions index data directly, header rows included.
	 */
	private int selectedPosition = -1;
	private int markPosition = -1;
	private boolean showPhrase = true;
	private boolean showMeaning = true;
	private boolean showDate = false;
	private boolean searchMode = false;

	public MemoWordAdapter(Context ctx, View.OnClickListener listener) {
		this.context = ctx;
		this.clickListener = listener;
	}

	public List<MemoEntry> getData() {
		return data;
	}

	public void setData(List<MemoEntry> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position, boolean refresh) {
		this.selectedPosition = position;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public void setMarkPosition(int position, boolean refresh) {
		this.markPosition = position;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public boolean isShowPhrase() {
		return showPhrase;
	}

	public void setShowPhrase(boolean showPhrase, boolean refresh) {
		this.showPhrase = showPhrase;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public void setShowMeaning(boolean showMeaning, boolean refresh) {
		this.showMeaning = showMeaning;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	/**
	 * Search results are not the marked list, so no bookmark is shown in search mode.
	 */
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing; a negative position still reaches
		// List.get and throws.
		return (data != null && position < data.size()) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.memo_word_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.memoTitleTV);
			holder.wordView = convertView.findViewById(R.id.wordBasicView);
			holder.keyText = (TextView) convertView.findViewById(R.id.memoKeyTV);
			holder.pronText = (TextView) convertView.findViewById(R.id.memoPronTV);
			holder.explainText = (TextView) convertView.findViewById(R.id.memoExplainTV);
			holder.dateText = (TextView) convertView.findViewById(R.id.memoDateTV);
			holder.soundView = (MyImageView) convertView.findViewById(R.id.wordSoundIV);
			// Listeners are attached only when a row is inflated, so reused rows keep them; the
			// sound view gets the row's word, type, id and audio URL on each bind instead.
			holder.soundView.setOnClickListener(clickListener);
			holder.familiarView = (CategoryImageView) convertView.findViewById(R.id.familiarIV);
			holder.familiarView.setOnClickListener(clickListener);
			convertView.findViewById(R.id.lookWordDetailIV).setOnClickListener(clickListener);
			holder.markView = convertView.findViewById(R.id.markIV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemoEntry entry = data.get(position);
		if (entry.isHeader()) {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(entry.getTitle());
			holder.wordView.setVisibility(View.GONE);
			// The word views keep the old row's values here, but they are hidden, and the next
			// word bind makes them visible again.
			return convertView;
		}
		holder.titleText.setVisibility(View.GONE);
		holder.wordView.setVisibility(View.VISIBLE);
		// Recomputed on every bind, so only the row at selectedPosition keeps the selected state
		// after reuse.
		holder.wordView.setSelected(position == selectedPosition);
		holder.keyText.setText(entry.getKey());
		holder.pronText.setText(entry.getPron());
		holder.explainText.setText(entry.getExplain());
		holder.explainText.setVisibility(showPhrase && showMeaning ? View.VISIBLE : View.GONE);
		if (showDate) {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.dateText.setText(DateFormatter.format(entry.getCrtTime() * 1000L, null));
		} else {
			holder.dateText.setVisibility(View.GONE);
		}
		holder.soundView.setWord(entry.getKey());
		holder.soundView.setType(String.valueOf(entry.getCategoryId()));
		holder.soundView.setWordId(entry.getUwid());
		// Missing sounds are stored as a single space.
		holder.soundView.setAudioUrl(entry.getSound() == null ? null : entry.getSound().trim());
		// Levels 1 to 5 map to icons 0 to 4; level 0 or above 5 throws
		// ArrayIndexOutOfBoundsException, and header rows never get here because they return
		// early.
		holder.familiarView.setImageResource(FAMILIAR_ICONS[entry.getLevel() - 1]);
		holder.familiarView.setCategoryId(entry.getLevel());
		// INVISIBLE keeps the bookmark's space, so the row's layout is the same whether or not it
		// is marked.
		holder.markView.setVisibility(!searchMode && position == markPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
