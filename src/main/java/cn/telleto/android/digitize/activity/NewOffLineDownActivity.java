/*
 * Lists the downloadable ciku items and shows install progress for them. The list comes from a
 * cached XML file when that parses, and otherwise from a network request whose HttpTask reports
 * back through onTaskComplete or onTaskFailed under sequence 23. Tapping a row toggles
 * selectedPosition. Progress is drawn by progressHandler from totalCount and doneCount, and the
 * installing flag decides what the back key does. Login and authorization state are kept in static
 * fields that are refreshed on resume and after a login callback.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telleto.android.digitize.download.NewCiKuListAdapter;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;

import welderex.hub.AppPreferences2;
import welderex.hub.AudioListener;
import welderex.hub.CikuItem;
import welderex.hub.DataService;
import welderex.hub.DialogToastHelper;
import welderex.hub.DrawableUtils;
import welderex.hub.FileUtils;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.NetworkUtils;
import welderex.hub.UrlFactory;
import kotlin.Unit;

import java.util.List;

public class NewOffLineDownActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AudioListener {

	private ListView listView = null;

	private ProgressBar installProgressBar, progressBar;
	private TextView percentText, initTipText, installTipText, installTitleText, titleText;
	public View parentLayout;
	private Button leftButton;

	/**
	 * A value of -1 means no row is selected; onItemClick toggles between -1 and the tapped
	 * position.
	 */
	public int selectedPosition = -1;
	NewCiKuListAdapter adapter;

	private HttpTask loadTask = null;
	/**
	 * progressHandler reads these to compute the percentage, so they should be set before a
	 * msgProgress message is sent.
	 */
	public int totalCount, doneCount;
	public String installTip;
	public final int msgProgress = 1;
	public final int msgReset = 2;
	/**
	 * While true, the back key opens a confirm dialog instead of leaving; msgReset and the
	 * dialog's confirm button clear it.
	 */
	public boolean installing = false;
	public boolean dialogShown = false;
	/**
	 * Static, so every instance of this activity shares the last values read by
	 * refreshAccountState.
	 */
	public static boolean loggedIn;
	public static boolean authorized;
	private View progressView;
	public BaseLoadingDialog loadingDialog6;

	/**
	 * Tries the cached list first and falls back to the network in two cases: when no local path
	 * is returned, and when saveCikuList does not report STATUS_OK. In the second case the bad
	 * file is deleted. Both fallbacks clear the stored md5 before requesting.
	 */
	private void loadLocalList() {
		String dataXml = FileUtils.getLocalPath("cikulist.xml", 5);
		if (dataXml == null) {
			AppPreferences2.getInstance().setCikuMd5("");
			requestCikuList();
		} else {
			HttpResponse response = DataService.saveCikuList(FileUtils.readFile(dataXml), new HttpResponse());
			if (DataService.STATUS_OK.equals(response.status)) {
				@SuppressWarnings("unchecked")
				List<CikuItem> itemList = (List<CikuItem>) response.result;
				if (adapter != null) {
					adapter = null;
				}
				adapter = new NewCiKuListAdapter(this, itemList);
				listView.setAdapter(adapter);
			} else {
				FileUtils.deleteFile(dataXml);
				AppPreferences2.getInstance().setCikuMd5("");
				requestCikuList();
			}
		}
	}

	private void requestCikuList() {
		if (!NetworkUtils.isNetworkAvailable()) {
			DialogToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}
		// Cancels any earlier request so only one task is in flight and its callback cannot
		// rebuild the list later.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		showLoadingDialog(R.string.net_requesting);
		// Sequence 23 is the value matched in onTaskComplete and onTaskFailed.
		loadTask = new HttpTask(23, this);
		String url = UrlFactory.buildCikubaoUrl();
		loadTask.execute(url);
	}

	/**
	 * The dialog is built only when none exists, so msgid takes effect only on the first show
	 * after a dismiss.
	 */
	private void showLoadingDialog(int msgid) {
		if (loadingDialog6 == null) {
			loadingDialog6 = new BaseLoadingDialog(this, R.style.MyDialog, true, getString(msgid));
		}
		loadingDialog6.show();
	}

	private void dismissLoadingDialog2() {
		// The field is nulled after dismissing, so the next showLoadingDialog builds a fresh
		// dialog with its own message.
		if (loadingDialog6 != null && loadingDialog6.isShowing()) {
			loadingDialog6.dismiss();
			loadingDialog6 = null;
		}
	}

	@Override
	public void onTaskFailed(int sequence) {
		// Clearing the task and the dialog first lets a new request start cleanly after the
		// failure.
		this.loadTask = null;
		this.dismissLoadingDialog2();
		if (sequence == 23) {
			DialogToastHelper.getInstance()
					.showToastResId(this.getApplicationContext(), R.string.net_requesting_error, 1000);
		}
	}

	@Override
	public void onTaskComplete(int sequence, HttpResponse result) {
		this.loadTask = null;
		this.dismissLoadingDialog2();
		switch (sequence) {
		case 23:
			if (result.status == DataService.STATUS_OK) {
				@SuppressWarnings("unchecked")
				List<CikuItem> itemList = (List<CikuItem>) result.result;
				if (adapter != null) {
					adapter = null;
				}
				adapter = new NewCiKuListAdapter(this, itemList);
				listView.setAdapter(adapter);
			} else {
				// On a failed parse the cached list file is removed, so the next load does not
				// reuse it.
				FileUtils.deleteFile(FileUtils.getCacheDir() + "cikulist.xml");
				DialogToastHelper.getInstance().showToastResId(this.getApplicationContext(),
						R.string.net_requesting_error, 1000);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views must be looked up before loadLocalList, because that method calls
		// listView.setAdapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ciku_down_layout);
		listView = (ListView) this.findViewById(R.id.ciku_list);
		listView.setOnItemClickListener(this);
		listView.setBackgroundDrawable(DrawableUtils.getDrawable(this, R.drawable.other_bg));
		this.progressView = this.findViewById(R.id.requstingWaitView_install);
		this.percentText = (TextView) this.findViewById(R.id.num_progress);
		this.initTipText = (TextView) this.findViewById(R.id.tip_init);
		this.installTipText = (TextView) this.findViewById(R.id.tip_install);
		this.installProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar_install);
		this.progressBar = (ProgressBar) this.findViewById(R.id.sb_progress);
		this.installTitleText = (TextView) this.findViewById(R.id.title_install);
		this.parentLayout = this.findViewById(R.id.parent_layout);
		leftButton = (Button) this.findViewById(R.id.left_btn);
		leftButton.setText(getString(R.string.back));
		leftButton.setOnClickListener(this);
		titleText = (TextView) this.findViewById(R.id.centerTitle);
		titleText.setText(getString(R.string.ciku_title));
		loadLocalList();
		addUserLoginListener(this::refreshAuthState);
	}

	private void refreshAccountState() {
		loggedIn = WelderexAppAccountApi.Companion.isLogin();
		authorized = WelderexAppAuthApi.Companion.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(), false);
	}

	/**
	 * Returns null to meet the Unit-returning callback type. The parameter hides the static
	 * authorized field, and the account state is refreshed only when the parameter is true.
	 */
	private Unit refreshAuthState(Boolean authorized) {
		if (authorized) {
			refreshAccountState();
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAccountState();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps a late network callback from touching the list after the activity
		// is gone.
		if (this.loadTask != null) {
			this.loadTask.cancel();
			this.loadTask = null;
		}
		if (this.adapter != null) {
			this.adapter.release();
		}
		super.onDestroy();
	}

	/**
	 * Button 事件处理
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.left_btn) {
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			CikuItem item = (CikuItem) adapter.getItem(position);
			// status "0" and "5" cannot be selected
			if (!item.status.equals("0") && !item.status.equals("5")) {
				// For example, tapping row 2 sets 2, and tapping row 2 again sets -1 so nothing is
				// selected.
				if (selectedPosition == position) {
					selectedPosition = -1;
				} else {
					selectedPosition = position;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void resetProgress() {
		// Does nothing unless the progress view is showing, so repeated resets are harmless.
		if (this.progressView.getVisibility() == View.VISIBLE) {
			this.progressView.setVisibility(View.INVISIBLE);
			this.percentText.setText("0%");
			this.progressBar.setProgress(0);
		}
	}

	/**
	 * prog is either one of the three stage strings or a plain integer percent. Any other text
	 * reaches Integer.parseInt and throws NumberFormatException. For example, "45" shows "45%" and
	 * sets the bar to 45.
	 */
	public void updateProgress(String prog) {
		if (this.progressView.getVisibility() == View.INVISIBLE) {
			this.progressView.setVisibility(View.VISIBLE);
		}
		// A stage string hides the percent layout and shows the indeterminate install bar with the
		// stage text.
		if (prog.equals(getResources().getString(R.string.ciku_vocabulary_file))
				|| prog.equals(getResources().getString(R.string.ciku_ciku_file))
				|| prog.equals(getResources().getString(R.string.ciku_final_init))) {
			this.parentLayout.setVisibility(View.GONE);
			this.installProgressBar.setVisibility(View.VISIBLE);
			this.initTipText.setText(prog);
			this.initTipText.setVisibility(View.VISIBLE);
			this.installTitleText.setText(getString(R.string.tip));
		} else {
			this.installTitleText.setText(getResources().getString(R.string.ciku_installing));
			this.parentLayout.setVisibility(View.VISIBLE);
			this.initTipText.setVisibility(View.GONE);
			this.installProgressBar.setVisibility(View.GONE);
			this.percentText.setText(prog + "%");
			this.progressBar.setProgress(Integer.parseInt(prog));
			if (installTip != null) {
				installTipText.setText(installTip);
			}
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that created
	 * the activity.
	 */
	public Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgProgress:
				String process;
				// For example, doneCount 3 and totalCount 8 give 37, because 37.5 is truncated by
				// the int cast. When totalCount is 0 or the counts are out of range, the first
				// stage string is shown instead.
				if (totalCount > 0 && doneCount >= 0 && totalCount >= doneCount) {
					process = (int) (doneCount * 100.0f / totalCount) + "";
				} else {
					process = getString(R.string.ciku_vocabulary_file);
				}
				updateProgress(process);
				break;
			case msgReset:
				installing = false;
				dialogShown = false;
				resetProgress();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While installing, the back key asks for confirmation. Confirming stops the install
			// and resets the progress, and cancelling redraws the current progress.
			if (installing) {
				dialogShown = true;
				final Dialog dialog = new Dialog(NewOffLineDownActivity.this, R.style.MyDialog);
				View v = View.inflate(this, R.layout.dialog_text, null);
				TextView content = (TextView) v.findViewById(R.id.dialog_content_text);
				content.setText(R.string.ciku_vocabulary_install_tip);
				Button surebBtn = (Button) v.findViewById(R.id.sureBtn);
				surebBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NewOffLineDownActivity.this.installing = false;
						dialog.dismiss();
						resetProgress();
					}
				});
				Button cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialogShown = false;
						if (installing) {
							String process;
							// This check is stricter than the one in progressHandler. When
							// doneCount is 0 or equals totalCount, the stage string is shown
							// instead of 0 or 100.
							if (totalCount > 0 && doneCount > 0 && totalCount > doneCount) {
								process = (int) (doneCount * 100.0f / totalCount) + "";
							} else {
								process = getString(R.string.ciku_vocabulary_file);
							}
							updateProgress(process);
						}
					}
				});
				dialog.show();
				// The content view is set after show().
				dialog.setContentView(v);
			} else {
				// When the loading dialog is up, back closes it and also cancels the pending
				// request so no callback follows.
				if (this.loadingDialog6 != null && this.loadingDialog6.isShowing()) {
					this.loadingDialog6.dismiss();
					this.loadingDialog6 = null;
					if (this.loadTask != null) {
						this.loadTask.cancel();
						this.loadTask = null;
					}
				} else {
					// Otherwise, back first hides a visible progress view and finishes the
					// activity only when nothing is showing.
					if (this.progressView.getVisibility() == View.VISIBLE) {
						this.progressView.setVisibility(View.INVISIBLE);
					} else {
						finish();
					}
				}
			}
		}
		// Returns false for every key, so no key press is reported as consumed.
		return false;
	}

}
