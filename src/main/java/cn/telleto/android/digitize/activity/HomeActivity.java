/*
 * Drives the dictionary's main screen: a search box whose typing fills a grouped suggestion list,
 * a history list and a word detail page, all held in one ViewFlipper (child 0 home, 1 suggestions,
 * 2 history, 3 detail, 4 expired, 5 no result). A lookup starts in searchWord, runs as an HttpTask
 * of type 2 and ends in onTaskComplete or onTaskFailed, where handleQueryResult renders the word,
 * records history and switches the header. Phrase rows inside a detail page are loaded one at a
 * time through a FIFO queue that reuses the same lookup task, and phraseBusy tells the callbacks
 * whether a result belongs to a phrase or to the main word. Sounds play from disk or cache through
 * Downloader; otherwise an HttpTask of type 1 fetches them first. Account, notice, trial and
 * memo-book state are refreshed on resume and when the pay service reports ready.
 */
package cn.telleto.android.digitize.activity;

import welderex.hub.Validators;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.ContentTextView;
import cn.telleto.android.digitize.view.LableTextView;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.view.PhraseView;
import cn.telleto.android.digitize.view.ScrollAlwaysTextView;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.account.api.WelderexAccountModuleApi;
import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;
import com.welderex.pay.api.WelderexAppPayApi;

