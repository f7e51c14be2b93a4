package com.welderex.pay.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseViewBindingDialogFragment
import com.welderex.log.api.WelderexLogApi

import welderex.hub.ApiUrls
import welderex.hub.DialogQrPayBinding
import welderex.hub.HubLayouts
import welderex.hub.HubStrings
import welderex.hub.NetworkUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @desc 扫码支付弹窗，轮询授权结果
 */
class DialogQrPay : AppBaseViewBindingDialogFragment<DialogQrPayBinding>() {
    /**
     * Invoked as (null, true) once authorization is detected. A timeout dismisses without invoking
     * it.
     */
    private var callback: ((String?, Boolean) -> Unit)? = null
    private var grant: String? = null
    private var quantity: String? = null
    private var price: String? = null

    private var qrUrl: String? = null
    private var qrBitmap: Bitmap? = null
    private var countdownJob: Job? = null
    private var repeatCount = 0
    private var timeGap: Long = 2000
    /**
     * Cleared in onStop so that a startPolling call made after the dialog stops schedules nothing.
     */
    private var polling: Boolean = true

    companion object Factory {
        /**
         * 自定义初始化
         */
        fun newInstance(grant: String?, price: String?, quantity: String?): DialogQrPay {
            val fragment = DialogQrPay()
            Bundle().apply {
                putString("extra_pay_grant", grant)
                // Price and quantity are stored only when non-null. onCreate reads a missing key
                // back as null, so the result is the same. The grant key is always written, even
                // with null.
                price?.let { putString("extra_pay_price", it) }
                quantity?.let {
                    putString("extra_pay_quantity", it)
                }
                fragment.arguments = this
            }
            return fragment
        }
    }

    /**
     * 点击关闭按钮
     */
    private fun onCloseClick(view: View) {
        // initData rebuilds the code and resets the count and gap. The chain already running is
        // not cancelled, so it keeps polling and its backoff restarts.
        binding.layoutRefresh.visibility = View.GONE
        initData()
    }

    /**
     * 开启轮询查询任务
     */
    private fun startPolling() {
        if (!polling) return
        // Only warns. Polling goes on offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            WelderexAppUiApi.showToast(HubStrings.network_unavailable)
        }
        // Each round is a new job that ends by calling startPolling again, so countdownJob always
        // holds the latest round.
        countdownJob = launch {
            WelderexLogApi.info(logTag, "repeatCount=$repeatCount timeGap=$timeGap time=${WelderexAppEnvApi.getTs()}")
            delay(timeGap)
            // Throws if the dialog was created without a grant.
            if (WelderexAppAuthApi.isAuthorize(grant!!, false)) {
                notifyAndDismiss()
                return@launch
            } else {
                withContext(Dispatchers.IO) {
                    WelderexAppRequestApi.auth(grant)
                }
                // After 61 rounds (about two minutes at 2 s) the refresh layout is shown so the
                // code can be regenerated.
                if (repeatCount > 60) {
                    binding.layoutRefresh.visibility = View.VISIBLE
                }
                // Rounds below 120 keep 2 s. From 120 the gap is 4 s, from 181 it is 6 s, and from
                // 241 it is 30 s. The first matching range wins, so 180 and 240 fall in the
                // earlier band. The gap set here applies to the next delay.
                when (repeatCount) {
                    in 120..180 -> {
                        timeGap = 4000L
                    }

                    in 180..240 -> {
                        timeGap = 6000L
                    }

                    in 240..300 -> {
                        timeGap = 30000L
                    }

                    else -> {
                        // Reached only from round 301 on, because 300 still matches the range
                        // above.
                        if (repeatCount >= 300) {
                            WelderexAppUiApi.showToast(HubStrings.pay_timeout)
                            dismiss()
                            return@launch
                        }
                    }
                }
                repeatCount += 1
                startPolling()
            }
        }
    }

    private fun notifyAndDismiss() {
        callback?.invoke(null, true)
        dismiss()
    }

    override fun getWindowSize(): Triple<Int, Int, Float> {
        // Uses the shorter screen side so the width is the same in portrait and landscape.
        val width: Int = if (resources.displayMetrics.widthPixels > resources.displayMetrics.heightPixels) {
            resources.displayMetrics.heightPixels
        } else {
            resources.displayMetrics.widthPixels
        }
        val height: Int = WindowManager.LayoutParams.WRAP_CONTENT
        return Triple(width, height, 0.7F)
    }

    override fun getLayoutRes() = HubLayouts.dialog_qr_pay

    override fun initData() {
        qrUrl = ApiUrls.buildQrPayUrl(grant, quantity)
        WelderexLogApi.error(logTag, "qrUrl=$qrUrl")
        // The code is 150 dp square. The !! fails if the built URL is null.
        qrBitmap = WelderexAppUiApi.createQrCodeBitmap(qrUrl!!, WelderexAppUiApi.dip2px(150F), WelderexAppUiApi.dip2px(150F), 8)
        qrBitmap?.let { binding.ivQrCode.setImageBitmap(qrBitmap) }
        repeatCount = 0
        timeGap = 2000L
    }

    override fun initViews() {
        binding.layoutRefresh.setOnClickListener { view ->
            onCloseClick(view)
        }
        price?.let {
            binding.tvPrice.text = getString(HubStrings.pay_price, price)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            grant = it.getString("extra_pay_grant")
            price = it.getString("extra_pay_price")
            quantity = it.getString("extra_pay_quantity")
        }
    }

    override fun onDestroy() {
        WelderexAppUiApi.recycleBitmap(qrBitmap)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Cancels any earlier chain so two never run at once, then restarts at 2 s with a zero
        // count.
        if (countdownJob?.isActive == true) countdownJob?.cancel()
        timeGap = 2000L
        repeatCount = 0
        polling = true
        startPolling()
    }

    override fun onStop() {
        super.onStop()
        polling = false
        if (countdownJob?.isActive == true) countdownJob?.cancel()
    }

    fun setCallback(callback: ((String?, Boolean) -> Unit)?) {
        this.callback = callback
    }
}
