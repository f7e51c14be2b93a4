/*
 * Runs a dictionary lookup screen. Text typed into the search box is matched against the locally
 * loaded dictionary package to show grouped suggestions. A chosen word is fetched by an HttpTask
 * of type 2, and the result fills the word detail area through WordDetailView and is recorded in
 * history. Phrases inside a word's detail are fetched one at a time through a queue that reuses
 * the same lookup path; the phraseLoading flag decides whether a result goes into a phrase or onto
 * the main page. Audio is played from a local file or the sound cache, or is first downloaded by
 * an HttpTask of type 1.
 */
package cn.telleto.android.digitize.activity;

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
import android.widget.AdapterView;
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
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;

import welderex.hub.AudioListener;
import welderex.hub.HistoryItem;
import welderex.hub.HistoryAdapter;
import welderex.hub.FileUtils;
import welderex.hub.HistoryStore;
import welderex.hub.MemoDatabase;
import welderex.hub.CategoryAdapter;
import welderex.hub.SuggestItem;
import welderex.hub.Logger2;
import welderex.hub.CategoryItem;
import welderex.hub.AudioPolicy;
import welderex.hub.SuggestAdapter;
import welderex.hub.AppHub;
import welderex.hub.MemoEntry;
import welderex.hub.HttpTask;
import welderex.hub.StringUtils;
import welderex.hub.UrlFactory;
import welderex.hub.DialogToastHelper;
import welderex.hub.DataService;
import welderex.hub.AppPreferences2;
import welderex.hub.WordEntry;
import welderex.hub.SoundCache;
import welderex.hub.NetworkUtils;
import welderex.hub.DictPackageLoader;
import welderex.hub.HttpResponse;
import kotlin.Unit;
import welderex.hub.DateFormatter;
import welderex.hub.Dimens;
import welderex.hub.Downloader;
import welderex.hub.WordDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity handles clicks on its own buttons. It is also the callback target for every
 * HttpTask it creates (onTaskComplete, onTaskFailed) and for Downloader playback (onAudioStart,
 * onAudioEnd, onAudioError). The ViewFlipper children it switches between are 0 home, 1
 * suggestions, 2 history, 3 word detail and 5 no result; the back key also handles child 4.
 */
