/*
 * Shows the signed-in user's purchase and authorization state. For a signed-out device that still
 * holds a grant, it shows the grant's notice, owner and support contact instead. onCreate binds
 * the title bar and the two alternative layouts, and initViews looks up the views that the click
 * handler and the refresh need. refreshAccountInfo runs on every onResume, so login and grant
 * changes made on other screens appear when the user comes back. All clicks go through the one
 * onClick: back closes the screen, either buy button opens ProductTradeActivity after a network
 * check, and bind starts the account flow through DigitizeApplication.
 */
package cn.telleto.android.digitize.activity;

import welderex.hub.Validators;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppAuthApi;
import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;

import welderex.hub.AppPreferences2;
import welderex.hub.DialogToastHelper;
import welderex.hub.NetworkUtils;
import com.welderex.framework.api.WelderexAppResApi;
import welderex.hub.StringUtils;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {

    View accountManagerLayout;
    /**
     * Shown for a signed-in user; refreshAccountInfo toggles this layout against
     * notLoggedInLayout.
     */
    private View loggedInLayout;
    /**
     * Shown only for a signed-out device that is still authorized.
     */
    private View notLoggedInLayout;
    private TextView expireDate;
    private TextView expireDateSecond;
    private TextView buyState;
    private TextView buyStateAlt;
    private TextView toBuyButton;
    /**
     * toCall, bindNowButton, noticeText, authorityBelong and serviceTime are looked up only in the
     * signed-out branch of refreshAccountInfo, so they stay null while a signed-in user is shown.
     */
    private TextView toCall;
    private TextView bindNowButton;
    private TextView noticeText;
    private TextView authorityBelong;
    private TextView authorityInstrument;
    private TextView serviceTime;
    /**
     * Holds the second buy button (to_buy_2), which shares the buy action with toBuyButton.
     */
    private TextView expiredBuyState;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;

            // Both buy buttons fall through to the same trade action.
            case R.id.to_buy:
            case R.id.to_buy_2:
                openProductTrade();
                break;

            case R.id.bind_now:
                // Hands the bind/sign-in flow to the application singleton, with this activity as
                // host and the login_bind text.
                DigitizeApplication.getInstance().openAccount(
                        this, getString(R.string.login_bind));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_account_manager_layout);
        accountManagerLayout = findViewById(R.id.account_manager);
        TextView titleTextView = findViewById(R.id.centerTitle);
        titleTextView.setText(getString(R.string.sliding_menu_active));
        Button returnButton = findViewById(R.id.left_btn);
        returnButton.setOnClickListener(this);
        loggedInLayout = findViewById(R.id.accout_child1);
        notLoggedInLayout = findViewById(R.id.accout_child2);
        // initViews must run after setContentView, because findViewById finds nothing before a
        // layout is set.
        initViews();
        initOptionalData();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        expireDate = findViewById(R.id.expire_date);
        expireDateSecond = findViewById(R.id.expire_date_2);
        buyState = findViewById(R.id.buy_state);
        buyStateAlt = findViewById(R.id.buy_state_2);
        toBuyButton = findViewById(R.id.to_buy);
        // The background uses the app's main_color, resolved by name at runtime through
        // WelderexAppResApi rather than fixed in the layout.
        toBuyButton.setBackgroundColor(DigitizeApplication.getInstance().getResources().getColor(WelderexAppResApi.Companion.getColorIdByName("main_color")));
        toBuyButton.setOnClickListener(this);
        expiredBuyState = findViewById(R.id.to_buy_2);
        expiredBuyState.setOnClickListener(this);
        authorityInstrument = findViewById(R.id.authority_instrument);
    }

    /**
     * 初始化可选渲染的控件
     */
    private void initOptionalData() {
    }

    private void openProductTrade() {
        // When offline, only a net_requesting_error toast (duration argument 1000) is shown and
        // the trade screen is not opened.
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogToastHelper.getInstance().showToastResId(getApplicationContext(),
                    R.string.net_requesting_error, 1000);
        } else {
            Intent productTradeIntent = new Intent();
            productTradeIntent.setClass(this, ProductTradeActivity.class);
            startActivity(productTradeIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate re-reads login and grant state each time the
        // screen returns to the front, for example after a purchase or bind done elsewhere.
        refreshAccountInfo();
    }

    private void refreshAccountInfo() {
        // Authorization comes from the stored order info for the environment's app grant and does
        // not depend on login, so a signed-out device can still be authorized.
        boolean isAuthed = WelderexAppAuthApi.Companion.isAuthorize(
                WelderexAppAuthApi.Companion.getOrderInfo(WelderexAppEnvApi.Companion.getAppGrant()), false);
        AppAccountInfo appUserInfo = WelderexAppAccountApi.Companion.getLoginUserInfo();
        boolean isLogin = WelderexAppAccountApi.Companion.isLogin(appUserInfo);
        String nickName;

        if (isLogin) {
            loggedInLayout.setVisibility(View.VISIBLE);
            notLoggedInLayout.setVisibility(View.GONE);
            // The expiry line starts hidden and is shown again only when the user is authorized
            // and an expiry date is stored.
            expireDate.setVisibility(View.GONE);
            // The display name falls back from name to nickname to username. Only the username is
            // passed through StringUtils.formatUsername.
            nickName = appUserInfo.getName();

            if (TextUtils.isEmpty(nickName)) {
                nickName = appUserInfo.getNickname();
            }

            if (TextUtils.isEmpty(nickName)) {
                nickName = appUserInfo.getUsername();
                nickName = Validators.Companion.maskUsername(nickName);
            }

            // When authorized, the buy button is hidden, the role row is revealed with the
            // authorized instrument, and a stored expiry date is shown in green. Otherwise the buy
            // button is shown with the unauthorized instrument text, and the role row keeps
            // whatever visibility it had.
            if (isAuthed) {
                toBuyButton.setVisibility(View.GONE);
                findViewById(R.id.account_role_layout).setVisibility(View.VISIBLE);
                authorityInstrument.setText(AppPreferences2.getInstance().getAuthorizedInstrument());
                String expireDateStr = AppPreferences2.getInstance().getExpireDate();

                if (!StringUtils.isEmpty(expireDateStr)) {
                    expireDate.setVisibility(View.VISIBLE);
                    expireDate.setText(Html.fromHtml("有效期至：<font color=#00952a>"
                            + expireDateStr + "</font>"));
                }
            } else {
                toBuyButton.setVisibility(View.VISIBLE);
                authorityInstrument.setText(AppPreferences2.getInstance().getUnauthorizedInstrument());
            }

            // Both purchase-state labels get the same text: green login_isbuyed when authorized,
            // red login_not_buy otherwise. Html.fromHtml turns the font tag into a colour span.
            if (isAuthed) {
                buyState.setText(Html.fromHtml("<font color=#00952a>"
                        + getString(R.string.login_isbuyed) + "</font>"));
                buyStateAlt.setText(Html.fromHtml("<font color=#00952a>"
                        + getString(R.string.login_isbuyed) + "</font>"));
            } else {
                buyState.setText(Html.fromHtml("<font color=#f03c3c>"
                        + getString(R.string.login_not_buy) + "</font>"));
                buyStateAlt.setText(Html.fromHtml("<font color=#f03c3c>"
                        + getString(R.string.login_not_buy) + "</font>"));
            }
        } else {
            // A signed-out device without a grant has nothing to show here, so the screen closes
            // at once.
            if (!isAuthed) {
                finish();
            } else {
                loggedInLayout.setVisibility(View.GONE);
                notLoggedInLayout.setVisibility(View.VISIBLE);
                expireDateSecond.setVisibility(View.GONE);
                // These views are looked up, and the bind button is coloured and wired, on every
                // refresh that reaches this branch.
                noticeText = findViewById(R.id.notice_text);
                bindNowButton = findViewById(R.id.bind_now);
                bindNowButton.setBackgroundColor(DigitizeApplication.getInstance().getResources().getColor(WelderexAppResApi.Companion.getColorIdByName("main_color")));
                bindNowButton.setOnClickListener(this);
                String expireDateStr = AppPreferences2.getInstance().getExpireDate();

                // The second expiry line stays hidden unless a non-empty expiry date is stored.
                if (!StringUtils.isEmpty(expireDateStr)) {
                    expireDateSecond.setVisibility(View.VISIBLE);

                    if (isAuthed) {
                        expireDateSecond.setText(Html.fromHtml("有效期至：<font color=#00952a>"
                                + expireDateStr + "</font>"));
                        toBuyButton.setVisibility(View.GONE);
                    } else {
                        expireDateSecond.setText(Html.fromHtml("过期时间：<font color=#f03c3c>"
                                + expireDateStr + "</font>"));
                        expiredBuyState.setVisibility(View.VISIBLE);
                    }
                }

                authorityBelong = findViewById(R.id.authority_belong);
                toCall = findViewById(R.id.to_call);
                serviceTime = findViewById(R.id.service_time);
                // Notice, owner, service phone and service hours are copied as stored strings from
                // AppPreferences2.
                AppPreferences2 appPreferences = AppPreferences2.getInstance();
                noticeText.setText(appPreferences.getAuthoritySm());
                authorityBelong.setText(appPreferences.getAuthorityBelong());
                toCall.setText(appPreferences.getServicePhone());
                serviceTime.setText(appPreferences.getServiceTime());
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly and consumes the event; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
