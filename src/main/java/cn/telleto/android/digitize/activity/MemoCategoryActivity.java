/*
 * Shows the memo word categories of the logged-in user, or local ones when no uid is known, and
 * lets the user add a category locally, open one category's words, open the category editor or
 * sync with the server. loadAccountInfo fills userId, accessToken and userName, and
 * refreshCategories reads them, so every caller runs the two in that order: onResume does, and so
 * does the login listener, which then also starts a sync. The sync runs as an HttpTask of type 200
 * behind a loading dialog. Its callbacks clear syncTask and hide the dialog, and on an OK status
 * they reload the list.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import com.welderex.framework.ui.dialog.BaseLoadingDialog;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;

import welderex.hub.AppHub;
import welderex.hub.AppPreferences2;
import welderex.hub.AudioListener;
import welderex.hub.CategoryAdapter;
import welderex.hub.CategoryItem;
import welderex.hub.DataService;
import welderex.hub.DialogToastHelper;
import welderex.hub.DrawableUtils;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.MemoDatabase;
import welderex.hub.NetworkUtils;
import welderex.hub.StringUtils;
import welderex.hub.Validators;
import kotlin.Unit;

import java.util.List;

public class MemoCategoryActivity extends BaseActivity implements android.view.View.OnClickListener, AudioListener {	
	private Button leftButton;//left button
	private TextView syncButton;	
	private TextView editButton;	
	private TextView titleText;	
	private ListView categoryList;//类别列表
	private CategoryAdapter categoryAdapter;
	private BaseLoadingDialog loadingDialog4;//进度条对话框
	private View noCategoryView;//无数据提示
	private TextView noCategoryText1;
	private TextView noCategoryText2;
	private Button addButton;
	private View contentView;
	
	/**
	 * accessToken and userId are kept as empty strings rather than null whenever no value is
	 * available. userName alone may be null.
	 */
	private String accessToken = "";
	private String userId = "";
	private String userName = null;
	/**
	 * Holds the sync request while it runs. startSync cancels any earlier one, so at most one is
	 * tracked.
	 */
	private HttpTask syncTask = null;
	
	
	/**
	 * Validation order: sanitize, reject blank text, reject a name over 24 bytes, reject a
	 * duplicate for the owner, then insert. The dialog closes only after an insert attempt, so
	 * every rejection leaves it open for correction.
	 */
	private void showAddCategoryDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_edittext, null);
		final EditText contentEdit=(EditText)view.findViewById(R.id.dialog_content_edittext);
		TextView titleView = (TextView) view.findViewById(R.id.dialog_title_text);
		contentEdit.setSelectAllOnFocus(true);
		contentEdit.setHint(R.string.create_word);
		titleView.setText(R.string.memo_category_add);
	    Button sureBtn=(Button)view.findViewById(R.id.sureBtn);
	    sureBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String cateName = StringUtils.sanitize(contentEdit.getText().toString());
				if(cateName != null && cateName.trim().length() != 0){
					// The limit counts bytes, not characters: with UTF-8, eight 3-byte characters
					// (24 bytes) pass and nine (27 bytes) are rejected.
					if(cateName.getBytes().length > 24){
						DialogToastHelper.getInstance().showToastResId(MemoCategoryActivity.this, R.string.category_add_cateName_maxLength, 1000);
					}else {
						// When logged out, "0" stands for the owner in both the duplicate check
						// and the item's auth field.
						String currentUserId = StringUtils.isEmpty(userId) ? "0" : userId;
						boolean isCateExist = MemoDatabase.categoryExists(currentUserId, cateName);
						if(isCateExist){
							DialogToastHelper.getInstance().showToastResId(MemoCategoryActivity.this, R.string.category_exists, 1000);
						}else{
							// The id comes from a counter in preferences and is decremented only
							// after a successful insert. For example, a counter of 5 gives the
							// item id 5 and stores 4, while a failed insert leaves 5 for the next
							// try.
							int cateId = AppPreferences2.getInstance().getDefaultIdForCreate();
							CategoryItem item = new CategoryItem();
							item.setCategoryId(cateId);
							item.setName(cateName);
							item.setAuth(currentUserId);
							item.setAddCount(0);
							item.setTime(StringUtils.now());
							item.setVersion("0");
							item.setCount(0);
							item.setStat(1);
							item.setTableName("scb" + System.currentTimeMillis());//生态词典保存时候，服务器返回的id是空，所以系统自己生成一个模拟数据,方便保存和操作数据
							boolean isOk = MemoDatabase.insertCategory(item);
							if(isOk){
								//更新memo category id
								cateId--;
								AppPreferences2.getInstance().setDefaultIdForCreate(cateId);
								DialogToastHelper.getInstance().showToastResId(MemoCategoryActivity.this, R.string.category_add_success, 1000);
								refreshCategories();
							}else{
								DialogToastHelper.getInstance().showToastResId(MemoCategoryActivity.this, R.string.category_add_fail, 1000);
							}						
							dialog.dismiss();
						}
					}	
				}else{
					// A blank or whitespace-only entry is cleared so the hint shows again.
					contentEdit.setText("");
					DialogToastHelper.getInstance().showToastResId(MemoCategoryActivity.this, R.string.category_add_cateName_isNull, 1000);
				}
				
			}
	        
	    });
	    Button cancelBtn=(Button)view.findViewById(R.id.cancelBtn);
	    cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
	        
	    });
	    
	    dialog.setContentView(view);
		dialog.show();
	}
	
	private void hideLoading(){
		if(loadingDialog4!=null&&loadingDialog4.isShowing()){
			loadingDialog4.dismiss();
			loadingDialog4=null;
		}	
	}
	
	private void initViews(){
		//获取控件并设置监听 
		leftButton = (Button) findViewById(R.id.left_btn);
		syncButton = (TextView) findViewById(R.id.syncBtn);
		editButton = (TextView) findViewById(R.id.editBtn);
		titleText = (TextView) findViewById(R.id.centerTitle);
		contentView = findViewById(R.id.categoryContentView);
		
		categoryList = (ListView) findViewById(R.id.categoryListView);//类别列表
		noCategoryView = findViewById(R.id.noCategoryView);//无数据提示
		noCategoryText1 = (TextView) findViewById(R.id.noCategoryTV01);
		noCategoryText2 = (TextView) findViewById(R.id.noCategoryTV02);
		addButton = (Button) findViewById(R.id.addScbBtn01);
		
		leftButton.setOnClickListener(this);		
		syncButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		
		contentView.setBackgroundDrawable(DrawableUtils.getDrawable(this, R.drawable.image_main_bg));		
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only rows with the categoryItem view id react, and the adapter's last position
				// never opens. With 3 items, positions 0 and 1 can open. A category opens only
				// when its word count is above zero; otherwise a toast explains it.
				if(view.getId() == R.id.categoryItem){
					if(position < categoryAdapter.getItems().size() - 1){
						CategoryItem item = (CategoryItem) categoryAdapter.getItem(position);
						if(item != null){
							if(item.getCount() > 0){
								Intent wordsIntent = new Intent(MemoCategoryActivity.this,MemoWordActivity.class);
								// The category id is passed as a String extra, and the item's auth
								// goes in as UID.
								wordsIntent.putExtra("CATE_ID", ""+item.getCategoryId());
								wordsIntent.putExtra("UID", item.getAuth());
								MemoCategoryActivity.this.startActivity(wordsIntent);
							}else{
								DialogToastHelper.getInstance().showToastResId(MemoCategoryActivity.this, R.string.category_no_word, 1000);
							}
						}
					}
				}
				
			}
			
		});
		categoryAdapter = new CategoryAdapter(this, this);
		categoryList.setAdapter(categoryAdapter);
		noCategoryText2.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// The Kotlin listener expects a Unit result, which refreshOnLogin supplies.
		addUserLoginListener(refresh -> {
			return refreshOnLogin(refresh);
		});
	}

	private Unit refreshOnLogin(Boolean refresh) {
		// Only a true flag reloads the account, redraws the list and starts a sync. false does
		// nothing.
		if(refresh) {
			loadAccountInfo();
			refreshCategories();
			startSync();
		}
		return null;
	}
	
	/**
	 * The name falls back from name to nickname to a masked username. A null uid or auth becomes
	 * "" so later isEmpty checks and request parameters see a string. Without an account, all
	 * three fields are reset.
	 */
	private void loadAccountInfo() {
		AppAccountInfo accountInfo = AppHub.Companion.getHub().getAccountInfo();
		if(accountInfo != null){
			this.userName = accountInfo.getName();
			if(TextUtils.isEmpty(this.userName))
				this.userName = accountInfo.getNickname();
			if(TextUtils.isEmpty(this.userName))
				this.userName = Validators.Companion.maskUsername(accountInfo.getUsername());
			this.userId = accountInfo.getUid();
			if(this.userId == null)
				this.userId = "";
			this.accessToken = accountInfo.getAuth();
			if(this.accessToken == null)
				this.accessToken = "";
		}else{
			this.accessToken = "";
			this.userId = "";
			this.userName = null;
		}
		
	}
	
	/**
	 * The title shows the user name, or the memo string if there is none. A non-empty userId
	 * queries that user's categories; otherwise local ones are loaded. An empty result clears the
	 * adapter, hides the list and shows the empty view, with different tip strings for each case.
	 */
	private void refreshCategories(){
		if(!StringUtils.isEmpty(this.userName)){
			titleText.setText(this.userName);
		}else{
			titleText.setText(R.string.memo);
		}
		
		if(!StringUtils.isEmpty(userId)){
			List<CategoryItem> myMemoList = MemoDatabase.getCategories(userId, false);
			if(!StringUtils.isEmptyList(myMemoList)){
				categoryAdapter.setItems(myMemoList);
				categoryList.setVisibility(View.VISIBLE);
				noCategoryView.setVisibility(View.GONE);
			}else{
				noCategoryText1.setText(R.string.no_category_tip02);
				// Html.fromHtml renders the middle part in a blue, underlined style between grey
				// text. Clicks on noCategoryText2 start a sync through onClick.
				String tip2 = "<font color='#999999'>" + getString(R.string.no_category_tip03) + 
						"</font><font color='#60b1f0'><u>" + getString(R.string.no_category_tip07) + 
						"</u></font><font color='#999999'>" + getString(R.string.no_category_tip06)+ "</font>";
				noCategoryText2.setText(Html.fromHtml(tip2));
				categoryAdapter.setItems(null);
				categoryList.setVisibility(View.GONE);
				noCategoryView.setVisibility(View.VISIBLE);
			}
		}else{
			List<CategoryItem> memoList = MemoDatabase.getLocalCategories();
			if(!StringUtils.isEmptyList(memoList)){
				categoryAdapter.setItems(memoList);
				categoryList.setVisibility(View.VISIBLE);
				noCategoryView.setVisibility(View.GONE);
			} else {
				noCategoryText1.setText(R.string.no_category_tip01);
				String tip2 = "<font color='#999999'>" + getString(R.string.no_category_tip03) + 
						"</font><font color='#60b1f0'><u>" + getString(R.string.no_category_tip04) + 
						"</u></font><font color='#999999'>" + getString(R.string.no_category_tip05)+ "</font>";
				noCategoryText2.setText(Html.fromHtml(tip2));
				categoryAdapter.setItems(null);
				categoryList.setVisibility(View.GONE);
				noCategoryView.setVisibility(View.VISIBLE);
			}			
		}		
	}
	
	private void showLoading(int resId) {
		if (loadingDialog4 == null) {
			loadingDialog4 = new BaseLoadingDialog(this, R.style.MyDialog, true, getString(resId));
		}
		loadingDialog4.show();
	}
	
	private void startSync(){
		// The network check runs before any earlier task is cancelled, so going offline leaves a
		// running sync alone.
		boolean hasNet = NetworkUtils.isNetworkAvailable();
		if(!hasNet){
			DialogToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}
		if(syncTask != null){
			syncTask.cancel();
			syncTask = null;
		}
		showLoading(R.string.syncing);
        Object[] params=null;
    	params=new Object[]{userId, this.accessToken};
        syncTask = new HttpTask(200, params, this);
        syncTask.execute(new String[] { "" });
	}
	

	@Override
	public void onTaskFailed(int taskType) {
		syncTask = null;
		hideLoading();
		if(taskType==200){
			DialogToastHelper.getInstance().showToastResId(this, R.string.sync_fail, 1000);
		}
	}

	@Override
	public void onTaskComplete(int taskType, HttpResponse response) {
		syncTask = null;
		hideLoading();
		if(taskType==200){
			// String.valueOf turns a null result into the text "null" instead of throwing.
			DialogToastHelper.getInstance().showToastText(this, String.valueOf(response.result), 1000);
			if (DataService.STATUS_OK.equals(response.status)) {
				refreshCategories();
			}
		}	
	}

	@Override
	public void onClick(View view) {
		// addScbBtn02 is not wired in initViews; the adapter receives this activity as its click
		// listener.
		switch(view.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.addScbBtn01:
			showAddCategoryDialog();
			break;
		case R.id.addScbBtn02:
			showAddCategoryDialog();
			break;
		case R.id.editBtn:{
			List<CategoryItem> items = categoryAdapter.getItems();
			// The editor opens only with more than one item, matching the last adapter item not
			// counting as an openable category.
			if(items != null && items.size() > 1){
				Intent catIntent = new Intent(MemoCategoryActivity.this, EditCatergloryActivity.class);
				catIntent.putExtra("UID", userId);
				catIntent.putExtra("USERNAME", userName);
				MemoCategoryActivity.this.startActivity(catIntent);
			}else{
				DialogToastHelper.getInstance().showToastResId(this, R.string.no_category, 1000);
			}		
			break;
		}
		case R.id.syncBtn:
			// Syncing requires login; otherwise the application shows its login dialog with a sync
			// tip.
			if(WelderexAppAccountApi.Companion.isLogin()){
				startSync();
			}else{
				DigitizeApplication.getInstance().showLoginDialog(this,getString(R.string.login_sync_scb_tip));
			}
			break;
		case R.id.noCategoryTV02:			
			// The empty-view link reuses the sync button's click, including its login check.
			syncButton.performClick();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_category);
		initViews();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a type-200 sync is running, back keeps the dialog and only shows a tip. Any
			// other loading dialog is just hidden. Back is always consumed.
			if(loadingDialog4 != null && loadingDialog4.isShowing()){
				if(syncTask != null && syncTask.type==200){
					DialogToastHelper.getInstance().showToastResId(this, R.string.sync_tip, 1000);
				}else{
					hideLoading();	
				}
			}else{
				finish();
			}			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending sync before the activity is torn down.
		if (syncTask != null) {
			syncTask.cancel();
			syncTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {		
		// Reloads the account and the list on every resume, so changes saved elsewhere show up
		// when this screen returns.
		super.onResume();
		loadAccountInfo();
		refreshCategories();
	}
	

}
