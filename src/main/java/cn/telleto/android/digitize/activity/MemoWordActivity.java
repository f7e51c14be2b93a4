/*
 * Shows the word list of one memo category and lets the user sort, search, mark, rate and play its
 * words. onCreate reads the category and its saved filter from MemoDatabase, and loadWords either
 * queries the database on a worker thread or reuses a given list. Both paths post message 1 to
 * handler, which fills wordAdapter and then calls refreshSortUi to sync the sort popup. The shared
 * filterState holds the sort code, the direction and the marked index, and every sort button, the
 * mark button and the handler read or change it. Sound taps run through playWordSound, which uses
 * a local file or starts an HttpTask whose callbacks hand the file to Downloader.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.memo.CategoryImageView;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;

import welderex.hub.AppHub;
import welderex.hub.AudioPolicy;
import welderex.hub.CategoryFilter;
import welderex.hub.CategoryItem;
import welderex.hub.DataService;
import welderex.hub.StatusBarUtils;
import welderex.hub.DialogToastHelper;
import welderex.hub.Downloader;
import welderex.hub.DrawableUtils;
import welderex.hub.FileUtils;
import welderex.hub.AudioListener;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.MemoDatabase;
import welderex.hub.MemoEntry;
import welderex.hub.MemoWordAdapter;
import welderex.hub.NetworkUtils;
import welderex.hub.SoundCache;
import welderex.hub.StringUtils;
import welderex.hub.UrlFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单词本界面
 *
 */
