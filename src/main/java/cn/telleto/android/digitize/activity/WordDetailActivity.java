/*
 * Shows a dictionary word's detail page and lets the user step through a list of memo entries,
 * look up tapped words, expand phrases, play pronunciations and add words to memo categories.
 * Lookups run as HttpTask jobs whose results come back through onTaskComplete or onTaskFailed,
 * keyed by task type: 10001 for the opening load, 2 for word and phrase lookups, 1 for sound
 * requests. The opening load and word and phrase lookups share the single wordTask field, so
 * starting one cancels the other; phrases wait in phraseQueue and load one at a time through
 * loadNextPhrase and finishPhrase. Rendering goes to a lazily built WordDetailView, which must be
 * created after initViews has bound the layout's views. Account and authorization state is read
 * again on create, resume and login, and decides whether details, a login tip or playback limits
 * are shown.
 */
package cn.telleto.android.digitize.activity;

import welderex.hub.Validators;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;

import welderex.hub.AppHub;
import welderex.hub.AppPreferences2;
import welderex.hub.AudioPolicy;
import welderex.hub.CategoryAdapter;
import welderex.hub.CategoryFilter;
import welderex.hub.CategoryItem;
import welderex.hub.DataService;
import welderex.hub.Dimens;
import welderex.hub.DialogToastHelper;
import welderex.hub.DictPackageLoader;
import welderex.hub.DrawableUtils;
import welderex.hub.Downloader;
import welderex.hub.FileUtils;
import welderex.hub.HistoryStore;
import welderex.hub.AudioListener;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.Logger2;
import welderex.hub.MemoDatabase;
import welderex.hub.MemoEntry;
import welderex.hub.SoundCache;
import welderex.hub.StringUtils;
import kotlin.Unit;
import welderex.hub.UrlFactory;
import welderex.hub.WordDetailView;
import welderex.hub.WordEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to every HttpTask and to Downloader.start, so task results and playback events
 * arrive through the overridden callbacks below.
 */
