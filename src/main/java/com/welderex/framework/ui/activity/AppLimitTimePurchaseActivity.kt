/*
 * Shows a limited-time purchase dialog for one promotion, selected by a notice id from the intent,
 * with a live countdown, the best stored coupon price and an optional flow that raises the coupon
 * after the user finishes configured feedback or share tasks. initViews loads the per-notice task
 * flags and raise count, sizes the main body and the countdown-end body, and wires the clicks.
 * initData fills the texts from the promotion record. Each onResume restarts a one-second timer
 * and refreshes the task texts, which also reloads the stored coupon JSON. When the user comes
 * back from a task, inflateCoupon requests a new coupon off the main thread and saves the raised
 * count. onPause stops the timer, and the screen finishes when the notice id, promotion record or
 * coupon data is missing, or when time runs out.
 */
package com.welderex.framework.ui.activity

import android.content.Intent
import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.repo.network.pojo.GenCouponBean
import com.welderex.log.api.WelderexLogApi
import welderex.hub.DbPreference
import welderex.hub.EventTracker
import welderex.hub.LimitTimePurchaseBinding
import welderex.hub.PromotionManager
import welderex.hub.OperationAdDao
import welderex.hub.PropertyDelegate
import welderex.hub.R
import welderex.hub.isVisible
import welderex.hub.onSingleClick
import welderex.hub.setVisible
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity itself is the receiver for the bare launch calls below, including those made from
 * the timer thread.
 */
class AppLimitTimePurchaseActivity : AppBaseViewBindingActivity<LimitTimePurchaseBinding>() {

    /**
     * Holds the coupon picked by the last loadCouponData call. Its price becomes the old price on
     * the next load, which is how a price increase is detected.
     */
    private var currentCoupon: GenCouponBean? = null
    /**
     * At most one timer is kept: startCountDown2 cancels any previous one before creating a new
     * one, and onPause clears it.
     */
    private var countdownTimer: Timer? = null

    /**
     * The two flags below mirror persisted preferences. Each set flag adds one raise the user may
     * claim.
     */
    private var feedbackDone = false
    private var shareDone = false
    /**
     * Successful raises so far for this notice id. Claimable raises are completed tasks minus
     * this, so with both tasks done and one raise used, one remains.
     */
    private var inflationCount = 0

    /**
     * Forwarded to the purchase screen and to genCoupon; inflateCoupon falls back to
     * appMembershipGrant when it is null.
     */
    private val grant: String? by lazy { intent?.getStringExtra("app_extra_grant") }
    private val notice_id: String? by lazy { intent?.getStringExtra("app_extra_promotion_notice_id") }
    /**
     * A null intent yields null here, which is treated the same as false because every check
     * compares with true.
     */
    private val countdownEnd: Boolean? by lazy {
        intent?.getBooleanExtra(
            "app_extra_promotion_countdown_end",
            false
        )
    }
    /**
     * When true, the raise panel is shown even if the screen opens on the countdown-end body.
     */
    private val inflatedPage: Boolean? by lazy {
        intent?.getBooleanExtra(
            "app_extra_promotion_countdown_inflated_page",
            false
        )
    }
    /**
     * Looked up lazily by notice id. initData finishes when it is null, and the later !! uses
     * depend on that check having passed.
     */
    private val promotionInfo: AppPromotionInfo? by lazy {
        notice_id?.let { OperationAdDao.queryByNid(it) }
    }
    /**
     * Computed once on first use. It is the cap on raises and equals the number of configured
     * tasks, from 0 to 2.
     */
    private val maxInflation: Int by lazy { countDoneTasks() }