public class MemoWordActivity extends BaseActivity 
		implements View.OnClickListener, Downloader.AudioListener, AudioListener {
	private Button leftBtn;
	private TextView titleView;
	private Button rightBtn;
	private View contentView;
	private View filterView;
	private Button expandBtn;
	private Button showPhraseBtn;
	private ImageButton searchBtn;
	
	private PopupWindow filterPopup;
	private View sortByDateJtoyView;
	private View sortByDateYtojView;
	private View sortByLetterAtozView;
	private View sortByLetterZtoaView;
	private View sortByFamiliarStobView;
	private View sortByFamiliarBtosView;
	private View sortByRandomView;
	
	private View searchView;
	private ImageView searchCancelBtn;
	private EditText searchText;
	private ImageView clearSearchBtn;
	private ListView wordListView;
	private MemoWordAdapter wordAdapter;
	/**
	 * Snapshot of the adapter's list, taken when search opens; filterWords matches against it, and
	 * cancelling search reloads it.
	 */
	private List<MemoEntry> savedWordList;
	/**
	 * Created lazily by showLoading and set back to null by hideLoading, so each new loading phase
	 * builds a fresh dialog with its own message.
	 */
	private BaseLoadingDialog loadingDialog5;
	
	private View familiarBtnView = null;
	private ImageView markBtn = null;
	private ImageView familiarBtn01 = null;
	private ImageView familiarBtn02 = null;
	private ImageView familiarBtn03 = null;
	private ImageView familiarBtn04 = null;
	private ImageView familiarBtn05 = null;
	
	/**
	 * Row view and list position of the word whose familiarity panel was opened last;
	 * setFamiliarity and the mark button act on this pair.
	 */
	private View selectedItemView = null;
	private int selectedPosition = 0;
	/**
	 * Set to true whenever search results are shown and false when search is cancelled; it is sent
	 * to the detail screen as HIDEBOTTOM.
	 */
	private boolean phraseHidden = false;
	/**
	 * Sort code, direction, marked index and category identity of this list; stays null when the
	 * category lookup in onCreate fails.
	 */
	private CategoryFilter filterState = null;
	/**
	 * At most one pending sound request; a new fetch, the back key and onDestroy cancel it, and
	 * both task callbacks clear it.
	 */
	private HttpTask soundTask = null;

	/**
	 * Cached by refreshAccountState and passed to AudioPolicy to decide whether a sound may play.
	 */
	private boolean authorized = false;
	private boolean loggedIn = false;
	private AppAccountInfo accountInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 控件初始化
		setContentView(R.layout.memo_word);
		initViews();
		// At this point the buttons have not been laid out, so adjustButtonMargins falls back to
		// its fixed estimate; refreshSortUi runs it again once data arrives.
		adjustButtonMargins();
		
		// 读取分类数据
		Intent intent = getIntent();
		String sgid = intent.getStringExtra("CATE_ID");
		String uid = intent.getStringExtra("UID");
		CategoryItem sg = MemoDatabase.getCategory(uid, sgid);
		if (sg != null) {
			this.titleView.setText(sg.getName());
			
			// 过滤标准
			filterState = MemoDatabase.getCategoryFilter(
					1, sg.getAuth(), sg.getCategoryId());
			// No stored filter for this category: default to sort code 1 (set by the date
			// buttons), descending, with no marked word.
			if (filterState == null) {
				filterState = new CategoryFilter();
				filterState.setAuth(sg.getAuth());
				filterState.setSort(1);
				filterState.setDescending(true);
				filterState.setSelectIndex(-1);
				filterState.setType(1);
			}
			// These fields are copied from the category even when a stored filter was found, so
			// table and name always match the current category.
			filterState.setCategoryId(sg.getCategoryId());
			filterState.setName(sg.getName());
			filterState.setTableName(sg.getTableName());
			
			// Passing null forces a database query with the filter just built.
			loadWords(null);
			
			// Resets the category's added-word counter in memory and in the database once its list
			// has been opened.
			if (sg.getAddCount() > 0) {
				sg.setAddCount(0);
				MemoDatabase.updateCategoryAddCount(sg.getNum(), 0);
			}
		}
		
		// Account flags are refreshed again after a login, so a sound blocked by AudioPolicy can
		// play without leaving the screen.
		addUserLoginListener(isLogin -> {
			if (isLogin) {
				refreshAccountState();
			}
			return null;
		});
	}
	
	/**
	 * 获取账号的登录、等级状态
	 */
	private void refreshAccountState() {
		// Reads the account, login flag and grant flag into fields so that playWordSound can check
		// them without further calls.
		this.accountInfo = AppHub.Companion.getHub().getAccountInfo();
		this.loggedIn = WelderexAppAccountApi.Companion.isLogin(accountInfo);
		this.authorized = WelderexAppAuthApi.Companion.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(), false);
	}

	@Override
	protected void onDestroy() {
		// Cancels any sound request still running so its callbacks do not act on a finished
		// screen.
		if (soundTask != null) {
			soundTask.cancel();
			soundTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 判断词条位置是否发生变化
		int pos = DigitizeApplication.getInstance().getState();
		// Example: the state holds 12, the mark is at 5 and the list has 40 rows, so row 12 is
		// marked and scrolled to, and the state is reset to -1 so it is applied only once.
		if (pos >= 0 && pos != filterState.getSelectIndex() && pos < wordAdapter.getCount()) {
			filterState.setSelectIndex(pos);
			DigitizeApplication.getInstance().setState(-1);
			wordAdapter.setSelectedPosition(pos, false);
			wordAdapter.setMarkPosition(pos, true);
			wordListView.setSelection(pos);

		// 判断词条是否发生变化
		} else if (DigitizeApplication.getInstance().isForceUpdate()) {
			DigitizeApplication.getInstance().setForceUpdate(false);
			loadWords(null);
		}
		
		dismissFilterPopup();
		hideFamiliarPanel();
		
		// Runs on every resume, so grant changes made on other screens reach the sound check.
		refreshAccountState();
	}
	
	@Override
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		if (arg0 == KeyEvent.KEYCODE_BACK) {
			// While the loading dialog is up, back closes it and cancels the pending sound request
			// instead of leaving the screen.
			if (loadingDialog5 != null && loadingDialog5.isShowing()) {
				hideLoading();
				
				// 停止请求
				if (soundTask != null) {
					soundTask.cancel();
					soundTask = null;
				}
			} else {
				finish();
			}
			
			return true;
		} else {
			return super.onKeyDown(arg0, arg1);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.left_btn:
			finish();
			break;

		case R.id.right_btn: {
			List<MemoEntry> words = wordAdapter.getData();
			// The edit screen opens only when the list has entries and a filter exists, and it
			// receives that filter and its auth as UID.
			if (words != null && words.size() > 0 && filterState != null) {
				Intent intent = new Intent(
						MemoWordActivity.this, EditWordActivity.class);
				intent.putExtra("CF", filterState);
				intent.putExtra(
						"UID", filterState.getAuth());
				startActivity(intent);
			}
			break;
		}

		// 展开收缩
		case R.id.memoExpandBtn:
			toggleFilterPopup();
			hideFamiliarPanel();
			break;
			
		// 显示和隐藏例句
		case R.id.memoShowPhraseBtn:
			// isShowPhrase is the current state: when example sentences are shown, the button gets
			// the show label and they are hidden, and the other way round.
			boolean hide = wordAdapter.isShowPhrase();
			if (hide) {
				this.showPhraseBtn.setText(R.string.showPhrase);
			} else {
				this.showPhraseBtn.setText(R.string.hidePhrase);
			}
			wordAdapter.setShowPhrase(!hide, true);
			hideFamiliarPanel();
			dismissFilterPopup();
			break;
			
		// 搜索
		case R.id.memoSearchBtn:
			filterView.setVisibility(View.GONE);
			searchView.setVisibility(View.VISIBLE);
			// The list before searching is kept here so cancelling search can restore it without a
			// new query.
			savedWordList = wordAdapter.getData();
			searchText.setText("");
			rightBtn.setVisibility(View.INVISIBLE);
			hideFamiliarPanel();
			dismissFilterPopup();
			break;
			
		case R.id.memoSearchCancelBtn:
			filterView.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);
			hideFamiliarPanel();
			
			phraseHidden = false;
			wordAdapter.setSearchMode(false);
			// When savedWordList is null or empty, loadWords queries the database again.
			loadWords(savedWordList);
			
			break;
			
		// 清除输入框的文字
		case R.id.cancleBtn:
			searchText.setText("");
			break;
			
		// 排序方式
		case R.id.sortByDate_JTOY:
			filterState.setSort(1);
			filterState.setDescending(true);
			loadWords(null);
			break;
			
		case R.id.sortByDate_YTOJ:
			filterState.setSort(1);
			filterState.setDescending(false);
			loadWords(null);
			break;
			
		case R.id.sortByLetter_ATOZ:
			filterState.setSort(2);
			filterState.setDescending(false);
			loadWords(null);
			break;
			
		case R.id.sortByLetter_ZTOA:
			filterState.setSort(2);
			filterState.setDescending(true);
			loadWords(null);
			break;
			
		case R.id.sortByFamiliar_BTOS:
			filterState.setSort(3);
			filterState.setDescending(true);
			loadWords(null);
			break;
			
		case R.id.sortByFamiliar_STOB:
			filterState.setSort(3);
			filterState.setDescending(false);
			loadWords(null);
			break;
			
		case R.id.sortByRandom:
			filterState.setSort(4);
			loadWords(null);
			break;
			
		// 对于 ListView 的 Item 中的兄弟节点，使用此方法获取控件
		case R.id.lookWordDetailIV: {
			List<MemoEntry> listData = wordAdapter.getData();
			if (listData != null && listData.size() > 0) {
				// The tapped icon sits two levels below the row view, which getPositionForView
				// needs in order to find the list position.
				View myParent = (View) view.getParent().getParent();
				int myPosition = wordListView.getPositionForView(myParent);
				String title = titleView.getText().toString();
				Intent intent = new Intent(
						this, WordDetailActivity.class);
				intent.putExtra("INDEX", myPosition);
				intent.putExtra("TITLE", title);
				intent.putExtra("HIDEBOTTOM", phraseHidden);
				// The filter goes to the detail screen only when a mark has been saved (current
				// sort not negative) and search is not active.
				if (filterState.getCurrentSort() >= 0 && !phraseHidden) {
					intent.putExtra("CategoryFilter", filterState);
				}
				// The full current list is handed over through the application object; the detail
				// screen is given only the index into it.
				DigitizeApplication.getInstance().setItems(listData);
				startActivity(intent);
			}
			break;
		}
		
		case R.id.familiarIV:
			dismissFilterPopup();
			showFamiliarPanel(view);
			break;
			
		case R.id.markBtn:
			// If the selected row shows no mark, the mark moves to it; otherwise the existing mark
			// is cleared.
			if (selectedItemView.findViewById(
					R.id.markIV).getVisibility() != View.VISIBLE) {
				int oldPos = filterState.getSelectIndex();
				filterState.setSelectIndex(selectedPosition);
				
				// The sort and direction in use are stored as current only after a successful
				// save; the handler later restores the mark only while they still match.
				if (MemoDatabase.saveCategoryFilter(filterState)) {
					filterState.setCurrentSort(filterState.getSort());
					filterState.setCurrentDescending(filterState.isDescending());
					wordAdapter.setMarkPosition(selectedPosition, true);
					
				// undo
				} else {
					// When saving fails, the previous index is put back so memory and database
					// stay in step.
					filterState.setSelectIndex(oldPos);
				}
			} else {
				if (MemoDatabase.clearMark(filterState)) {
					filterState.setSelectIndex(-1);
					filterState.setCurrentSort(-1);
					filterState.setCurrentDescending(false);
					wordAdapter.setMarkPosition(-1, true);
				}
			}
			hideFamiliarPanel();
			break;
			
		// 熟悉程度
		case R.id.familiarBtn01:
			setFamiliarity(1);
			break;
			
		case R.id.familiarBtn02:
			setFamiliarity(2);
			break;
			
		case R.id.familiarBtn03:
			setFamiliarity(3);
			break;
			
		case R.id.familiarBtn04:
			setFamiliarity(4);
			break;
		
		case R.id.familiarBtn05:
			setFamiliarity(5);
			break;
			
		case R.id.wordSoundIV:
			MyImageView soundView = (MyImageView) view;
			// The sound icon carries the word, its category id, word id and an optional audio URL
			// for playWordSound.
			playWordSound(soundView.getWord(), soundView.getType(), 
					soundView.getWordId(), soundView.getAudioUrl()); // URL
			break;
			
		    default:
		            break;
		}
	}
	
	/**
	 * 按输入的文字筛选词条
	 * @param text			输入的文字
	 */
	private void filterWords(String text) {
		// Empty text shows an empty list in search mode instead of the full list.
		if (StringUtils.isEmpty(text)) {
			phraseHidden = true;
			wordAdapter.setSearchMode(true);
			wordAdapter.setData(null);
		} else {
			final String seq = text.toLowerCase();
			List<MemoEntry> data = null;
			if (savedWordList != null) {
				data = new ArrayList<MemoEntry>();
				// Matches run on a copy with header rows removed, sorted by sort code 2 ascending
				// (the code set by the A-to-Z button), so results keep that order inside each
				// match group.
				data.addAll(savedWordList);
				data.removeIf(MemoEntry::isHeader);
				Collections.sort(data, new MemoDatabase.SortComparator(2, false));
				data = matchWords(data, seq);
			}
			// data stays null only when no snapshot was taken, and then the list is left
			// untouched.
			if (data != null) {
				phraseHidden = true;
				wordAdapter.setSearchMode(true);
				wordAdapter.setData(data);
				wordListView.setSelection(0);
			}
		}
	}
	
	/**
	 * 修改“熟悉度”状态
	 * @param familiar		新的状态
	 */
	private void setFamiliarity(int familiar) {
		// Needs a row picked through showFamiliarPanel; choosing the level the word already has
		// does nothing.
		if (selectedItemView != null) {
			MemoEntry entry = (MemoEntry) wordAdapter.getItem(selectedPosition);
			if (familiar != entry.getLevel()) {
				hideFamiliarPanel();
				
				// The list entry and its icon are updated only after the database save succeeds,
				// and a toast reports success or failure.
				if (MemoDatabase.saveFamiliar(
						entry.getAuth(), entry.getUwid(), familiar)) {
					DialogToastHelper.getInstance().showToastResId(MemoWordActivity.this, 
							R.string.memo_modify_familiar_success, 
							1000);
					entry.setLevel(familiar);
					MemoWordAdapter.ViewHolder holder =
							(MemoWordAdapter.ViewHolder) selectedItemView.getTag();
					switch (familiar) {  
	                case 1:  
	                	holder.familiarView.setImageResource(R.drawable.familiar01_right);
	                	// The icon keeps the level as its category id, which showFamiliarPanel
	                	// reads to hide the button for the current level.
	                	holder.familiarView.setCategoryId(familiar);
	                	break;
	                case 2:  
	                	holder.familiarView.setImageResource(R.drawable.familiar02_right);
	                	holder.familiarView.setCategoryId(familiar);
	                	break;
	                case 3: 
	                	holder.familiarView.setImageResource(
	                			R.drawable.familiar03_right);
	                	holder.familiarView.setCategoryId(familiar);
                        break;
	                case 4:  
	                	holder.familiarView.setImageResource(
	                			R.drawable.familiar04_right);
	                	holder.familiarView.setCategoryId(familiar);
	                	break;
	                case 5:  
	                	holder.familiarView.setImageResource(
	                			R.drawable.familiar05_right);
	                	holder.familiarView.setCategoryId(familiar);
	                	break;
	                }
				} else {
					DialogToastHelper.getInstance().showToastResId(MemoWordActivity.this, 
							R.string.memo_modify_familiar_fail, 
							1000);
				}
			}
		}
	}
	
	/**
	 * 播放单词发音
	 * @param word		单词
	 * @param cateId	分类 ID
	 * @param wordId	单词 ID
	 * @param url		发音地址，可为空
	 */
	private void playWordSound(String word, String cateId, String wordId, String url) {		
		// A word and category id are both required to build the sound file name; otherwise a
		// failure toast is shown.
		if (StringUtils.isEmpty(word) || StringUtils.isEmpty(cateId)) {
			// 数据检查
			DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
			return;
		}
		
		word = StringUtils.normalizeKey(word);
		String fileName = StringUtils.buildSoundName(cateId, word, wordId);
		// With a URL, its last path segment without the extension becomes the file name, e.g. a
		// URL ending in /snd/hello.mp3 gives hello.
		if (!TextUtils.isEmpty(url)) {
			fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
		}

		// 检查权限
		if (AudioPolicy.canPlay(authorized, fileName)) {
			// 本地缓存 (完整路径)
			String wordSoundPath = FileUtils.getLocalPath(fileName, 1);
			if (StringUtils.isEmpty(wordSoundPath)) {
				wordSoundPath = SoundCache.getInstance().getPath(fileName);
			}
			if (!StringUtils.isEmpty(wordSoundPath)) {
				// A tap while Downloader is already playing is ignored rather than queued.
				if (!Downloader.isRunning()) {
					Downloader.start(wordSoundPath, this, new String[] {fileName});
				}
			} else {
				// Target path for the download, which onTaskComplete later plays.
				String soundPath = FileUtils.getSoundDir() + fileName;
				if (TextUtils.isEmpty(url)) {
					fetchSoundFromWord(soundPath, word, fileName);
				} else {
					fetchSoundFromUrl(soundPath, word, fileName, url);
				}
			}
		} else {
			AudioPolicy.showLimitTip(this, this.loggedIn, 2);
		}
	}
	
	/**
	 * Builds the request URL from the word and file name, since the entry had no audio URL.
	 */
	private void fetchSoundFromWord(String soundPath, String word, String fileName) {
		if (!NetworkUtils.isNetworkAvailable()) {
			DialogToastHelper.getInstance().showNetworkErrorToast(this);
		} else {
			// Only one request runs at a time: the older one is cancelled before the loading
			// dialog opens.
			if (soundTask != null) {
				soundTask.cancel();
				soundTask = null;
			}
			
			this.showLoading(R.string.sound_requesting);
			
			String sourceUrl = UrlFactory.buildAudioUrl(word, fileName);					
			// Label 1 and the array of target path and file name come back in onTaskComplete,
			// which reads them at indices 0 and 1.
			soundTask = new HttpTask(
					1, new Object[] {
					soundPath, fileName}, this);
			soundTask.execute(new String[] {sourceUrl});
		}
	}
	
	/**
	 * Same flow as fetchSoundFromWord, but it downloads directly from the entry's own audio URL.
	 */
	private void fetchSoundFromUrl(String soundPath, String word, String fileName, String url) {
		if (!NetworkUtils.isNetworkAvailable()) {
			DialogToastHelper.getInstance().showNetworkErrorToast(this);
		} else {
			if (soundTask != null) {
				soundTask.cancel();
				soundTask = null;
			}
			
			this.showLoading(R.string.sound_requesting);
			
			String sourceUrl = url;					
			soundTask = new HttpTask(
					1, new Object[] {
					soundPath, fileName}, this);
			soundTask.execute(new String[] {sourceUrl});
		}
	}
	
	/**
	 * 列表数据加载后，更新排序按钮和筛选面板的显示状态
	 */
	private void refreshSortUi(int pos) {
		// 关闭熟悉度选择小组件
		hideFamiliarPanel();
		// The handler passes -1 when no mark applies, which scrolls to the top.
		if (pos < 0) {
			pos = 0;
		}
		
		wordListView.setSelection(pos);
		adjustButtonMargins();
		
		if (filterState != null) {
			// The expand button shows the active order, and the popup hides the option for that
			// same order; letter options are never hidden and random hides none.
			if (filterState.getSort() == 1
					&& filterState.isDescending() == true) {
				expandBtn.setText(R.string.sortByDate1);
				sortByDateJtoyView.setVisibility(View.GONE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (filterState.getSort() == 1
					 && filterState.isDescending() == false) {
				expandBtn.setText(R.string.sortByDate2);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.GONE);
				
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (filterState.getSort() == 2
					 && filterState.isDescending() == true) {
				// 字母降序
				expandBtn.setText(R.string.sortByLetter2);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (filterState.getSort() == 2
					 && filterState.isDescending() == false) {
				// 字母升序
				expandBtn.setText(R.string.sortByLetter1);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (filterState.getSort() == 3
					 && filterState.isDescending() == true) {
				expandBtn.setText(R.string.sortByFamiliar2);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.GONE);
			} else if (filterState.getSort() == 3
					 && filterState.isDescending() == false) {
				expandBtn.setText(R.string.sortByFamiliar1);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				
				sortByFamiliarStobView.setVisibility(View.GONE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (filterState.getSort() == 4) {
				// 随机
				expandBtn.setText(R.string.sortByRandom);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 控制筛选面板
	 */
	private void toggleFilterPopup() {
		// Shows the popup below the expand button if it is hidden, and dismisses it otherwise.
		if (filterPopup != null) {
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
			} else {
				filterPopup.showAsDropDown(this.expandBtn);
			}
		}
	}
	
	/**
	 * 隐藏筛选面板
	 */
	private void dismissFilterPopup() {
		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
		}
	}
	
	/**
	 * 隐藏熟悉度控制面板
	 */
	private void hideFamiliarPanel() {
		// Plays the exit animation only when the panel is visible, so repeated calls are harmless.
		if (familiarBtnView.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(
					this, R.anim.exchange_push_out);
			familiarBtnView.setAnimation(ani);
			familiarBtnView.setVisibility(View.INVISIBLE);
		}
		// Brings back the sound icon and word text that showFamiliarPanel hid on the selected row.
		if (selectedItemView != null) {
			selectedItemView.findViewById(
					R.id.wordSoundIV).setVisibility(View.VISIBLE);
			selectedItemView.findViewById(
					R.id.memoKeyLayout).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 调整排序和搜索按钮的间距
	 */
	private void adjustButtonMargins() {
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager()
				.getDefaultDisplay()
				.getMetrics(dm);
		// Before the first layout pass getWidth returns 0, so the total falls back to 266 dp
		// converted to pixels.
		int screenWidth = dm.widthPixels;
		
		int buttonsWidth = 
				expandBtn.getWidth() 
				+ showPhraseBtn.getWidth() 
				+ searchBtn.getWidth();
		if (buttonsWidth == 0) {
			buttonsWidth = StatusBarUtils.Companion.dpToPx(MemoWordActivity.this, 266.0F);
		}
		// The free width is split into four equal gaps: one left of each button and one right of
		// the search button. Example: a 1080-pixel screen and 798 pixels of buttons give (1080 -
		// 798) / 4 = 70 pixels.
		int childMargin = (screenWidth - buttonsWidth) / 4;
		
		// 展开/收缩按钮
		LinearLayout.LayoutParams expandLp = 
				(LinearLayout.LayoutParams) expandBtn.getLayoutParams(); 
		expandLp.setMargins(childMargin, 0, 0, 0);
		expandBtn.setLayoutParams(expandLp);
		
		// 显示/隐藏例句按钮
		LinearLayout.LayoutParams showPhraseLp = 
				(LinearLayout.LayoutParams) showPhraseBtn.getLayoutParams(); 
		showPhraseLp.setMargins(childMargin, 0, 0, 0);
		showPhraseBtn.setLayoutParams(showPhraseLp);
		
		// 搜索按钮
		LinearLayout.LayoutParams searchLp = 
				(LinearLayout.LayoutParams) searchBtn.getLayoutParams(); 
		searchLp.setMargins(childMargin, 0, childMargin, 0);
		searchBtn.setLayoutParams(searchLp); 
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews() {
		// 头部
		leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.centerTitle);
		
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText(R.string.memo_edit);
		rightBtn.setVisibility(View.VISIBLE);
		
		contentView = findViewById(R.id.wordContentView);
		Drawable drawable = DrawableUtils.getDrawable(
				MemoWordActivity.this, R.drawable.image_main_bg);
		contentView.setBackgroundDrawable(drawable);
		
		// 操作按钮
		filterView = findViewById(R.id.memoFilterView);
		expandBtn = (Button) findViewById(R.id.memoExpandBtn);
		expandBtn.setOnClickListener(this);
		showPhraseBtn = (Button) findViewById(R.id.memoShowPhraseBtn);
		showPhraseBtn.setOnClickListener(this);
		searchBtn = (ImageButton) findViewById(R.id.memoSearchBtn);
		searchBtn.setOnClickListener(this);
		
		// 浮动的过滤框
		View popupView = 
				getLayoutInflater().inflate(R.layout.memo_filter_view, null);
		// The sort options sit in a popup 106 dp wide and as tall as its content, and their clicks
		// go to onClick.
		filterPopup = new PopupWindow(popupView, 
				StatusBarUtils.Companion.dpToPx(this, 106.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		sortByDateJtoyView = popupView.findViewById(R.id.sortByDate_JTOY);
		sortByDateJtoyView.setOnClickListener(this);
		sortByDateYtojView = popupView.findViewById(R.id.sortByDate_YTOJ);
		sortByDateYtojView.setOnClickListener(this);
		sortByLetterAtozView = popupView.findViewById(R.id.sortByLetter_ATOZ);
		sortByLetterAtozView.setOnClickListener(this);
		sortByLetterZtoaView = popupView.findViewById(R.id.sortByLetter_ZTOA);
		sortByLetterZtoaView.setOnClickListener(this);
		sortByFamiliarStobView = popupView.findViewById(R.id.sortByFamiliar_STOB);
		sortByFamiliarStobView.setOnClickListener(this);
		sortByFamiliarBtosView = popupView.findViewById(R.id.sortByFamiliar_BTOS);
		sortByFamiliarBtosView.setOnClickListener(this);
		sortByRandomView = popupView.findViewById(R.id.sortByRandom);
		sortByRandomView.setOnClickListener(this);
		
		// 搜索框
		searchView = findViewById(R.id.memoSearchView);
		searchCancelBtn = (ImageView) findViewById(R.id.memoSearchCancelBtn);
		searchCancelBtn.setOnClickListener(this);
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Each text change toggles the clear button and filters at once, so results follow
				// every keystroke.
				if (arg0.length() > 0) {
					clearSearchBtn.setVisibility(View.VISIBLE);
				} else {
					clearSearchBtn.setVisibility(View.INVISIBLE);
				}
				filterWords(arg0.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		clearSearchBtn = (ImageView) findViewById(R.id.cancleBtn);
		clearSearchBtn.setOnClickListener(this);
		
		// 词条列表
		wordListView = (ListView) findViewById(R.id.wordListView);
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Header rows cannot be selected; tapping the selected row again deselects it with
				// -1.
				MemoEntry temp = (MemoEntry) wordAdapter.getItem(arg2);
				if (!temp.isHeader()) {
					selectedPosition = arg2;
					if (arg2 == wordAdapter.getSelectedPosition()) {
						// 取消选择
						wordAdapter.setSelectedPosition(-1, true);
					} else {
						wordAdapter.setSelectedPosition(arg2, true);
					}
				}
			}
		});
		wordAdapter = new MemoWordAdapter(MemoWordActivity.this, this);
		wordListView.setAdapter(wordAdapter);
		wordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Any scroll of the list closes the sort popup.
				dismissFilterPopup();
			}
		});
	
		// 熟悉度浮层
		familiarBtnView = findViewById(R.id.familiarBtnView);
		familiarBtnView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// A touch on the visible overlay closes it and is consumed, so the row underneath
				// gets no click.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN
						&& familiarBtnView.getVisibility() == View.VISIBLE) {
					hideFamiliarPanel();
					return true;
				} else {
					return false;
				}
				
			}
		});
		markBtn = (ImageView) findViewById(R.id.markBtn);
		markBtn.setOnClickListener(this);
		
		familiarBtn01 = (ImageView) findViewById(R.id.familiarBtn01);
		familiarBtn01.setOnClickListener(this);
		familiarBtn02 = (ImageView) findViewById(R.id.familiarBtn02);
		familiarBtn02.setOnClickListener(this);
		familiarBtn03 = (ImageView) findViewById(R.id.familiarBtn03);
		familiarBtn03.setOnClickListener(this);
		familiarBtn04 = (ImageView) findViewById(R.id.familiarBtn04);
		familiarBtn04.setOnClickListener(this);
		familiarBtn05 = (ImageView) findViewById(R.id.familiarBtn05);
		familiarBtn05.setOnClickListener(this);
		
		// reset
		wordAdapter.setShowPhrase(true, false);
		wordAdapter.setShowMeaning(true, false);
		this.showPhraseBtn.setText(R.string.hidePhrase);
		
		filterView.setVisibility(View.VISIBLE);
		searchView.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
		dismissFilterPopup();
		hideFamiliarPanel();
		this.phraseHidden = false;
		wordAdapter.setSearchMode(false);
		wordAdapter.setData(null);
	}
	
	/**
	 * 加载词条列表数据
	 */
	private void loadWords(final List<MemoEntry> requestData) {
		dismissFilterPopup();
		// A non-empty list is posted straight to the handler; null or empty triggers a query on a
		// worker thread that reads filterState and posts its result back.
		if (requestData != null && requestData.size() != 0) {
			// 本地查询
			Message msg = new Message();
			// Message 1 is the only kind the handler acts on; both branches send it.
			msg.what = 1;
			msg.obj = requestData;
			handler.sendMessage(msg);
		} else {
			// 重新查询
			showLoading(R.string.sortTip);
			new Thread() {
				@Override
				public void run() {
					List<MemoEntry> data;
					data = MemoDatabase.loadSortedWords(
							filterState.getTableName(), 
							filterState.getAuth(), 
							filterState.getCategoryId(), 
							filterState.getSort(), 
							filterState.isDescending(), true);
					
				    Message msg = new Message();
				    msg.what = 1;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * 匹配单词：以关键字开头的词条排在前面，其后是相互包含的词条
	 * @param listData	待匹配的词条
	 * @param key		关键字
	 * @return 匹配的词条，listData 为空时返回 null
	 */
	public List<MemoEntry> matchWords(List<MemoEntry> listData, String key) {
		// Example with key "ab": "abc" goes into the first group, "cab" and "a" into the second
		// (the key contains "a"), and "xyz" is dropped. Headers, null keys and entries whose stat
		// is 2 are always skipped.
		List<MemoEntry> temp = null;
		if (listData != null) {
			temp = new ArrayList<MemoEntry>();
			List<MemoEntry> contains = new ArrayList<MemoEntry>();
			for (MemoEntry data : listData) {
				if (data != null 
						&& !data.isHeader()
						&& data.getKey() != null
						&& data.getStat() != 2) {
					if (data.getKey().toLowerCase().startsWith(key.toLowerCase())) {
						// 匹配的词条
						temp.add(data);
					} else if (
							data.getKey().toLowerCase().contains(key.toLowerCase())
							|| key.toLowerCase().contains(data.getKey().toLowerCase())) {
						// 包含的词条
						contains.add(data);
					}
				}
			}
			
			// Prefix matches come first, then the contains matches, each group in input order.
			temp.addAll(contains);
		}
		return temp;
	}
	
	/**
	 * 显示加载动画
	 */
	private void showLoading(int sResId) {
		// If the dialog already exists, it is shown again with its first message even when sResId
		// differs.
		if (loadingDialog5 == null) {
			loadingDialog5 = new BaseLoadingDialog(this, R.style.MyDialog, true, 
					getString(sResId));
		}
		loadingDialog5.show();
	}
	
	/**
	 * 取消进度条显示
	 */
	private void hideLoading() {
		// Dismisses and drops the dialog so the next showLoading can use a new message.
		if (loadingDialog5 != null && loadingDialog5.isShowing()) {
			loadingDialog5.dismiss();
			loadingDialog5 = null;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				hideLoading();
				List<MemoEntry> data = (List<MemoEntry>) msg.obj;
				if (data != null
						&& data.size() > 0) {					
					// The mark is restored only when the list is in the same sort and direction as
					// when it was saved.
					int pos = -1;
					if (filterState.getCurrentSort() == filterState.getSort() 
							&& filterState.isCurrentDescending() == filterState.isDescending()) {
						// A mark past the end of a list that has shrunk is cleared in memory and
						// in the database; e.g. index 40 with 30 rows.
						if (filterState.getSelectIndex() < data.size()) {
							pos = filterState.getSelectIndex();
						} else {
							// 清除标记历史
							filterState.setSelectIndex(-1);
							MemoDatabase.clearMark(filterState);
						}
					}
					
					// Dates are shown only for sort code 1, the code set by the date buttons.
					if (filterState.getSort() == 1) {
						wordAdapter.setShowDate(true);
					} else {
						wordAdapter.setShowDate(false);
					}
					wordAdapter.setMarkPosition(pos, false);
					wordAdapter.setSelectedPosition(-1, false);
					wordAdapter.setData(data);
					refreshSortUi(pos);
				} else {
					finish();
				}
			}
		}
	};
	
	/**
	 * 显示熟悉度操作面板
	 * @param view 被点击的熟悉度图标
	 */
	private void showFamiliarPanel(View view) {
		// The familiarity icon sits two levels below its row view; that row is stored for
		// setFamiliarity and the mark button.
		selectedItemView = (View) view.getParent().getParent();
		if (selectedItemView != null) {
			selectedItemView.findViewById(
					R.id.wordSoundIV).setVisibility(View.INVISIBLE);
			selectedItemView.findViewById(
					R.id.memoKeyLayout).setVisibility(View.INVISIBLE);
			selectedPosition = wordListView.getPositionForView(selectedItemView);
			// Vertical offset that centres the button strip on the row. Example: a 120-pixel row
			// body and a 60-pixel strip give 30, so the top padding is the row's top + 30.
			int interval = (
					selectedItemView.findViewById(R.id.wordBasicView).getHeight()
					- familiarBtnView.findViewById(R.id.familiarBtnsLayout).getHeight()) / 2;
			familiarBtnView.setPadding(0,
					selectedItemView.getTop() + interval, 0, 0);
			
			// 当前的熟悉度，对应按钮不显示
			int oldPosition = ((CategoryImageView) view).getCategoryId();
			switch (oldPosition) {
			case 1:
				familiarBtn01.setVisibility(View.GONE);
				familiarBtn02.setVisibility(View.VISIBLE);
				familiarBtn03.setVisibility(View.VISIBLE);
				familiarBtn04.setVisibility(View.VISIBLE);
				familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 2:
				familiarBtn01.setVisibility(View.VISIBLE);
				familiarBtn02.setVisibility(View.GONE);
				familiarBtn03.setVisibility(View.VISIBLE);
				familiarBtn04.setVisibility(View.VISIBLE);
				familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 3:
				familiarBtn01.setVisibility(View.VISIBLE);
				familiarBtn02.setVisibility(View.VISIBLE);
				familiarBtn03.setVisibility(View.GONE);
				familiarBtn04.setVisibility(View.VISIBLE);
				familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 4:
				familiarBtn01.setVisibility(View.VISIBLE);
				familiarBtn02.setVisibility(View.VISIBLE);
				familiarBtn03.setVisibility(View.VISIBLE);
				familiarBtn04.setVisibility(View.GONE);
				familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 5:
				familiarBtn01.setVisibility(View.VISIBLE);
				familiarBtn02.setVisibility(View.VISIBLE);
				familiarBtn03.setVisibility(View.VISIBLE);
				familiarBtn04.setVisibility(View.VISIBLE);
				familiarBtn05.setVisibility(View.GONE);
				break;
			}
			
			// The mark button is hidden for sort code 4, the code set by the random option.
			if (filterState.getSort() == 4) {
				markBtn.setVisibility(View.GONE);
			} else {
				markBtn.setVisibility(View.VISIBLE);
			}
			
			Animation ani = AnimationUtils.loadAnimation(
					this, R.anim.exchange_push_in);
			// The animation is started once the panel is made visible.
			familiarBtnView.setVisibility(View.VISIBLE);
			familiarBtnView.startAnimation(ani);
		}
	}

	@Override
	public void onTaskComplete(int label, HttpResponse response) {
		// Clears the task and the loading dialog first, whatever the result.
		soundTask = null;
		// hide loading
		hideLoading();
		
		if (label == 1) {
			// Target path and file name, in the order the fetch methods pass them to HttpTask.
			String soundPath = String.valueOf(response.params[0]); 
			String fileName = String.valueOf(response.params[1]);
			// Plays only with an OK status and a non-empty path; otherwise the response result is
			// shown as a toast.
			if (DataService.STATUS_OK.equals(response.status) 
					&& !StringUtils.isEmpty(soundPath)) {
				// 播放发音
				if (!Downloader.isRunning()) {
					Downloader.start(
							soundPath, this, new String[] {fileName});
				}
				
			} else {
				// 提示错误
				String msg = String.valueOf(response.result);
				DialogToastHelper.getInstance().showToastText(
						MemoWordActivity.this, msg, 
						1000);
			}
		}
	}
	
	@Override
	public void onTaskFailed(int label) {
		soundTask = null;
		// hide loading
		hideLoading();
		
		if (label == 1) {
			// Only label 1 is used here, and its failure shows the same toast as a missing word.
			DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
		}		
	}
	
	@Override
	public void onAudioStart(String path, boolean isCache, Object[] data) {
		if (data != null && data.length > 0) {
			String fileName = String.valueOf(data[0]);
			// At playback start the file name is reported to AudioPolicy together with the grant
			// flag.
			AudioPolicy.onPlayEnd(authorized, fileName);
		}
	}
	
	@Override
	public void onAudioEnd(String path, boolean isCache, Object[] data) {
	}
	
	@Override
	public void onAudioError(String path, boolean isCache, Object[] data) {
		// 清理无效缓存
		FileUtils.deleteFile(path);
		DialogToastHelper.getInstance().showToastResId(this, R.string.sound_requesting_fail, 1000);
	}
}