public class WordDetailActivity extends BaseActivity implements View.OnClickListener,
		AudioListener, Downloader.AudioListener {

	/**
	 * Holds the opening load or a word or phrase lookup; it is set back to null when its result or
	 * failure arrives, so a non-null value means such a task is in flight.
	 */
	private HttpTask wordTask = null;
	/**
	 * Sound request of type 1; each new request cancels and replaces it.
	 */
	private HttpTask soundTask = null;
	private WordDetailView wordDetailView = null;

	/**
	 * Confirm calls logout, which opens the account screen; cancel only closes the dialog.
	 * handleWordResult shows this when a lookup returns status "2".
	 */
	@Override
	public void showReloginDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_text, null);
		TextView contentView = (TextView) view
				.findViewById(R.id.dialog_content_text);
		contentView.setText(R.string.home_relogin);
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		Button cancledBtn = (Button) view.findViewById(R.id.cancelBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
				dialog.dismiss();
			}
		});
		cancledBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(view);
	}

	/**
	 * args[0] is read as the file name, matching the one-element array given to Downloader.start;
	 * it is reported to AudioPolicy with the current authorization, the same file name that
	 * playSound checks with AudioPolicy.canPlay.
	 */
	@Override
	public void onAudioStart(String errmsg, boolean isLocal, Object[] args) {
		if (args != null && args.length > 0) {
			String filename = String.valueOf(args[0]);
			AudioPolicy.onPlayEnd(isAuthorized, filename);
		}
	}

	@Override
	public void onAudioEnd(String errmsg, boolean isLocal, Object[] args) {
	}

	/**
	 * errmsg is passed to FileUtils.deleteFile as a path before the sound failure toast is shown.
	 */
	@Override
	public void onAudioError(String errmsg, boolean isLocal, Object[] args) {
		FileUtils.deleteFile(errmsg);
		DialogToastHelper.getInstance().showToastResId(this,
				R.string.sound_requesting_fail, 1000);
	}

	/**
	 * Every branch first closes the loading dialog. A failed type 2 lookup ends the current phrase
	 * as failed (state 3), which also moves on to the next queued phrase, or shows a toast when no
	 * phrase is loading.
	 */
	@Override
	public void onTaskFailed(int taskType) {
		dismissLoading();
		if (taskType == 1) {
			soundTask = null;
			DialogToastHelper.getInstance().showToastResId(this,
					R.string.sound_requesting_fail, 1000);
		} else if (taskType == 2) {
			Logger2.debug("WordDetailActivity", "OnHttpError 查词结果返回");
			wordTask = null;
			if (phraseRunning) {
				finishPhrase(3);
			} else {
				DialogToastHelper.getInstance().showToastResId(this,
						R.string.home_loading_word_fail, 1000);
			}
		} else if (taskType == 10001) {
			// The opening load takes the same path on success and failure: show the empty view,
			// then look up the entry at wordIndex, skipping forward past entries whose stat is 2
			// but never past the last one. Example: wordIndex 3 with entries 3 and 4 at stat 2
			// moves to 5 and looks up entry 5; direction is still 0, so handleWordResult leaves
			// wordIndex at 5.
			wordTask = null;
			showEmptyView();
			if (wordList != null) {
				if (wordIndex < wordList.size()) {
					MemoEntry memoEntry = wordList.get(wordIndex);
					while (memoEntry.getStat() == 2 && wordIndex < wordList.size() - 1) {
						memoEntry = wordList.get(++wordIndex);
					}
					if (memoEntry.getStat() != 2) {
						fromNavigation = true;
						findWord(memoEntry.getKey());
					}
				}
			}
		}
	}

	@Override
	public void onTaskComplete(int taskType, HttpResponse response) {
		dismissLoading();
		if (taskType == 1) {
			soundTask = null;
			// params are the array packed by requestSound or playDownloadedSound: the target path,
			// then the file name.
			String path = String.valueOf(response.params[0]);
			String filename = String.valueOf(response.params[1]);
			if (DataService.STATUS_OK.equals(response.status)
					&& !StringUtils.isEmpty(path)) {
				// A download that is already running is not interrupted, so this sound is then not
				// started.
				if (!Downloader.isRunning()) {
					Downloader.start(path, this, new String[]{filename});
				}
			} else {
				String errMsg = String.valueOf(response.result);
				DialogToastHelper.getInstance().showToastText(this, errMsg,
						1000);
			}
		} else if (taskType == 2) {
			Logger2.debug("WordDetailActivity", "OnHttpResponse 查词结果返回");
			wordTask = null;
			if (DataService.STATUS_OK.equals(response.status)) {
				// The response status only says the request worked; handleWordResult then branches
				// on the entry's own status string.
				WordEntry entry = (WordEntry) response.result;
				handleWordResult(entry);
			} else {
				if (phraseRunning) {
					finishPhrase(3);
				} else {
					DialogToastHelper.getInstance().showToastResId(this,
							R.string.home_loading_word_fail, 1000);
				}
			}
		} else if (taskType == 10001) {
			// The response content of the opening load is not read here; this branch repeats the
			// failure branch of onTaskFailed.
			wordTask = null;
			showEmptyView();
			if (wordList != null) {
				if (wordIndex < wordList.size()) {
					MemoEntry memoEntry = wordList.get(wordIndex);
					while (memoEntry.getStat() == 2 && wordIndex < wordList.size() - 1) {
						memoEntry = wordList.get(++wordIndex);
					}
					if (memoEntry.getStat() != 2) {
						fromNavigation = true;
						findWord(memoEntry.getKey());
					}
				}
			}
		}
	}

	/**
	 * login_now goes through logout, which opens the account screen; the footer arrows step
	 * through wordList.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.login_now:
				logout();
				break;
			case R.id.trade_now:
				Intent intent = new Intent();
				intent.setClass(this, ProductTradeActivity.class);
				startActivity(intent);
				break;
			case R.id.vocabularyLeftBtn:
				showPreviousWord();
				break;
			case R.id.vocabularyRightBtn:
				showNextWord();
				break;
		}
	}

	/**
	 * True from loadNextPhrase until finishPhrase or stopPhraseTask; while set, lookup results
	 * fill curPhraseView instead of the main detail and loadWord shows no loading dialog.
	 */
	private boolean phraseRunning = false;
	private boolean detailShown = false;// 初始化页面是否已经设置显示
	/**
	 * Refreshed from the app grant by refreshAccount; sent with each lookup and checked by
	 * AudioPolicy before playback.
	 */
	private boolean isAuthorized = false;
	private boolean isLoggedIn = false;
	private AppAccountInfo accountInfo = null;
	/**
	 * Set to the account uid by refreshAccount and handed to WordDetailView.
	 */
	private String uwid = null;

	/**
	 * Phrases waiting to load. Null means no phrase chain is active, which is how enqueuePhrase
	 * decides whether to start loading.
	 */
	private List<PhraseView> phraseQueue = null;
	private PhraseView curPhraseView = null;

	/**
	 * Built on demand by showLoading and set back to null by dismissLoading.
	 */
	private BaseLoadingDialog loadingDialog10;
	private ViewFlipper dictViewFlipper;
	private View detailBottomView;
	private View homeDetailView;

	private Button leftButton;
	private Button rightButton;
	private TextView centerTitleView;
	private View wordBaseView;
	private ScrollView detailScrollView;
	private View detailInitView;
	private BaseTextView wordTextView;
	private TextView pronunciationView;
	private MyImageView soundImageView;
	private MyImageView addToScbImage;
	private LinearLayout wordLabelLayout;
	private LinearLayout wordContentLayout;

	private View vocabularyFootView;
	private ImageView vocabularyLeftButton;
	private ImageView vocabularyRightButton;

	private LableTextView[] labelViews = null;

	private AppPreferences2 settings = null;

	/**
	 * Position in wordList of the entry last shown through navigation; it moves only after a
	 * navigation lookup succeeds.
	 */
	private int wordIndex = 0;
	/**
	 * Added to wordIndex when a navigation lookup succeeds: -1 for previous, 1 for next, 0 for the
	 * opening load.
	 */
	private int direction;// 方向
	/**
	 * Shared list from DigitizeApplication; it stays null when the page opens with FROMCOPY, and
	 * then the footer arrows do nothing.
	 */
	private List<MemoEntry> wordList;
	private boolean hideBottom = false;
	private TextView loginNowView;
	private TextView tradeNowView;
	private CategoryFilter categoryFilter = null;
	private TextView deadLineTitleView;
	/**
	 * Marks a lookup started by navigation or by the opening load, so handleWordResult applies
	 * direction; a lookup from a tapped word clears it.
	 */
	private boolean fromNavigation = false;

	private boolean isSdk = false;

	/**
	 * Last non-blank key passed to findWord, looked up again once a login grants authorization.
	 */
	private String currentKey = null;

	/**
	 * Handed to WordDetailView through showWord and showWordForQuery; a message with what 0
	 * scrolls to a phrase, with arg1 as its position and obj as its name.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int p = msg.arg1;
				String phraseName = String.valueOf(msg.obj);
				scrollToPhrase(phraseName, p);
			}
		}
	};

	/**
	 * Takes the head of the queue as curPhraseView and looks up its description as a word key.
	 * Example: A and B are queued and A loads; when A finishes, finishPhrase calls here and B
	 * loads; when B finishes the queue is empty and becomes null, so the next enqueuePhrase starts
	 * a new chain.
	 */
	private void loadNextPhrase() {
		if (!StringUtils.isEmptyList(phraseQueue)) {
			curPhraseView = phraseQueue.get(0);
			phraseRunning = true;
			phraseQueue.remove(0);
			loadWord(curPhraseView.getDescription());
		} else {
			phraseQueue = null;
		}
	}

	/**
	 * Tapped words of type 2 play their sound; any other type is looked up as a new main entry,
	 * with fromNavigation cleared so wordIndex stays put.
	 */
	private View.OnClickListener contentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				ContentTextView contentView = (ContentTextView) v;
				if (contentView.getType() == 2) {
					String wordSpell = contentView.getWord();
					String wordId = contentView.getWordId();
					String soundId = contentView.getAudioUrl();
					playSound(wordSpell, wordId, "d", soundId);
				} else {
					fromNavigation = false;
					String word = contentView.getWord();
					findWord(word);
				}
			} catch (Exception ex) {
				Logger2.error("WordDetailActivity", ex);
			}
		}
	};

	/**
	 * initViews gives the sound icon button type 0, which plays the sound, and the add icon type
	 * 1, which opens the category dialog for the word id.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				MyImageView iv = (MyImageView) v;
				int type = iv.getButtonType();
				int currentTag = iv.getParamType();
				if (type == 1) {
					String wordHead = iv.getWordId();
					showAddWordDialog(wordHead, iv);
				} else if (type == 0) {
					playSound(iv.getWord(), iv.getWordId(), iv.getType(), iv.getAudioUrl());
				}
			} catch (Exception ex) {
				Logger2.error("WordDetailActivity", ex);
			}
		}
	};

	/**
	 * The view tag picks the action: 0 is a phrase title, 1 re-enqueues the PhraseView two levels
	 * above the tapped view, 2 only toggles. A phrase with index 1 is loading, so title taps are
	 * ignored; index 0 starts a load before the first expand.
	 */
	private View.OnClickListener phraseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Integer position = (Integer) v.getTag();
				int i = position.intValue();
				if (i == 0) {
					PhraseView phraseView = (PhraseView) (v.getParent());
					int curState = phraseView.getIndex();
					boolean expan = phraseView.isExpanded();

					if (curState == 1) {
						return;
					} else if (curState == 0) {
						phraseView.setIndex(1);
						enqueuePhrase(phraseView);
					}

					View phraseTitleView = phraseView.getContentView();
					View imgView = phraseView.getIcon();
					View contentLayout = phraseView.getContainer();

					// Expanding and collapsing switch the icon, the content visibility and the
					// title background together.
					if (!expan) {
						((ImageView) imgView)
								.setImageResource(R.drawable.btn_expand);
						contentLayout.setVisibility(View.VISIBLE);
						phraseTitleView
								.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
					} else {
						((ImageView) imgView)
								.setImageResource(R.drawable.btn_collapse);
						contentLayout.setVisibility(View.GONE);
						phraseTitleView
								.setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
					}

					// Setting a background resource can change a view's padding, so the horizontal
					// padding is set again after each swap.
					phraseTitleView.setPadding(Dimens.phrasePaddingLeft, 0, Dimens.phrasePaddingRight, 0);
					phraseView.setExpanded(!expan);
				} else if (i == 1) {
					PhraseView phraseView = (PhraseView) (v.getParent()
							.getParent());
					enqueuePhrase(phraseView);

				} else if (i == 2) {
					PhraseView phraseView = (PhraseView) (v.getParent());
					boolean expan = phraseView.isExpanded();

					View phraseTitleView = phraseView.getContentView();
					View imgView = phraseView.getIcon();
					View contentLayout = phraseView.getContainer();

					if (!expan) {
						((ImageView) imgView)
								.setImageResource(R.drawable.btn_expand);
						contentLayout.setVisibility(View.VISIBLE);
						phraseTitleView
								.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
					} else {
						((ImageView) imgView)
								.setImageResource(R.drawable.btn_collapse);
						contentLayout.setVisibility(View.GONE);
						phraseTitleView
								.setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
					}

					phraseTitleView.setPadding(Dimens.phrasePaddingLeft, 0, Dimens.phrasePaddingRight, 0);
					phraseView.setExpanded(!expan);
				}
			} catch (Exception ex) {
				Logger2.error("WordDetailActivity", ex);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: isSdk must be read before initViews, and initViews must bind the views
		// before refreshAccount builds the WordDetailView.
		super.onCreate(savedInstanceState);
		// 设置音频模式，控制音量键就只能控制媒体音量，而不是铃声音量。
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(R.layout.word_detail);
		isSdk = getIntent().getBooleanExtra("IS_SDK", false);
		this.initViews();
		settings = AppPreferences2.getInstance();
		refreshAccount();

		Intent incIntent = this.getIntent();
		String title = incIntent.getStringExtra("TITLE");
		setTitleText(title);

		hideBottom = incIntent.getBooleanExtra("HIDEBOTTOM", false);
		if (hideBottom) {
			vocabularyFootView.setVisibility(View.GONE);
		} else {
			vocabularyFootView.setVisibility(View.VISIBLE);
		}

		categoryFilter = (CategoryFilter) incIntent
				.getSerializableExtra("CategoryFilter");
		// A copied key is looked up directly, and wordList is never set on this path.
		boolean isFromCopy = incIntent.getBooleanExtra("FROMCOPY", false);
		if (isFromCopy) {
			String copyKey = incIntent.getStringExtra("COPYKEY");
			findWord(copyKey);
		} else {
			// Otherwise the page opens on the shared list at INDEX through an opening task of type
			// 10001, whose callback starts the first lookup.
			wordIndex = incIntent.getIntExtra("INDEX", 0);
			wordList = DigitizeApplication.getInstance().getItems();
			direction = 0;
			if (isSdk) {
				showTradeTip();
				setTitleText(null);
			}
			wordTask = new HttpTask(10001,
					new Object[]{isSdk}, this);
			wordTask.execute("");
		}

		addUserLoginListener(checked -> onLoginChecked(checked));
	}

	/**
	 * Acts only when isLoggedIn was already true: it reloads account state, and with authorization
	 * looks up currentKey again and shows the detail child, otherwise the login tip. Returns null
	 * to meet the Kotlin Unit return type of the listener.
	 */
	private Unit onLoginChecked(Boolean checked){
		if(isLoggedIn) {
			refreshAccount();
			Logger2.info("TAG","authorization = "+ isAuthorized);
			if(isAuthorized){
				if(!StringUtils.isEmpty(currentKey)){
					findWord(currentKey);
				}
				dictViewFlipper.setDisplayedChild(0);
				homeDetailView.setVisibility(View.GONE);
			}else{
				showLoginTip();
			}

		}
		return null;
	}

	/**
	 * getPhraseController builds a controller if none exists, so clear always has a target.
	 */
	@Override
	protected void onDestroy() {
		this.getPhraseController().clear();
		super.onDestroy();
	}

	/**
	 * Back first closes a visible loading dialog and cancels the word task behind it; only with no
	 * dialog showing does it close the page. A cancelled type 2 task also clears phraseRunning.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog10 != null && loadingDialog10.isShowing()) {
				dismissLoading();
				if (wordTask != null) {
					if (wordTask.type == 2) {
						phraseRunning = false;
					}
					wordTask.cancel();
					wordTask = null;
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page drops queued phrases and any running lookup. The category filter,
		// including the index from navigation, is saved. A dropped lookup releases its dialog.
		if (wordTask != null && !phraseRunning) {
			dismissLoading();
		}
		stopPhraseTask();
		if (categoryFilter != null) {
			MemoDatabase.saveCategoryFilter(categoryFilter);
			DigitizeApplication.getInstance().setState(categoryFilter.getSelectIndex());
		}
	}

	/**
	 * Reloads account and authorization state on each resume and passes the uid to WordDetailView
	 * through refreshAccount.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshAccount();
	}

	private void findDetailInitView() {
		detailInitView = findViewById(R.id.detailInitView);
	}

	/**
	 * The main entry is drawn by WordDetailView, which also receives messageHandler for scrolling
	 * to phrases.
	 */
	private void showWordDetail(WordEntry entry) {
		if (entry == null) {
			return;
		}
		getPhraseController().showWord(entry, messageHandler);
	}

	/**
	 * Marks the phrase as loading (index 1), swaps its title for a progress bar and appends it.
	 * Loading starts only when this call created the queue; an existing queue means a chain is
	 * running and finishPhrase will reach this phrase.
	 */
	private void enqueuePhrase(PhraseView pw) {
		if (pw == null) {
			return;
		}
		Logger2.debug("WordDetailActivity", "加入队列,uwid=" + pw.getDescription());
		pw.setIndex(1);
		pw.getProgressBar().setVisibility(View.VISIBLE);
		pw.getTitleView().setVisibility(View.GONE);

		boolean process = false;
		if (phraseQueue == null) {
			phraseQueue = new ArrayList<PhraseView>();
			process = true;
		}
		phraseQueue.add(pw);
		if (process) {
			Logger2.debug("WordDetailActivity", "开始加载词组");
			loadNextPhrase();
		}
	}

	/**
	 * Also cancels wordTask whatever it holds, so a main lookup in flight is dropped too.
	 */
	private void stopPhraseTask() {
		Logger2.debug("WordDetailActivity", "stopPhraseQueue");
		// Dropped phrases are marked failed, so their reload button can load them again.
		if (phraseRunning && curPhraseView != null) {
			curPhraseView.markFailed();
		}
		phraseRunning = false;

		if (phraseQueue != null) {
			for (PhraseView queued : phraseQueue) {
				queued.markFailed();
			}
			phraseQueue.clear();
		}
		phraseQueue = null;
		if (wordTask != null) {
			wordTask.cancel();
			wordTask = null;
		}
	}

	/**
	 * Switches the flipper to child 1 and clears isAuthorized and detailShown; the login link
	 * shows only while nobody is logged in. A non-empty tip from AudioPolicy is rendered as HTML.
	 */
	private void showLoginTip() {
		dictViewFlipper.setDisplayedChild(1);

		if (isLoggedIn) {
			loginNowView.setVisibility(View.GONE);
		} else {
			loginNowView.setVisibility(View.VISIBLE);
		}
		isAuthorized = false;
		detailShown = false;

		String tip = AudioPolicy.getExpiredMessage(this, isLoggedIn, false);
		if (!StringUtils.isEmpty(tip)) {
			deadLineTitleView.setText(Html.fromHtml(tip));
		} else {
			deadLineTitleView.setText(tip);
		}
	}

	/**
	 * Acts only while the SDK detail init flag in preferences is unset, showing child 2 and the
	 * bottom view.
	 */
	private void showTradeTip() {
		if (!AppPreferences2.getInstance().getHasSdkDetailInit()) {
			dictViewFlipper.setDisplayedChild(2);
			detailBottomView.setVisibility(View.VISIBLE);
			return;
		}
	}

	/**
	 * An existing dialog is reused with the message it was built with; dismissLoading nulls the
	 * field, so the next call builds one with the new message. Example: once the sound dialog is
	 * dismissed, a word lookup builds a dialog reading home_loading_word.
	 */
	private void showLoading(int resId) {
		if (loadingDialog10 == null) {
			loadingDialog10 = new BaseLoadingDialog(this, R.style.MyDialog, true,
					getString(resId));
		}
		loadingDialog10.show();
	}

	/**
	 * In SDK mode the app name replaces the given title, null included.
	 */
	private void setTitleText(String title) {
		if (isSdk) {
			centerTitleView.setText(R.string.app_name);
		} else {
			centerTitleView.setText(title);
		}
	}

	/**
	 * Branches on the entry status: "0" shows the word or fills the current phrase, "1" and "4"
	 * show a failure or no-word toast, "2" asks for a relogin and "3" shows the login tip; other
	 * values do nothing. For "2" and "3", finishPhrase may start the next queued phrase, which
	 * stopPhraseTask then cancels at once.
	 */
	private void handleWordResult(WordEntry entry) {
		if ("0".equals(entry.getStatus())) {
			// A word goes into history once, and only then is AudioPolicy told about a query.
			if (!StringUtils.isEmpty(entry.getWord())
					&& !HistoryStore.containsKey(entry.getWord())) {
				HistoryStore.add(entry);
				AudioPolicy.onWordQueried();
			}
			if (phraseRunning) {
				View view = null;
				// A phrase result is drawn into the phrase's own container; a null view counts as
				// failure.
				view = getPhraseController().createMainView(entry);
				if (view != null) {
					LinearLayout phraseContent = curPhraseView
							.getContainer();
					phraseContent.addView(view);
					finishPhrase(2);
				} else {
					finishPhrase(3);
				}
			} else {
				showWordDetail(entry);
				// Example: at wordIndex 4, showNextWord sets direction 1; on success wordIndex
				// becomes 5 and is stored in categoryFilter, which onPause saves.
				if (fromNavigation) {
					wordIndex += direction;
					if (categoryFilter != null) {
						categoryFilter.setSelectIndex(wordIndex);
					}
					fromNavigation = false;
				}

				homeDetailView.setVisibility(View.VISIBLE);
				dictViewFlipper.setDisplayedChild(0);

			}
		} else if ("1".equals(entry.getStatus())) {
			if (phraseRunning) {
				finishPhrase(3);
			} else {
				DialogToastHelper.getInstance().showToastResId(this,
						R.string.home_loading_word_fail, 1000);
			}
		} else if ("2".equals(entry.getStatus())) {
			if (phraseRunning) {
				finishPhrase(3);
			}
			stopPhraseTask();
			showReloginDialog();
		} else if ("3".equals(entry.getStatus())) {
			if (phraseRunning) {
				finishPhrase(3);
			}
			stopPhraseTask();
			showLoginTip();
		} else if ("4".equals(entry.getStatus())) {
			if (phraseRunning) {
				finishPhrase(3);
			} else {
				DialogToastHelper.getInstance().showToastResId(this,
						R.string.home_no_word, 1000);
			}
		}
	}

	@Override
	public void logout() {
		DigitizeApplication.getInstance().openAccount(this,
				getString(R.string.login_activate_tip));
	}

	/**
	 * Null or blank keys are ignored. currentKey keeps the key as given; the normalized key is
	 * sent.
	 */
	private void findWord(String key) {
		Logger2.info("TAG", "word_detail findWord key = " + key);
		if (key != null && key.trim().length() > 0) {
			currentKey = key;
			stopPhraseTask();
			key = StringUtils.normalizeKey(key);
			long startLine = settings.getStartLine();
			// The first lookup starts a 30-day window: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms,
			// above the int maximum of 2,147,483,647, so 30 is cast to long before multiplying.
			if (startLine == 0) {
				startLine = System.currentTimeMillis();
				settings.setStartLine(startLine);
				settings.setDeadLine((startLine + (long) 30 * 24 * 3600 * 1000));
			}

			loadWord(key);
		}
	}

	private void showPreviousWord() {
		if (wordList != null && wordList.size() > 0) {
			if (wordIndex > 0) {
				// Deleted entries and group headers are skipped by moving wordIndex back. Example: at 5 with 4 and 3
				// deleted, the loop stops at wordIndex 3 and looks up entry 2. On success
				// direction -1 brings wordIndex to 2.
				MemoEntry memoEntry = wordList.get(wordIndex - 1);
				while (memoEntry.getStat() == 2 || memoEntry.isHeader()) {
					wordIndex--;
					// When everything before is skipped, wordIndex is left at 1 and only the
					// first-word toast shows. Example: from 3 with entries 2, 1 and 0 all skipped,
					// it ends at 1.
					if (wordIndex <= 0) {
						wordIndex++;
						memoEntry = null;
						DialogToastHelper.getInstance().showToastResId(this,
								R.string.word_detail_first, 1000);
						break;
					}
					memoEntry = wordList.get(wordIndex - 1);
				}
				if (memoEntry != null) {
					direction = -1;
					fromNavigation = true;
					findWord(memoEntry.getKey());
				}
			} else {
				DialogToastHelper.getInstance().showToastResId(this,
						R.string.word_detail_first, 1000);
			}
		}
	}

	/**
	 * Moves forward past entries with stat 2 and group headers. Example: size 6, wordIndex 2,
	 * entries 3 and 4 skipped: wordIndex stops at 4, entry 5 is looked up with direction 1, and
	 * success brings wordIndex to 5. Reaching length - 1 while skipping shows the last-word toast
	 * and leaves wordIndex there.
	 */
	private void showNextWord() {
		if (wordList != null) {
			int length = wordList.size();
			if (length > 0) {
				if (wordIndex < length - 1) {
					MemoEntry memoEntry = wordList.get(wordIndex + 1);
					while (memoEntry.getStat() == 2 || memoEntry.isHeader()) {
						wordIndex++;
						if (wordIndex >= length - 1) {
							memoEntry = null;
							DialogToastHelper.getInstance().showToastResId(this,
									R.string.word_detail_last, 1000);
							break;
						}
						memoEntry = wordList.get(wordIndex + 1);
					}
					if (memoEntry != null) {
						direction = 1;
						fromNavigation = true;
						findWord(memoEntry.getKey());
					}
				} else {
					DialogToastHelper.getInstance().showToastResId(this,
							R.string.word_detail_last, 1000);
				}
			}
		}
	}

	/**
	 * Built on first use and kept. uwid is read only at that point; later uid changes reach it
	 * through showWordForQuery in refreshAccount. The bound views must already be set by
	 * initViews.
	 */
	private WordDetailView getPhraseController() {
		if (wordDetailView == null) {
			wordDetailView = new WordDetailView(this);
			wordDetailView.setItemClickListener(contentClickListener);
			wordDetailView.setPhraseClickListener(phraseClickListener);
			wordDetailView.setActionClickListener(imageClickListener);
			wordDetailView.setSearchWord(uwid);
			wordDetailView.bindViews(wordTextView, addToScbImage,
					pronunciationView, soundImageView, wordLabelLayout,
					wordContentLayout, detailScrollView);
		}
		return wordDetailView;
	}

	/**
	 * Distance adds the header view, the optional cx section, three item margins and position
	 * phrase heights. Example: 200 + 150 + 3 * 10 + 2 * 60 = 500 pixels. Then it clicks the
	 * phrase's content view; nothing happens when no view carries the tag phrase: plus the name.
	 */
	private void scrollToPhrase(String phraseName, int position) {
		try {
			int distance = 0;
			int baseHeight = wordBaseView.getHeight();
			distance += baseHeight;

			View cxView = wordContentLayout
					.findViewById(R.id.wordDetailCxView);
			if (cxView != null) {
				int cxHeight = cxView.getHeight();
				distance += cxHeight;
			}

			distance += Dimens.itemMargin * 3;

			int size = 0;

			PhraseView phraseView = (PhraseView) wordContentLayout.findViewWithTag("phrase:"
					+ phraseName);
			if (phraseView != null) {
				size = position * phraseView.getHeight();
				distance += size;
				detailScrollView.smoothScrollTo(0, distance);
				phraseView.getContentView().performClick();
			}
		} catch (Exception ex) {
			Logger2.error("WordDetailActivity", ex);
		}
	}

	/**
	 * Child 2 of the flipper is shown with the init view hidden.
	 */
	private void showEmptyView() {
		dictViewFlipper.setDisplayedChild(2);
		detailInitView.setVisibility(View.GONE);
	}

	/**
	 * The file name comes from word id, encoded spelling and postfix, or from the last path
	 * segment of specialFile without its extension, so .../a/b123.mp3 gives b123. If AudioPolicy
	 * allows, a local or cached copy goes to Downloader.start; otherwise the sound is fetched, by
	 * a built URL without specialFile or from specialFile itself.
	 */
	private void playSound(String wordSpell, String wordId, String postfix,
			String specialFile) {
		String wordSpellEncode = StringUtils.encode(wordSpell);
		String filename = StringUtils.buildSoundName(wordId, wordSpellEncode, postfix);
		if (!TextUtils.isEmpty(specialFile)) {
			filename = specialFile.substring(specialFile.lastIndexOf("/") + 1,
					specialFile.lastIndexOf("."));
		}
		if (AudioPolicy.canPlay(isAuthorized, filename)) {
			String path = FileUtils.getLocalPath(filename, 1);
			if (StringUtils.isEmpty(path)) {
				// 本地查找不到，在SoundCache中找
				path = SoundCache.getInstance().getPath(filename);
			}
			if (!StringUtils.isEmpty(path)) {
				// 未下载完成就不启动另一个下载任务
				if (!Downloader.isRunning()) {
					Downloader.start(path, this, new String[]{filename});
				}
			} else {
				// This path inside the sound directory comes back to onTaskComplete as params[0].
				path = FileUtils.getSoundDir() + filename;
				if (TextUtils.isEmpty(specialFile)) {
					requestSound(path, wordSpellEncode, filename);
				} else {
					playDownloadedSound(path, wordSpellEncode, filename,
							specialFile);
				}
			}
		} else {
			AudioPolicy.showLimitTip(this, isLoggedIn, 2);
		}
	}

	/**
	 * Cancels any earlier sound request, so only the latest one reports back.
	 */
	private void requestSound(String path, String wordSpell, String filename) {
		if (soundTask != null) {
			soundTask.cancel();
			soundTask = null;
		}

		showLoading(R.string.sound_requesting);

		soundTask = new HttpTask(1, new Object[]{
				path, filename}, this);
		String url = UrlFactory.buildAudioUrl(wordSpell, filename);
		soundTask.execute(url);
	}

	/**
	 * Works like requestSound but executes the given URL instead of one built by UrlFactory.
	 */
	private void playDownloadedSound(String path, String wordSpell, String filename,
	                                 String url) {
		if (soundTask != null) {
			soundTask.cancel();
			soundTask = null;
		}

		showLoading(R.string.sound_requesting);

		soundTask = new HttpTask(1, new Object[]{
				path, filename}, this);
		soundTask.execute(url);
	}

	/**
	 * Phrase loads show their own progress bar, so the dialog is used only for main lookups.
	 * Cancelling the previous task leaves one outstanding result. The auth value stays empty
	 * without an account or auth string.
	 */
	private void loadWord(String key) {
		if (!phraseRunning) {
			showLoading(R.string.home_loading_word);
		}
		if (wordTask != null) {
			wordTask.cancel();
			wordTask = null;
		}
		String auth = "";
		if (accountInfo != null) {
			if (!StringUtils.isEmpty(accountInfo.getAuth())) {
				auth = accountInfo.getAuth();
			}
		}

		wordTask = new HttpTask(2, new Object[]{
				key, Boolean.valueOf(isAuthorized), auth}, this);

		wordTask.execute("");
	}

	private void dismissLoading() {
		if (loadingDialog10 != null && loadingDialog10.isShowing()) {
			loadingDialog10.dismiss();
			loadingDialog10 = null;
		}
	}

	/**
	 * State 3 brings back the title so the phrase can be tapped again; state 2 hides both progress
	 * and title because the container now holds the result. Either way the chain moves on.
	 */
	private void finishPhrase(int state) {
		if (curPhraseView == null) {
			return;
		}
		Logger2.debug("WordDetailActivity",
				"endCurPhraseTask phraseUwid="
						+ curPhraseView.getDescription());

		curPhraseView.setIndex(state);
		if (state == 3) {
			curPhraseView.getProgressBar().setVisibility(View.GONE);
			curPhraseView.getTitleView().setVisibility(View.VISIBLE);
		} else if (state == 2) {
			curPhraseView.getProgressBar().setVisibility(View.GONE);
			curPhraseView.getTitleView().setVisibility(View.GONE);
		}

		phraseRunning = false;

		loadNextPhrase();
	}

	/**
	 * wordHead is a word id resolved through DictPackageLoader. Without a logged-in uid, local
	 * categories are used and the adapter gets uid "0". With no categories the dialog is not
	 * shown.
	 */
	private void showAddWordDialog(String wordHead,
			final MyImageView imageView) {
		if (StringUtils.isEmpty(wordHead)) {
			DialogToastHelper.getInstance().showToastResId(this,
					R.string.memo_addword_fail, 1000);
			return;
		}
		WordEntry entry = DictPackageLoader.getInstance().getWordByUwid(wordHead);
		if (entry == null) {
			DialogToastHelper.getInstance().showToastResId(this,
					R.string.memo_addword_fail, 1000);
			return;
		}

		String uid = null;
		if (accountInfo != null) {
			uid = accountInfo.getUid();
		}
		List<CategoryItem> groups;
		if (!StringUtils.isEmpty(uid)) {
			groups = MemoDatabase.getCategories(uid, false);
		} else {
			uid = "0";
			groups = MemoDatabase.getLocalCategories();
		}

		if (groups == null || groups.size() == 0) {
			DialogToastHelper.getInstance().showToastResId(this,
					R.string.add_catergolry_tip, 1000);
			return;
		}

		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_list, null);
		TextView titleView = (TextView) view
				.findViewById(R.id.dialog_title_text);
		titleView.setText(getString(R.string.memo_addword));
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		final CategoryAdapter adapter = new CategoryAdapter(this);
		listView.setAdapter(adapter);
		adapter.setSelectable(true);
		adapter.setUid(uid);
		adapter.setUwid(entry.getWordId());
		adapter.setItems(groups);
		// A row tap stores its category as the default in settings and redraws the list; confirm
		// reads the adapter's selected item.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryItem item = (CategoryItem) adapter.getItem(position);
				settings.setDefaultCategoryId(item.getCategoryId());
				adapter.notifyDataSetChanged();
			}
		});

		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		Button cancledBtn = (Button) view.findViewById(R.id.cancelBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CategoryItem curItem = adapter.getSelectedItem();
				addWordToGroup(curItem, entry, imageView);
			}
		});
		cancledBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(view);
	}

	private void addWordToGroup(CategoryItem item, WordEntry entry, MyImageView imageView) {
		if (item == null || entry == null) {
			DialogToastHelper.getInstance().showToastResId(this,
					R.string.memo_addword_fail, 1000);
		} else {
			// Duplicates are checked by category table and word id.
			if (MemoDatabase.containsWord(item.getTableName(), entry.getWordId())) {
				DialogToastHelper.getInstance().showToastResId(this,
						R.string.memo_addword_repeat, 1000);
			} else {
				MemoEntry memoEntry = new MemoEntry();
				memoEntry.setKey(entry.getWord());
				if (!StringUtils.isEmpty(entry.getPronunciation())) {
					memoEntry.setPron(entry.getPronunciation());
				}
				if (!StringUtils.isEmpty(entry.getMeaning())) {
					memoEntry.setExplain(entry.getMeaning());
				}
				if (!StringUtils.isEmpty(entry.getWordId())) {
					memoEntry.setUwid(entry.getWordId());
				}
				// New entries start with status 1 and add time equal to update time.
				memoEntry.setStat(1);
				memoEntry.setCrtTime(StringUtils.now());
				memoEntry.setTime(memoEntry.getCrtTime());

				memoEntry.setAuth(item.getAuth());
				memoEntry.setCategoryId(item.getCategoryId());

				if (MemoDatabase.addWord(memoEntry, item.getTableName())) {
					DialogToastHelper.getInstance().showToastResId(this,
							R.string.memo_addword_success, 1000);
					// Param type 4 is the header add icon set in initViews; type 5 switches to the
					// phrase form of the added image.
					if (imageView != null) {
						int type = imageView.getParamType();
						if (type == 4) {
							imageView.setImageResource(R.drawable.image_addscb_added);
						} else if (type == 5) {
							imageView.setImageResource(R.drawable.image_phrase_addscb_added);
						}
					}
				} else {
					DialogToastHelper.getInstance().showToastResId(this,
							R.string.memo_addword_fail, 1000);
				}
			}
		}
	}

	/**
	 * Reads isSdk, so onCreate sets it first. The detail view and bottom view start hidden until a
	 * result or tip shows them.
	 */
	private void initViews() {
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		centerTitleView = (TextView) findViewById(R.id.centerTitle);
		if (isSdk) {
			centerTitleView.setText(R.string.app_name);
			rightButton.setText(R.string.word_detail_start_app);
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.GONE);
		}

		dictViewFlipper = (ViewFlipper) findViewById(R.id.dictViewFlipper);

		homeDetailView = findViewById(R.id.homeDetailView);
		homeDetailView.setVisibility(View.GONE);

		dictViewFlipper.setBackgroundDrawable(DrawableUtils.getDrawable(this,
				R.drawable.image_main_bg));

		detailBottomView = findViewById(R.id.detailBootomView);
		detailBottomView.setVisibility(View.GONE);

		detailScrollView = (ScrollView) findViewById(R.id.detailSV);

		wordBaseView = findViewById(R.id.wordBaseView);
		wordTextView = (BaseTextView) findViewById(R.id.wordTV);

		pronunciationView = (TextView) findViewById(R.id.pronTV);

		soundImageView = (MyImageView) findViewById(R.id.soundIV);
		soundImageView.setOnClickListener(imageClickListener);
		soundImageView.setButtonType(0);
		soundImageView.setParamType(1);

		addToScbImage = (MyImageView) findViewById(R.id.addToScb);
		addToScbImage.setOnClickListener(imageClickListener);
		addToScbImage.setButtonType(1);
		addToScbImage.setParamType(4);

		wordLabelLayout = (LinearLayout) findViewById(R.id.wordLabelView);
		wordContentLayout = (LinearLayout) findViewById(R.id.wordContentView);

		vocabularyFootView = findViewById(R.id.vocalburayFootView);
		vocabularyLeftButton = (ImageView) findViewById(R.id.vocabularyLeftBtn);
		vocabularyLeftButton.setOnClickListener(this);
		vocabularyRightButton = (ImageView) findViewById(R.id.vocabularyRightBtn);
		vocabularyRightButton.setOnClickListener(this);

		loginNowView = (TextView) findViewById(R.id.login_now);
		tradeNowView = (TextView) findViewById(R.id.trade_now);
		AppPreferences2 appPRF = AppPreferences2.getInstance();
		String buyUserName = appPRF.getBuyUserName();
		if (!StringUtils.isEmpty(buyUserName)) {
			// 只显示用户名开头的几个字符
			int displayLength = 1;
			// A first character that is Chinese or not alphanumeric shows three characters,
			// otherwise one, capped by the name length. Example: a two-character Chinese name
			// shows both characters; "ab12" shows "a".
			if (StringUtils.isChinese(buyUserName.charAt(0))
					|| !Validators.Companion.isAlphanumeric(buyUserName.substring(0, 1))) {
				displayLength = 3;
			}
			displayLength = Math.min(displayLength, buyUserName.length());

			tradeNowView.setText(getString(R.string.login_buyed) + "("
					+ buyUserName.substring(0, displayLength) + "...)");

			// With a stored buyer name the login link shows the underlined buy-now text.
			Spanned html = Html.fromHtml("<u>"
					+ getString(R.string.account_buy_now) + "</u>");
			loginNowView.setText(html);
		}

		deadLineTitleView = (TextView) findViewById(R.id.deadLineTitleTV);

		loginNowView.setOnClickListener(this);
		tradeNowView.setOnClickListener(this);

		this.findDetailInitView();
	}

	/**
	 * Account info comes from AppHub, login from the account API and authorization from the app
	 * grant; all three feed lookups and playback checks. The call from onCreate also builds the
	 * WordDetailView.
	 */
	private void refreshAccount() {
		accountInfo = AppHub.Companion.getHub().getAccountInfo();
		isLoggedIn = WelderexAppAccountApi.Companion.isLogin(accountInfo);
		isAuthorized = WelderexAppAuthApi.Companion.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(),
				false);
		uwid = accountInfo != null ? accountInfo.getUid() : null; // null while nobody is logged in
		this.getPhraseController().showWordForQuery(uwid, messageHandler);
	}

}