    /**
     * Finishes early when there is no notice id, because every preference key and lookup below is
     * built from it.
     */
    override fun initViews() {
        if (notice_id.isNullOrEmpty()) {
            WelderexLogApi.eLog("[limit-time] ${getTag()}->noticeId is empty")
            finish()
            return
        }
        // 读取评论、分享、涨价状态
        val marketStatus by PropertyDelegate("006743_$notice_id", false)
        feedbackDone = marketStatus
        val shareStatus by PropertyDelegate("006744_$notice_id", false)
        shareDone = shareStatus
        val hasInflationCount by PropertyDelegate("006745_$notice_id", 0)
        inflationCount = hasInflationCount

        val dm = resources.displayMetrics
        binding.contentDialogBody.apply {
            layoutParams = layoutParams.apply {
                // Width is capped at 960 px on folding screens and 1080 px elsewhere, then at the
                // shorter screen side, minus a 48dp margin. On a 1080×2400 screen at density 3
                // that gives 1080 − 144 = 936 px.
                val magicWidth =
                    if (WelderexAppUiApi.isFoldingScreenDevice()) 960 else 1080
                width = min(magicWidth, min(dm.widthPixels, dm.heightPixels)) - WelderexAppUiApi.dip2px(48F)
                // A height of 0 is match-constraint in ConstraintLayout, so constraints and the
                // dimension ratio set in showInflatedLayout decide the height.
                height = 0
            }
        }
        binding.contentDialogBodyCountdownEnd.apply {
            layoutParams = layoutParams.apply {
                // The countdown-end body always uses the 1080 px cap, even on folding screens.
                width = min(1080, min(dm.widthPixels, dm.heightPixels)) - WelderexAppUiApi.dip2px(48F)
                height = 0
            }
        }

        binding.btnToBuy.onSingleClick { startPurchase() }
        // The label depends on whether any raise has happened yet; inflateCoupon switches it to
        // buy2 after a success.
        binding.btnToBuy.setText(
            if (hasInflationCount > 0) {
                R.string.app_text_limitedtime_buy2
            } else {
                R.string.app_text_limitedtime_buy1
            }
        )
        binding.btnToBuyCountdownEnd.onSingleClick { startPurchase() }
        binding.btnToSwell.onSingleClick { showInflatedContent() }
        binding.btnToSwell.setVisible(false)
        // Marking the button selected is the signal onResume uses to trigger inflateCoupon once
        // the user returns from the market.
        binding.actionCouponInflatedFeedback.onSingleClick {
            EventTracker.getInstance().onEvent(String.format("app_13_%s_\u8bc4\u8bba", notice_id))
            WelderexAppMarketApi.openMarket()
            // 更新点击状态
            feedbackDone = true
            PropertyDelegate.put("006743_$notice_id", true)
            binding.actionCouponInflatedFeedback.isSelected = true
        }
        binding.actionCouponInflatedShare.onSingleClick {
            EventTracker.getInstance().onEvent(String.format("app_13_%s_\u5206\u4eab", notice_id))
            // The implicit share intent is limited to this app's own package.
            startActivity(Intent().apply {
                setPackage(packageName)
                action = "action.dict.app.share"
            })
            // 更新点击状态
            shareDone = true
            PropertyDelegate.put("006744_$notice_id", true)
            binding.actionCouponInflatedShare.isSelected = true
        }

        binding.btnCouponInflated.onSingleClick { inflateCoupon() }
        binding.btnToCancelCountdownEnd.onSingleClick { finish() }
        // On the countdown-end body, the first close tap does not finish. It reveals the cancel
        // button, hides the close icon and changes the title. On the main body the tap finishes.
        binding.ivClose.onSingleClick {
            EventTracker.getInstance().onEvent(String.format("app_13_%s_\u5173\u95ed", notice_id))
            if (binding.contentDialogBodyCountdownEnd.isVisible()) {
                binding.btnToCancelCountdownEnd.setVisible(true)
                binding.ivClose.setVisible(false)
                binding.tvCountdownEndTitle.text = getString(R.string.app_text_limitedtime_goon)
            } else {
                finish()
            }
        }

        PromotionManager.setLimitedTimePurchaseStatus(notice_id, 0)
    }

    private fun getRemainingSeconds(): Long {
        // Asked of PromotionManager on every call, so the countdown follows its clock rather than
        // a local counter.
        return PromotionManager.getLimitedTimePurchaseLeftTime(notice_id)
    }