public class QuickSearchActivity extends BaseActivity implements
        View.OnClickListener, AudioListener, Downloader.AudioListener {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    private final String TAG = "QuickSearchActivity";
    /**
     * Created lazily; always reach it through getWordDetailManager so its listeners and bound
     * views are set up.
     */
    private WordDetailView wordDetailManager = null;

    /**
     * The lookup in flight (task type 2), for either a main search or a phrase. queryWord cancels
     * any earlier one before starting a new one, and the completion and failure callbacks reset it
     * to null.
     */
    private HttpTask wordQueryTask = null;
    /**
     * The audio download in flight (task type 1); a new download cancels the previous one.
     */
    private HttpTask soundTask = null;
    /**
     * True while currentPhrase's lookup is running. It routes a type 2 result into the phrase's
     * container instead of the main page, and it stops queryWord from showing the loading dialog.
     */
    private boolean phraseLoading = false;

    // 主页视图
    private ViewFlipper viewFlipper;
    /**
     * The suggestion list is filled by the text watcher in initViews and shown as flipper child 1;
     * the history list is shown as child 2.
     */
    private ListView suggestionList;
    private SuggestAdapter suggestionAdapter;
    private ListView historyList;
    private HistoryAdapter historyAdapter;
    /**
     * searchWord clears this flag so that handleQueryResult can write the found word into the box
     * without the watcher reopening suggestions. handleQueryResult and the failure paths set it
     * back to true.
     */
    private boolean searchEnabled = true;// 输入框输入词语后自动根据情况执行查词

    private TextView loginNowView;
    private TextView tradeNowView;
    private TextView deadLineTitleView;
    private boolean wordTrialUsed = false;
    /**
     * Read from the app grant in refreshAccountState; passed with every lookup and to AudioPolicy
     * when deciding whether audio may play.
     */
    private boolean authorized = false;
    /**
     * Chooses which message and buttons the purchase dialog shows.
     */
    private boolean loggedIn = false;
    /**
     * Refreshed from the hub in refreshAccountState; null means no account, and "0" is then used
     * as the uid.
     */
    private AppAccountInfo accountInfo = null;

    /**
     * The phrase whose lookup is running, set by nextPhraseInQueue. finishPhraseTask dereferences
     * it, so it must be non-null whenever phraseLoading is true.
     */
    private PhraseView currentPhrase = null;
    /**
     * Phrases waiting to load. Null means no loading chain is running, and enqueuePhrase relies on
     * this to decide whether to start one.
     */
    private List<PhraseView> phraseQueue = null;

    private ScrollView detailScrollView;
    private View wordBaseView;
    private BaseTextView wordTextView;
    private TextView pronTextView;
    private MyImageView soundImageView;
    private MyImageView addToMemoImageView;
    private LinearLayout wordLabelLayout;
    private LableTextView[] labelViews = null;
    private LinearLayout wordContentLayout;

    private View downloadNoticeView;
    private ImageView downloadNoticeCloseBtn;
    private TextView downloadNoticeTextView;

    private View bottomView;
    private BaseTextView prevKeyView;
    private BaseTextView nextKeyView;
    private BaseLoadingDialog loadingDialog;

    private View inputView;
    private ImageView logoView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageView voiceButton;
    private ImageView historyButton;
    private EditText searchEditText;

    /**
     * Preferences holding the trial start and deadline, the default memo category and the download
     * notice state.
     */
    private AppPreferences2 appSettings = null;

    /**
     * Passed to WordDetailView in showWord and showWordForQuery. A message with what 0 carries a
     * phrase uwid in obj and the phrase's position in arg1, and leads to scrollToPhrase.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int index = msg.arg1;
                String uwid = String.valueOf(msg.obj);
                scrollToPhrase(uwid, index);
            }
        }
    };

    /**
     * Handles taps on text inside the word detail. Type 2 marks an audio reference and is played
     * with the position "d"; any other type treats the view's word as a new lookup. A view that is
     * not a ContentTextView fails the cast, and the exception is only logged.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                ContentTextView textView = (ContentTextView) view;
                int type = textView.getType();
                if (type == 2) {
                    String soundName = textView.getAudioName();
                    String soundType = textView.getWord();
                    String soundUrl = textView.getAudioUrl();
                    playSound(soundName, soundType, "d", soundUrl);
                } else {
                    searchWord(textView.getWord());
                }
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
    };

    /**
     * Handles the icon buttons. Button type 1 opens the add-to-memo dialog for the view's word id,
     * and type 0 plays the view's audio. initViews assigns these types to the sound icon (0) and
     * the memo icon (1).
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                MyImageView imageView = (MyImageView) view;
                int type = imageView.getButtonType();
                int style = imageView.getParamType();

                if (type == 1) {
                    String word = imageView.getWordId();
                    showAddToMemoDialog(word, imageView);
                } else if (type == 0) {
                    String soundName = imageView.getAudioName();
                    String soundPos = imageView.getWord();
                    String soundType = imageView.getType();
                    String soundUrl = imageView.getAudioUrl();
                    playSound(soundName, soundPos, soundType, soundUrl);
                }
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
    };

    /**
     * The view's tag selects the action: 0 is a tap on a phrase header, 1 is the retry control,
     * and 2 only toggles. PhraseView's index holds the load state: 0 not yet requested, 1 queued
     * or loading, 2 loaded, 3 failed (the last two are set by finishPhraseTask).
     */
    private View.OnClickListener phraseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int op = (Integer) view.getTag();
                if (op == 0) {// 触发展开/收起
                    PhraseView phraseView = (PhraseView) view.getParent();
                    int toggleState = phraseView.getIndex();
                    boolean expanded = phraseView.isExpanded();

                    // A phrase that is still loading ignores the tap, so it cannot be collapsed or
                    // queued twice while its request runs.
                    if (toggleState == 1) {
                        // 正在加载中
                        return;
                    }
                    // Only a phrase that was never requested gets queued. Loaded (2) and failed
                    // (3) phrases just toggle; a failed one is retried through op 1.
                    if (toggleState == 0) {
                        // 尚未点击过，加入加载队列
                        phraseView.setIndex(1);
                        enqueuePhrase(phraseView);
                    }

                    // 切换显示状态
                    View labelView = phraseView.getContentView();
                    ImageView imageView = phraseView.getIcon();
                    View bodyView = phraseView.getContainer();
                    if (!expanded) {// 从收起到展开
                        imageView.setImageResource(R.drawable.btn_expand);
                        bodyView.setVisibility(View.VISIBLE);
                        labelView
                                .setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
                    } else {
                        imageView.setImageResource(R.drawable.btn_collapse);
                        bodyView.setVisibility(View.GONE);
                        labelView
                                .setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
                    }
                    // Padding is set again after the background changes, because setting a
                    // background drawable can replace the view's padding with the drawable's own.
                    labelView.setPadding(Dimens.phrasePaddingLeft, 0, Dimens.phrasePaddingRight, 0);
                    phraseView.setExpanded(!expanded);
                } else if (op == 1) {// 重新加载
                    // The retry control sits one level deeper than the header, so the PhraseView
                    // is the grandparent. Re-queuing sets the state back to 1 and shows the
                    // progress bar again.
                    PhraseView phraseView = (PhraseView) view.getParent()
                            .getParent();
                    enqueuePhrase(phraseView);
                } else if (op == 2) {// 单词-点击上部 切换展开/收起点词组内容显示
                    PhraseView phraseView = (PhraseView) view.getParent();
                    boolean expanded = phraseView.isExpanded();
                    View labelView = phraseView.getContentView();
                    ImageView imageView = phraseView.getIcon();
                    View bodyView = phraseView.getContainer();
                    if (!expanded) {
                        imageView.setImageResource(R.drawable.btn_expand);
                        bodyView.setVisibility(View.VISIBLE);
                        labelView
                                .setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
                    } else {
                        imageView.setImageResource(R.drawable.btn_collapse);
                        bodyView.setVisibility(View.GONE);
                        labelView
                                .setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
                    }
                    labelView.setPadding(Dimens.phrasePaddingLeft, 0, Dimens.phrasePaddingRight, 0);
                    phraseView.setExpanded(!expanded);
                }
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }

        }
    };

    /**
     * Marks the phrase as loading and shows its spinner in place of its title. When no queue
     * exists, a queue is created and loading starts at once; otherwise the running chain reaches
     * the phrase when finishPhraseTask calls nextPhraseInQueue. Example: tap A, then B while A
     * loads. A creates the queue and is removed from it at once, leaving an empty but non-null
     * list; B is appended, and when A finishes B is started.
     */
    private void enqueuePhrase(PhraseView phrase) {
        if (phrase == null) {
            return;
        }
        Logger2.debug(TAG, "加入队列,uwid=" + phrase.getDescription());
        phrase.setIndex(1);
        phrase.getProgressBar().setVisibility(View.VISIBLE);
        phrase.getTitleView().setVisibility(View.GONE);
        boolean startNow = false;
        if (phraseQueue == null) {
            phraseQueue = new ArrayList<PhraseView>();
            startNow = true;
        }
        phraseQueue.add(phrase);
        if (startNow) {
            Logger2.debug(TAG, "开始加载词组");
            nextPhraseInQueue();
        }
    }

    /**
     * State 2 (loaded) hides both the spinner and the title, because the content now sits in the
     * container. State 3 (failed) brings the title back so the user can retry. The method then
     * clears phraseLoading and moves on to the next queued phrase.
     */
    private void finishPhraseTask(int state) {
        Logger2.debug(TAG, "endCurPhraseTask" + " phraseUwid="
                + currentPhrase.getDescription());
        currentPhrase.setIndex(state);
        if (state == 3) {
            currentPhrase.getProgressBar().setVisibility(View.GONE);
            currentPhrase.getTitleView()
                    .setVisibility(View.VISIBLE);
        } else if (state == 2) {
            currentPhrase.getProgressBar().setVisibility(View.GONE);
            currentPhrase.getTitleView()
                    .setVisibility(View.GONE);
        }
        phraseLoading = false;
        nextPhraseInQueue();
    }

    /**
     * phraseLoading is set before queryWord so that no loading dialog appears. The phrase's
     * description (logged as its uwid) is what gets looked up. An empty queue is set back to null,
     * which lets the next enqueuePhrase start a new chain.
     */
    private void nextPhraseInQueue() {
        if (!StringUtils.isEmptyList(phraseQueue)) {
            currentPhrase = phraseQueue.get(0);
            phraseLoading = true;
            phraseQueue.remove(0);
            queryWord(currentPhrase.getDescription());
        } else {
            phraseQueue = null;
        }
    }

    /**
     * Drops every pending phrase and cancels wordQueryTask, whether it belongs to a phrase or a
     * main search. Phrase views keep their state, so onPause marks them failed before calling
     * this.
     */
    private void stopPhraseQueue() {
        Logger2.debug(TAG, "stopPhraseQueue");
        this.phraseLoading = false;
        if (phraseQueue != null) {
            phraseQueue.clear();
        }
        phraseQueue = null;
        if (wordQueryTask != null) {
            wordQueryTask.cancel();
            wordQueryTask = null;
        }
    }

    /**
     * Type 2 marks a non-word header row that names a suggestion group.
     */
    private SuggestItem createGroupItem(String name) {
        SuggestItem item = new SuggestItem();
        item.setText(name);
        item.setType(2);
        return item;
    }

    /**
     * Returns null for a null or empty input; otherwise returns a new list, possibly empty, of the
     * non-null items whose type equals group.
     */
    private List<SuggestItem> filterByGroup(List<SuggestItem> items, int group) {
        if (StringUtils.isEmptyList(items)) {
            return null;
        }
        List<SuggestItem> list = new ArrayList<SuggestItem>();
        for (int i = 0; i < items.size(); i++) {
            SuggestItem item = items.get(i);
            if (item != null && item.getType() == group) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Built on first use and wired with the three click listeners, the account uid (or "0"), and
     * the detail views. It must first be called after initViews, because it captures those view
     * fields.
     */
    private WordDetailView getWordDetailManager() {
        if (wordDetailManager == null) {
            wordDetailManager = new WordDetailView(this);
            wordDetailManager.setItemClickListener(contentClickListener);
            wordDetailManager.setPhraseClickListener(phraseClickListener);
            wordDetailManager.setActionClickListener(iconClickListener);
            wordDetailManager.setSearchWord(accountInfo == null ? "0" : accountInfo.getUid());
            wordDetailManager.bindViews(wordTextView, addToMemoImageView,
                    pronTextView, soundImageView, wordLabelLayout,
                    wordContentLayout, detailScrollView);
        }
        return wordDetailManager;
    }

    /**
     * The dialog is created with msgResId's text only when none is held. A dialog that is kept
     * keeps its earlier text; dismissLoadingDialog drops it, so the next call uses the new text.
     */
    private void showLoading(int msgResId) {
        if (loadingDialog == null) {
            loadingDialog = new BaseLoadingDialog(this,
                    R.style.MyDialog, true, getString(msgResId));
        }
        loadingDialog.show();
    }

    /**
     * The reference is cleared only when the dialog is showing; a hidden dialog is kept and reused
     * by showLoading.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reloads the account, login and authorization state, then passes the current uid to the
     * detail manager. Runs on every resume and after a login.
     */
    private void refreshAccountState() {
        accountInfo = AppHub.Companion.getHub().getAccountInfo();
        loggedIn = WelderexAppAccountApi.Companion.isLogin(accountInfo);
        authorized = WelderexAppAuthApi.Companion.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(), false);
        getWordDetailManager().showWordForQuery(accountInfo == null ? "0" : accountInfo.getUid(), handler);
    }

    /**
     * Looks up and wires every view. Tags carry state here: leftButton tag 1 means "go home", and
     * historyButton tag 1 means "show history" while tag 0 means "clear the text".
     */
    private void initViews() {
        inputView = findViewById(R.id.homeInputView);
        logoView = (ImageView) findViewById(R.id.home_logo);
        leftButton = (ImageButton) findViewById(R.id.homeLeftBtn);
        leftButton.setTag(Integer.valueOf(1));
        leftButton.setVisibility(ImageButton.GONE);
        rightButton = (ImageButton) findViewById(R.id.homeRightBtn);
        voiceButton = (ImageView) findViewById(R.id.homeVoiceBtn);
        searchEditText = (EditText) findViewById(R.id.searchText);
        // Focusing the box selects its text, so typing replaces the word shown from the last
        // lookup.
        searchEditText.setSelectAllOnFocus(true);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-up event starts a search, so one press runs one lookup. Returning
                // false lets the key continue to the EditText.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                            || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        String word = searchEditText.getText().toString();
                        searchWord(word);
                    }
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // While searchEnabled is false the text only updates the history button below; no
                // suggestions are computed.
                if (searchEnabled) {
                    if (s.length() == 0) {
                        // With the logo visible the screen is in home state, so emptying the box
                        // goes home. With the logo hidden a word result is on screen, so it
                        // returns to the detail child 3.
                        if (logoView.getVisibility() == View.VISIBLE) {
                            showHomeView();
                        } else {
                            historyButton
                                    .setImageResource(R.drawable.image_history_n);
                            viewFlipper
                                    .setDisplayedChild(3);
                        }

                    } else {
                        String word = s.toString();
                        if (!"".equals(word)) {
                            // Suggestions come from the local dictionary package and are rebuilt
                            // in fixed group order: type 0 first with no header, then type 3 under
                            // one header, then type 4 under another. Other types are dropped.
                            // Example: types [0,3,3,4,1] become [0, header, 3, 3, header, 4].
                            List<SuggestItem> list = DictPackageLoader.getInstance().getSuggestions(word);

                            if (list != null && list.size() > 0) {
                                List<SuggestItem> all = new ArrayList<SuggestItem>();
                                List<SuggestItem> normals = filterByGroup(list,
                                        0);
                                if (!StringUtils.isEmptyList(normals)) {
                                    all.addAll(normals);
                                }
                                List<SuggestItem> ordinarys = filterByGroup(
                                        list, 3);
                                if (!StringUtils.isEmptyList(ordinarys)) {
                                    all.add(createGroupItem(getString(R.string.suggestion_group_text5)));
                                    all.addAll(ordinarys);
                                }
                                List<SuggestItem> others = filterByGroup(list,
                                        4);
                                if (!StringUtils.isEmptyList(others)) {
                                    all.add(createGroupItem(getString(R.string.suggestion_group_text4)));
                                    all.addAll(others);
                                }
                                // If the suggestions contain only types outside 0, 3 and 4,
                                // nothing on screen changes.
                                if (all.size() > 0) {
                                    suggestionAdapter.setKey(word);
                                    suggestionAdapter.setItems(all);
                                    showSuggestions();
                                }
                            } else {
                                showNoResult();
                            }
                        }
                    }
                }
                // Runs even while searchEnabled is false: any text turns the history icon into a
                // clear-text button (tag 0), and an empty box restores the history action (tag 1).
                if (s.length() == 0) {
                    historyButton.setImageResource(R.drawable.image_history_n);
                    historyButton.setTag(Integer.valueOf(1));
                } else {
                    historyButton.setImageResource(R.drawable.del_btn);
                    historyButton.setTag(Integer.valueOf(0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputView.invalidate();
            }
        });
        viewFlipper = (ViewFlipper) findViewById(R.id.dictViewFlipper);

        historyButton = (ImageView) findViewById(R.id.homeHistoryBtn);
        historyButton.setTag(Integer.valueOf(1));
        historyList = (ListView) findViewById(R.id.historyListView);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A null item is skipped, so a history row with no item does nothing.
                HistoryItem item = (HistoryItem) historyAdapter
                        .getItem(position);
                if (item != null) {
                    searchWord(item.getWord());
                }
            }
        });
        // The adapter receives the activity both as context and as its second argument.
        historyAdapter = new HistoryAdapter(this, this);
        historyList.setAdapter(historyAdapter);

        suggestionList = (ListView) findViewById(R.id.suggestionListView);
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The suggestion text goes through searchWord, so it must be found in the local
                // package before any request is sent.
                SuggestItem item = (SuggestItem) suggestionAdapter
                        .getItem(position);
                searchWord(item.getText());
            }
        });
        suggestionAdapter = new SuggestAdapter(this);
        suggestionList.setAdapter(suggestionAdapter);

        detailScrollView = (ScrollView) findViewById(R.id.detailSV);
        wordBaseView = (View) findViewById(R.id.wordBaseView);
        wordTextView = (BaseTextView) findViewById(R.id.wordTV);
        pronTextView = (TextView) findViewById(R.id.pronTV);
        soundImageView = (MyImageView) findViewById(R.id.soundIV);
        soundImageView.setOnClickListener(iconClickListener);
        // Button type 0 makes iconClickListener play the main word's audio; param type 1 is read
        // by the listener but not used there.
        soundImageView.setButtonType(0);
        soundImageView.setParamType(1);

        addToMemoImageView = (MyImageView) findViewById(R.id.addToScb);
        addToMemoImageView.setOnClickListener(iconClickListener);
        addToMemoImageView.setButtonType(1);
        // Param type 4 tells addWordToMemo to swap in the main word's "added" icon; 5 is the
        // phrase variant.
        addToMemoImageView.setParamType(4);

        wordLabelLayout = (LinearLayout) findViewById(R.id.wordLabelView);
        wordContentLayout = (LinearLayout) findViewById(R.id.wordContentView);

        bottomView = (View) findViewById(R.id.bottomView);
        prevKeyView = (BaseTextView) findViewById(R.id.prevKeyTV);
        nextKeyView = (BaseTextView) findViewById(R.id.nextKeyTV);
        prevKeyView.setOnClickListener(this);
        nextKeyView.setOnClickListener(this);

        downloadNoticeView = (View) findViewById(R.id.homeDownLoadNoticeView);
        downloadNoticeCloseBtn = ((ImageView) findViewById(R.id.homeDownLoadNoticeColseBtn));
        downloadNoticeTextView = (TextView) findViewById(R.id.homeDownLoadNoticeTV);
        downloadNoticeTextView.setOnClickListener(this);
        downloadNoticeCloseBtn.setOnClickListener(this);
        // The download notice starts hidden; its close and open taps record the day's choice in
        // onClick.
        downloadNoticeView.setVisibility(View.GONE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        loginNowView = (TextView) findViewById(R.id.login_now);
        tradeNowView = (TextView) findViewById(R.id.trade_now);
        deadLineTitleView = (TextView) findViewById(R.id.deadLineTitleTV);

        loginNowView.setOnClickListener(this);
        tradeNowView.setOnClickListener(this);
    }

    /**
     * Child 1 is the suggestion list; the history icon goes back to its normal look.
     */
    private void showSuggestions() {
        viewFlipper.setDisplayedChild(1);
        historyButton.setImageResource(R.drawable.image_history_n);
    }

    /**
     * HistoryStore.add returns 1 for a word new to history, which is prepended to the list shown,
     * and 2 for a word already there, whose row is moved to the top. Any other value leaves the
     * list as it is. The summary is filled only when the entry has a meaning.
     */
    private void addToHistory(WordEntry entry) {
        int flag = HistoryStore.add(entry);
        HistoryItem item = new HistoryItem();
        item.setWord(entry.getWord());
        if (!StringUtils.isEmpty(entry.getMeaning())) {
            item.setSummary(entry.getMeaning());
        }
        if (flag == 1) {
            historyAdapter.getItems().add(0, item);
            historyAdapter.notifyDataSetChanged();
        } else if (flag == 2) {
            List<HistoryItem> list = historyAdapter.getItems();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    HistoryItem temp = list.get(i);
                    // The loop stops after the first match, so removing and inserting at 0 do not
                    // disturb the iteration.
                    if (entry.getWord().equals(temp.getWord())) {
                        list.remove(i);
                        list.add(0, item);
                        historyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Blank input is ignored, and a word missing from the local package ends with a toast and no
     * request. Otherwise the method stops phrase loading, normalizes the key and disables the
     * watcher before sending the lookup.
     */
    private void searchWord(String word) {
        if (word == null || word.trim().length() <= 0) {
            return;
        }
        WordEntry entry = DictPackageLoader.getInstance().findWord(word);
        if (entry == null) {
            DialogToastHelper.getInstance().showToastText(
                    this, getString(R.string.home_no_word), 1000);
            return;
        }
        stopPhraseQueue();
        // Normalization happens after findWord, so the local check uses the text exactly as
        // entered.
        word = StringUtils.normalizeKey(word);
        searchEnabled = false;
        // On the first lookup a start time is saved with a deadline 30 days later: 30 × 24 × 3600
        // × 1000 = 2,592,000,000 ms. This exceeds the int maximum of 2,147,483,647, so the 30L
        // makes the whole product long arithmetic.
        if (appSettings.getStartLine() == 0L) {
            long curTime = System.currentTimeMillis();
            appSettings.setStartLine(curTime);
            appSettings.setDeadLine(curTime + 30L * 24 * 3600 * 1000);
        }
        queryWord(word);
    }

    // 显示历史列表视图
    private void showHistoryList() {
        viewFlipper.setDisplayedChild(2);
        // When the first row is the delete-all row, the list opens at row 1 so the first real word
        // is at the top.
        HistoryItem first = (HistoryItem) historyAdapter.getItem(0);
        historyList.setSelection(first != null && first.isDeleteAllItem() ? 1 : 0);
        historyButton.setImageResource(R.drawable.image_history_p);
    }

    // 显示主页视图
    private void showHomeView() {
        // Cancels any lookup, restores the logo and top background, hides the home button, shows
        // child 0 and empties the phrase queue.
        if (wordQueryTask != null) {
            wordQueryTask.cancel();
            wordQueryTask = null;
        }
        if (logoView.getVisibility() != View.VISIBLE) {
            logoView.setVisibility(View.VISIBLE);
        }
        leftButton.setVisibility(ImageButton.GONE);
        inputView.setBackgroundResource(R.drawable.home_top_bg);
        historyButton.setImageResource(R.drawable.image_history_n);
        viewFlipper.setDisplayedChild(0);
        stopPhraseQueue();
    }

    private void showNoResult() {
        // Child 5 shows the no-result view; it is chosen when the local package has no suggestions
        // for the text.
        viewFlipper.setDisplayedChild(5);
    }

    private void loadWordDetail(WordEntry entry) {
        if (entry == null) {
            return;
        }
        getWordDetailManager().showWord(entry, handler);
    }

    // 滚动到指定词组并触发展开
    private void scrollToPhrase(String uwid, int index) {
        try {
            int top = wordBaseView.getHeight();
            View detailView = wordContentLayout.findViewById(R.id.wordDetailCxView);
            if (detailView != null) {
                top += detailView.getHeight();
            }
            top += Dimens.verticalSpacing * 3;
            PhraseView phraseView = (PhraseView) wordContentLayout
                    .findViewWithTag("phrase:" + uwid);
            if (phraseView != null) {
                int scrollY = top + index * phraseView.getHeight();
                detailScrollView.smoothScrollTo(0, scrollY);
                phraseView.getContentView().performClick();
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Fails with a toast unless both a name and a type are given. The file name is normally built
     * from the sound id, type and position; a given URL overrides it with its last path segment
     * minus the extension, so ".../x/hello.mp3" gives "hello". AudioPolicy then decides whether
     * playback is allowed.
     */
    private void playSound(String soundFileName, String soundType,
                           String soundPos, String soundUrl) {
        if (StringUtils.isEmpty(soundFileName)
                || StringUtils.isEmpty(soundType)) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
        } else {
            String dirName = StringUtils.extractSoundId(soundFileName);
            String fullSoundFileName = StringUtils.buildSoundName(soundType,
                    dirName, soundPos);
            if (!TextUtils.isEmpty(soundUrl)) {
                fullSoundFileName = soundUrl.substring(
                        soundUrl.lastIndexOf("/") + 1,
                        soundUrl.lastIndexOf("."));
            }
            if (AudioPolicy.canPlay(authorized,
                    fullSoundFileName)) {// 可以播放
                // The local file is tried first and the sound cache second. A path found either
                // way is played straight away, but only if Downloader is idle, so a tap during
                // playback is ignored.
                String soundPath = FileUtils.getLocalPath(
                        fullSoundFileName, 1);
                if (StringUtils.isEmpty(soundPath)) {
                    soundPath = SoundCache.getInstance().getPath(fullSoundFileName);
                }
                if (!StringUtils.isEmpty(soundPath)) {
                    if (!Downloader.isRunning()) {
                        Downloader.start(soundPath, this, new String[]{fullSoundFileName});
                    }
                } else {
                    // 播放
                    String tSoundPath = FileUtils.getSoundDir()
                            + fullSoundFileName;
                    // With no URL, the address is built from the sound id; with a URL, that exact
                    // address is downloaded. Either way the file is saved in the sound directory
                    // under fullSoundFileName.
                    if(TextUtils.isEmpty(soundUrl)){//按单词音频地址下载
                        playSoundWithDownload(tSoundPath, dirName,
                                fullSoundFileName);
                    } else {//按给定地址下载
                        playSoundFile(tSoundPath,
                                dirName, fullSoundFileName, soundUrl);
                    }
                }
            } else {// 未购买，提示
                showNoBuyDialog(1);
            }
        }
    }

    /**
     * Checks the network first and shows the settings dialog when it is unavailable. The args
     * array comes back as response.params in onTaskComplete: element 0 is the save path and
     * element 1 is the file name.
     */
    private void playSoundWithDownload(String soundPath,
                                       String dirName, String fileName) {
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }

        if (soundTask != null) {
            soundTask.cancel();
            soundTask = null;
        }
        showLoading(R.string.sound_requesting);
        Object[] args = {soundPath, fileName};
        soundTask = new HttpTask(
                1, args, this);
        String url = UrlFactory.buildAudioUrl(dirName, fileName);
        soundTask.execute(url);
    }

    /**
     * Same as playSoundWithDownload but with a caller-supplied URL and without the network check.
     */
    private void playSoundFile(String soundPath, String dirName,
                               String fileName, String url) {
        if (soundTask != null) {
            soundTask.cancel();
            soundTask = null;
        }
        showLoading(R.string.sound_requesting);
        Object[] args = {soundPath, fileName};
        soundTask = new HttpTask(
                1, args, this);

        soundTask.execute(url);
    }

    // 触发查词请求
    private void queryWord(String word) {
        if (!phraseLoading) {
            showLoading(R.string.home_loading_word);
        }

        if (wordQueryTask != null) {
            wordQueryTask.cancel();
            wordQueryTask = null;
        }
        String uid = "";
        if (accountInfo != null && !StringUtils.isEmpty(accountInfo.getAuth())) {
            uid = accountInfo.getAuth();
        }
        Object[] args = {word, authorized, uid};
        wordQueryTask = new HttpTask(
                2, args, this);
        wordQueryTask.execute("");
    }

    /**
     * The word parameter is a word id, resolved with getWordByUwid. Without a uid, the local
     * categories are offered under uid "0"; otherwise the categories stored for that uid are
     * offered. Having no categories ends with a tip and no dialog.
     */
    private void showAddToMemoDialog(String word,
                                     final MyImageView imageView) {
        if (StringUtils.isEmpty(word)) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
            return;
        }
        final WordEntry entry = DictPackageLoader.getInstance().getWordByUwid(word);
        if (entry == null) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
            return;
        }
        List<CategoryItem> items = null;
        String uid = null;
        if (accountInfo != null) {
            uid = accountInfo.getUid();
        }
        if (StringUtils.isEmpty(uid)) {
            uid = "0";
            items = MemoDatabase.getLocalCategories();
        } else {
            items = MemoDatabase.getCategories(uid, false);
        }
        if (items == null || items.size() == 0) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.add_catergolry_tip,
                    1000);
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_list, null);

        TextView titleTextView = (TextView) view
                .findViewById(R.id.dialog_title_text);
        titleTextView.setText(getString(R.string.memo_addword));

        ListView listView = (ListView) view.findViewById(R.id.dialog_list);
        final CategoryAdapter adapter = new CategoryAdapter(this);
        listView.setAdapter(adapter);
        adapter.setSelectable(true);
        adapter.setUid(uid);
        adapter.setUwid(entry.getWordId());
        adapter.setItems(items);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a row only stores it as the default category and refreshes the list; the
                // word is added when OK is pressed.
                CategoryItem item = (CategoryItem) adapter.getItem(position);
                appSettings.setDefaultCategoryId(item.getCategoryId());
                adapter.notifyDataSetChanged();
            }
        });

        Button sureButton = (Button) view.findViewById(R.id.sureBtn);
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The adapter's selected item may be null; addWordToMemo reports that as a
                // failure.
                CategoryItem item = adapter.getSelectedItem();
                addWordToMemo(item, entry, imageView);
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * Adds the entry to the category's table unless that table already holds its word id, which
     * gives the "repeat" toast instead. Creation and update time are the same moment. On success,
     * the tapped icon changes according to its param type: 4 for the main word, 5 for a phrase.
     */
    private void addWordToMemo(CategoryItem category, WordEntry entry,
                               MyImageView imageView) {
        if (category == null || entry == null) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
            return;
        }
        if (MemoDatabase.containsWord(category.getTableName(), entry.getWordId())) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_repeat, 1000);
        } else {
            MemoEntry memo = new MemoEntry();
            memo.setUwid(entry.getWordId());
            if (!StringUtils.isEmpty(entry.getWord())) {
                memo.setKey(entry.getWord());
            }
            if (!StringUtils.isEmpty(entry.getMeaning())) {
                memo.setExplain(entry.getMeaning());
            }
            if (!StringUtils.isEmpty(entry.getPronunciation())) {
                memo.setPron(entry.getPronunciation());
            }
            memo.setStat(1);
            memo.setCrtTime(StringUtils.now());
            memo.setTime(memo.getCrtTime());
            memo.setAuth(category.getAuth());
            memo.setCategoryId(category.getCategoryId());
            boolean success = MemoDatabase
                    .addWord(memo, category.getTableName());
            if (success) {
                DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_success, 1000);
                if (imageView != null) {
                    int type = imageView.getParamType();
                    if (type == 4) {
                        imageView.setImageResource(R.drawable.image_addscb_added);
                    } else if (type == 5) {
                        imageView.setImageResource(R.drawable.image_phrase_addscb_added);
                    }
                }
            } else {
                DialogToastHelper.getInstance().showToastResId(this, R.string.memo_addword_fail, 1000);
            }
        }
    }

    /**
     * Registered in onCreate as a Kotlin function. A successful login reloads account state and
     * returns to the home view.
     */
    private Unit onLoginFinished(Boolean isLogin) {
        if (isLogin) {
            refreshAccountState();
            showHomeView();
        }
        return null;
    }


    // 语音识别结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the speech recognizer started from the voice button. Each recognized
        // candidate becomes a dialog choice, and the chosen one is looked up.
        if (resultCode == RESULT_OK && requestCode == 0) {
            ArrayList<String> textMatchList = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!textMatchList.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.home_voice);
                int len = textMatchList.size();
                final String[] v = new String[len];
                for (int i = 0; i < len; i++) {
                    v[i] = textMatchList.get(i);
                }
                builder.setItems(v, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < v.length) {
                            String word = v[which];
                            searchWord(word);
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                DialogToastHelper.getInstance().showToastResId(this,
                        R.string.home_novoice_data, 1000);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches clicks for the buttons wired in initViews and for the ids handled below. Several
     * branches only clear the search box and leave the next screen to the text watcher's
     * empty-text branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeHistoryBtn:
                // Tag 0 means text is present, so the button clears it. If history is already
                // shown, a second tap also clears, leaving history. Otherwise history is loaded,
                // or a toast reports that it is empty.
                if (((Integer) historyButton.getTag()).intValue() == 0) {
                    searchEditText.setText(null);
                } else if (viewFlipper.getDisplayedChild() == 2) {
                    searchEditText.setText(null);
                } else {
                    List<HistoryItem> historyList = HistoryStore.getAll();
                    if (historyList == null || historyList.size() <= 0) {
                        DialogToastHelper.getInstance().showToastResId(this, R.string.home_nohistory, 1000);
                    } else {
                        historyAdapter.setItems(historyList);
                        showHistoryList();
                    }
                }
                break;
            case R.id.homeVoiceBtn:
                try {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.home_start_voice));
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    try {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .create();
                        dialog.setTitle(getString(R.string.tip));
                        dialog.setMessage(getString(R.string.home_voice_msg));
                        dialog.setButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Uri uri = Uri
                                                .parse("https://downloads.example/phone/files/Voice_Search.apk");
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });
                        dialog.setButton2(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        dialog.show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            case R.id.homeDownLoadNoticeColseBtn:
                // The notice state is saved as the day's date plus ":0" when closed, or ":1" when
                // opened, so the choice is tied to that day.
                String todayDate = DateFormatter.format("yyyyMMdd");
                appSettings.setDownLoadNotice(todayDate + ":0");
                downloadNoticeView.setVisibility(View.GONE);
                break;
            case R.id.homeDownLoadNoticeTV:
                todayDate = DateFormatter.format("yyyyMMdd");
                appSettings.setDownLoadNotice(todayDate + ":1");
                downloadNoticeView.setVisibility(View.GONE);
                startActivity(new Intent(this, NewOffLineDownActivity.class));
                break;
            case R.id.homeLeftBtn:
                // The logo is shown before the text is cleared, so the watcher sees the logo and
                // takes the home branch.
                if (((Integer) leftButton.getTag()).intValue() == 1) {
                    logoView.setVisibility(View.VISIBLE);
                    searchEditText.setText(null);
                }
                break;
            case R.id.homeRightBtn:
                String word = searchEditText.getText().toString();
                searchWord(word);
                break;
            case R.id.prevKeyTV:
                searchWord(prevKeyView.getText().toString());
                break;
            case R.id.nextKeyTV:
                searchWord(nextKeyView.getText().toString());
                break;
            case R.id.deleteAllBtn:
                HistoryStore.clear();
                searchEditText.setText(null);
                break;
            case R.id.deleteSingleIV:
                // The row's tag holds the word to delete. After a deletion the list is reloaded,
                // and an empty history clears the search box.
                String title = (String) v.getTag();
                boolean ok = HistoryStore.delete(title);
                if (!ok) {
                    break;
                }
                List<HistoryItem> historyList = HistoryStore.getAll();
                if (historyList == null ||
                        historyList.size() <= 0) {
                    searchEditText.setText(null);
                } else {
                    historyAdapter.setItems(historyList);
                    showHistoryList();
                }
                break;
            case R.id.wysLogoBtn:
                Intent it = new Intent(this, HelpOrAboutActivity.class);
                String type = "settings_about";
                it.putExtra("type", type);
                startActivity(it);
                break;
            case R.id.login_now:
                // logout opens the account screen, which is why the login link calls it.
                logout();
                break;
            case R.id.trade_now:
                Intent intent = new Intent();
                intent.setClass(this, ProductTradeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys then adjust the music stream used for word audio.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.quick_search);
        DigitizeApplication.getInstance().resetSession();
        appSettings = AppPreferences2.getInstance();
        // Must follow setContentView so the lookups find the layout's views, and follow
        // appSettings so later callbacks can use it.
        initViews();

        addUserLoginListener(this::onLoginFinished);
    }

    @Override
    protected void onDestroy() {
        // Called through the getter, so a manager is built and then cleared even if none existed
        // yet.
        getWordDetailManager().clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. While a lookup shows its dialog, back cancels it and turns the
        // watcher on again. Otherwise the suggestion and history children clear the text; children
        // 3 and 4 show the logo first so the cleared text goes home; any other child closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog != null
                    && loadingDialog.isShowing()) {
                dismissLoadingDialog();
                searchEnabled = true;
                if (wordQueryTask != null) {
                    wordQueryTask.cancel();
                    wordQueryTask = null;
                }
            } else {
                if (viewFlipper.getDisplayedChild() == 1) {
                    searchEditText.setText(null);
                } else if (viewFlipper.getDisplayedChild() == 2) {
                    searchEditText.setText(null);
                } else if (viewFlipper.getDisplayedChild() == 3) {
                    logoView.setVisibility(View.VISIBLE);
                    searchEditText.setText(null);
                } else if (viewFlipper.getDisplayedChild() == 4) {
                    logoView.setVisibility(View.VISIBLE);
                    searchEditText.setText(null);
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void logout() {
        // Opens the account screen through the application object.
        DigitizeApplication.getInstance().openAccount(this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending phrase loads and lookups are dropped when the screen leaves the foreground.
        // Dropped phrases are marked for retry, and a dropped lookup releases its dialog.
        if (phraseLoading && currentPhrase != null) {
            // Both the running phrase and the queued ones are marked before stopPhraseQueue runs,
            // because that call discards the queue.
            currentPhrase.markFailed();
        }
        if (phraseQueue != null) {
            for (PhraseView phrase : phraseQueue) {
                phrase.markFailed();
            }
        }
        // Only a main search owns the loading dialog; a phrase lookup never opened it.
        if (wordQueryTask != null && !phraseLoading) {
            dismissLoadingDialog();
            searchEnabled = true;
        }
        stopPhraseQueue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History and account state are reloaded on every return, so changes made elsewhere are
        // shown.
        List<HistoryItem> historyList = HistoryStore.getAll();
        historyAdapter.setItems(historyList);
        refreshAccountState();
    }

    /**
     * Type 1 is for audio that may not play and type 2 for a refused lookup; the message is HTML.
     * The confirm button opens HomeActivity, clearing activities above it, and closes this screen.
     * A logged-out user also gets a login button; a logged-in user gets none.
     */
    public void showNoBuyDialog(int type) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_large_text, null);
        TextView contentTextView = (TextView) view
                .findViewById(R.id.dialog_content_text);
        String content = "";
        if (type == 1) {
            if (loggedIn) {
                content = getString(R.string.quick_search_sound_nobuy2);
            } else {
                content = getString(R.string.quick_search_sound_nobuy1);
            }
        } else if (type == 2) {
            content = AudioPolicy.getExpiredMessage(this,
                    loggedIn, wordTrialUsed);
            if (loggedIn) {
                content += getString(R.string.quick_search_word_nobuy2);
            } else {
                content += getString(R.string.quick_search_word_nobuy1);
            }
        }
        contentTextView.setText(Html.fromHtml(content));

        Button sureButton = (Button) view.findViewById(R.id.sureBtn);
        sureButton.setBackgroundResource(R.drawable.btn_rectangle_orange);
        sureButton.setText(R.string.start_app);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent;
                intent = new Intent();
                intent.putExtra("forHome", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.setClass(QuickSearchActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView cancelButton = (TextView) view.findViewById(R.id.cancelBtn);
        if (loggedIn) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(R.string.login_now);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    logout();
                }
            });
        }
        dialog.show();
        dialog.setContentView(view);
    }

    @Override
    public void showReloginDialog() {
        // Asks the user to log in again; confirming opens the account screen.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_text, null);

        TextView contentTextView = (TextView) view
                .findViewById(R.id.dialog_content_text);
        String content = getString(R.string.home_relogin);
        contentTextView.setText(content);

        Button sureButton = (Button) view.findViewById(R.id.sureBtn);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    @Override
    public void onAudioStart(String source, boolean delete, Object[] args) {
        Logger2.debug(TAG, "onAudioStart: " + source);
    }

    @Override
    public void onAudioEnd(String source, boolean delete, Object[] args) {
        Logger2.debug(TAG, "onAudioEnd: " + source);
        if (args != null && args.length > 0) {
            String soundFileName = String.valueOf(args[0]);
            AudioPolicy.onPlayEnd(authorized, soundFileName);
        }
    }

    @Override
    public void onAudioError(String source, boolean delete, Object[] args) {
        // Deletes the file that failed to play at the source path, then reports the failure.
        FileUtils.deleteFile(source);
        DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
    }

    @Override
    public void onTaskFailed(int type) {
        dismissLoadingDialog();
        if (type == 2) {
            Logger2.debug(TAG, "OnHttpError 查词结果返回");
            wordQueryTask = null;
            searchEnabled = true;
            if (phraseLoading) {
                finishPhraseTask(3);
            } else {
                DialogToastHelper.getInstance().showToastResId(this, R.string.home_loading_word_fail, 1000);
            }
            return;
        }
        if (type == 1) {
            soundTask = null;
            DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
        }
    }

    @Override
    public void onTaskComplete(int type, HttpResponse response) {
        dismissLoadingDialog();
        if (type == 2) {
            Logger2.debug(TAG, "OnHttpResponse 查词结果返回");
            wordQueryTask = null;
            if (DataService.STATUS_OK.equals(response.status)) {
                handleQueryResult((WordEntry) response.result);
            } else {
                searchEnabled = true;
                if (phraseLoading) {
                    finishPhraseTask(3);
                } else {
                    DialogToastHelper.getInstance().showToastResId(this, R.string.home_loading_word_fail, 1000);
                }
            }
            return;
        }
        if (type == 1) {
            soundTask = null;
            String soundPath = String.valueOf(response.params[0]);
            String fileName = String.valueOf(response.params[1]);
            // The download is played only when the status is OK and a path came back, and only if
            // Downloader is idle.
            if (DataService.STATUS_OK.equals(response.status)
                    && !StringUtils.isEmpty(soundPath)) {
                if (!Downloader.isRunning()) {
                    Downloader.start(soundPath, this, new String[]{fileName});
                }
            } else {
                // On failure, response.result is shown as the message text.
                DialogToastHelper.getInstance().showToastText(
                        this, String.valueOf(response.result), 1000);
            }
        }
    }

    /**
     * Status "0" is success, "1" failure, "2" a request to log in again, "3" not purchased and "4"
     * word not found. Any other status only turns the watcher back on at the end.
     */
    private void handleQueryResult(WordEntry entry) {
        String status = entry.getStatus();
        if ("0".equals(status)) {
            // AudioPolicy is told about the lookup only for a word id not yet in history. This
            // check runs before addToHistory, so a word counts the first time only.
            if (!StringUtils.isEmpty(entry.getWordId())
                    && !HistoryStore.containsUwid(entry.getWordId())) {
                AudioPolicy.onWordQueried();
            }

            if (phraseLoading) {
                // For a phrase, the detail view is built and placed inside the phrase's container;
                // a null view marks the phrase failed so it can be retried.
                View view = getWordDetailManager().createMainView(
                        entry);
                if (view != null) {
                    currentPhrase.getContainer().addView(view);
                    finishPhraseTask(2);
                } else {
                    // 加载失败,点击可重试
                    finishPhraseTask(3);
                }
            } else {// 查词结果页
                loadWordDetail(entry);
                // Previous and next words fill the bottom bar, which is hidden only when both are
                // empty.
                String prev = entry.getPrev();
                String next = entry.getNext();
                if (StringUtils.isEmpty(prev)
                        && StringUtils.isEmpty(next)) {
                    bottomView.setVisibility(View.GONE);
                } else {
                    prevKeyView.setText(prev);
                    nextKeyView.setText(next);
                    bottomView.setVisibility(View.VISIBLE);
                }
                // This setText runs while searchEnabled is still false, so the watcher computes no
                // suggestions for the word shown.
                searchEditText.setText(entry.getWord());
                StringUtils.setCursorToEnd(searchEditText);
                if (logoView.getVisibility() == View.VISIBLE) {
                    logoView.setVisibility(View.GONE);
                }
                leftButton.setImageResource(R.drawable.image_home);
                leftButton.setBackgroundResource(R.drawable.transparent);
                leftButton.setTag(Integer.valueOf(1));
                leftButton.setVisibility(ImageButton.VISIBLE);
                inputView.setBackgroundResource(R.drawable.image_title_top_bg);
                // Child 3 is the detail view; the home button set up just before it returns to
                // home through onClick.
                viewFlipper.setDisplayedChild(3);
                addToHistory(entry);
            }
        } else if ("1".equals(status)) {
            if (phraseLoading) {
                finishPhraseTask(3);
            } else {
                DialogToastHelper.getInstance().showToastResId(this, R.string.home_loading_word_fail, 1000);
            }
        } else if ("2".equals(status)) {
            // Both a login request and a refused purchase stop phrase loading before the dialog
            // opens, so no queued phrase sends another request.
            stopPhraseQueue();
            showReloginDialog();
        } else if ("3".equals(status)) {
            stopPhraseQueue();
            showNoBuyDialog(2);
        } else if ("4".equals(status)) {
            if (phraseLoading) {
                finishPhraseTask(3);
            } else {
                DialogToastHelper.getInstance().showToastResId(this, R.string.home_no_word, 1000);
            }
        }
        // Runs after every status so typing triggers suggestions again.
        searchEnabled = true;
    }
}
