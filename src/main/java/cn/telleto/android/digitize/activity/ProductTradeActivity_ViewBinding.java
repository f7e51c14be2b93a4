/*
 * Wires a ProductTradeActivity to its layout. The constructor looks up each required view by id
 * and stores it in the activity's fields. It also attaches a debouncing click listener to four of
 * those views, each forwarding to the activity's single onClick. Those four views are also kept in
 * this object's own fields so that unbind can detach their listeners later. unbind clears every
 * field set here and throws if it is called a second time.
 */
package cn.telleto.android.digitize.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import cn.telleto.android.digitize.view.FlowLayout;
import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.viewpagerindicator.CirclePageIndicator;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProductTradeActivity_ViewBinding implements Unbinder {
  /**
   * The activity receiving the bindings; unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private ProductTradeActivity target;

  /**
   * The four clickable views are kept here so unbind can remove the listeners it set, even after
   * it has nulled the activity's fields.
   */
  private View bugUnlockView;

  private View restoreOrderView;

  private View rightBtnView;

  private View leftBtnView;

  @UiThread
  public ProductTradeActivity_ViewBinding(final ProductTradeActivity target, View view) {
    this.target = target;

    // Each findRequiredView call throws when the id is absent from the view hierarchy, so a layout
    // missing any of these ids fails here instead of leaving a null field; the quoted text only
    // names the field in that error message.
    target.tradeLayout = Utils.findRequiredView(view, R.id.trade_layout, "field 'tradeLayout'");
    target.tradeViewpagerLayout = Utils.findRequiredView(view, R.id.trade_viewpager_layout, "field 'tradeViewpagerLayout'");
    // The AsType variants also cast the found view and fail if it is not of the given class.
    target.mPager = Utils.findRequiredViewAsType(view, R.id.product_trade_pager, "field 'mPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(view, R.id.product_trade_indicator, "field 'mIndicator'", CirclePageIndicator.class);
    target.mAccountView = Utils.findRequiredView(view, R.id.account_detail, "field 'mAccountView'");
    target.tradeChooseView = Utils.findRequiredViewAsType(view, R.id.trade_method_choose, "field 'tradeChooseView'", FlowLayout.class);
    target.tradeTitleText = Utils.findRequiredViewAsType(view, R.id.trade_title, "field 'tradeTitleText'", TextView.class);
    target.mAccountNameText = Utils.findRequiredViewAsType(view, R.id.account_name, "field 'mAccountNameText'", TextView.class);
    target.tradeSmText = Utils.findRequiredViewAsType(view, R.id.trade_sm, "field 'tradeSmText'", TextView.class);
    target.phoneText = Utils.findRequiredViewAsType(view, R.id.to_call, "field 'phoneText'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(view, R.id.service_time, "field 'timeText'", TextView.class);
    target.validText = Utils.findRequiredViewAsType(view, R.id.trade_valid, "field 'validText'", TextView.class);
    // A clickable view is found once as a plain View, then cast for the field, and that same
    // instance gets the listener; the description names both the field and onClick so a failure
    // reports which binding broke.
    View clickView = Utils.findRequiredView(view, R.id.bug_unlock, "field 'mBuyBtn' and method 'onClick'");
    target.mBuyBtn = Utils.castView(clickView, R.id.bug_unlock, "field 'mBuyBtn'", Button.class);
    bugUnlockView = clickView;
    // DebouncingOnClickListener suppresses rapid repeat clicks, and doClick passes the clicked
    // view so the activity's one onClick can tell the four sources apart by id.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    clickView = Utils.findRequiredView(view, R.id.trade_restore_order, "field 'mRestoreBtn' and method 'onClick'");
    target.mRestoreBtn = Utils.castView(clickView, R.id.trade_restore_order, "field 'mRestoreBtn'", TextView.class);
    restoreOrderView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.priceLinearLayout = Utils.findRequiredViewAsType(view, R.id.price_list, "field 'priceLinearLayout'", LinearLayout.class);
    target.centerTitle = Utils.findRequiredViewAsType(view, R.id.centerTitle, "field 'centerTitle'", TextView.class);
    clickView = Utils.findRequiredView(view, R.id.right_btn, "field 'rightBtn' and method 'onClick'");
    target.rightBtn = Utils.castView(clickView, R.id.right_btn, "field 'rightBtn'", TextView.class);
    rightBtnView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    clickView = Utils.findRequiredView(view, R.id.left_btn, "field 'leftBtn' and method 'onClick'");
    target.leftBtn = Utils.castView(clickView, R.id.left_btn, "field 'leftBtn'", Button.class);
    leftBtnView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is nulled before anything else, so a second
    // call sees null and throws.
    ProductTradeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tradeLayout = null;
    target.tradeViewpagerLayout = null;
    target.mPager = null;
    target.mIndicator = null;
    target.mAccountView = null;
    target.tradeChooseView = null;
    target.tradeTitleText = null;
    target.mAccountNameText = null;
    target.tradeSmText = null;
    target.phoneText = null;
    target.timeText = null;
    target.validText = null;
    target.mBuyBtn = null;
    target.mRestoreBtn = null;
    target.priceLinearLayout = null;
    target.centerTitle = null;
    target.rightBtn = null;
    target.leftBtn = null;

    // The listeners are removed from the kept views because each anonymous listener captures
    // target; without this the views would still reference the activity.
    bugUnlockView.setOnClickListener(null);
    bugUnlockView = null;
    restoreOrderView.setOnClickListener(null);
    restoreOrderView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
  }
}
