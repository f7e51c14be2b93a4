/*
 * Shows a floating limited-time coupon badge near the screen's right edge and counts down the
 * coupon's remaining seconds. The coupon is read as JSON from a DB preference and reduced to the
 * first entry of its list when there is one. While time remains, a one-second fixed-rate timer
 * posts UI updates to the main thread. Becoming visible or resuming restarts the countdown, and
 * becoming hidden cancels it. Clicks either start the purchase action inside this app's own
 * package or open the promotion activity.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.databinding.BaseLayoutLimitedTimePurchaseViewBinding
import com.welderex.framework.repo.network.pojo.GenCouponBean
import com.welderex.log.api.WelderexLogApi
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

@SuppressLint("ClickableViewAccessibility")
class LimitedTimePurchaseView(val activity: FragmentActivity) : FrameLayout(activity) {

    /**
     * 倒计时的 Timer
     */
    private var timer: Timer? = null

    /**
     * 当前活动的 Bean
     */
    private var couponBean: GenCouponBean? = null

    /**
     * Inflating with attachToParent true makes the layout this FrameLayout's child; first access
     * happens in init through the click setup.
     */
    private val binding: BaseLayoutLimitedTimePurchaseViewBinding by lazy {
        val binding =
            BaseLayoutLimitedTimePurchaseViewBinding.inflate(LayoutInflater.from(context), this, true)
        return@lazy binding
    }

    private val logTag by lazy { "[limit-time] AppLimitedTimePurchaseView" }
    /**
     * x is screen width minus this offset, e.g. 1080px width at density 3 gives 1080 - 330 = 750.
     */
    private val offsetPx by lazy { WelderexAppUiApi.dip2px(110f) }

    init {
        // 屏幕宽度
        val displayMetrics = resources.displayMetrics
        // 偏移量
        this.x = displayMetrics.widthPixels - offsetPx.toFloat()
        // 底部的偏移量
        val dimen =
            activity.resources.getDimension(R.dimen.limited_time_purchase_bottom)
        // 设置底部的偏移量
        this.y = displayMetrics.heightPixels - dimen + WelderexAppUiApi.getStatusBarHeight(activity)

        // The countdown button and the background both send the same implicit intent, limited by
        // setPackage to this app.
        binding.tvLimitedPurchaseNow.onSingleClick {
            val intent = Intent().apply {
                setPackage(activity.packageName)
                action = "action.dict.purchase"
            }
            activity.startActivity(intent)
        }

        binding.bgLimitedTime.onSingleClick {
            val intent = Intent().apply {
                setPackage(activity.packageName)
                action = "action.dict.purchase"
            }
            activity.startActivity(intent)
        }

        binding.tvLimitedMoreCoupon.onSingleClick {
            PromotionManager.showLimitTimePurchaseActivity(couponBean?.nid, false)
        }

        // 拦截根布局的点击，不传给下面的界面
        binding.root.onSingleClick { }

        // The view starts hidden; onViewVisible shows it only once a coupon with time left exists.
        setVisible(false)
        onViewVisible()
    }

    /**
     * 计算有效的推广文案
     */
    private fun countPromotionTexts(): Int {
        // The result is 0 to 2: one for a non-empty appraise text and one for a non-empty share
        // text on the ad record matching the coupon nid. A null or empty nid, or no record, gives
        // 0.
        var count = 0
        val nid = couponBean?.nid
        if (!nid.isNullOrEmpty()) {
            OperationAdDao.queryByNid(nid)?.run {
                if (!condition!!.appraisetext.isNullOrEmpty()) {
                    count++
                }

                if (!condition!!.sharetext.isNullOrEmpty()) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * 停止倒计时
     */
    private fun stopTimer() {
        WelderexLogApi.debug(logTag, "onViewInvisible()")
        timer?.cancel()
        timer = null
    }

    /**
     * 当活动存在时，启动倒计时
     */
    private fun onViewVisible() {
        WelderexLogApi.debug(logTag, "onViewVisible()")
        // The old timer is cancelled first, so repeated calls from visibility changes and
        // onViewResume never leave two timers running.
        timer?.cancel()
        timer = null

        // 读取与内容相关的东西
        val couponData by DbPreference(0, "1203", "")

        // The value is lazy, so the DB query runs only when .value is first read, which is the log
        // call below.
        val couponMaxInflationCount = lazy { countPromotionTexts() }

        // If the stored string is empty, couponBean keeps whatever value it held from an earlier
        // call. A parse failure sets it to null, which hides the view.
        if (couponData.isNotEmpty()) {
            val adapter = WelderexAppJsonApi.moshi.adapter(GenCouponBean::class.java)
            couponBean = try {
                adapter.fromJson(couponData)
            } catch (e: Exception) {
                WelderexLogApi.exception(WelderexAppJsonApi.TAG, e)
                null
            }
            if (!couponBean?.list.isNullOrEmpty()) {
                // 有列表时取列表中的第一张
                couponBean = couponBean!!.list?.firstOrNull()
            }
        }

        if (couponBean == null) {
            setVisible(false)
            return
        }

        WelderexLogApi.debug(logTag, "onViewVisible() couponBean=$couponBean")

        // Each restart shows the button again, since earlier ticks may have hidden it.
        binding.tvLimitedMoreCoupon.setVisible(true)

        if (getLeftSecond(couponBean!!.nid) > 0) {
            val couponHasInflationCount by PropertyDelegate("006745_${couponBean!!.nid}", 0)
            WelderexLogApi.dLog(
                "[limit-time] onViewVisible() nid=${couponBean!!.nid} couponHasInflationCount=$couponHasInflationCount couponMaxInflationCount=${couponMaxInflationCount.value}"
            )
            // Arguments: a non-daemon thread, no initial delay, and a 1000 ms period. The body
            // runs on the timer thread, so every view change goes through post.
            timer = fixedRateTimer("limited_time_purchase_timer", false, 0L, 1000L) {
                val leftSecond = getLeftSecond(couponBean!!.nid)
                WelderexLogApi.debug(logTag, "onViewVisible() leftSecond=$leftSecond")
                if (leftSecond > 0) {
                    post {
                        setVisible(true)
                        if (couponBean?.discount == "0") {
                            // 当前价格是 0 时，不再显示【更多优惠】的按钮
                            binding.tvLimitedMoreCoupon.setVisible(false)
                        } else if (couponHasInflationCount >= couponMaxInflationCount.value) {
                            // 超过最大涨价次数后，不再显示【更多优惠】的按钮
                            binding.tvLimitedMoreCoupon.setVisible(false)
                        }

                        binding.tvLimitedCountdown.text = WelderexAppEnvApi.secondToTime(leftSecond.toInt())

                        // Every tick below the timeout hides the button and calls
                        // showLimitTimePurchaseActivity again. For a timeout of 60, this happens
                        // at 59, 58 and so on down to 1.
                        if (leftSecond < PromotionManager.getTimeoutSeconds()) {
                            binding.tvLimitedMoreCoupon.setVisible(false)
                            // 显示优惠券的界面
                            PromotionManager.showLimitTimePurchaseActivity(
                                couponBean!!.nid,
                                true
                            )
                        }
                    }
                } else {
                    // Calling cancel from inside the task lets the current run finish and stops
                    // later runs.
                    stopTimer()

                    post {
                        setVisible(false)
                    }
                }
            }
        } else {
            // With no time left, no timer is started and the badge is only hidden.
            post {
                setVisible(false)
            }
        }
    }

    /**
     * Called when the effective visibility of this view or an ancestor changes.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        WelderexLogApi.debug(logTag, "onVisibilityAggregated() isVisible=$isVisible")
        if (isVisible) {
            onViewVisible()
        } else {
            stopTimer()
        }
    }

    /**
     * 用于更新可能的位置
     */
    fun updatePosition() {
        // 屏幕宽度
        val displayMetrics = resources.displayMetrics
        // 偏移量
        this.x = displayMetrics.widthPixels - offsetPx.toFloat()
        // 底部的偏移量
        val dimen =
            activity.resources.getDimension(R.dimen.limited_time_purchase_bottom)
        // 设置底部的偏移量
        this.y = displayMetrics.heightPixels - dimen + WelderexAppUiApi.getStatusBarHeight(activity)
    }

    /**
     * 当应用重新回复焦点时的
     */
    fun onViewResume() {
        // Restarting re-reads the stored coupon, so changes made while paused show up.
        WelderexLogApi.debug(logTag, "onViewResume()")
        onViewVisible()
    }

    /**
     * 取得优惠券的剩余时间
     */
    private fun getLeftSecond(nid: String?) = PromotionManager.getLimitedTimePurchaseLeftTime(nid)
}