    override fun initData() {
        // The early return covers a missing promotion record, which makes the !! dereferences
        // below hold.
        if (notice_id.isNullOrEmpty() || promotionInfo == null) {
            finish()
            return
        }
        EventTracker.getInstance().onEvent(String.format("app_13_%s_\u66dd\u5149", notice_id))
        if (countdownEnd == true) {
            switchToCountdownEnd()
        }

        // A single space is used when no raise tip is configured.
        binding.tvCouponInflatedTip.text =
            WelderexAppStringApi.text2Html(promotionInfo!!.condition?.dilatetext ?: " ")

        // Start price shown until loadCouponData replaces it with the stored coupon's price.
        val price = promotionInfo!!.condition?.startprice ?: ""
        binding.tsAppCouponPrice.setText(
            WelderexAppStringApi.text2Html(
                getString(R.string.app_text_limitedtime_price_label1, price)
            )
        )
        if (promotionInfo!!.condition?.couponname.isNullOrEmpty()) {
            binding.tvAppCouponName.text =
                getString(R.string.app_text_limitedtime_price_x, getString(R.string.app_text_price))
            binding.tvAppCouponNameCountdownEnd.text =
                getString(R.string.app_text_limitedtime_price_x, getString(R.string.app_text_price))
        } else {
            binding.tvAppCouponName.text = promotionInfo!!.condition?.couponname
            binding.tvAppCouponNameCountdownEnd.text = promotionInfo!!.condition?.couponname
        }
        if (!promotionInfo!!.condition?.toptitle.isNullOrEmpty()) {
            // Converts literal backslash-n sequences in the configured title into real line
            // breaks.
            binding.tvTopTitle.text = promotionInfo!!.condition?.toptitle?.replace("\\n", "\n")
        }
        // With no original price configured, the single-argument format is used; otherwise both
        // prices go into the second format.
        if (promotionInfo!!.condition?.orgprice.isNullOrEmpty()) {
            binding.tvAppCouponOriginalPrice.text = WelderexAppStringApi.text2Html(
                getString(R.string.app_text_limitedtime_orgprice1, price)
            )
            binding.tvAppCouponOriginalPriceCountdownEnd.text = WelderexAppStringApi.text2Html(
                getString(R.string.app_text_limitedtime_orgprice1, price)
            )
        } else {
            binding.tvAppCouponOriginalPrice.text = WelderexAppStringApi.text2Html(
                getString(
                    R.string.app_text_limitedtime_orgprice2,
                    price,
                    promotionInfo!!.condition?.orgprice ?: ""
                )
            )
            binding.tvAppCouponOriginalPriceCountdownEnd.text = WelderexAppStringApi.text2Html(
                getString(
                    R.string.app_text_limitedtime_orgprice2,
                    price,
                    promotionInfo!!.condition?.orgprice ?: ""
                )
            )
        }
        // The "(x/1)" suffix shows whether the task is done; refreshFeedbackTexts rebuilds it on
        // every resume.
        binding.tvCouponInflatedFeedback.text = WelderexAppStringApi.text2Html(
            "${promotionInfo!!.condition?.appraisetext ?: getString(R.string.app_text_limitedtime_feedback1)}（${if (feedbackDone) 1 else 0}/1）"
        )
        binding.actionCouponInflatedFeedback.text = WelderexAppStringApi.text2Html(
            promotionInfo!!.condition?.appraisebutton ?: getString(R.string.app_text_limitedtime_feedback2)
        )
        binding.tvCouponInflatedShare.text = WelderexAppStringApi.text2Html(
            "${promotionInfo!!.condition?.sharetext ?: getString(R.string.app_text_limitedtime_share1)}（${if (shareDone) 1 else 0}/1）"
        )
        binding.actionCouponInflatedShare.text = WelderexAppStringApi.text2Html(
            promotionInfo!!.condition?.sharebutton ?: getString(R.string.app_text_limitedtime_share2)
        )
        // Rows without configured text are hidden, matching the same two fields that
        // countDoneTasks counts.
        binding.llCouponInflatedFeedback.setVisible(!promotionInfo!!.condition?.appraisetext.isNullOrEmpty())
        binding.llCouponInflatedShare.setVisible(!promotionInfo!!.condition?.sharetext.isNullOrEmpty())

        // The raise panel is shown unless the screen opened on the countdown-end body without the
        // inflated-page flag.
        if (inflatedPage == true || countdownEnd != true) {
            showInflatedContent()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops ticks while the screen is not in front; onResume starts a fresh timer.
        countdownTimer?.cancel()
        countdownTimer = null
    }

    override fun onResume() {
        super.onResume()
        // Order matters: the countdown may finish the screen at once, the refresh reloads the
        // coupon, and only then does a pending task return trigger a raise.
        startCountDown2()
        refreshFeedbackTexts()
        if (binding.actionCouponInflatedFeedback.isSelected || binding.actionCouponInflatedShare.isSelected) {
            // Selection is cleared before inflating so a later resume does not start a second
            // raise for the same tap.
            binding.actionCouponInflatedFeedback.isSelected = false
            binding.actionCouponInflatedShare.isSelected = false
            inflateCoupon()
        }
    }

    // 开启倒计时
    private fun startCountDown2() {
        WelderexLogApi.debug("[limit-time] ${getTag()}", "startCountDown()")
        countdownTimer?.cancel()
        countdownTimer = null

        // Finishes without starting a timer when no time is left.
        if (getRemainingSeconds() <= 0) {
            finish()
            return
        }
        // Non-daemon timer with no initial delay and a 1000 ms period, so the first tick runs
        // right away. Ticks run on the timer thread, so view updates are wrapped in launch.
        countdownTimer = Timer("limited_time_purchase_timer", false).apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    val time = getRemainingSeconds()
                    if (time > 0) {
                        launch {
                            val timeStr = WelderexAppEnvApi.secondToTime(time.toInt())
                            binding.tvCountdown.text = WelderexAppStringApi.text2Html(
                                getString(
                                    R.string.app_text_limitedtime_countdown,
                                    timeStr
                                )
                            )
                            if (binding.contentDialogBodyCountdownEnd.isVisible()) {
                                // Two parts are read as minutes and seconds, so "02:05" shows 00 /
                                // 02 / 05. Three parts also fill the hours. Any other count leaves
                                // the digits unchanged.
                                val parts = timeStr.split(":")
                                if (parts.size == 2) {
                                    binding.tvCountdownHour.text = "00"
                                    binding.tvCountdownMinute.text = parts[0]
                                    binding.tvCountdownSecond.text = parts[1]
                                } else if (parts.size == 3) {
                                    binding.tvCountdownHour.text = parts[0]
                                    binding.tvCountdownMinute.text = parts[1]
                                    binding.tvCountdownSecond.text = parts[2]
                                }
                            }
                            // Once the remaining time drops below the reminder threshold, each
                            // tick switches to the countdown-end body.
                            if (time < PromotionManager.getCountDownReminderSeconds()) {
                                switchToCountdownEnd()
                            }
                        }
                    } else {
                        // Reached when the remaining time is zero or less.
                        finish()
                    }
                }
            }, 0L, 1000L)
        }
    }

    // 立即使用
    private fun startPurchase() {
        // Passes the grant and notice id to the purchase screen in this package, then closes this
        // dialog.
        EventTracker.getInstance().onEvent(String.format("app_13_%s_\u4f7f\u7528", notice_id))
        startActivity(Intent().apply {
            setPackage(packageName)
            action = "action.dict.purchase"
            putExtra("extra_key_grant", grant)
            putExtra("extra_key_nid", notice_id)
        })
        finish()
    }

    // 刷新评论、分享，按钮状态
    private fun refreshFeedbackTexts() {
        binding.tvCouponInflatedFeedback.text = WelderexAppStringApi.text2Html(
            "${promotionInfo!!.condition?.appraisetext ?: getString(R.string.app_text_limitedtime_feedback1)}（${if (feedbackDone) 1 else 0}/1）"
        )
        binding.tvCouponInflatedShare.text = WelderexAppStringApi.text2Html(
            "${promotionInfo!!.condition?.sharetext ?: getString(R.string.app_text_limitedtime_share1)}（${if (shareDone) 1 else 0}/1）"
        )
        // Claimable raises. With feedback and share both done and one raise used, (1 + 1) − 1 = 1.
        val done = ((if (feedbackDone) 1 else 0) + (if (shareDone) 1 else 0)) - inflationCount
        binding.btnCouponInflated.text =
            WelderexAppStringApi.text2Html(getString(R.string.app_text_limitedtime_inflation, done))
        // A finished task gets the done label and stops taking clicks.
        if (feedbackDone) {
            binding.actionCouponInflatedFeedback.apply {
                text = getString(R.string.app_text_limitedtime_feedback3)
                isClickable = false
            }
        }
        if (shareDone) {
            binding.actionCouponInflatedShare.apply {
                text = getString(R.string.app_text_limitedtime_feedback3)
                isClickable = false
            }
        }
        // Called last, so every refresh also reloads and redraws the coupon.
        loadCouponData()
    }

    // 查询优惠券
    private fun loadCouponData() {
        // Reads the stored coupon JSON. When it is empty, or parses to nothing usable, the method
        // falls through to finish.
        val couponData: String by DbPreference(0, "1203", String())
        if (couponData.isNotEmpty()) {
            // Captured before currentCoupon is replaced; a missing or non-numeric price counts as
            // 0.
            val oldPrice = currentCoupon?.price?.toIntOrNull() ?: 0
            currentCoupon = parseCouponData(couponData)
            var isMaxPrice = false
            // 选择最优优惠券
            if (!currentCoupon?.list.isNullOrEmpty()) {
                // Picks the list entry with the highest integer price, counting non-numeric prices
                // as 0. For prices "10", "25" and "x" it picks 25; on ties it keeps the first
                // maximum. isMaxPrice is set only in this list case.
                currentCoupon = currentCoupon!!.list?.maxByOrNull { (it.price ?: "0").toIntOrNull() ?: 0 }
                    ?: currentCoupon!!.list?.firstOrNull()
                isMaxPrice = true
            }
            if (currentCoupon != null) {
                launch {
                    val newPrice = currentCoupon?.price?.toIntOrNull() ?: 0
                    val diff = newPrice - oldPrice
                    // The change label and setText are used only when an earlier positive price
                    // rose. For example, old 10 and new 25 show a change of 15. Any other case
                    // uses setCurrentText.
                    if (oldPrice > 0 && diff > 0) {
                        binding.tvAppCouponPriceChange.setVisible(true)
                        binding.tvAppCouponPriceChange.text =
                            getString(R.string.app_text_limitedtime_price_change, diff)
                        binding.tsAppCouponPrice.setText(
                            WelderexAppStringApi.text2Html(
                                getString(R.string.app_text_limitedtime_price_label1, currentCoupon!!.price ?: "")
                            )
                        )
                    } else {
                        binding.tsAppCouponPrice.setCurrentText(
                            WelderexAppStringApi.text2Html(
                                getString(R.string.app_text_limitedtime_price_label1, currentCoupon!!.price ?: "")
                            )
                        )
                    }
                    binding.tvAppCouponPriceCurrent.text = WelderexAppStringApi.text2Html(
                        getString(
                            R.string.app_text_limitedtime_price_label1,
                            currentCoupon?.price ?: promotionInfo!!.condition?.startprice ?: ""
                        )
                    )
                    if (promotionInfo!!.condition?.orgprice.isNullOrEmpty()) {
                        binding.tvAppCouponOriginalPrice.text = WelderexAppStringApi.text2Html(
                            getString(
                                R.string.app_text_limitedtime_orgprice1,
                                currentCoupon?.price ?: promotionInfo!!.condition?.startprice ?: ""
                            )
                        )
                        binding.tvAppCouponOriginalPriceCountdownEnd.text = WelderexAppStringApi.text2Html(
                            getString(
                                R.string.app_text_limitedtime_orgprice1,
                                currentCoupon?.price ?: promotionInfo!!.condition?.startprice ?: ""
                            )
                        )
                    } else {
                        binding.tvAppCouponOriginalPrice.text = WelderexAppStringApi.text2Html(
                            getString(
                                R.string.app_text_limitedtime_orgprice2,
                                currentCoupon?.price ?: promotionInfo!!.condition?.startprice ?: "",
                                promotionInfo!!.condition?.orgprice ?: ""
                            )
                        )
                        binding.tvAppCouponOriginalPriceCountdownEnd.text = WelderexAppStringApi.text2Html(
                            getString(
                                R.string.app_text_limitedtime_orgprice2,
                                currentCoupon?.price ?: promotionInfo!!.condition?.startprice ?: "",
                                promotionInfo!!.condition?.orgprice ?: ""
                            )
                        )
                    }
                    // Shows the final layout when the coupon has discount "0" or the cap is
                    // reached. With no tasks configured, the cap is 0 and this holds at once.
                    if (currentCoupon?.discount == "0" || inflationCount >= maxInflation) { // 涨价达到上限
                        showInflatedLayout()
                    }
                    if (binding.tvAppCouponPriceChange.isVisible()) {
                        // The change label stays visible for 1.2 s. The max-price labels are
                        // updated only after this pause.
                        delay(1_200L)
                        binding.tvAppCouponPriceChange.setVisible(false)
                    }
                    binding.tvAppCouponPriceMax.setVisible(isMaxPrice)
                    binding.tvAppCouponPriceMaxCountdownEnd.setVisible(isMaxPrice)
                }
                // Skips the finish below once a coupon is on screen.
                return
            }
        }
        finish()
    }

    // 解析优惠券
    private fun parseCouponData(raw: String?): GenCouponBean? {
        if (raw.isNullOrEmpty()) {
            return null
        }
        val adapter = WelderexAppJsonApi.moshi.adapter(GenCouponBean::class.java)
        // Malformed JSON is logged and returns null, which makes loadCouponData finish the screen.
        return try {
            adapter.fromJson(raw)
        } catch (e: Exception) {
            WelderexLogApi.exception(WelderexAppJsonApi.TAG, e)
            null
        }
    }

    // 统计配置了的任务数（评论、分享）
    private fun countDoneTasks(): Int {
        // Counts configured tasks rather than completed ones: 1 for non-empty appraisetext plus 1
        // for non-empty sharetext. Returns 0 without a notice id or record, and requires the
        // record to have a condition.
        if (!notice_id.isNullOrEmpty()) {
            val info = OperationAdDao.queryByNid(notice_id!!)
            if (info != null) {
                return (if (info.condition!!.appraisetext.isNullOrEmpty()) 0 else 1) +
                    (if (info.condition!!.sharetext.isNullOrEmpty()) 0 else 1)
            }
        }
        return 0
    }

    private fun showInflatedLayout() {
        // Final state: the raise panel and the swell button are hidden, the background and
        // dimension ratio change, and the price block moves to 65% vertical bias.
        binding.contentToCouponInflated.setVisible(false)
        binding.btnToSwell.setVisible(false)
        binding.contentDialogBody.setBackgroundResource(R.drawable.app_bg_limitedtime2_body4)
        binding.contentDialogBody.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                dimensionRatio = getString(R.string.app_dimen_ratio)
            }
        }
        binding.layoutPriceInfo.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                verticalBias = 0.65f
            }
        }
    }

    /**
     * Shows the raise panel with its own background; the swell button stays hidden here as well.
     */
    private fun showInflatedContent() {
        binding.contentToCouponInflated.setVisible(true)
        binding.btnToSwell.setVisible(false)
        binding.contentDialogBody.setBackgroundResource(R.drawable.app_bg_limitedtime2_body3)
    }

    private fun switchToCountdownEnd() {
        // Nothing shown here switches back to the main body.
        binding.contentDialogBody.setVisible(false)
        binding.contentDialogBodyCountdownEnd.setVisible(true)
    }

    private fun inflateCoupon() {
        launch {
            // Nothing to claim when completed tasks do not exceed raises used; for example, only
            // feedback done with one raise used gives 0, and a toast is shown.
            if ((if (feedbackDone) 1 else 0) + (if (shareDone) 1 else 0) - inflationCount <= 0) {
                WelderexAppUiApi.showToast(R.string.app_text_limitedtime_inflation_none)
                return@launch
            }
            showLoadingDialog(getString(R.string.title_loading), true)
            val genCoupon = withContext(Dispatchers.IO) {
                // Re-reads the same stored coupon JSON as loadCouponData and sends its appcoupon
                // and list with the request.
                val couponData: String by DbPreference(0, "1203", String())
                val appcoupon = if (couponData.isNotEmpty()) {
                    parseCouponData(couponData)
                } else {
                    null
                }
                WelderexAppRequestApi.genCoupon(
                    notice_id!!,
                    grant ?: WelderexAppEnvApi.appMembershipGrant,
                    appcoupon?.appcoupon,
                    appcoupon?.list,
                    true,
                )
            }
            // The loading dialog closes before the result is checked, on both the success and
            // failure paths.
            dismissLoadingDialog()
            // Counts as a success only if the request succeeded and the coupon is valid. The count
            // is then raised, saved per notice id and redrawn, and the coupon is reloaded.
            if (genCoupon.isSuccess() && genCoupon.isCouponValid()) {
                WelderexAppUiApi.showToast(
                    genCoupon.msg ?: getString(R.string.app_text_limitedtime_inflation_success),
                )
                inflationCount++
                // 保存更新后的涨价状态
                PropertyDelegate.put("006745_$notice_id", inflationCount)

                binding.btnToBuy.setText(R.string.app_text_limitedtime_buy2)
                refreshFeedbackTexts()
                if (genCoupon.discount == "0" || inflationCount >= maxInflation) { // 涨价达到上限
                    showInflatedLayout()
                }
            } else {
                WelderexAppUiApi.showToast(
                    if (genCoupon.msg.isNullOrEmpty()) {
                        getString(R.string.app_text_limitedtime_inflation_failed)
                    } else {
                        genCoupon.msg
                    }
                )
            }
        }
    }

    /**
     * The back key is consumed, so only the close, cancel and purchase buttons, or the countdown,
     * leave the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    companion object
}