import welderex.hub.AppHub;
import welderex.hub.AppPreferences2;
import welderex.hub.AudioPolicy;
import welderex.hub.CategoryAdapter;
import welderex.hub.CategoryItem;
import welderex.hub.DataService;
import welderex.hub.DateFormatter;
import welderex.hub.DialogToastHelper;
import welderex.hub.DictPackageLoader;
import welderex.hub.Downloader;
import welderex.hub.Dimens;
import welderex.hub.FileUtils;
import welderex.hub.HistoryAdapter;
import welderex.hub.HistoryItem;
import welderex.hub.HistoryStore;
import welderex.hub.AudioListener;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.Logger2;
import welderex.hub.MemoDatabase;
import welderex.hub.MemoEntry;
import welderex.hub.NetworkUtils;
import welderex.hub.SoundCache;
import welderex.hub.StringUtils;
import welderex.hub.SuggestAdapter;
import welderex.hub.SuggestItem;
import kotlin.Unit;
import welderex.hub.UrlFactory;
import welderex.hub.WordDetailView;
import welderex.hub.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements OnClickListener, AudioListener, Downloader.AudioListener {

	/**
	 * Built lazily by getPhraseManager so that the listeners and the detail views exist before it
	 * is first used; read it through that method, not directly.
	 */
	private WordDetailView phraseManager = null;

	/**
	 * The one in-flight lookup, used both for main words and for queued phrases; each new lookup
	 * cancels the previous one, so at most one lookup runs at a time.
	 */
	private HttpTask searchTask = null;
	/**
	 * The one in-flight sound download; a new download cancels the previous one.
	 */
	private HttpTask soundTask = null;

	/**
	 * True while the running lookup belongs to currentPhrase rather than to a word the user
	 * searched. The task callbacks and handleQueryResult branch on it, and queryWord skips the
	 * loading dialog when it is set.
	 */
	private boolean phraseBusy = false;
	/**
	 * When false, typing does not update suggestions. searchWord clears it so that
	 * handleQueryResult can write the found word into the search box without the suggestion list
	 * popping over the detail page.
	 */
	private boolean suggestEnabled = true;

	/**
	 * Only ever reset to false in showExpiredState.
	 */
	private boolean authChecked = false;
	/**
	 * Whether the account may query, refreshed by refreshAccount. It decides whether the download
	 * notice may appear and whether the expired page is left on resume, and it is passed to
	 * lookups and to AudioPolicy.
	 */
	private boolean authorized = false;

	/**
	 * Refreshed together with accountInfo in refreshAccount; it decides the buy text and whether
	 * the expired page offers a login link.
	 */
	private boolean loggedIn = false;
	private AppAccountInfo accountInfo = null;

	/**
	 * The phrase whose lookup is running; only meaningful while phraseBusy is true.
	 */
	private PhraseView currentPhrase = null;
	/**
	 * Pending phrases in FIFO order. Null means the queue is idle: enqueuePhrase uses that null to
	 * know it must start loading, and nextPhraseInQueue sets it back to null when the queue
	 * drains.
	 */
	private List<PhraseView> phraseQueue = null;

	private LableTextView[] labelViews = null;

	private AppPreferences2 settings = null;
	/**
	 * Set in onCreate so the first onResume runs the update check exactly once.
	 */
	private boolean firstResume = false;
	/**
	 * Server time of the last account status check; starting at 0 makes the first resume check as
	 * soon as server time passes two hours.
	 */
	private long lastCheckTime = 0L;

	/**
	 * 词汇首页栏
	 */
	private View inputView;

	/**
	 * 切换视图
	 */
	private ViewFlipper contentFlipper;

	/**
	 * logo
	 */
	private ImageView logoImage;
	/**
	 * 左侧按钮
	 */
	private ImageButton leftButton;
	/**
	 * 右侧查询按钮
	 */
	private ImageButton rightButton;
	/**
	 * 搜索框
	 */
	private EditText searchText;
	/**
	 * 语音查询按钮
	 */
	private ImageView voiceButton;

	/**
	 * 查询提示
	 */
	private ListView suggestionList;
	/**
	 * Fed by the TextWatcher with suggestions grouped by type, with header rows of type 2 between
	 * the groups.
	 */
	private SuggestAdapter suggestionAdapter;

	/**
	 * 历史查询记录
	 */
	private ListView historyList;
	/**
	 * Holds the items from HistoryStore; addHistory edits its list in place so the list order
	 * matches the store without reloading.
	 */
	private HistoryAdapter historyAdapter;

	/**
	 * Shared by word lookups and sound downloads. It is created with its text only on first show,
	 * and dismissLoading drops it so the next showLoading builds one with the new text.
	 */
	private BaseLoadingDialog loadingDialog2;

	/**
	 * 底部左侧面板
	 */
	private View bottomLeftView;
	/**
	 * 底部右侧面板
	 */
	private View bottomRightView;

	/**
	 * 我的生词本
	 */
	private int memoCount;
	/**
	 * Tapping it opens the memo category screen; memoCountText next to it shows memoCount in
	 * parentheses.
	 */
	private View memoView;
	private TextView memoCountText;
	/**
	 * 登录按钮
	 */
	private TextView loginBtn;
	/**
	 * 显示登录用户名
	 */
	private TextView userNameText;
	/**
	 * 公告
	 */
	private ImageView noticeCloseBtn;
	/**
	 * Shown with the stored notice message by updateNotice; tapping it opens the full text in
	 * showNoticeDialog.
	 */
	private ScrollAlwaysTextView noticeText;
	private View noticeView;

	private ImageView logoBtn;

	/**
	 * 历史记录按钮
	 */
	private ImageView historyBtn;

	/**
	 * 详细查询结果
	 */
	private ScrollView detailScroll;

	/**
	 * 基本释义,音标
	 */
	private BaseTextView wordText;
	private TextView pronText;

	/**
	 * 音频按钮
	 */
	private MyImageView soundButton;
	/**
	 * 添加记忆按钮
	 */
	private MyImageView addToMemoButton;

	/**
	 * Its height is the first part of the scroll offset computed in scrollToPhrase.
	 */
	private View wordBaseView;

	/**
	 * Both layouts are handed to WordDetailView in getPhraseManager, which fills them;
	 * scrollToPhrase looks up phrase rows in the content layout by tag.
	 */
	private LinearLayout wordLabelLayout;
	private LinearLayout wordContentLayout;

	/**
	 * Holds the previous and next keys; handleQueryResult hides it when a word has neither.
	 */
	private View bottomView;
	/**
	 * 前一个词
	 */
	private BaseTextView prevKeyText;
	/**
	 * 后一个词
	 */
	private BaseTextView nextKeyText;

	private Dialog bindAccountDialog; // 未绑定账号的提示框
	private TextView loginNowText; // 立即登录
	private TextView tradeNowText; // 立即购买
	private TextView deadLineTitleText; // 不能点击查询时显示的文字
	private View downloadNoticeView; // 下载提示
	private ImageView downloadNoticeCloseBtn;
	private TextView downloadNoticeText;

	/**
	 * Receives messages from WordDetailView, which gets this handler in showWord and
	 * showWordForQuery. For what 0, arg1 is the phrase's position among the phrase rows and obj is
	 * its id, and the handler scrolls the detail to that phrase.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int offset = msg.arg1;
				String phraseUwid = String.valueOf(msg.obj);
				scrollToPhrase(phraseUwid, offset);
			}
		}
	};

	/**
	 * Taps on content words: type 2 plays the word's sound with the name "d", and any other type
	 * looks the word up as a new search. Exceptions, such as a view that is not a ContentTextView,
	 * are only logged.
	 */
	private OnClickListener contentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				ContentTextView contentView = (ContentTextView)v;
				if (contentView.getType() == 2){
					String url = contentView.getAudioName();
					String phonetic = contentView.getWord();
					playSound(url, phonetic, "d", null);
				} else {
					searchWord(contentView.getWord());
				}
			} catch (Exception e) {
				Logger2.error("HomeActivity", e);
			}
		}
	};

	/**
	 * Shared by the main sound button, the main add-to-memo button and the action buttons inside
	 * phrases: button type 1 opens the memo dialog for the view's word id, and type 0 plays the
	 * view's sound.
	 */
	private OnClickListener soundClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				MyImageView actionView = (MyImageView)v;
				int actionType = actionView.getButtonType();
				actionView.getParamType();

				if (actionType == 1){
					String phraseUwid = actionView.getWordId();
					addWordToMemoDialog(phraseUwid, actionView);

				} else if (actionType == 0){
					String phonetic = actionView.getWord();
					String name = actionView.getType();
					String soundUrl = actionView.getAudioUrl();
					playSound(actionView.getAudioName(), phonetic, name, soundUrl);
				}
			} catch (Exception e){
				Logger2.error("HomeActivity", e);
			}
		}
	};

	/**
	 * The view tag picks the action. Tag 0 is the phrase title: the first tap queues the phrase's
	 * lookup and any tap toggles it. Tag 1 sits one level deeper and only re-queues the lookup, as
	 * after a failure. Tag 2 only toggles. The phrase index tracks load state: 0 not loaded, 1
	 * loading, 2 loaded, 3 failed.
	 */
	private OnClickListener phraseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				final int type = (Integer)v.getTag();

				if (type == 0){
					PhraseView phraseView = (PhraseView)v.getParent();

					final int phraseState = phraseView.getIndex();

					final boolean displayFlag = phraseView.isExpanded();

					// A tap on a loading phrase does nothing, so the same phrase cannot be queued
					// twice.
					if (phraseState == 1) return; // 正在查询中

					// Only a never-loaded phrase is queued here; loaded (2) and failed (3) phrases
					// just toggle, and a failed one is retried through tag 1.
					if (phraseState == 0){
						phraseView.setIndex(1);
						enqueuePhrase(phraseView);
					}

					View titleView = phraseView.getContentView();
					ImageView iconView = phraseView.getIcon();
					View contentView = phraseView.getContainer();

					if (!displayFlag){
						iconView.setImageResource(R.drawable.btn_expand);
						contentView.setVisibility(View.VISIBLE);
						titleView.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
					} else {
						iconView.setImageResource(R.drawable.btn_collapse);
						contentView.setVisibility(View.GONE);
						titleView.setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
					}

					// A background drawable can replace a view's padding, so the padding is set
					// again after the background.
					titleView.setPadding(Dimens.phrasePaddingLeft, 0, Dimens.phrasePaddingRight, 0);

					phraseView.setExpanded(!displayFlag);

				} else if (type == 1){
					PhraseView phraseView = (PhraseView)v.getParent().getParent();
					enqueuePhrase(phraseView);

				} else if (type == 2){
					PhraseView phraseView = (PhraseView)v.getParent();

					final boolean displayFlag = phraseView.isExpanded();

					View titleView = phraseView.getContentView();
					ImageView iconView = phraseView.getIcon();
					View contentView = phraseView.getContainer();

					if (!displayFlag){
						iconView.setImageResource(R.drawable.btn_expand);
						contentView.setVisibility(View.VISIBLE);
						titleView.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
					} else {
						iconView.setImageResource(R.drawable.btn_collapse);
						contentView.setVisibility(View.GONE);
						titleView.setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
					}

					titleView.setPadding(Dimens.phrasePaddingLeft, 0, Dimens.phrasePaddingRight, 0);
					phraseView.setExpanded(!displayFlag);
				}

			} catch (Exception e) {
				Logger2.error("HomeActivity", e);
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys then control the music stream used for word sounds.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.home);
		initViews();
		// Read and cleared by the first onResume.
		firstResume = true;
		settings = AppPreferences2.getInstance();
		final long now = DateFormatter.getCurrentTime();
		settings.setAppStartTime(now);

		// Without a network only the settings prompt is shown; the pay service is not started and
		// no login listener is registered, so onPayServiceReady never runs for this instance.
		if (!NetworkUtils.isNetworkAvailable()) {
			DialogToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}
		WelderexAppPayApi.INSTANCE.startPayService(this);

		// When the pay service reports ready, onPayServiceReady refreshes the account and returns
		// to the search home.
		addUserLoginListener(ready -> onPayServiceReady(ready));
	}

	@Override
	protected void onDestroy() {
		// Goes through getPhraseManager, so it also builds the manager if no word was ever shown.
		getPhraseManager().clear();
		super.onDestroy();
	}

	private void initViews() {
		inputView = findViewById(R.id.homeInputView);

		// logo图标
		logoImage = (ImageView)findViewById(R.id.home_logo);
		leftButton = (ImageButton)findViewById(R.id.homeLeftBtn);
		// Tag 1 marks the left button as the go-home action checked in onClick.
		leftButton.setTag(1);
		leftButton.setVisibility(View.GONE);
		rightButton = (ImageButton)findViewById(R.id.homeRightBtn);
		voiceButton = (ImageView)findViewById(R.id.homeVoiceBtn);
		// The voice button is hidden and made unclickable, so the speech path in onClick and
		// onActivityResult cannot start from this button.
		voiceButton.setVisibility(View.INVISIBLE);
		voiceButton.setClickable(false);
		searchText = (EditText)findViewById(R.id.searchText);
		// Focusing the box selects its text, so typing replaces the last searched word.
		searchText.setSelectAllOnFocus(true);
		searchText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Searches on key release of Enter or D-pad center; returning false lets the key
				// event continue to default handling.
				if (event.getAction() == android.view.KeyEvent.ACTION_UP
						&& (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
					String key = searchText.getText().toString();
					searchWord(key);
				}
				return false;
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {

			// Empty text returns either to the search home or to the word detail: the home is used
			// when the logo is visible or the expired page is on screen. Example: after a lookup
			// the logo is hidden, so typing shows suggestions and clearing the text goes back to
			// child 3, the detail.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (suggestEnabled) {
					if (s.length() == 0) {
						// 关键字为空
						if (logoImage.getVisibility() == View.VISIBLE || contentFlipper.getDisplayedChild() == 4) {
							showSearchHome();
						} else {
							historyBtn.setImageResource(R.drawable.image_history_n);
							contentFlipper.setDisplayedChild(3);
						}
					} else {
						// 关键字不为空
						String key = s.toString();
						if (!StringUtils.isEmpty(key)){
							// Suggestions come from the local dictionary package, not from the
							// network.
							List<SuggestItem> items = DictPackageLoader.getInstance().getSuggestions(key);
							if (items == null || items.size() <= 0){
								showNoResultState();
							} else {

								// Builds the list in a fixed order: type 0 items first with no
								// header, then type 3 and type 4 items, each behind a header row;
								// items of other types are dropped. If nothing survives, the
								// flipper keeps its current child.
								List<SuggestItem> withAllList = new ArrayList<>();

								List<SuggestItem> tmpList = filterByType(items, 0);
								if (!StringUtils.isEmptyList(tmpList)){
									withAllList.addAll(tmpList);
								}
								tmpList = filterByType(items, 3);
								if (!StringUtils.isEmptyList(tmpList)){
									withAllList.add(createGroupHeader(getString(R.string.suggestion_group_text5)));
									withAllList.addAll(tmpList);
								}
								tmpList = filterByType(items, 4);
								if (!StringUtils.isEmptyList(tmpList)){
									withAllList.add(createGroupHeader(getString(R.string.suggestion_group_text4)));
									withAllList.addAll(tmpList);
								}

								if (withAllList.size() > 0){
									suggestionAdapter.setKey(key);
									suggestionAdapter.setItems(withAllList);
									suggestionList.setSelection(0);
									showSuggestions();
								}
							}
						}
					}
				}

				// Runs even when suggestions are off: the history button becomes a clear button
				// (tag 0) while there is text, and a history button (tag 1) when empty.
				if (s.length() == 0) {
					historyBtn.setImageResource(R.drawable.image_history_n);
					historyBtn.setTag(Integer.valueOf(1));
				} else {
					historyBtn.setImageResource(R.drawable.del_btn);
					historyBtn.setTag(Integer.valueOf(0));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Redraws the header and content after each edit.
			public void afterTextChanged(Editable s) {
				inputView.invalidate();
				contentFlipper.invalidate();
			}
		});

		contentFlipper = (ViewFlipper)findViewById(R.id.dictViewFlipper);
		bottomLeftView= findViewById(R.id.homebottomLeftView);
		bottomRightView = findViewById(R.id.homebottomRightView);

		memoView = findViewById(R.id.homeScbView);
		memoCountText = (TextView)findViewById(R.id.scbNumTV);
		loginBtn = (TextView)findViewById(R.id.homeLoginBtn);
		userNameText = (TextView)findViewById(R.id.homeUserNameTV);
		// Registered again further down; setting a listener twice keeps just the last one.
		userNameText.setOnClickListener(this);

		logoBtn = (ImageView)findViewById(R.id.wysLogoBtn);
		logoBtn.setOnClickListener(this);

		noticeCloseBtn = (ImageView)findViewById(R.id.homeNoticeColseBtn);
		noticeCloseBtn.setOnClickListener(this);
		noticeText = (ScrollAlwaysTextView)findViewById(R.id.homeNoticeTV);
		noticeText.setOnClickListener(this);
		noticeView = findViewById(R.id.homeNoticeView);

		historyBtn = (ImageView)findViewById(R.id.homeHistoryBtn);
		historyBtn.setTag(Integer.valueOf(1));
		historyList = (ListView)findViewById(R.id.historyListView);
		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HistoryItem history = (HistoryItem)historyAdapter.getItem(position);
				if (history != null) {
					searchWord(history.getWord());
				}
			}
		});
		historyAdapter = new HistoryAdapter(this, this);
		historyList.setAdapter(historyAdapter);
		suggestionList = (ListView)findViewById(R.id.suggestionListView);
		suggestionList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuggestItem item = (SuggestItem)suggestionAdapter.getItem(position);
				// Group headers are type 2 and are not searchable.
				if (item.getType() == 2) return; // 分组标题
				searchWord(item.getText());
			}
		});
		suggestionList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard when the user flings the suggestion list.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					hideInputMethod(getCurrentFocus());
				}
			}
		});
		suggestionAdapter = new SuggestAdapter(this);
		suggestionList.setAdapter(suggestionAdapter);

		detailScroll = (ScrollView)findViewById(R.id.detailSV);
		wordBaseView = findViewById(R.id.wordBaseView);
		wordText = (BaseTextView)findViewById(R.id.wordTV);
		pronText = (TextView)findViewById(R.id.pronTV);
		soundButton = (MyImageView)findViewById(R.id.soundIV);
		soundButton.setOnClickListener(soundClickListener);
		// Button type 0 plays sound and type 1 adds to the memo book, as read by
		// soundClickListener; param type 4 is how addWordToMemo knows to switch this button to the
		// main added icon.
		soundButton.setButtonType(0);
		soundButton.setParamType(1);
		addToMemoButton = (MyImageView)findViewById(R.id.addToScb);
		addToMemoButton.setOnClickListener(soundClickListener);
		addToMemoButton.setButtonType(1);
		addToMemoButton.setParamType(4);
		wordLabelLayout = (LinearLayout)findViewById(R.id.wordLabelView);
		wordContentLayout = (LinearLayout)findViewById(R.id.wordContentView);
		bottomView = findViewById(R.id.bottomView);
		prevKeyText = (BaseTextView)findViewById(R.id.prevKeyTV);
		prevKeyText.setOnClickListener(this);
		nextKeyText = (BaseTextView)findViewById(R.id.nextKeyTV);
		nextKeyText.setOnClickListener(this);

		// 下载信息提示
		downloadNoticeView = findViewById(R.id.homeDownLoadNoticeView);
		// 下载提示关闭按钮
		downloadNoticeCloseBtn = (ImageView)findViewById(R.id.homeDownLoadNoticeColseBtn);
		// 下载提示文字
		downloadNoticeText = (TextView)findViewById(R.id.homeDownLoadNoticeTV);
		downloadNoticeText.setOnClickListener(this);
		downloadNoticeCloseBtn.setOnClickListener(this);
		// Hidden until updateDownloadNotice decides after a successful lookup.
		downloadNoticeView.setVisibility(View.GONE); // 先隐藏

		bottomLeftView.setOnClickListener(this);
		bottomRightView.setOnClickListener(this);
		memoView.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		userNameText.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		historyBtn.setOnClickListener(this);

		loginNowText = (TextView)findViewById(R.id.login_now);
		tradeNowText = (TextView)findViewById(R.id.trade_now); // 立即购买
		deadLineTitleText = (TextView)findViewById(R.id.deadLineTitleTV);
		loginNowText.setOnClickListener(this);
		tradeNowText.setOnClickListener(this); // 点击立即购买的响应事件

		boolean isEduVersion = WelderexAppEnvApi.Companion.isEducationalDevicesFreeApp();

		// The bind prompt appears only for a non-educational build that is authorized without a
		// logged-in account.
		if (!isEduVersion && !WelderexAppAccountApi.Companion.isLogin() && WelderexAppAuthApi.Companion.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(), false)){
			showBindAccountDialog();
		}
	}

	/**
	 * Lazily builds the detail renderer and wires all three click listeners into it. The uid
	 * passed in is fixed at creation, "0" without an account; later account changes reach it
	 * through showWordForQuery in refreshAccount.
	 */
	private WordDetailView getPhraseManager() {
		if (phraseManager == null){
			phraseManager = new WordDetailView(this);
			phraseManager.setItemClickListener(contentClickListener);
			phraseManager.setPhraseClickListener(phraseClickListener);
			phraseManager.setActionClickListener(soundClickListener);

			phraseManager.setSearchWord(accountInfo == null ? "0" : accountInfo.getUid());
			phraseManager.bindViews(wordText, addToMemoButton, pronText, soundButton, wordLabelLayout, wordContentLayout, detailScroll);
		}
		return phraseManager;
	}

	private void loadWordPhrases(WordEntry wordEntry) {
		// A null entry is ignored, leaving the previous detail on screen.
		if (wordEntry == null) return;

		WordDetailView detailView = getPhraseManager();
		detailView.showWord(wordEntry, handler);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Every new intent refreshes the account and returns to the search home before the extras
		// are read.
		refreshAccount();
		showSearchHome();

		boolean needResult = intent.getBooleanExtra("show_bind_dialog", false);
		if (needResult){
			showBindAccountDialog();
			return;
		}

		// "forHome" only brings the home back; any other intent is forwarded, with its extras, to
		// the account manager screen by changing its target class.
		needResult = intent.getBooleanExtra("forHome", false);
		if (needResult){
			return;
		}

		Logger2.debug("HomeActivity", "onNewIntent");
		intent.setClass(this, AccountManagerActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the speech recognizer started in onClick; its candidate phrases are
		// offered in a list, and the chosen one is searched.
		if (resultCode == RESULT_OK && requestCode == 0) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results.isEmpty()) {
				DialogToastHelper.getInstance().showToastResId(this, R.string.home_novoice_data, 1000);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.home_voice);
				final String[] items = new String[results.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = results.get(i);
				}
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Guards the index before reading items, so an out-of-range which only
						// dismisses the dialog.
						if (which >= 0 && which < items.length) {
							String key = items[which];
							searchWord(key);
						}
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger2.info("TAG", "home onResume");
		// The update check runs on the first resume only.
		if (firstResume) {
			DigitizeApplication.getInstance().checkForUpdate();
			firstResume = false;
		}

		// History is reloaded from HistoryStore on every resume, replacing any in-memory edits.
		List<HistoryItem> historys = HistoryStore.getAll();
		historyAdapter.setItems(historys);
		refreshAccount();
		// Leaves the expired page only when refreshAccount found the account authorized again, for
		// example after buying or logging in elsewhere.
		if (contentFlipper.getDisplayedChild() == 4 && authorized) {
			// 过期页面下已获得授权，回到查询首页
			showSearchHome();
		}
		updateNotice();
		checkAccountStatusIfDue(); // 检查账号状态
	}

	@Override
	protected void onPause() {
		Logger2.info("TAG", "home onPause");
		super.onPause();
		// Stops phrase loading and cancels any lookup while the screen is not visible. A dropped
		// lookup releases its dialog and the suggestions.
		if (searchTask != null && !phraseBusy) {
			dismissLoading();
			suggestEnabled = true;
		}
		stopPhraseQueue();
	}

	/**
	 * Shows the stored notice unless the user closed it within the last day: 1000*60*60*24 is
	 * 86,400,000 ms, so a notice closed at time t returns once now passes t + 86,400,000. With no
	 * message, the bar is hidden.
	 */
	private void updateNotice() {
		String text = settings.getNoticeMessage();
		if (!StringUtils.isEmpty(text)) {
			long last = settings.getLastCloseNoticeTime();
			long now = System.currentTimeMillis();
			if (last + 1000 * 60 * 60 * 24 < now) {
				noticeText.setText(text);
				noticeView.setVisibility(View.VISIBLE);
				return;
			}
		}
		noticeView.setVisibility(View.INVISIBLE);
	}


	/**
	 * Header rows are type 2; the suggestion click listener ignores that type.
	 */
	private SuggestItem createGroupHeader(String text){
		SuggestItem item = new SuggestItem();
		item.setText(text);
		item.setType(2);
		return item;
	}

	/**
	 * Returns null for a null or empty input and an empty list when nothing matches; null entries
	 * are skipped. Callers test both cases with isEmptyList.
	 */
	private List<SuggestItem> filterByType(List<SuggestItem> list, int type){
		if (StringUtils.isEmptyList(list)) return null;

		List<SuggestItem> subList = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			SuggestItem item = list.get(i);
			if (item == null) continue;

			if (item.getType() == type){
				subList.add(item);
			}
		}
		return subList;
	}

	/**
	 * Mirrors HistoryStore.add in the adapter without reloading. Result 1 inserts a new row at the
	 * top; result 2 removes the existing row with the same word and puts a fresh row, with the
	 * current summary, at the top; any other result leaves the list unchanged.
	 */
	private void addHistory(WordEntry key) {
		int type = HistoryStore.add(key);
		HistoryItem history = new HistoryItem();
		history.setWord(key.getWord());
		if (!StringUtils.isEmpty(key.getMeaning())) {
			history.setSummary(key.getMeaning());
		}
		if (type == 1) {
			historyAdapter.getItems().add(0, history);
			historyAdapter.notifyDataSetChanged();
		} else if (type == 2) {
			// 移到第一
			List<HistoryItem> items = historyAdapter.getItems();
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					HistoryItem item = items.get(i);
					if (key.getWord().equals(item.getWord())) {
						items.remove(i);
						items.add(0, history);
						historyAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Blank keys are ignored. The key is normalized and must exist in the local package before any
	 * network call; a miss only shows a toast.
	 */
	private void searchWord(String key) {
		if (key != null && key.trim().length() > 0) {

			key = StringUtils.normalizeKey(key);
			if (DictPackageLoader.getInstance().findWord(key) == null){
				DialogToastHelper.getInstance().showToastText(this, getString(R.string.home_no_word), 1000);
				return;
			}
			// Stops phrase loading before the main lookup so that no phrase result is taken for
			// the new word.
			stopPhraseQueue();
			suggestEnabled = false;
			// The first search starts a trial window: the deadline is 30 days later, 30 * 24 * 60
			// * 60 * 1000 = 2,592,000,000 ms. That exceeds the int maximum of 2,147,483,647, hence
			// the long literal 30L.
			if (settings.getStartLine() == 0) {
				long now = System.currentTimeMillis();
				settings.setStartLine(now);
				settings.setDeadLine(now + 30L * 24 * 60 * 60 * 1000);
			}
			queryWord(key);
		}
	}

	/**
	 * Reloads account, login and authorization state, re-renders the detail for the current uid
	 * when the detail page (child 3) is showing, and then updates the header views.
	 */
	private void refreshAccount() {
		accountInfo = AppHub.Companion.getHub().getAccountInfo();
		loggedIn = WelderexAppAccountApi.Companion.isLogin(accountInfo);
		authorized = WelderexAppAuthApi.Companion.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(), false);

		if (contentFlipper.getDisplayedChild() == 3){
			WordDetailView phraseManager = getPhraseManager();
			phraseManager.showWordForQuery(accountInfo == null ? "0" : accountInfo.getUid(), handler);
		}

		refreshAccountView();
	}

	/**
	 * The display name falls back from name to nickname to a masked username; with no usable name
	 * or uid the login button is shown instead. The memo count is read for the account's uid, or
	 * for "0" without an account.
	 */
	private void refreshAccountView() {
		String uid = "0";

		if (accountInfo != null) {
			uid = accountInfo.getUid();
			// 取用户名
			String name = accountInfo.getName();
			if (TextUtils.isEmpty(name)) {
				name = accountInfo.getNickname();
			}
			if (TextUtils.isEmpty(name)) {
				name = Validators.Companion.maskUsername(accountInfo.getUsername());
			}
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(accountInfo.getUid())) {
				// 未登录
				loginBtn.setVisibility(View.VISIBLE);
				userNameText.setVisibility(View.GONE);
			} else {
				// 已登录
				loginBtn.setVisibility(View.GONE);
				userNameText.setVisibility(View.VISIBLE);
				userNameText.setText(name);
			}
		} else {
			// 未登录
			loginBtn.setVisibility(View.VISIBLE);
			userNameText.setVisibility(View.GONE);
		}

		memoCount = MemoDatabase.getTotalAddCount(StringUtils.isEmpty(uid) ? "0" : uid);

		if (memoCount > 0) {
			memoCountText.setText("(" + memoCount + ")");
		} else {
			memoCountText.setText("");
		}

		// When logged out but a buyer name is stored, the buy text shows a shortened name: a
		// leading Chinese character gives 1 char, otherwise up to 3. Example: "abcdef" becomes
		// "abc...", and "ab" becomes "ab...".
		if (loggedIn) {
			tradeNowText.setText(getString(R.string.account_buy_now));
		} else {
			// 以前有过账号登录过
			String name = AppPreferences2.getInstance().getBuyUserName();
			if (!StringUtils.isEmpty(name)) {
				int length = 1;
				if (!StringUtils.isAsciiChar(name.charAt(0)) && StringUtils.isChinese(name.substring(0, 1))) {
					length = 1;
				} else {
					length = Math.min(3, name.length());
				}
				name = name.substring(0, length) + "...";
				tradeNowText.setText(getString(R.string.login_buyed) + "(" + name + ")");
				loginNowText.setText(Html.fromHtml("<u>" + getString(R.string.account_buy_now) + "</u>"));
			}
		}
	}

	/**
	 * Runs the account status check at most every two hours of server time: 2*60*60*1000 =
	 * 7,200,000 ms since lastCheckTime.
	 */
	private void checkAccountStatusIfDue(){
		long now = WelderexAppEnvApi.Companion.getServertime();
		if (now - lastCheckTime > 2 * 60 * 60 * 1000){
			lastCheckTime = now;
			WelderexAccountModuleApi.Companion.checkAccountStatus(this);
		}
	}

	/**
	 * If a dialog already exists, it is shown again with its original text; only a newly built
	 * dialog takes textId.
	 */
	private void showLoading(int textId) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new BaseLoadingDialog(this, R.style.MyDialog, true, getString(textId));
		}
		loadingDialog2.show();
	}

	private void dismissLoading() {
		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.dismiss();
			loadingDialog2 = null;
		}
	}

	/**
	 * Child 1 of the flipper holds the suggestion list.
	 */
	private void showSuggestions() {
		contentFlipper.setDisplayedChild(1);
	}

	/**
	 * Child 2 holds the history list; when the first row is the delete-all row, the list starts at
	 * position 1 so the first real entry is at the top.
	 */
	private void showHistory() {
		contentFlipper.setDisplayedChild(2);
		HistoryItem first = (HistoryItem) historyAdapter.getItem(0);
		historyList.setSelection(first != null && first.isDeleteAllItem() ? 1 : 0);
		historyBtn.setImageResource(R.drawable.image_history_p);
	}

	/**
	 * Cancels any lookup, restores the logo header and shows child 0; stopPhraseQueue also marks
	 * queued phrases failed, so the next detail starts from an empty queue.
	 */
	private void showSearchHome() {
		if (searchTask != null) {
			searchTask.cancel();
			searchTask = null;
		}
		if (logoImage.getVisibility() != View.VISIBLE) {
			logoImage.setVisibility(View.VISIBLE);
		}
		leftButton.setVisibility(View.GONE);
		inputView.setBackgroundResource(R.drawable.home_top_bg);
		historyBtn.setImageResource(R.drawable.image_history_n);
		contentFlipper.setDisplayedChild(0);

		stopPhraseQueue();
	}

	/**
	 * Used both for searched words and for queued phrases; the loading dialog appears only for
	 * searched words. The task type 2 is the value onTaskComplete and onTaskFailed branch on, and
	 * the params carry the key, the authorization flag and the account's auth token, which is
	 * empty when there is none.
	 */
	private void queryWord(String key) {
		if (!phraseBusy) {
			showLoading(R.string.home_loading_word);
		}
		// 查单词
		if (searchTask != null) {
			searchTask.cancel();
			searchTask = null;
		}
		String auth = "";
		if (accountInfo != null && !StringUtils.isEmpty(accountInfo.getAuth())) {
			auth = accountInfo.getAuth();
		}
		searchTask = new HttpTask(2, new Object[]{key, authorized, auth}, this);
		searchTask.execute("");

	}

	/**
	 * Scrolls to a phrase row and then taps its title to toggle it. The target is the header
	 * height plus the optional cx block plus 3 spacings, plus index row heights, assuming equal
	 * row heights. Example: header 200, cx 100, spacing 10, index 2, row 50 gives 200 + 100 + 30 +
	 * 100 = 430.
	 */
	private void scrollToPhrase(String phraseUwid, int index) {
		try {
			int top = wordBaseView.getHeight();
			View cxView = wordContentLayout.findViewById(R.id.wordDetailCxView);
			int offset = (cxView != null ? top + cxView.getHeight() : top) + Dimens.spacing * 3;
			PhraseView phraseView = (PhraseView)wordContentLayout.findViewWithTag("phrase:" + phraseUwid);
			if (phraseView != null) {
				int scrollY = offset + index * phraseView.getHeight();
				detailScroll.smoothScrollTo(0, scrollY);
				phraseView.getContentView().performClick();
			}
		} catch (Exception e) {
			Logger2.error("HomeActivity", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wysLogoBtn: {
				// 弹出关于信息
				Intent intent = new Intent(this, HelpOrAboutActivity.class);
				intent.putExtra("type", "settings_about");
				startActivity(intent);
				break;
			}
			case R.id.homeNoticeColseBtn:
				// 关闭公告
				noticeView.setVisibility(View.INVISIBLE);
				settings.setLastCloseNoticeTime(System.currentTimeMillis());
				break;
			case R.id.homeNoticeTV:
				// 点击公告
				showNoticeDialog();
				break;
			// Tapping the download notice stores today's date with flag 1, which
			// updateDownloadNotice never shows again, and opens the offline download screen.
			case R.id.homeDownLoadNoticeTV: {
				String dataStr = DateFormatter.format("yyyyMMdd");
				settings.setDownLoadNotice(dataStr + ":" + 1);
				downloadNoticeView.setVisibility(View.GONE);
				Intent intent = new Intent(this, NewOffLineDownActivity.class);
				startActivity(intent);
				break;
			}
			// Closing stores today's date with flag 0, so updateDownloadNotice hides the notice
			// for the rest of the day and shows it again on a later day.
			case R.id.homeDownLoadNoticeColseBtn: {
				// 点击关闭下载提示
				String d = DateFormatter.format("yyyyMMdd");
				settings.setDownLoadNotice(d + ":" + 0);
				downloadNoticeView.setVisibility(View.GONE);
				break;
			}
			case R.id.homeHistoryBtn:
				// Tag 0 means text is present and the button clears it; tag 1 opens the history,
				// or clears the text when the history is already showing, which returns to home or
				// detail through the TextWatcher.
				if (0 == ((Integer)historyBtn.getTag()).intValue()) {
					searchText.setText(null);
				} else {
					if (contentFlipper.getDisplayedChild() == 2) {
						searchText.setText(null);
					} else {
						List<HistoryItem> items = HistoryStore.getAll();
						if (items != null && items.size() > 0) {
							historyAdapter.setItems(items);
							showHistory();
						} else {
							DialogToastHelper.getInstance().showToastResId(HomeActivity.this, R.string.home_nohistory, 1000);
						}
					}
				}
				break;
			case R.id.deleteSingleIV:
				// After deleting one entry, the history is reloaded; when none remain, clearing
				// the text leaves the history page.
				if (HistoryStore.delete((String)v.getTag())) {
					List<HistoryItem> nitems = HistoryStore.getAll();
					if (nitems != null && nitems.size() > 0) {
						historyAdapter.setItems(nitems);
						showHistory();
					} else {
						searchText.setText(null);
					}
				}
				break;
			case R.id.deleteAllBtn:
				HistoryStore.clear();
				searchText.setText(null);
				break;
			case R.id.homebottomLeftView: {
				Intent intent = new Intent(this, HelpOrAboutActivity.class);
				intent.putExtra("type", "settings_copy_right");
				startActivity(intent);
				break;
			}
			case R.id.homebottomRightView: {
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.homeScbView: {
				Intent intent = new Intent(this, MemoCategoryActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.homeLoginBtn:
			case R.id.homeUserNameTV:
			case R.id.login_now:
				DigitizeApplication.getInstance().openAccount(this, null);
				break;
			case R.id.homeLeftBtn:
				// The logo is made visible before clearing, so the TextWatcher's empty-text branch
				// goes to the search home rather than back to the detail.
				if (1 == ((Integer)leftButton.getTag()).intValue()) {
					logoImage.setVisibility(View.VISIBLE);
					searchText.setText(null);
				}
				break;
			case R.id.homeRightBtn:
				String key = searchText.getText().toString();
				searchWord(key);
				break;
			case R.id.homeVoiceBtn:
				// Without a speech recognizer installed, a dialog offers to open a download link;
				// declining does nothing.
				try {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.home_start_voice));
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException anfe) {
					try {
						AlertDialog dialog = new AlertDialog.Builder(this).create();
						dialog.setTitle(getString(R.string.tip));
						dialog.setMessage(getString(R.string.home_voice_msg));
						dialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse("https://downloads.example/phone/files/Voice_Search.apk");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						});
						dialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.prevKeyTV:
				searchWord(prevKeyText.getText().toString());
				break;
			case R.id.nextKeyTV:
				searchWord(nextKeyText.getText().toString());
				break;
			case R.id.trade_now:
				Intent intentPurchase = new Intent();
				intentPurchase.setClass(this, ProductTradeActivity.class);
				startActivity(intentPurchase);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first cancels a pending lookup, closing its dialog. Otherwise it clears the search
		// box, making the logo visible first on the detail and expired pages so the clear lands on
		// the home; on the home itself it asks to quit. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog2 != null && loadingDialog2.isShowing()) {
				dismissLoading();
				suggestEnabled = true;
				if (searchTask != null) {
					searchTask.cancel();
					searchTask = null;
				}
			} else {
				if (contentFlipper.getDisplayedChild() == 1) {
					searchText.setText(null);
				} else if (contentFlipper.getDisplayedChild() == 2) {
					searchText.setText(null);
				} else if (contentFlipper.getDisplayedChild() == 3) {
					logoImage.setVisibility(View.VISIBLE);
					searchText.setText(null);
				} else if (contentFlipper.getDisplayedChild() == 4) {
					logoImage.setVisibility(View.VISIBLE);
					searchText.setText(null);
				} else {
					DialogToastHelper.getInstance().showQuitDialog(this);
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends phrase loading: the running phrase and every queued one are marked failed, the queue
	 * returns to null (idle), and the shared lookup task is cancelled, so a pending result is
	 * never attached to a phrase.
	 */
	private void stopPhraseQueue(){
		Logger2.debug("HomeActivity", "stopPhraseQueue");
		if (phraseBusy && currentPhrase != null){
			currentPhrase.markFailed();
		}
		phraseBusy = false;
		if (phraseQueue != null){
			for (PhraseView queued : phraseQueue){
				queued.markFailed();
			}
			phraseQueue.clear();
		}
		phraseQueue = null;

		if (searchTask != null){
			searchTask.cancel();
			searchTask = null;
		}
	}

	/**
	 * Shows the phrase's progress bar and appends it to the queue. Only the call that creates the
	 * queue starts loading; later calls just append, and endCurrentPhrase pulls them in order.
	 */
	private void enqueuePhrase(PhraseView phraseView){
		if (phraseView == null) return;

		Logger2.debug("HomeActivity", "加入队列,uwid=" + phraseView.getDescription());

		phraseView.setIndex(1);
		phraseView.getProgressBar().setVisibility(View.VISIBLE);
		phraseView.getTitleView().setVisibility(View.GONE);

		boolean activated = false;
		if (phraseQueue == null){
			activated = true;
			phraseQueue = new ArrayList<PhraseView>();
		}
		phraseQueue.add(phraseView);

		if (activated){
			Logger2.debug("HomeActivity", "开始加载词组");
			nextPhraseInQueue();
		}
	}

	/**
	 * State 3 (failed) brings back the title so the phrase can be retried; state 2 (loaded) hides
	 * both the progress bar and the title. It then clears phraseBusy and starts the next queued
	 * phrase, so every phrase result must end here for the queue to advance.
	 */
	private void endCurrentPhrase(int state) {
		Logger2.debug("HomeActivity", "endCurPhraseTask phraseUwid=" + currentPhrase.getDescription());
		currentPhrase.setIndex(state);
		if (state == 3) {
			currentPhrase.getProgressBar().setVisibility(View.GONE);
			currentPhrase.getTitleView().setVisibility(View.VISIBLE);
		} else if (state == 2) {
			currentPhrase.getProgressBar().setVisibility(View.GONE);
			currentPhrase.getTitleView().setVisibility(View.GONE);
		}
		phraseBusy = false;
		nextPhraseInQueue();
	}

	/**
	 * Only for accounts without authorization. The stored value is "yyyyMMdd:flag": empty, or with
	 * no colon or a leading colon, counts as old data and is reset and shown; flag 0 shows again
	 * once the stored day differs from today; flag 1 is never shown again.
	 */
	private void updateDownloadNotice() {
		boolean show = false;
		if (!authorized) {
			String val = settings.getDownLoadNotice();
			if (StringUtils.isEmpty(val)) {
				show = true;
			} else {
				int position = val.indexOf(":");
				if (position <= 0) {
					// 清空老数据
					settings.setDownLoadNotice("");
					show = true;
				} else if ("0".equals(val.substring(position + 1))) {
					String dateTimeStr = val.substring(0, position);
					String d = DateFormatter.format("yyyyMMdd");
					if (!d.equals(dateTimeStr)) {
						show = true;
					}
				}
			}
		}

		downloadNoticeView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The dialog can only be left through its buttons. Opening the link or confirming clears the
	 * stored message, so updateNotice keeps the bar hidden until a new message is stored.
	 */
	private void showNoticeDialog() {
		String content = settings.getNoticeMessage();
		final String link = settings.getNoticeUrl();
		final Dialog dialog = new Dialog(HomeActivity.this, R.style.MyDialog);
		View vv = View.inflate(this, R.layout.dialog_large_text, null);
		TextView contentText = (TextView)vv.findViewById(R.id.dialog_content_text);
		TextView linkText = (TextView)vv.findViewById(R.id.dialog_link_text);
		contentText.setText(content);
		if (!StringUtils.isEmpty(link)) {
			linkText.setVisibility(View.VISIBLE);
			linkText.setText(Html.fromHtml("<font color='#1c1c1c'>" + getResources().getString(R.string.home_notice_link) + "</font><font color='#236dee'><a href=''>" + link + "</a></font>"));
			linkText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(link);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					dialog.dismiss();
					noticeView.setVisibility(View.INVISIBLE);
					settings.setNoticeMessage(null);
				}
			});
			linkText.setVisibility(View.VISIBLE);
		}
		Button sureBtn = (Button)vv.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				noticeView.setVisibility(View.INVISIBLE);
				settings.setNoticeMessage(null);
			}
		});
		Button cannelBtn = (Button)vv.findViewById(R.id.cancelBtn);
		cannelBtn.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.setContentView(vv);
		dialog.show();
	}
	/**
	 * Takes the head of the queue, marks the lookup as a phrase lookup and queries the phrase's
	 * description as the key; an empty queue returns to null so the next enqueuePhrase restarts
	 * loading.
	 */
	private void nextPhraseInQueue() {
		if (!StringUtils.isEmptyList(phraseQueue)){
			currentPhrase = phraseQueue.get(0);
			phraseBusy = true;
			phraseQueue.remove(0);
			queryWord(currentPhrase.getDescription());

		} else { // 队列里没有待查询词组了
			phraseQueue = null;
		}
	}

	/**
	 * Needs both a file name and a phonetic. The local name is built from them, unless a soundUrl
	 * is given, in which case its last path segment without extension is used: a url ending in
	 * "/a/abc.mp3" gives "abc". Playback goes through the AudioPolicy limit, then local file, then
	 * cache, then download.
	 */
	private void playSound(String soundFileName, String phonetic, String name, String soundUrl){
		if (StringUtils.isEmpty(soundFileName) || StringUtils.isEmpty(phonetic)){
			DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
			return;
		}
		String sessionId = StringUtils.extractSoundId(soundFileName);
		String localSoundName = StringUtils.buildSoundName(phonetic, sessionId, name);

		if (!TextUtils.isEmpty(soundUrl)) {
			localSoundName = soundUrl.substring(soundUrl.lastIndexOf("/") + 1, soundUrl.lastIndexOf("."));
		}
		if (AudioPolicy.canPlay(authorized, localSoundName)){
			String localSoundPath = FileUtils.getLocalPath(localSoundName, 1);
			if (StringUtils.isEmpty(localSoundPath)){ // 没从SD卡上取到，尝试从缓存中取
				localSoundPath = SoundCache.getInstance().getPath(localSoundName);
			}
			if (!StringUtils.isEmpty(localSoundPath)){ // 从本地开始播放
				// A tap while Downloader is already running is ignored, so sounds never overlap.
				if (!Downloader.isRunning()){
					Downloader.start(localSoundPath, this, new String[]{localSoundName});
				}
			} else { // 本地没有音频，要从服务器下载
				// The download target is the sound directory plus the local name; without a
				// soundUrl, the address is built from the session id and name.
				String localSoundFilePath = FileUtils.getSoundDir() + localSoundName;

				if (TextUtils.isEmpty(soundUrl)) {
					downloadSound(localSoundFilePath, sessionId, localSoundName);
				} else {
					downloadSoundFromUrl(localSoundFilePath, sessionId, localSoundName, soundUrl);
				}
			}
		} else {
			AudioPolicy.showLimitTip(this, loggedIn, 2);
		}
	}

	@Override
	public void onAudioStart(String filePath, boolean networkRequest, Object[] userData) {
		Logger2.debug("HomeActivity", "onAudioStart: " + filePath);
	}

	@Override
	public void onAudioEnd(String filePath, boolean networkRequest, Object[] userData) {
		Logger2.debug("HomeActivity", "onAudioEnd: " + filePath);

		// userData[0] is the local sound name passed to Downloader.start; it is reported to
		// AudioPolicy once playback ends.
		if (userData == null || userData.length <= 0) return;

		String localSoundName = String.valueOf(userData[0]);


		AudioPolicy.onPlayEnd(authorized, localSoundName);
	}

	@Override
	public void onAudioError(String filePath, boolean networkRequest, Object[] userData) {
		// Deletes the file that failed to play before telling the user.
		FileUtils.deleteFile(filePath);

		DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
	}

	/**
	 * Task type 1 with params {localFilePath, fileName}; onTaskComplete reads these two back from
	 * response.params in this order.
	 */
	private void downloadSound(String localFilePath, String sessionId, String fileName) {
		if (soundTask != null){
			soundTask.cancel();
			soundTask = null;
		}
		showLoading(R.string.sound_requesting);
		soundTask = new HttpTask(1, new Object[]{localFilePath, fileName}, this);
		soundTask.execute(UrlFactory.buildAudioUrl(sessionId, fileName));
	}

	private void downloadSoundFromUrl(String localFilePath, String sessionId, String fileName, String soundUrl) {
		if (soundTask != null){
			soundTask.cancel();
			soundTask = null;
		}
		showLoading(R.string.sound_requesting);
		soundTask = new HttpTask(1, new Object[]{localFilePath, fileName}, this);
		soundTask.execute(soundUrl);
	}

	@Override
	public void onTaskFailed(int type) {
		dismissLoading();
		if (type == 2) {
			// 查词
			Logger2.debug("HomeActivity", "OnHttpError 查词结果返回");
			searchTask = null;
			suggestEnabled = true;
			if (phraseBusy){
				endCurrentPhrase(3);
			} else {
				DialogToastHelper.getInstance().showToastResId(HomeActivity.this, R.string.home_loading_word_fail, 1000);
			}
		} else if (type == 1) {
			soundTask = null;
			DialogToastHelper.getInstance().showToastResId(HomeActivity.this, R.string.sound_requesting_fail, 1000);
		}
	}

	@Override
	public void onTaskComplete(int type, HttpResponse response) {
		dismissLoading();
		if (type == 2) {
			// 查词
			Logger2.debug("HomeActivity", "OnHttpResponse 查词结果返回");
			searchTask = null;

			if (DataService.STATUS_OK.equals(response.status)) {
				WordEntry wordEntry = (WordEntry)response.result;
				handleQueryResult(wordEntry);
			} else {
				suggestEnabled = true;
				if (phraseBusy){
					endCurrentPhrase(3);
				} else {
					DialogToastHelper.getInstance().showToastResId(HomeActivity.this, R.string.home_loading_word_fail, 1000);
				}
			}
		} else if (type == 1) {
			soundTask = null;
			String localFilePath = String.valueOf(response.params[0]);
			String localSoundName = String.valueOf(response.params[1]);
			if (DataService.STATUS_OK.equals(response.status) && !StringUtils.isEmpty(localFilePath)) {
				if (!Downloader.isRunning()){
					Downloader.start(localFilePath, this, new String[]{localSoundName});
				}
			} else {
				String failMsg = String.valueOf(response.result);
				DialogToastHelper.getInstance().showToastText(HomeActivity.this, failMsg, 1000);
			}
		}
	}

	/**
	 * Status "0" found, "1" failed, "2" needs login again, "3" expired, "4" no such word. Phrase
	 * results only update the current phrase and advance the queue. A found main word renders the
	 * detail, prev/next keys, search text and history; the header switches to the result style for
	 * "0" on a main word or for "3".
	 */
	private void handleQueryResult(WordEntry wordEntry) {
		if ("0".equals(wordEntry.getStatus())) {
			if (!StringUtils.isEmpty(wordEntry.getWordId())) {
				// The history check runs before addHistory below, so only ids not yet in history
				// count as a new query for AudioPolicy.
				boolean old = HistoryStore.containsUwid(wordEntry.getWordId());
				if (old == false) {
					AudioPolicy.onWordQueried();
				}
			}

			if (phraseBusy){
				View phraseView = getPhraseManager().createMainView(wordEntry);
				if (phraseView != null){
					// The phrase's content is built from the entry and added inside its own
					// container, then the phrase is marked loaded (2); if no view is built, it is
					// marked failed (3).
					currentPhrase.getContainer().addView(phraseView);
					endCurrentPhrase(2);

				} else {
					endCurrentPhrase(3);
				}
			} else {
				loadWordPhrases(wordEntry);

				String prevText = wordEntry.getPrev();
				String nextText = wordEntry.getNext();

				if (StringUtils.isEmpty(prevText) && StringUtils.isEmpty(nextText)){
					bottomView.setVisibility(View.GONE);
				} else {
					prevKeyText.setText(prevText);
					nextKeyText.setText(nextText);
					bottomView.setVisibility(View.VISIBLE);
				}

				// Safe to set here because suggestEnabled is still false from searchWord, so this
				// text does not open the suggestion list.
				searchText.setText(wordEntry.getWord());
				StringUtils.setCursorToEnd(searchText);

				addHistory(wordEntry);
				updateDownloadNotice();
			}

		} else if ("1".equals(wordEntry.getStatus())) {
			if (phraseBusy){
				endCurrentPhrase(3);
			} else {
				DialogToastHelper.getInstance().showToastResId(this, R.string.home_loading_word_fail, 1000);
			}
		} else if ("2".equals(wordEntry.getStatus())) {
			refreshAccount();
			stopPhraseQueue();
			showReloginDialog();
		} else if ("3".equals(wordEntry.getStatus())) {
			stopPhraseQueue();
			showExpiredState();

		} else if ("4".equals(wordEntry.getStatus())) {
			if (phraseBusy){
				endCurrentPhrase(3);
			} else {
				DialogToastHelper.getInstance().showToastResId(this, R.string.home_no_word, 1000);
			}
		}

		if ("3".equals(wordEntry.getStatus()) || ("0".equals(wordEntry.getStatus()) && !phraseBusy)) {
			if (logoImage.getVisibility() == View.VISIBLE) {
				logoImage.setVisibility(View.GONE);
			}

			leftButton.setImageResource(R.drawable.image_home);
			leftButton.setBackgroundResource(R.drawable.transparent);
			leftButton.setTag(1);

			leftButton.setVisibility(View.VISIBLE);
			inputView.setBackgroundResource(R.drawable.image_title_top_bg);
			// Only a main word found moves to child 3; for status "3", showExpiredState has
			// already shown child 4.
			if ("0".equals(wordEntry.getStatus()) && !phraseBusy){
				contentFlipper.setDisplayedChild(3);
			}
		}

		// Suggestions are turned back on for every status, including after the search box was
		// filled.
		suggestEnabled = true;
	}

	private void showNoResultState() {
		contentFlipper.setDisplayedChild(5);
	}

	/**
	 * Child 4 is the expired page; the login link appears only when logged out. Clearing
	 * authorized makes onResume leave this page only after refreshAccount finds authorization
	 * again. The message is parsed as HTML only when it is non-empty.
	 */
	private void showExpiredState() {
		contentFlipper.setDisplayedChild(4);
		if (loggedIn) { // 用户已经登录
			loginNowText.setVisibility(View.GONE); // 隐藏立即登录
		} else {
			loginNowText.setVisibility(View.VISIBLE); // 显示立即登录
		}
		authorized = false;
		authChecked = false;
		String msg = AudioPolicy.getExpiredMessage(this, loggedIn, false);

		if (!StringUtils.isEmpty(msg)) {
			deadLineTitleText.setText(Html.fromHtml(msg));
		} else {
			deadLineTitleText.setText(msg);
		}
	}

	/**
	 * Adds the word to the chosen category table unless it is already there. On success it bumps
	 * the cached count shown on the home and switches the tapped button to its added icon: param
	 * type 4 for the main button, 5 for a phrase button.
	 */
	private void addWordToMemo(CategoryItem item, WordEntry wordItem, MyImageView createView) {
		if (item == null || wordItem == null) {
			DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
			return;
		}
		if (MemoDatabase.containsWord(item.getTableName(), wordItem.getWordId())) {
			DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_repeat, 1000);
			return;
		}
		MemoEntry memo = new MemoEntry();
		memo.setUwid(wordItem.getWordId());
		if (!StringUtils.isEmpty(wordItem.getWord())) {
			memo.setKey(wordItem.getWord());
		}
		if (!StringUtils.isEmpty(wordItem.getMeaning())) {
			memo.setExplain(wordItem.getMeaning());
		}
		if (!StringUtils.isEmpty(wordItem.getPronunciation())) {
			memo.setPron(wordItem.getPronunciation());
		}
		memo.setStat(1);
		long today = StringUtils.now();
		memo.setCrtTime(today);
		memo.setTime(memo.getCrtTime());
		// The new memo starts with status 1, and its update time equals its add time.
		memo.setAuth(item.getAuth());
		memo.setCategoryId(item.getCategoryId());
		boolean su = MemoDatabase.addWord(memo, item.getTableName());
		if (su) {
			if (++memoCount > 0) {
				memoCountText.setText("(" + memoCount + ")");
			}
			DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_success, 1000);
			if (createView != null){
				int extraType = createView.getParamType();
				if (extraType == 4){
					createView.setImageResource(R.drawable.image_addscb_added);
				} else if(extraType == 5){
					createView.setImageResource(R.drawable.image_phrase_addscb_added);
				}
			}
		} else {
			DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
		}
	}

	/**
	 * Looks the word up locally by its id. Without an account uid it uses local categories under
	 * uid "0". With no category at all, it opens the category screen so one can be created;
	 * otherwise it lets the user pick a category.
	 */
	private void addWordToMemoDialog(String phraseUwid, final MyImageView createView) {
		if (StringUtils.isEmpty(phraseUwid)){
			DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
			return;
		}

		final WordEntry wordEntry = DictPackageLoader.getInstance().getWordByUwid(phraseUwid);
		if (wordEntry == null){
			DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
			return;
		}

		String uid = null;
		List<CategoryItem> data;
		if (accountInfo != null) {
			uid = accountInfo.getUid();
		}
		if (StringUtils.isEmpty(uid)) {
			uid = "0";
			data = MemoDatabase.getLocalCategories();
		} else {
			data = MemoDatabase.getCategories(uid, false);
		}
		if (data == null || data.size() == 0) {
			Intent intent = new Intent(this, MemoCategoryActivity.class);
			startActivity(intent);
			DialogToastHelper.getInstance().showToastResId(this, R.string.add_catergolry_tip, 1000);
		} else {
			final Dialog dialog = new Dialog(this, R.style.MyDialog);
			View vv = View.inflate(this, R.layout.dialog_list, null);
			TextView contentText = (TextView)vv.findViewById(R.id.dialog_title_text);
			contentText.setText(getString(R.string.memo_addword));
			ListView listView = (ListView)vv.findViewById(R.id.dialog_list);
			final CategoryAdapter adapter = new CategoryAdapter(this);
			listView.setAdapter(adapter);
			adapter.setSelectable(true);
			adapter.setUid(uid);
			adapter.setUwid(wordEntry.getWordId());
			adapter.setItems(data);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CategoryItem item = (CategoryItem)adapter.getItem(position);
					// Picking a row stores it as the default category and redraws the list.
					settings.setDefaultCategoryId(item.getCategoryId());
					adapter.notifyDataSetChanged();
				}
			});
			Button sureBtn = (Button)vv.findViewById(R.id.sureBtn);
			sureBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog is closed first; a null selection is reported as a failure by
					// addWordToMemo.
					CategoryItem item = adapter.getSelectedItem();
					addWordToMemo(item, wordEntry, createView);
				}
			});
			Button cannelBtn = (Button)vv.findViewById(R.id.cancelBtn);
			cannelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			dialog.setContentView(vv);
		}

	}

	/**
	 * A new dialog is built on every call and stored in bindAccountDialog; both the confirm button
	 * and the close icon only dismiss it.
	 */
	private void showBindAccountDialog() {
		bindAccountDialog = new Dialog(this, R.style.MyDialog);
		View vv = View.inflate(this, R.layout.dialog_bind_account_tip, null);
		bindAccountDialog.setContentView(vv);
		bindAccountDialog.setCancelable(true);
		Button clauseBtn = (Button)vv.findViewById(R.id.got_it);
		clauseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccountDialog.dismiss();
			}
		});
		// 关闭窗口
		ImageView closeDialog = (ImageView) vv.findViewById(R.id.dialog_close);
		closeDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccountDialog.dismiss();
			}
		});
		bindAccountDialog.show();
	}

	/**
	 * Callback for the pay service; the Unit result is required by the Kotlin function type and is
	 * returned as null. When ready, it refreshes the account, merges the account's memo categories
	 * and familiar words, clears the stored last user name, returns home and replays the search
	 * button, which does nothing when the box is empty.
	 */
	private Unit onPayServiceReady(Boolean ready) {
		if(ready) { // 初始化完成后，刷新数据
			refreshAccount();
			if (accountInfo != null) {
				MemoDatabase.mergeCategories(accountInfo.getUid());
				MemoDatabase.transferFamiliar(accountInfo.getUid());
			}
			AppPreferences2.getInstance().setLastUserName("");
			showSearchHome();
			rightButton.callOnClick();
		}
		return null;
	}

}
