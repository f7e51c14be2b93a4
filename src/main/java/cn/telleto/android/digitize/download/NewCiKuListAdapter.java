/*
 * Adapter for the offline package list that also drives each package's download and install. Each
 * CikuItem's status string picks the row's look and its button's action: "0" download, "1" running
 * with pause, "3" paused with continue, "7" install, "9" installed. Button clicks go to start,
 * pause or install, which change the status and the application's session map. Download progress
 * arrives later through the receiver, which finds rows by downloadUrl. The constructor registers
 * that receiver, so release must be called when the list is no longer used.
 */
package cn.telleto.android.digitize.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.activity.ProductTradeActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.AppPreferences2;
import welderex.hub.CikuItem;
import welderex.hub.DialogToastHelper;
import welderex.hub.DictPackageLoader;
import welderex.hub.DownloadItem;
import welderex.hub.DownloadManager2;
import welderex.hub.DownloadStore;
import welderex.hub.FileUtils;
import welderex.hub.NetworkUtils;
import welderex.hub.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Offline package list. A row's button starts or pauses the package's download session
 * (DownloadManager2 in DigitizeApplication's sessions, keyed by CikuItem.key); progress comes
 * back through the "digital.dict.loadnumber" broadcast (id 1 progress, 2 failed check,
 * 3 stopped, 4 done). Downloading needs an authorized app; a downloaded row ("7") installs on its button.
 */
public class NewCiKuListAdapter extends BaseAdapter {

	/**
	 * Gives the context, the selected row, and the install progress fields and handler that
	 * install writes to.
	 */
	private final NewOffLineDownActivity activity;
	/**
	 * Held as passed in, not copied; the receiver, the click actions and the install thread all
	 * change its items' status and progress in place.
	 */
	private final List<CikuItem> items;

	/**
	 * Updates every item whose downloadUrl equals the broadcast url, so rows sharing a url change
	 * together. A broadcast without a url, or with an id outside 1 to 4, changes nothing but still
	 * refreshes the list.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			int id = intent.getIntExtra("id", 0);
			int progress = intent.getIntExtra("progress", 0);
			for (CikuItem item : items) {
				if (url != null && url.equals(item.downloadUrl)) {
					switch (id) {
					case 1:
						// Example: id 1 with progress 42 gives status "1" and a row showing "42%"
						// with a pause button.
						item.status = "1";
						item.progress = progress;
						break;
					case 2:
						// A failed check puts the row back to download, at 0%.
						item.status = "0";
						item.progress = 0;
						break;
					case 3:
						// Progress is kept, so the paused row still shows its last percent beside
						// the continue button.
						item.status = "3";
						break;
					case 4:
						item.status = "7";
						item.progress = 100;
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	};

	public NewCiKuListAdapter(NewOffLineDownActivity activity, List<CikuItem> items) {
		this.activity = activity;
		this.items = items;
		// the application sends its broadcasts through LocalBroadcastManager
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("digital.dict.loadnumber"));
	}

	public void release() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the previous item's text, visibility and listener, so every branch
		// below sets them again.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.ciku_list_item, null);
		}
		final CikuItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.ciku_name)).setText(item.summary);
		((TextView) convertView.findViewById(R.id.ciku_size)).setText(item.size);
		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.ciku_progress);
		bar.setProgress(item.progress);
		// A paused row ("3") keeps its bar visible at the last progress.
		boolean running = "1".equals(item.status) || "3".equals(item.status);
		bar.setVisibility(running ? View.VISIBLE : View.GONE);
		TextView statusText = (TextView) convertView.findViewById(R.id.ciku_status);
		Button action = (Button) convertView.findViewById(R.id.ciku_action);
		// Marks the row that the activity has recorded as selected.
		convertView.setSelected(position == activity.selectedPosition);
		if ("1".equals(item.status)) {
			statusText.setText(item.progress + "%");
			action.setText(R.string.ciku_pause);
		} else if ("3".equals(item.status)) {
			statusText.setText(item.progress + "%");
			action.setText(R.string.ciku_continue);
		} else if ("0".equals(item.status)) {
			statusText.setText("");
			action.setText(R.string.ciku_download);
		} else if ("7".equals(item.status)) {
			statusText.setText(R.string.ciku_downloaded);
			action.setText(R.string.ciku_install);
		} else {
			// "9" reads installed; any other status not handled above reads downloaded, and its
			// button is hidden below.
			statusText.setText("9".equals(item.status) ? R.string.ciku_installed : R.string.ciku_downloaded);
		}
		// The button shows for statuses "0", "1", "3" and "7"; an installed row has none.
		action.setVisibility("0".equals(item.status) || "7".equals(item.status) || running ? View.VISIBLE : View.GONE);
		// The listener reads item.status at click time, so a paused ("3") row and a fresh ("0")
		// row both go to start, which resumes by opening a new session.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(item.status)) {
					pause(item);
				} else if ("7".equals(item.status)) {
					install(item);
				} else {
					start(item);
				}
				// After install the row still reads "7" here; its final status comes when the
				// worker thread posts back.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private void start(CikuItem item) {
		// Without authorization the purchase screen opens and the row stays as it was.
		if (!NewOffLineDownActivity.authorized) {
			activity.startActivity(new Intent(activity, ProductTradeActivity.class));
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			DialogToastHelper.getInstance().showNetworkSettingDialog(activity);
			return;
		}
		// the package's segments and mirrors come from its list entry; start() makes handed-over segments due again
		DownloadStore.addPackage(item);
		DigitizeApplication application = DigitizeApplication.getInstance();
		// Each start makes a new manager; it is started before its segments are known and stopped
		// again if there are none.
		DownloadManager2 manager = new DownloadManager2(activity.getApplicationContext());
		manager.start();
		List<DownloadItem> segments = DownloadStore.getSegments(item.key, Integer.MAX_VALUE);
		// With nothing to fetch the row keeps its status and a request-error toast is shown.
		if (segments.isEmpty()) {
			manager.stop();
			DialogToastHelper.getInstance().showToastResId(activity.getApplicationContext(),
					R.string.net_requesting_error, 1000);
			return;
		}
		Map<String, DownloadManager2> sessions = application.getSessions();
		// Keyed by item.key, which pause uses to find and stop this manager; any manager already
		// under that key is replaced.
		sessions.put(item.key, manager);
		// Busy stays set while any session is in the map; pause clears it once the map is empty.
		application.setBusy(true);
		manager.submitTasks(segments);
		// The status goes to "1" at once, before the first progress broadcast, so the row shows
		// pause straight away.
		item.status = "1";
	}

	/**
	 * Installs a downloaded package on a worker thread, with the screen's install progress: the package's
	 * md5 is stored under its key (CikuListParser reads it) and DictPackageLoader installs the file.
	 */
	private void install(final CikuItem item) {
		// Tells the screen that one install is under way and none is done, and asks it to show
		// that before the worker starts.
		activity.installing = true;
		activity.totalCount = 1;
		activity.doneCount = 0;
		activity.progressHandler.sendEmptyMessage(activity.msgProgress);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = FileUtils.getFilePath(item, false);
				// The md5 is taken before installing and saved only when the install succeeds.
				String md5 = StringUtils.getFileMd5(path);
				final boolean ok = DictPackageLoader.getInstance().install(path, item.fileName + item.extension);
				if (ok) {
					AppPreferences2.getInstance().putString(item.key, md5);
				}
				// The screen's progress reaches one of one and is then reset.
				activity.doneCount = 1;
				activity.progressHandler.sendEmptyMessage(activity.msgProgress);
				activity.progressHandler.sendEmptyMessage(activity.msgReset);
				// The status change and refresh are posted to the UI thread, where the adapter's
				// data must change. A failed install returns the row to "0" so it can be
				// downloaded again.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						item.status = ok ? "9" : "0";
						notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private void pause(CikuItem item) {
		DigitizeApplication application = DigitizeApplication.getInstance();
		// The session for this key is taken out of the map and stopped; if there is none, only the
		// status changes.
		DownloadManager2 manager = application.getSessions().remove(item.key);
		if (manager != null) {
			manager.stop();
		}
		// Busy is cleared only when no download is left: with two running and one paused, it stays
		// set.
		if (application.getSessions().isEmpty()) {
			application.setBusy(false);
		}
		// A paused row offers continue, and tapping it calls start again.
		item.status = "3";
	}
}
