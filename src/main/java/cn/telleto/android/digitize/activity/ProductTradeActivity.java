/*
 * Shows a purchase screen for activating the product and starts payment for the chosen pay type. A
 * locally stored license is drawn first, and a network request (task 301) then supplies a fresh
 * one through onTaskComplete; refreshLicenseView fills prices, validity, the banner pager and the
 * pay-type tiles from it. Payment goes through WelderexAppPayApi, and onPayResult hands a
 * successful purchase to afterPurchase, which either asks the user to bind an account or opens the
 * account manager. A background thread posts to a main-thread handler every six seconds to advance
 * the banner, and onResume closes the screen with RESULT_OK once the app reports it is authorized.
 */
package cn.telleto.android.digitize.activity;

import welderex.hub.Validators;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.view.FlowLayout;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;
import com.welderex.framework.repo.pay.pojo.AppPurchaseResultInfo;
import com.welderex.log.api.WelderexLogApi;
import com.welderex.pay.api.WelderexAppPayApi;
import com.welderex.viewpagerindicator.CirclePageIndicator;

import welderex.hub.AppPreferences2;
import welderex.hub.AudioListener;
import welderex.hub.DataService;
import welderex.hub.StatusBarUtils;
import welderex.hub.DialogToastHelper;
import welderex.hub.HttpResponse;
import welderex.hub.HttpTask;
import welderex.hub.ImageCache;
import welderex.hub.Logger2;
import welderex.hub.NetworkUtils;
import welderex.hub.PayType;
import welderex.hub.PriceItem;
import welderex.hub.StringUtils;
import welderex.hub.TradeBannerAdapter;
import welderex.hub.TradeLicense;
import welderex.hub.TradeLicenseParser;
import com.welderex.framework.api.WelderexAppResApi;
import kotlin.Unit;

import java.util.List;

/**
 * 产品激活页面
 */
public class ProductTradeActivity extends BaseActivity implements AudioListener {

