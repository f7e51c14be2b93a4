/*
 * Presents a non-cancelable dialog asking the user to accept a user agreement and privacy policy,
 * and reports the user's choices to an AgreementListener. newInstance stores an optional title in
 * the arguments, and onCreate reads it back. initViews then turns the title into a formatted
 * heading before building the styled text, so buildAgreementText must run after that step. The two
 * inline links and both buttons only call the listener given to setListener: with no listener they
 * do nothing, and the dialog never dismisses itself.
 */
package com.welderex.policy.ui

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.text.underline
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseViewBindingDialogFragment
import welderex.hub.StringIds
import welderex.hub.UserPolicyAgreeDialogBinding
import welderex.hub.attach

class UserPolicyAgreeDialog : AppBaseViewBindingDialogFragment<UserPolicyAgreeDialogBinding>() {

    interface AgreementListener {
        fun onAgreeClick()
        fun onDisagreeClick()
        fun onShowUserAgreement()
        fun onShowUserPrivacyPolicy()
    }

    private var agreementTitle: String? = null
    private var listener: AgreementListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        agreementTitle = arguments?.getString("EXTRA_KEY_TITLE")
    }

    /**
     * Width is the shorter screen side minus 36 dp, clamped to 1200 when above 1500, and height is
     * two thirds of the screen height. For example, at 1800 by 2560 pixels with 36 dp at 108 px,
     * 1800 − 108 = 1692 exceeds 1500, so width becomes 1200 and height is 2560 * 2 / 3 = 1706.
     */
    override val windowSize: Triple<Int, Int, Float>? get() {
        val width = resources.displayMetrics.run {
            Math.min(widthPixels, heightPixels) - WelderexAppUiApi.dip2px(36f)
        }
        val newWidth = if (width > 1500) {
            1200
        } else {
            width
        }
        val height = resources.displayMetrics.run {
            heightPixels * 2 / 3
        }
        return Triple(newWidth, height, 0.7f)
    }

    /**
     * Returns the fixed body text that follows the two links. It interpolates agreementTitle, so
     * it shows the formatted title only when called after initViews has reassigned it.
     */
    private fun buildAgreementText(): String{
        return "，点击“同意”按钮代表您已同意上述协议，请您在点击同意之前仔细阅读并充分理解相关条款。我们将严格按照上述协议为您提供服务，保护您的信息安全。\n" +
                "\n" +
                "为方便您阅读和理解上述协议，我们将通过下方隐私政策摘要，向您展示我们收集、使用您个人信息的类型、目的与范围：\n" +
                "\n" +
                "用户基本信息\n" +
                "●手机号码\n" +
                "使用目的：一键登录、客服、满足相关法律法规的网络实名制要求\n" +
                "●性别、年龄、地区、学历（选填）\n" +
                "使用目的：完成用户账号注册，保护用户账号安全\n" +
                "\n" +
                "用户购买信息\n" +
                "●购买消费记录\n" +
                "使用目的：客服售后\n" +
                "●订单数据\n" +
                "使用目的：通过用户购买的商品提供相应的配套服务\n" +
                "\n" +
                "用户使用过程信息\n" +
                "●搜索记录\n" +
                "使用目的：页面搜索、功能使用、安全风控\n" +
                "●分享行为数据\n" +
                "使用目的：页面分享、功能使用\n" +
                "●剪贴板\n" +
                "使用目的：页面搜索、功能使用\n" +
                "\n" +
                "设备属性信息\n" +
                "●设备型号、设备MAC地址、操作系统版本、设备设置、唯一移动设备识别码（Android ID）、UUID、必要的移动应用列表信息、软硬件及设备、设备环境信息、设备IP地址、WiFi网络、电信运营商网络\n" +
                "使用目的：识别设备，进行应用安全风控，维护应用服务的正常运行，改进及优化服务体验。\n" +
                "\n" +
                "收集用户信息的使用目的：履行维护网络安全义务，提高使用服务的安全性。\n" +
                "\n" +
                "上述权限及摄像头、麦克风等敏感权限均不会默认或强制开启收集信息。您可随时在“设置-个人资料”查看、编辑您的个人信息，也可在“设置-个人资料-账号安全管理”进行注销账号、更换绑定等隐私设置。\n" +
                "\n" +
                "${agreementTitle}不会主动共享或转让您的个人信息，如存在其他共享或转让的情形时，我们会直接征得或确认第三方征得您对上述行为的明示同意。同时，我们会对“对外提供信息”的行为进行风险评估。\n" +
                "        "
    }

    override fun initViews() {
        // A null or empty title falls back to the app name, and either way the value goes through
        // titleFormat. The heading and buildAgreementText both read this field afterwards.
        agreementTitle =
            if (TextUtils.isEmpty(agreementTitle)) getString(StringIds.titleFormat, getString(
                StringIds.appName
            )) else getString(StringIds.titleFormat, agreementTitle)

        binding.agreementText.text = buildSpannedString {
            append("欢迎使用${agreementTitle}！\n\n")
            append("我们依据相关法律制定了")
            color(Color.parseColor("#636C9A")) {
                underline {
                    // The lambda forwards a tap on this span to the listener, and the color and
                    // underline blocks around it style the link text.
                    attach({
                        listener?.onShowUserAgreement()
                    }) {
                        append(getString(StringIds.userAgreement))
                    }
                }
            }
            append(getString(StringIds.agreementSeparator))
            color(Color.parseColor("#636C9A")) {
                underline {
                    attach({
                        listener?.onShowUserPrivacyPolicy()
                    }) {
                        append(getString(StringIds.privacyPolicy))
                    }
                }
            }

            append(buildAgreementText())
        }

        // LinkMovementMethod lets clickable spans in the text receive taps; without it the two
        // links would not respond.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        binding.agreeButton.setOnClickListener(this::handleAgree)
        binding.disagreeButton.setOnClickListener(this::handleDisagree)

        // 点击外侧不消失
        isCancelable = false
    }

    override fun initData() {
    }

    fun setListener(listener: AgreementListener?) {
        this.listener = listener
    }

    private fun handleAgree(view: View) {
        listener?.onAgreeClick()
    }

    private fun handleDisagree(view: View) {
        listener?.onDisagreeClick()
    }

    companion object DialogFactory {

        private val TAG = UserPolicyAgreeDialog::class.java.simpleName

        /**
         * Stores title under the key onCreate reads, and a null title leads initViews to use the
         * app name.
         */
        fun newInstance(title: String?): UserPolicyAgreeDialog {
            return UserPolicyAgreeDialog().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_KEY_TITLE", title)
                }
            }
        }
    }
}
