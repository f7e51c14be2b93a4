/*
 * Provides entry points to account, support, feedback, web and policy screens. Most methods log
 * through WelderexLogApi and return when their activity is null. Otherwise they start an activity,
 * open a URL with ACTION_VIEW, or show a dialog fragment on the activity's supportFragmentManager.
 * In-app web pages all go to AppWebShowActivity, with a page code under extra_key_page and
 * optional content extras. The consent flow records agreement through WelderexAppEnvApi and
 * reports the outcome to OnWelderexPolicyAuthListener, and its agreement links reuse this class's
 * URL methods. The only state is the static account-cancellation listener.
 */
package com.welderex.policy.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFeedbackApi
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.listener.OnWelderexAccountCancellationListener
import com.welderex.policy.listener.OnWelderexPolicyAuthListener
import com.welderex.policy.ui.AppWebShowActivity
import com.welderex.policy.ui.ContactCustomerServiceDialog
import com.welderex.policy.ui.ContactUsDialog
import com.welderex.policy.ui.HelpAndFeedbackActivity
import com.welderex.policy.ui.UserAccountCancellationActivity
import com.welderex.policy.ui.UserFeedBackActivity
import com.welderex.policy.ui.UserPolicyAgreeDialog

import welderex.hub.PromptRequest

/**
 * @desc   : 海帝用户策略
 */