    private static final String TAG = "ProductTradeActivity";

    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.centerTitle)
    TextView centerTitle;
    @BindView(R.id.right_btn)
    TextView rightBtn;

    @BindView(R.id.trade_layout)
    View tradeLayout;
    @BindView(R.id.trade_title)
    TextView tradeTitleText;
    @BindView(R.id.trade_sm)
    TextView tradeSmText;
    @BindView(R.id.price_list)
    LinearLayout priceLinearLayout;
    @BindView(R.id.service_time)
    TextView timeText;
    @BindView(R.id.to_call)
    TextView phoneText;
    @BindView(R.id.account_detail)
    View mAccountView;
    @BindView(R.id.account_name)
    TextView mAccountNameText;
    @BindView(R.id.trade_valid)
    TextView validText;
    @BindView(R.id.trade_viewpager_layout)
    View tradeViewpagerLayout;
    @BindView(R.id.trade_method_choose)
    FlowLayout tradeChooseView;
    @BindView(R.id.bug_unlock)
    Button mBuyBtn;
    @BindView(R.id.trade_restore_order)
    TextView mRestoreBtn;

    /**
     * 页卡内容
     */
    @BindView(R.id.product_trade_pager)
    ViewPager mPager;
    @BindView(R.id.product_trade_indicator)
    CirclePageIndicator mIndicator;


    /**
     * Set by refreshLoginState from the account API; null when no user info is returned.
     */
    protected AppAccountInfo accountInfo;

    private final Dialog loadingDialog = null;
    private final String tradeTitle = null;
    private final String tradeSubtitle = null;

    /**
     * userId, authToken, authorized and loggedIn are all overwritten together by
     * refreshLoginState, which resets userId to "0" and authToken to empty before reading the
     * account.
     */
    protected String userId = null;
    protected String authToken = null;
    protected boolean authorized = false;
    protected boolean loggedIn = false;

    private TradeBannerAdapter pagerAdapter = null;
    private Dialog dialog = null;
    private Dialog bindDialog = null;
    /**
     * Price of the last row in the license price list, set while populatePriceInfo builds the
     * rows.
     */
    private String lastPrice = "";//最后价格
    /**
     * Amount passed to startPay; taken from the license, or from the first price row when the
     * license gives none.
     */
    private String price = null;//金额
    private String productId = null;
    private String buyNote = null; //购买说明
    private final String shopName = null;
    private String validDate = null;
    private String validUntil = null;

    /**
     * License shown on screen; comes first from TradeLicenseParser and is later replaced by the
     * network result.
     */
    private TradeLicense tradeLicense = null;
    private List<String> payTypeNames = null;
    private List<PayType> payTypes = null;
    private List<String> bannerUrls = null;

    /**
     * Index into payTypes of the chosen tile; it is also the view id given to that tile, and it
     * survives a license refresh.
     */
    private int selectedType = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Last page the auto-scroll handler moved to.
     */
    private int currentPage = 0;


    /**
     * Request currently in flight, or null; requestLicenseInfo cancels any earlier one so at most
     * one runs, and both task callbacks reset it.
     */
    private HttpTask httpTask;

    // Message handler to update the UI
    private final Handler autoScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only message sent. It moves the pager to the next page, computed
            // here. The handler binds to the looper of the thread that builds the activity.
            // For example, with 3 pages, page 2 wraps to 0.
            if (msg.what == 0) {
                currentPage = (mPager.getCurrentItem() + 1) % pagerAdapter.getCount();
                mPager.setCurrentItem(currentPage);
            }
        }
    };

    /**
     * Written on the main thread and read by the auto-scroll thread, so it is volatile to make a
     * stop visible to the sleeping thread.
     */
    private volatile boolean autoScrollStopped = false;
    private Thread autoScrollThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initViews, which reads and hides them; initViews draws any
        // stored license before loadLicenseInfo asks for a new one.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_trade);
        ButterKnife.bind(this);

        initViews();
        loadLicenseInfo();
        Logger2.log(TAG, "onCreate");

    }

    @OnClick({R.id.bug_unlock, R.id.left_btn, R.id.right_btn, R.id.trade_restore_order})
    public void onClick(View view) {
        // The buy button and the restore-order button both start payment with the currently
        // selected pay type.
        switch (view.getId()) {
            case R.id.bug_unlock:
                startPayment(getSelectedPayType());
                break;
            case R.id.left_btn:
                int mNotActiveLimitCount;
                int mEntryHomeCount = 0;
                // On educational devices the left button simply closes the screen and the
                // not-active counter is left alone.
                if (WelderexAppEnvApi.Companion.isEducationalDevices()) {
                    finish();
                } else {
                    // When an account is present and the app is authorized the screen closes and
                    // mEntryHomeCount stays 0, so the counter below is written as 1.
                    if (accountInfo != null && authorized) {
                        finish();
                    } else {
                        // The stored not-active count is read into both locals; when they match,
                        // the not-active dialog is shown instead of closing, and either way the
                        // counter is then stored as that count plus one.
                        mNotActiveLimitCount = AppPreferences2.getInstance().getUserNotActiveTime();
                        mEntryHomeCount = AppPreferences2.getInstance().getUserNotActiveTime();
                        if (mNotActiveLimitCount == mEntryHomeCount) {
                            DialogToastHelper.getInstance().showNotActiveDialog(this);
                        } else {
                            finish();
                        }
                    }

                    AppPreferences2.getInstance().setUserNotActiveTime(mEntryHomeCount + 1);
                }
                break;
            case R.id.right_btn:
                startActivity(new Intent(ProductTradeActivity.this, LicenseActivity.class));
                break;
            case R.id.trade_restore_order:
                startPayment(getSelectedPayType());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in a fixed order: educational devices get the default behaviour, then a
        // visible loading dialog is dismissed and its request cancelled, then the not-active
        // counter is checked as for the left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int mNotActiveLimitCount;
            int mEntryHomeCount = 0;
            if (WelderexAppEnvApi.Companion.isEducationalDevices()) {
                return super.onKeyDown(keyCode, event);
            }
            if (isLoadingShowing()) {
                dismissLoadingDialog();
                if (httpTask != null) {
                    httpTask.cancel();
                    httpTask = null;
                }

                // Returning true consumes the key, so this back press only cancels loading and
                // leaves the screen open.
                return true;
            }
            // Authorized with an account: nothing happens here, mEntryHomeCount stays 0, and the
            // counter below becomes 1 before the default back handling runs.
            if (accountInfo != null && authorized) {

            } else {
                mNotActiveLimitCount = AppPreferences2.getInstance().getUserNotActiveTime();
                mEntryHomeCount = AppPreferences2.getInstance().getUserNotActiveTime();
                // When the dialog is shown the counter is bumped and the key is consumed, so the
                // screen stays open behind the dialog.
                if (mNotActiveLimitCount == mEntryHomeCount) {
                    DialogToastHelper.getInstance().showNotActiveDialog(this);
                    AppPreferences2.getInstance().setUserNotActiveTime(mEntryHomeCount + 1);
                    return true;
                }
            }
            AppPreferences2.getInstance().setUserNotActiveTime(mEntryHomeCount + 1);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Login state is read again on every resume, so returning from the account or license
        // screens with the app now authorized closes this screen and reports RESULT_OK to the
        // caller.
        super.onResume();
        Logger2.log(TAG, "onResume");
        refreshLoginState();
        if (authorized) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Only sets the stop flag; the scroll thread exits after its current sleep of up to six
        // seconds.
        stopAutoScroll();

        super.onStop();
        Logger2.log(TAG, "onStop");
    }

    private PayType getSelectedPayType() {
        // Returns null before any pay types are loaded; otherwise the entry at selectedType.
        if (payTypes != null)
            return payTypes.get(selectedType);
        return null;
    }

    private void startPayment(PayType payType) {
        // Without a network only a toast is shown and nothing else runs.
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.no_network, 1000);
            return;
        }
        // A license that requires login sends a logged-out user to the account screen, and payment
        // is not started.
        if (tradeLicense != null && tradeLicense.needLogin()) {
            if (!WelderexAppAccountApi.Companion.isLogin()) {
                DigitizeApplication.getInstance().openAccount(this, null);
                return;
            }
        }

        String payType1 = payType.getType();
        try {
            String payType2 = payType.getSubType();
            // Only the two WeChat types are remapped by sub type: sub type "0" gives "wxpay" and
            // any other non-empty value gives "nowwxpay", for example type "nowwxpay" with sub
            // type "0" becomes "wxpay". An exception while reading the sub type is logged and the
            // plain type is used.
            if (!TextUtils.isEmpty(payType2)
                    && ("nowwxpay".equals(payType1) || "wxpay".equals(payType1))) {
                payType1 = payType2.equals("0") ? "wxpay" : "nowwxpay";
            }
        } catch (Exception e) {
            WelderexLogApi.INSTANCE.exception(TAG, e);
        }

        // The result arrives through onPayResult, passed as a method reference.
        WelderexAppPayApi.INSTANCE.startPay(
                this,
                WelderexAppEnvApi.Companion.getAppGrant(),
                payType1,
                price,
                "1",
                null,
                null,
                false,
                null,
                null,
                this::onPayResult

        );
    }

    private void afterPurchase() {
        // Login state is refreshed first because the purchase may have happened without a
        // logged-in user; that case gets the bind dialog.
        refreshLoginState();
        if (!loggedIn) {
            showBindAccountDialog();
        } else
            startActivity(new Intent(this, AccountManagerActivity.class));
    }

    /**
     * 刷新登录状态
     */
    private void refreshLoginState() {
        WelderexAppAccountApi.Companion accountApi = WelderexAppAccountApi.Companion;
        accountInfo = accountApi.getLoginUserInfo();
        userId = "0";
        authToken = "";
        if (accountInfo != null) {
            userId = accountInfo.getUid();
            authToken = accountInfo.getAuth();
        }

        // loggedIn comes from isLogin and is not derived from accountInfo, so the two are read
        // separately.
        loggedIn = accountApi.isLogin();

        WelderexAppAuthApi.Companion authApi = WelderexAppAuthApi.Companion;
        // The authorization check uses the app grant from the environment API; onResume finishes
        // the screen when this is true.
        authorized = authApi.isAuthorize(WelderexAppEnvApi.Companion.getAppGrant(), false);
    }

    private void refreshAccountView() {
        // Needs accountInfo to be non-null whenever loggedIn is true, since its fields are read
        // without a check.
        if (loggedIn) {
            // The shown name falls back from name to nickname to a masked username, taking the
            // first that is not empty.
            String accountName = accountInfo.getName();
            if (TextUtils.isEmpty(accountName)) {
                accountName = accountInfo.getNickname();
            }
            if (TextUtils.isEmpty(accountName)) {
                accountName = Validators.Companion.maskUsername(accountInfo.getUsername());
            }

            mAccountNameText.setText(accountName);
            mAccountView.setVisibility(View.VISIBLE);
        } else {
            mAccountView.setVisibility(View.GONE);
        }
    }

    private void loadPayData() {
        // Must run before buildTradeTypeViews and selectTradeType, which both read payTypes.
        payTypes = tradeLicense.getPayTypes(this);
        payTypeNames = tradeLicense.getPayTypeNames();
    }

    private void buildTradeTypeViews() {
        // Old tiles are removed so a second license refresh does not add duplicates.
        tradeChooseView.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Two tiles fit per row: half the screen width minus 20 dp, for example 1080 px wide at
        // density 3 gives 540 - 60 = 480 px; the height is a fixed 60 dp. One LayoutParams object
        // is passed for every tile.
        layoutParams.width = screenWidth / 2 - StatusBarUtils.Companion.dpToPx(this, 20.0F);
        layoutParams.height = StatusBarUtils.Companion.dpToPx(this, 60.0F);
        if (payTypes != null) {
            for (int i = 0; i < payTypes.size(); i++) {
                View tradeViewItem = View.inflate(ProductTradeActivity.this, R.layout.trade_type_item, null);
                tradeViewItem.findViewById(R.id.trade_pay_image)
                        .setBackgroundResource(WelderexAppResApi.Companion.getDrawableIdByName("trade_" + payTypes.get(i).getType()));
                // The tile's id is its index, which selectTradeType later uses with findViewById
                // to reach each tile.
                tradeViewItem.setId(i);
                tradeViewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTradeType(v.getId());
                        // Picking a pay tile hides the restore-order button.
                        mRestoreBtn.setVisibility(View.GONE);
                    }
                });
                tradeChooseView.addView(tradeViewItem, layoutParams);
            }
        }
    }

    private void selectTradeType(int index) {
        View button;
        if (payTypes != null) {
            // Every tile's radio view is updated so exactly one is selected; an index outside the
            // list leaves all unselected and selectedType unchanged.
            for (int i = 0; i < payTypes.size(); i++) {
                button = tradeChooseView.findViewById(i).findViewById(R.id.trade_pay_radiobtn);
                if (i == index) {
                    button.setSelected(true);
                    selectedType = i;
                } else {
                    button.setSelected(false);
                }
            }
        }
    }

    /**
     * Runs for both the stored and the network license, so every step here rebuilds its views
     * rather than appending to them.
     */
    private void refreshLicenseView() {
        tradeLayout.setVisibility(View.VISIBLE);
        refreshAccountView();
        // Fills price before anything can start payment, and setupPager, loadPayData,
        // buildTradeTypeViews and selectTradeType then run in that order because each depends on
        // the one before it.
        populatePriceInfo();
        productId = tradeLicense.getProductId();

        setupPager();
        loadPayData();
        buildTradeTypeViews();
        selectTradeType(selectedType);
        mBuyBtn.setVisibility(View.VISIBLE);
    }

    private void setupPager() {
        bannerUrls = tradeLicense.getBannerUrls();
        // With no banner URLs the whole pager area is hidden and auto-scroll is never started.
        if (!StringUtils.isEmptyList(bannerUrls)) {
            loadBannerImage();
            // The adapter gets its URLs before it is attached and before startAutoScroll checks
            // its page count.
            pagerAdapter.setImageUrls(bannerUrls);
            mPager.setAdapter(pagerAdapter);
            mIndicator.setViewPager(mPager);
            startAutoScroll();
        } else {
            tradeViewpagerLayout.setVisibility(View.GONE);
        }
    }

    private void readScreenMetrics() {
        // Screen width feeds both the pay tile width and the banner height, so initViews reads it
        // before any license is drawn.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initViews() {
        readScreenMetrics();

        centerTitle.setText(R.string.trade_title);
        rightBtn.setText(R.string.have_activation_code);

        pagerAdapter = new TradeBannerAdapter(this);

        tradeLayout.setVisibility(View.GONE);
        // A locally held license is shown at once. onCreate then requests a fresh one, and
        // onTaskComplete redraws with it.
        tradeLicense = TradeLicenseParser.getLicense();
        if (tradeLicense != null) {
            refreshLicenseView();
        }
    }

    private void requestLicenseInfo() {
        // Any earlier request is cancelled so only the newest response updates the screen.
        if (httpTask != null) {
            httpTask.cancel();
            httpTask = null;
        }
        // Task id 301 is the id that onTaskComplete and onTaskFailed match on.
        httpTask = new HttpTask(301, this);
        httpTask.execute("");
    }

    private void populatePriceInfo() {
        price = tradeLicense.getPrice();
        buyNote = tradeLicense.getBuyNote();
        validDate = tradeLicense.getValidDate();
        validUntil = tradeLicense.getValidUntil();
        // The buy note is shown under a fixed Chinese heading meaning purchase note.
        tradeSmText.setText("购买说明：\n" + buyNote);
        List<PriceItem> priceList = tradeLicense.getPriceList();
        priceLinearLayout.removeAllViews();
        // An empty or missing price list leaves the price area empty but the rest of the view is
        // still filled.
        if (!StringUtils.isEmptyList(priceList)) {
            int size = priceList.size();
            LinearLayout.LayoutParams layoutParamsLast = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < size; i++) {
                PriceItem item = priceList.get(i);
                TextView textView = new TextView(this);
                textView.clearComposingText();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (i != 0)
                    layoutParamsLast.setMargins(0, StatusBarUtils.Companion.dpToPx(this, 12.0F), 0, 0);
                else
                    layoutParamsLast.setMargins(0, 0, 0, 0);
                textView.setLayoutParams(layoutParamsLast);
                textView.setTextColor(getResources().getColor(R.color.base_black));
                String sub_condition = item.getCondition();
                String label = item.getName() + "：";
                // This local price, with the currency sign, shadows the price field; the field is
                // written through this.price.
                String price = "￥" + item.getPrice();
                // Only the first non-empty row price is used when the license gave no price, since
                // later rows find the field already set.
                if (TextUtils.isEmpty(this.price)) {
                    this.price = item.getPrice();
                }
                // A null condition yields no parenthesised text on the last row.
                if (sub_condition != null) {
                    sub_condition = " <font color=#aaaaaa>(" + sub_condition + ")</font>";
                } else {
                    sub_condition = "";
                }
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                ssBuilder.append(label);
                // Every row but the last shows its price in black with a strike-through; the last
                // row shows its price in bold red with the grey condition in parentheses after it,
                // and its raw price is kept in lastPrice.
                if (i != size - 1) {
                    int start = label.length();
                    ssBuilder.setSpan(new RelativeSizeSpan(1.00f), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ssBuilder.append(price);
                    int end = start + price.length();
                    ssBuilder.setSpan(new RelativeSizeSpan(1.00f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(ssBuilder);
                } else {
                    lastPrice = item.getPrice();
                    textView.setText(Html.fromHtml(item.getName() + "：<b><font color=#f03c3c>" + price + "</font></b>"
                            + sub_condition));
                }
                priceLinearLayout.addView(textView);
            }
        }

        // The validity line appears only when both dates are non-empty, with validUntil in red and
        // validDate in green on the next line.
        if (!StringUtils.isEmpty(validDate) && !StringUtils.isEmpty(validUntil)) {
            validText.clearComposingText();
            validText.setVisibility(View.VISIBLE);
            validText.setText(Html.fromHtml("有效期：<font color=#f03c3c>" + validUntil + "</font><br>" + "<font color=#00952a>"
                    + validDate + "</font>"));
            validText.getPaint().setHinting(0);
        } else {
            validText.setVisibility(View.GONE);
        }
        // Service phone and hours come from stored preferences, not from the license.
        phoneText.setText(AppPreferences2.getInstance().getServicePhone());
        timeText.setText(AppPreferences2.getInstance().getServiceTime());
    }

    private void loadBannerImage() {
        tradeViewpagerLayout.setVisibility(View.VISIBLE);
        AsyncImageView asyncImageView = new AsyncImageView(this);
        // Only the first banner URL is used to size the pager; on a cache miss the bundled default
        // banner is decoded instead.
        asyncImageView.url = bannerUrls.get(0);
        asyncImageView.imageWidth = -1;
        asyncImageView.imageHeight = -1;
        Bitmap bp = ImageCache.getInstance().loadBitmap(asyncImageView);
        if (bp == null) {
            bp = BitmapFactory.decodeResource(getResources(), R.drawable.trade_viewpager_default);
        }
        int bpWidth = bp.getWidth();
        int bpHeight = bp.getHeight();
        // Height keeps the bitmap's aspect ratio at the screen width minus 8 dp; multiplying
        // before dividing keeps integer precision, for example 720x300 on a 1080 px screen with 24
        // px margin gives 300 * 1056 / 720 = 440.
        int barHeight = bpHeight * (screenWidth - StatusBarUtils.Companion.dpToPx(this, 8.0F)) / bpWidth;
        tradeViewpagerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

    }

    /**
     * 代理方法 -处理交易验证结果
     */
    private Unit onPayResult(AppPurchaseResultInfo result) {

        // Only a successful pay status moves on to afterPurchase; any other result leaves the
        // screen as it is.
        if (result.getPayStatus()) {
            afterPurchase();
        }
        // The callback is typed to return a Kotlin Unit, and this returns null for it.
        return null;
    }

    @Override
    public void onTaskComplete(int taskid, HttpResponse response) {
        if (taskid == 301) {
            // On success the response result is cast to TradeLicense; on failure it is cast to an
            // Integer result code.
            if (DataService.STATUS_OK.equalsIgnoreCase(response.status)) {
                tradeLicense = (TradeLicense) response.result;
                if (tradeLicense != null)
                    refreshLicenseView();
            } else if (DataService.STATUS_FAIL.equalsIgnoreCase(response.status)) {
                int resultCode = (Integer) response.result;
                // Code 1 shows a dialog that cannot be cancelled; its button opens HomeActivity
                // with forHome set and CLEAR_TOP, then closes this screen. Other codes are
                // ignored.
                if (resultCode == 1) {
                    final Dialog dialog = new Dialog(this, R.style.MyDialog);
                    View view1 = View.inflate(this, R.layout.dialog_trade_error, null);
                    dialog.setContentView(view1);
                    dialog.setCancelable(false);
                    TextView titleText = (TextView) view1.findViewById(R.id.dialog_title_text);
                    TextView resultText = (TextView) view1.findViewById(R.id.trade_result);
                    titleText.setText(R.string.category_item_tip04);
                    resultText.setText(getString(R.string.trade_license_active_fail2));
                    view1.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("forHome", true);
                            intent.setClass(ProductTradeActivity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }

            }

        }
        // Cleared for every task id so a later request does not try to cancel a finished task.
        httpTask = null;
    }

    @Override
    public void onTaskFailed(int taskId) {
        httpTask = null;
        // Any loading dialog is dismissed for every failed task, but the network error toast
        // appears only for the license request.
        dismissLoadingDialog();
        if (taskId == 301) {
            DialogToastHelper.getInstance().showToastResId(this, R.string.net_requesting_error, 1000);
        }
    }

    public void loadLicenseInfo() {
        // Without a network no request is made and a dialog pointing to network settings is shown
        // instead.
        if (NetworkUtils.isNetworkAvailable()) {
            requestLicenseInfo();
        } else {
            DialogToastHelper.getInstance().showNetworkSettingDialog(this);
        }
    }

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            try {
                // Sleeps six seconds per turn and checks the flag again after waking, so a stop
                // issued during the sleep sends no further page change.
                while (!autoScrollStopped) {
                    Thread.sleep(6000);
                    if (autoScrollStopped)
                        return;
                    // The next page is computed and applied by the handler on the main thread.
                    autoScrollHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                // An interruption or other exception is logged and ends the thread.
                WelderexLogApi.INSTANCE.exception(TAG, e);
            }
        }
    }

    private void stopAutoScroll() {
        autoScrollStopped = true;
    }

    private void startAutoScroll() {
        if (mPager == null)
            return;
        // Fewer than two pages means nothing to rotate, so no thread is started.
        if (pagerAdapter.getCount() < 2)
            return;
        autoScrollStopped = false;
        // Clearing the flag lets a thread that is still alive keep running, so a quick restart
        // does not start a second scrolling thread.
        if (autoScrollThread == null || !autoScrollThread.isAlive()) {
            autoScrollThread = new Thread(new AutoScrollTask());
            autoScrollThread.start();
        }
    }


    private void showBindAccountDialog() {
        // The dialog is not cancellable, so the only way out is its button, which opens the
        // account screen with the bind prompt and then closes this activity.
        bindDialog = new Dialog(this, R.style.MyDialog);
        View dialogView = View.inflate(this, R.layout.dialog_bind_account, null);
        TextView note1Text = (TextView) dialogView.findViewById(R.id.tv_note1);
        // The first note is drawn in red from a string resource and is numbered with the Chinese
        // list marker.
        note1Text.setText(Html.fromHtml("1、<font color=#ff2424>" + getString(R.string.go_and_bind_note1) + "</font>。"));
        bindDialog.setContentView(dialogView);
        bindDialog.setCancelable(false);
        bindDialog.show();
        Button sure = (Button) dialogView.findViewById(R.id.sureBtn);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (bindDialog != null) {
                    bindDialog.dismiss();
                    DigitizeApplication.getInstance().openAccount(ProductTradeActivity.this, getString(R.string.bind_account_now));
                    ProductTradeActivity.this.finish();
                }
            }
        });
    }


}
