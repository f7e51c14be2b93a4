/*
 * Shows a list of recommended items, first from a locally cached recommend.xml and then from a
 * network request whose results replace the list. loadRecommendList drives startup: with a cache
 * it shows the parsed items and refreshes quietly; without one it resets the stored version to "0"
 * and fetches with a loading dialog and failure tips. fetchRecommend keeps one HttpTask referenced
 * at a time, and this activity receives its result through onTaskComplete or onTaskFailed. Both
 * callbacks close the dialog and clear the task reference. Item URLs get client parameters
 * appended before they reach the adapter, in both the cache and the network paths.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.recommend.DialogRecommendDownload;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.ui.dialog.BaseLoadingDialog;

import welderex.hub.AudioListener;
import welderex.hub.AppPreferences2;
import welderex.hub.DataService;
import welderex.hub.DialogToastHelper;
import welderex.hub.FileUtils;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.NetworkUtils;
import welderex.hub.RecommendItem;
import welderex.hub.RecommendParser;
import welderex.hub.StringUtils;
import welderex.hub.UrlFactory;
import welderex.hub.RecommendAdapter;

import java.util.List;

public class RecommendActivity extends BaseActivity implements AudioListener {
    /**
     * Points at the most recently created activity; onDestroy clears it only while it still points
     * at that same activity, so destroying an older one does not clear a newer one.
     */
    public static RecommendActivity instance;

    /**
     * 推荐列表
     */
    private ListView recommendListView;
    private Button leftButton;
    private TextView centerTitleText;

    /**
     * 推荐列表适配器
     */
    private RecommendAdapter adapter;

    /**
     * 加载推荐数据
     */
    private BaseLoadingDialog loadingDialog;

    public DialogRecommendDownload recommendDownloadDialog;

    /**
     * The single tracked request; a new fetch, the back key while loading, and onDestroy each
     * cancel it first.
     */
    private HttpTask requestTask;
    /**
     * Whether the current fetch should report failure with a toast; fetchRecommend sets it, and
     * each recommend result resets it.
     */
    private boolean showFailureTip = false;

    /**
     * The dialog is released only when it is showing; a hidden dialog stays referenced and
     * showLoadingDialog reuses it.
     */
    private void dismissRecommendLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Example: a cached file with two items fills the list at once, then fetchRecommend(false)
     * refreshes without a dialog or tip. If parsing yields an empty list, the adapter keeps its
     * current items. With no file there is nothing to show, so the stored version is reset and the
     * fetch is made visible to the user.
     */
    private void loadRecommendList() {
        String data = FileUtils.readFile(FileUtils.getFilePath("recommend.xml", 5));
        if (data != null) {
            List<RecommendItem> items = RecommendParser.parse(data);
            fixItemUrls(items);
            if (!StringUtils.isEmptyList(items)) {
                adapter.setItems(items);
            }
            fetchRecommend(false);
        } else {
            AppPreferences2.getInstance().setRecommendVer("0");
            fetchRecommend(true);
        }
    }

    public static final int MSG_RECOMMEND = 11;

    /**
     * showud controls all user feedback: the network settings dialog when offline, the loading
     * dialog, and, through showFailureTip, the failure toast. When offline with showud false, it
     * returns silently and makes no request.
     */
    private void fetchRecommend(boolean showud){
        showFailureTip = showud;
        if (!NetworkUtils.isNetworkAvailable()) {
            if (showud) {
                DialogToastHelper.getInstance().showNetworkSettingDialog(RecommendActivity.this);
            }
            return;
        }
        if (showud) {
            showLoadingDialog(R.string.recommend_loading_tip);
        }
        // Cancelling the previous task leaves only the newest request tracked and cancellable.
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }

        requestTask = new HttpTask(MSG_RECOMMEND, RecommendActivity.this);
        // The request URL carries the recommend version stored in preferences, which
        // loadRecommendList sets to "0" when no cache exists.
        requestTask.execute(UrlFactory.buildRecommendUrl(AppPreferences2.getInstance().getRecommendVer()));

    }

    /**
     * txt is a string resource id; its text is used only when a new dialog is created, so a reused
     * dialog keeps its first text.
     */
    private void showLoadingDialog(int txt) {
        if (loadingDialog == null) {
            loadingDialog = new BaseLoadingDialog(RecommendActivity.this,R.style.MyDialog ,true ,getString(txt));
        }
        loadingDialog.show();
    }

    /**
     * Mutates the items in place; null items and items with an empty url are skipped.
     */
    private void fixItemUrls(List<RecommendItem> items) {
        for (RecommendItem item : items) {
            if (item != null && !StringUtils.isEmpty(item.url)) {
                item.url = UrlFactory.appendClientParams(item.url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend);
        recommendListView = (ListView) findViewById(R.id.recommend_list);
        leftButton = (Button) findViewById(R.id.left_btn);
        // INVISIBLE hides the right header button but keeps its layout space.
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        centerTitleText = (TextView) findViewById(R.id.centerTitle);

        adapter = new RecommendAdapter(RecommendActivity.this);
        recommendListView.setAdapter(adapter);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecommendActivity.this.finish();
            }
        });
        leftButton.setText(R.string.back);
        leftButton.setVisibility(View.VISIBLE);
        centerTitleText.setText(R.string.recommend_title);
        centerTitleText.setVisibility(View.VISIBLE);
        instance = this;

        // Loading starts only after the adapter is attached, because loadRecommendList may hand
        // cached items to it.
        loadRecommendList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first cancels a visible loading dialog and its request instead of leaving, and
        // finishes only when no dialog is showing; either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                if (requestTask != null) {
                    requestTask.cancel();
                    requestTask = null;
                }
            } else {
                RecommendActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }
        dismissRecommendLoading();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both callbacks clear requestTask because the task has ended, so a later fetchRecommend has
     * nothing to cancel.
     */
    @Override
    public void onTaskComplete(int what, HttpResponse result) {
        dismissRecommendLoading();
        requestTask = null;

        if (what == MSG_RECOMMEND) {
            if (result.status == DataService.STATUS_OK) {
                // On STATUS_OK the result is taken as the parsed item list and replaces the
                // adapter contents; any other status keeps the current list and shows a toast only
                // if the fetch asked for tips.
                List<RecommendItem> items = (List<RecommendItem>) result.result;
                fixItemUrls(items);
                this.adapter.setItems(items);
            } else {
                if (showFailureTip) {
                    DialogToastHelper.getInstance().showToastResId(RecommendActivity.this, R.string.recommend_load_failed_tip, 1000);
                }
            }
            showFailureTip = false;
        }
    }

    @Override
    public void onTaskFailed(int what) {
        // Failure is handled the same way as a non-OK status in onTaskComplete.
        dismissRecommendLoading();
        requestTask = null;

        if (what == MSG_RECOMMEND) {
            if (showFailureTip) {
                DialogToastHelper.getInstance().showToastResId(RecommendActivity.this, R.string.recommend_load_failed_tip, 1000);
            }
            showFailureTip = false;
        }
    }

}