class WelderexUserPolicyApi {
    companion object {
        /**
         * Lives in the companion, so it outlives the activity that set it.
         * showAppAccountCancellationPage is the only shown code that assigns it, and it keeps the
         * last listener, possibly null, until replaced.
         */
        var onWelderexAccountCancellationListener: OnWelderexAccountCancellationListener? = null

        /**
         * get ICP 备案号
         * @return String
         */
        fun getAppICP(): String {
            // The when has only an else branch, so the result is the same for every atypeId.
            return when(WelderexAppEnvApi.atypeId) {
                else->{
                    ""
                }
            }
        }

        /**
         * 显示应用关于-跳转到海帝-关于页面
         * @param activity Activity?
         */
        fun showAppAboutPage(activity: Activity?) {
            if (activity == null) {
                WelderexLogApi.eLog("showAppAboutPage() failed context is null!")
                return
            }
            val intent = Intent(activity, AppWebShowActivity::class.java).apply {
                // Sends page code 1000 with no other extras.
                putExtra("extra_key_page", 1000)
            }
            activity.startActivity(intent)
        }

        /**
         * 显示应用帐号注销
         * @param activity Activity?
         * @param callback OnWelderexAccountCancellationListener?
         */
        fun showAppAccountCancellationPage(activity: Activity?, callback: OnWelderexAccountCancellationListener?) {
            if (activity == null) {
                WelderexLogApi.eLog("showAppAccountCancellationPage() failed context is null!")
                return
            }
            // Stored before the activity starts, so the listener is in place when the cancellation
            // page opens. Passing null replaces any earlier listener with null.
            onWelderexAccountCancellationListener = callback
            val intent = Intent(activity, UserAccountCancellationActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * 显示联系客服
         * @param activity FragmentActivity?
         */
        fun showContactCustomerServiceDialog(activity: FragmentActivity?): ContactCustomerServiceDialog? {
            if (null==activity) {
                WelderexLogApi.eLog("showContactCustomerServiceDialog() failed activity=null!")
                return null
            }
            // Creates a fresh dialog on each call, tagged with the class simple name. The returned
            // instance lets the caller dismiss it later, and null is returned only when activity
            // is null.
            val dialogUi = ContactCustomerServiceDialog.newInstance()
            dialogUi.show(activity.supportFragmentManager, ContactCustomerServiceDialog::class.java.simpleName)
            return dialogUi
        }

        /**
         * 联系我们
         * @param activity FragmentActivity?
         */
        fun showContactUsDialog(activity: FragmentActivity?): ContactUsDialog? {
            if (null==activity) {
                WelderexLogApi.eLog("showContactUsDialog() failed activity=null!")
                return null
            }
            // Follows the same pattern as the customer-service dialog, tagged with
            // ContactUsDialog's simple name.
            val dialogUi = ContactUsDialog.newInstance()
            dialogUi.show(activity.supportFragmentManager, ContactUsDialog::class.java.simpleName)
            return dialogUi
        }

        /**
         * 显示意见反馈
         * @param activity Activity
         * @param serviceId String?
         */
        fun showFeedbackPage(activity: Activity?, serviceId: String?=null) {
            if (activity == null) {
                WelderexLogApi.eLog("showFeedbackPage() failed context is null!")
                return
            }
            val intent = Intent(activity, UserFeedBackActivity::class.java)
            // Adds the extra only for a non-empty id, so null and "" both open the page without
            // it.
            if(!serviceId.isNullOrEmpty()){
                intent.apply {
                    putExtra("extra_message",serviceId)
                }
            }
            activity.startActivity(intent)
        }

        /**
         * get 意见反馈未读消息数量
         */
        fun getNewFeedbackCount(): Int {
            // Delegates directly to WelderexAppFeedbackApi with no caching here, so each call asks
            // for a fresh count.
            return WelderexAppFeedbackApi.getNewMessageCount()
        }

        /**
         * 展示常见问题
         * @param activity Activity?
         * @param oemId String?
         */
        fun showUserCommonQuestion(activity: Activity?, oemId: String?) {
            if (activity == null) {
                WelderexLogApi.eLog("showUserCommonQuestion() failed context is null!")
                return
            }
            val intent = Intent(activity, AppWebShowActivity::class.java).apply {
                // oemId is put even when null, together with page code 1003.
                putExtra("extra_key_app_domain", oemId)
                putExtra("extra_key_page", 1003)
            }
            activity.startActivity(intent)
        }

        /**
         * 用户帮助与反馈
         * @param activity Activity?
         * @param oemId String?
         */
        fun showUserHelpAndFeedbackPage(activity: Activity?, oemId: String?) {
            if (activity == null) {
                WelderexLogApi.eLog("showUserHelpAndFeedbackPage() failed context is null!")
                return
            }
            // Opens HelpAndFeedbackActivity with no extras.
            activity.startActivity(Intent(activity, HelpAndFeedbackActivity::class.java))
        }

        /**
         * 显示用户策略确认对话框
         * @param activity FragmentActivity
         * @param atypeId String
         * @param scene String?
         * @param listener OnWelderexPolicyAuthListener?
         */
        fun showUserPolicyTermsConfirmDialog(
            activity: FragmentActivity,
            atypeId: String,
            scene: String?,
            listener: OnWelderexPolicyAuthListener?,
        ) {
            // Order matters here. An earlier agreement skips everything else, and educational
            // devices are then agreed automatically without a dialog. Only otherwise is the dialog
            // shown. In both early paths, onAgreeProtocol runs before this method returns, while
            // in the dialog path it runs later on a click.
            if (WelderexAppEnvApi.isAgreeWelderexProtocol()) {
                listener?.onAgreeProtocol()
                return
            }
            if (WelderexAppEnvApi.isEducationalDevices()) {
                WelderexAppEnvApi.doAgreeWelderexProtocol()
                WelderexLogApi.nLog("showUserPolicyTermsConfirmDialog isEducationalDevices->onAgreeClick()")
                listener?.onAgreeProtocol()
                return
            }
            val alertDialog = UserPolicyAgreeDialog.newInstance(scene).apply {
                setListener(object : UserPolicyAgreeDialog.AgreementListener {
                    override fun onAgreeClick() {
                        // Recorded before the listener runs, so isAgreeWelderexProtocol is already
                        // true inside onAgreeProtocol. dismissAllowingStateLoss avoids the
                        // IllegalStateException that dismiss raises after the activity has saved
                        // its state.
                        WelderexAppEnvApi.doAgreeWelderexProtocol()
                        dismissAllowingStateLoss()
                        listener?.onAgreeProtocol()
                    }

                    // Nothing is recorded on disagreement, so the next call shows the dialog
                    // again.
                    override fun onDisagreeClick() {
                        dismissAllowingStateLoss()
                        listener?.onDisagreeProtocol()
                    }

                    override fun onShowUserAgreement() {
                        // Opens the agreement URL while the dialog stays open, then notifies the
                        // listener.
                        WelderexUserPolicyApi.showUserServicesAgreement(activity, atypeId)
                        listener?.onViewUserServicesAgreement()
                    }

                    override fun onShowUserPrivacyPolicy() {
                        WelderexUserPolicyApi.showUserPrivacyPolicy(activity, atypeId)
                        listener?.onViewUserPrivacy()
                    }
                })
            }
            // show() commits normally, so calling this after the activity has saved its state
            // throws IllegalStateException.
            alertDialog.show(activity.supportFragmentManager, UserPolicyAgreeDialog::class.java.simpleName)
        }

        /**
         * 用户隐私
         * @param activity Activity?
         * @param atypeId String
         */
        fun showUserPrivacyPolicy(activity: Activity?, atypeId: String) {
            if (activity == null) {
                WelderexLogApi.eLog("showUserPrivacyPolicy() failed context is null!")
                return
            }
            // The URL comes from PromptRequest for the given atypeId and opens in whichever app
            // handles ACTION_VIEW. If no app can handle it, startActivity throws
            // ActivityNotFoundException, which is not caught here.
            val openUrl = PromptRequest.getPrivacyPolicyUrl(atypeId)
            WelderexLogApi.uLog("showUserPrivacyPolicy() url=$openUrl")
            val uri: Uri = Uri.parse(openUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
        }

        /**
         * 用户服务协议
         * @param activity Activity?
         * @param atypeId String
         */
        fun showUserServicesAgreement(activity: Activity?, atypeId: String) {
            if (activity == null) {
                WelderexLogApi.eLog("showUserServicesAgreement() failed context is null!")
                return
            }
            // Same flow as showUserPrivacyPolicy, using the services-agreement URL.
            val url = PromptRequest.getServicesAgreementUrl(atypeId)
            WelderexLogApi.uLog("showUserServicesAgreement() url=$url")
            val uri: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
        }

        /**
         * 展示内嵌浏览器页面
         * @param activity Activity?
         * @param externalUrl String?
         * @param buildInAssetsFilePath String?
         * @param oemId String?
         */
        fun showWebPage(activity: Activity?, externalUrl: String?, buildInAssetsFilePath: String?, oemId: String?) {
            // Needs an activity and at least one content source. A null externalUrl with a
            // non-empty assets path passes, while both being null or empty returns early.
            if (activity == null || (externalUrl.isNullOrEmpty() && buildInAssetsFilePath.isNullOrEmpty())) {
                WelderexLogApi.eLog("showWebPage() failed context is null or url=$externalUrl or buildInAssetsFilePath=$buildInAssetsFilePath is null!")
                return
            }
            WelderexLogApi.uLog("showWebPage() context=${activity.javaClass.simpleName} url=$externalUrl!")
            val intent = Intent(activity, AppWebShowActivity::class.java).apply {
                putExtra("extra_key_app_domain", oemId)
                putExtra("extra_key_page", 1004)
                // externalUrl is put even when null or empty, but the assets path is added only
                // when non-empty.
                putExtra("extra_page_url", externalUrl)
                if (buildInAssetsFilePath?.isNotEmpty() == true) {
                    putExtra("extra_key_build_in_assets_path", buildInAssetsFilePath)
                }
            }
            activity.startActivity(intent)
        }

        /**
         * 展示内嵌浏览器显示页面
         * @param activity Activity?
         * @param externalUrl String?
         * @param buildInIndexHtmlData String
         * @param oemId String?
         */
        fun showWebPageWithData(activity: Activity?, externalUrl: String?, buildInIndexHtmlData: String, oemId: String?) {
            // buildInIndexHtmlData is non-null, so only emptiness is checked. The log messages
            // here still name showWebPage.
            if (activity == null || (externalUrl.isNullOrEmpty() && buildInIndexHtmlData.isEmpty())) {
                WelderexLogApi.eLog("showWebPage() failed context is null or url=$externalUrl or buildInIndexHtmlData=$buildInIndexHtmlData is null!")
                return
            }
            WelderexLogApi.uLog("showWebPage() context=${activity.javaClass.simpleName} url=$externalUrl!")
            val intent = Intent(activity, AppWebShowActivity::class.java).apply {
                putExtra("extra_key_app_domain", oemId)
                putExtra("extra_key_page", 1004)
                putExtra("extra_page_url", externalUrl)
                // Uses the same page code 1004 as showWebPage, but the HTML content travels under
                // its own extra.
                if (buildInIndexHtmlData.isNotEmpty()) {
                    putExtra("extra_key_page_build_in_html_data", buildInIndexHtmlData)
                }
            }
            activity.startActivity(intent)
        }
    }
}
