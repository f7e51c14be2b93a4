/*
 * Builds a sign-in panel with account login buttons, a one-tap mobile button and a horizontal list
 * of third-party channels. The init block runs initView first, which inflates the layout through
 * binding and wires visibility and click handlers. Then loadLoginChannels fills channelList and
 * selectedChannel and attaches ChannelAdapter, which reads both of them. Tapping a channel checks
 * onPrivacyRequest and calls startOtherLogin, while the two account buttons go through
 * startSignOn. Both launch paths untick the privacy checkbox except on educational devices, and
 * when the stored one-tap flag is set they reset the helper's protocol state 800 ms later.
 */
package com.welderex.account.ui

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.account.databinding.LayoutOtherLoginBinding
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.api.WelderexUserPolicyApi
import welderex.hub.AccountApi
import welderex.hub.WelderexSignInHelper
import welderex.hub.Sp
import welderex.hub.setVisible
import org.json.JSONObject

/**
 * 第三方登录组件
 * */
class OtherLoginView constructor(
    private val isWelderexPage: Boolean,
    private val activity: Activity,
    private val pageTitle: String?,
    private val uid: String?,
    private val nextStepIntent: Intent?,
    val flashmob: String? = null,
    val flashticket: String? = null,
    private val isMobile: Boolean = true,
    val onPrivacyRequest: () -> Boolean
) : FrameLayout(activity) {

    private val tag by lazy { OtherLoginView::class.java.simpleName }

    /**
     * Inflating with this as parent and attachToParent true adds the layout as a child on first
     * access, so findViewById on this finds its views only after binding has been touched.
     */
    private val binding by lazy { LayoutOtherLoginBinding.inflate(LayoutInflater.from(context), this, true) }

    /**
     * Read and written through the Sp delegate; the adapter shows a callout only while this reads
     * 3, and a successful one-tap login writes 2.
     */
    private var lastLoginType by Sp("0019", 3)
    private val isSupportOtherAccount by Sp("0023", false)
    private val isHuaweiSupported: Boolean by lazy {
        WelderexAppEnvApi.isSupportHuaweiHms
    }
    /**
     * These fields are declared above the init block, so their initializers run before initView
     * and loadLoginChannels; an initializer placed below init would overwrite the values those
     * calls set.
     */
    private var channelList: MutableList<String>? = null //需要展示的渠道列表
    private var selectedChannel: String? = null //最后登录渠道
    private var logoPadding: Int = 0

    init {
        initView()
        loadLoginChannels()
    }

    /**
     * Derives selectedChannel from the last logged-in user, then builds channelList.
     * selectedChannel is set only when accountType is 0 to 3 and the matching flag in the
     * thirdpart JSON is 1; optInt gives 0 for a missing key, so an absent flag leaves
     * selectedChannel null.
     */
    private fun loadLoginChannels() {
        val userInfoBean = WelderexAppAccountApi.getLastLoginUserInfo()
        var thirdpart: String? = null
        if (!userInfoBean?.thirdpart.isNullOrEmpty()) {
            thirdpart = userInfoBean!!.thirdpart
            val jThirdpart = JSONObject(thirdpart)
            val jHuawei = jThirdpart.optInt("huawei")
            val jWechat = jThirdpart.optInt("wechat")
            val jWeibo = jThirdpart.optInt("weibo")
            val jQQ = jThirdpart.optInt("qq")
            when (userInfoBean.accountType) {
                0 -> {//QQ
                    if (jQQ == 1) {
                        selectedChannel = "qq"
                    }
                }
                1 -> {//微博
                    if (jWeibo == 1) {
                        selectedChannel = "weibo"
                    }
                }
                2 -> { //WX
                    if (jWechat == 1) {
                        selectedChannel = "wechat"
                    }
                }
                3 -> { //huawei
                    if (jHuawei == 1) {
                        selectedChannel = "huawei"
                    }
                }
            }
        }

        // Starts from a fresh mutable copy of CHANNEL_KEYS, then removes each channel whose
        // sharing channel is unavailable; "wechat" also needs a non-empty wxAppSecret.
        channelList = CHANNEL_KEYS.toMutableList()

        if (!isHuaweiSupported) {
            channelList?.remove("huawei") //不支持华为移除
        }
        if (!WelderexAppShareApi.isShareChannelAvailable("wechat_friends") || WelderexSignInHelper.wxAppSecret.isEmpty()) {
            //如果分享没有安装对应APP，或者未设置第三方key，也不展示
            channelList?.remove("wechat")
        }

        if (!WelderexAppShareApi.isShareChannelAvailable("qq")) {
            channelList?.remove("qq")
        }
        if (!WelderexAppShareApi.isShareChannelAvailable("sina_weibo")) {
            channelList?.remove("weibo")
        }

        //优化list，把最后登录的的渠道，换到第一个展示的位置
        channelList?.let { list ->
            if (!selectedChannel.isNullOrEmpty()) {
                // Example: with huawei unsupported and "sina_weibo" unavailable the list is
                // [wechat, qq]; a last channel of "qq" has index 1, so it moves to give [qq,
                // wechat]. Index 0 needs no move, and -1 (channel filtered out) is skipped.
                val index = list.indexOf(selectedChannel!!)
                if (index > 0) {
                    list.remove(selectedChannel!!)
                    list.add(0, selectedChannel!!)
                }
            }
        }
        //支持华为时，调整华为到最前面
        channelList?.remove("huawei")
        // Removing and then re-adding puts "huawei" first whenever it is supported, even after the
        // reorder above: a selected "wechat" gives [wechat, huawei, qq, weibo], which becomes
        // [huawei, wechat, qq, weibo].
        if (isHuaweiSupported) {
            channelList?.add(0, "huawei")
        }
        binding.rvChannels.adapter = ChannelAdapter()
        // Replaces the visibility set in initView, so the tips text now also needs at least one
        // remaining channel.
        binding.tvOtherLoginTips.setVisible(isSupportOtherAccount && (channelList?.size ?: 0) > 0)
    }


    private fun initView() {
        // Default padding of 2 dp applied to every logo; rows that show a callout drop it to zero.
        logoPadding = WelderexAppUiApi.dip2px(2f)

        //跳转到合集用户协议界面
        binding.privacy?.agreementText?.setOnClickListener {
            WelderexUserPolicyApi.showUserServicesAgreement(activity, WelderexAppEnvApi.atypeId.toString())
        }

        //跳转到合集隐私政策界面
        binding.privacy?.privacyText?.setOnClickListener {
            WelderexUserPolicyApi.showUserPrivacyPolicy(activity, WelderexAppEnvApi.atypeId.toString())
        }

        //如果是教育设备，则默认勾选，隐藏隐私check按钮
        initEducationalDevice()

        binding.rvChannels.layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {}
        // The list and the tips text both follow isSupportOtherAccount here; loadLoginChannels
        // later narrows the tips rule.
        binding.rvChannels.visibility = if (isSupportOtherAccount) View.VISIBLE else View.GONE
        binding.tvOtherLoginTips.visibility = if (isSupportOtherAccount) View.VISIBLE else View.GONE

        // Read through the Sp delegate; the one-tap button appears only when this flag is true and
        // the network is reachable at construction time.
        val shanYanPreIntStatus by Sp("0018", false)
        if (isWelderexPage) {
            //合集一键登录
            val isNetworkAvailable = WelderexAppRequestApi.isNetworkAvailable(context)
            binding.flashmobButton.visibility = if (shanYanPreIntStatus && isNetworkAvailable) View.VISIBLE else View.GONE
            // On this page exactly one of the two account buttons shows: the normal one when
            // isMobile is true, the mobile one otherwise.
            binding.normalLoginButton.visibility = if (isMobile) View.VISIBLE else View.GONE
            binding.mobileLoginButton.visibility = if (!isMobile) View.VISIBLE else View.GONE

        } else {
            // 主页面移动一键登录按钮隐藏
            binding.flashmobButton.visibility = View.GONE
            // On other pages both account buttons show and the one-tap button stays hidden.
            binding.normalLoginButton.visibility = View.VISIBLE
            binding.mobileLoginButton.visibility = View.VISIBLE
        }

        // If either flash value is null or empty, sign-in is handed to signInWithShanYan and the
        // activity finishes at once. Otherwise a loading dialog shows and the token login runs
        // through WelderexAppThreadApi.executeTask.
        binding.flashmobButton.setOnClickListener {
            if (isWelderexPage) {
                if (flashmob.isNullOrEmpty() || flashticket.isNullOrEmpty()) {
                    WelderexSignInHelper.signInWithShanYan(activity, this.pageTitle, this.uid, nextStepIntent)
                    activity.finish()
                } else {
                    // The hosting activity must be a WelderexSignOnActivity when both flash values
                    // are present, or this cast throws.
                    val signOnActivity = activity as WelderexSignOnActivity
                    signOnActivity.showLoadingDialog(activity.getString(R.string.account_sign_in_logining_mobile, flashmob), false)
                    WelderexAppThreadApi.executeTask {
                        // A reply.state of 1 counts as success; any other value dismisses the
                        // dialog and shows reply.msg as a toast, leaving the activity open.
                        val reply = AccountApi.loginWithFlashToken(WelderexSignInHelper.getOpenId(), WelderexSignInHelper.getAccountType(), null, flashmob, flashticket)
                        if (reply.state == 1) {
                            // Writes 2, so rows bound afterwards keep their callouts hidden,
                            // because the adapter checks for 3.
                            lastLoginType = 2
                            AccountApi.fetchUserInfo()
                            WelderexAppUiApi.showToast(R.string.account_sign_in_complete)
                            if (nextStepIntent != null) {
                                context.startActivity(nextStepIntent)
                            }
                            // The login state is reset after nextStepIntent starts and before the
                            // activity finishes.
                            WelderexSignInHelper.resetLoginState()
                            activity.finish()
                        } else {
                            (activity as WelderexSignOnActivity).dismissLoadingDialog()
                            WelderexAppUiApi.showToast(reply.msg)
                        }
                    }
                }
            } else {
                //主页一键登录隐藏
                binding.flashmobButton.visibility = View.GONE
            }

        }
        binding.normalLoginButton.setOnClickListener {
            startSignOn(false)
        }

        binding.mobileLoginButton.setOnClickListener {
            startSignOn(true)
        }
    }


    /**
     * Binds one row per channelList entry. Rows are recycled, so each bind first hides the callout
     * and restores the default logo padding before it applies the channel's state.
     */
    private inner class ChannelAdapter : RecyclerView.Adapter<ChannelHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_other_channel_item, parent, false)
            return ChannelHolder(itemView)
        }

        override fun getItemCount(): Int {
            return channelList?.size?:0
        }

        override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
            holder.callout.visibility = View.INVISIBLE

            holder.logo.setPadding(logoPadding, logoPadding, logoPadding, logoPadding)
            when (channelList!![position]) {
                "qq" -> {
                    holder.nameView.text = context.getString(R.string.account_sign_in_qq)
                    holder.logo.setImageResource(R.drawable.account_sign_in_icon_qq)
                }
                "wechat" -> {
                    holder.nameView.text = context.getString(R.string.account_sign_in_wx)
                    holder.logo.setImageResource(R.drawable.account_sign_in_icon_wechat)
                }
                "weibo" -> {
                    holder.nameView.text = context.getString(R.string.account_sign_in_wb)
                    holder.logo.setImageResource(R.drawable.account_sign_in_icon_weibo)
                }
                "huawei" -> {
                    holder.nameView.text = context.getString(R.string.account_sign_in_hw)
                    holder.logo.setImageResource(R.drawable.account_sign_in_icon_hw)
                }
            }

            // Example: with a stored value of 3 and no selectedChannel, the "wechat" row gets the
            // remember text, which is visible only when huawei is unsupported; with
            // selectedChannel "qq", only the "qq" row shows the last-login text. Any other stored
            // value keeps every callout hidden.
            if (lastLoginType == 3) {
                // 显示最后登录方式提示，否则为隐藏
                if (selectedChannel.isNullOrEmpty()) {
                    //没有最后登录渠道时，在微信上显示提示
                    if ("wechat" == channelList!![position]) {
                        holder.callout.visibility = if (!isHuaweiSupported)  View.VISIBLE else View.INVISIBLE
                        holder.callout.text = context.getText(R.string.account_sign_in_remember)
                        holder.logo.setPadding(0, 0, 0, 0)
                    }
                } else {
                    if (selectedChannel == channelList!![position]) {
                        holder.callout.visibility = View.VISIBLE
                        holder.callout.text = context.getText(R.string.account_sign_in_last_login)
                        holder.logo.setPadding(0, 0, 0, 0)
                    }
                }
            } else {
                holder.callout.visibility = View.INVISIBLE

            }
            // The channel key is stored as the view tag, so the click handler reads the key from
            // the clicked view rather than from a captured position.
            holder.itemView.tag = channelList!![position]
            holder.itemView.setOnClickListener{ v ->
                selectedChannel = v?.tag as? String
                // selectedChannel is overwritten before the privacy check, so a refused tap still
                // changes it; onPrivacyRequest returning false stops the launch.
                if (selectedChannel != null) {
                    //检查隐私按钮权限，
                    if (!onPrivacyRequest.invoke()) {
                        return@setOnClickListener
                    }
                    startOtherLogin(selectedChannel!!)
                }

            }
        }

    }

    /**
     * Opens WelderexSignOnActivity, passing mobile as "action_switch_mobile_login" along with the
     * title, account id and next-step intent.
     */
    private fun startSignOn(mobile: Boolean) {
        val shanYanPreIntStatus by Sp("0018", false)
        if (shanYanPreIntStatus) {
            // The protocol reset is posted on this view and runs 800 ms later rather than at once.
            postDelayed({
                WelderexSignInHelper.setProtocolChecked(false)
            }, 800)
        }
        if (!WelderexAppEnvApi.isEducationalDevices()) {
            binding.privacy?.checkBox?.isChecked = false
        }
        if (isWelderexPage) {
            // On this page the chosen button hides and the other shows: mobile true hides the
            // mobile button and shows the normal one.
            binding.normalLoginButton.visibility = if (!mobile) View.GONE else View.VISIBLE
            binding.mobileLoginButton.visibility = if (mobile) View.GONE else View.VISIBLE
        }
        val intent = Intent(activity, WelderexSignOnActivity::class.java)
        intent.putExtra("extra_page_title", pageTitle)
        intent.putExtra("extra_account_id", this.uid)
        intent.putExtra("action_next_intent", nextStepIntent)
        intent.putExtra("action_switch_mobile_login", mobile)
        activity.startActivity(intent)

        // Called right after startActivity so the slide animation applies to that transition.
        activity.overridePendingTransition(R.anim.welderex_swipe_from_right, R.anim.welderex_swipe_hold)
        //重置登录成功状态
        WelderexSignInHelper.resetLoginState()
    }

    /**
     * Does the same privacy reset as startSignOn. It then opens WelderexOtherLoginActivity for
     * result with request code 10004, so the outcome reaches the hosting activity's
     * onActivityResult; the intent carries the channel key and whether the call came from this
     * page type.
     */
    private fun startOtherLogin(it: String) {
        // 延迟关闭隐私协议
        val shanYanPreIntStatus by Sp("0018", false)
        if (shanYanPreIntStatus) {
            postDelayed({
                WelderexSignInHelper.setProtocolChecked(false)
            }, 800)
        }
        if (!WelderexAppEnvApi.isEducationalDevices()) {
            binding.privacy?.checkBox?.isChecked = false
        }
        val intent = Intent(context, WelderexOtherLoginActivity::class.java)
        intent.putExtra("extra_other_login_channel", it)
        intent.putExtra("action_next_intent", nextStepIntent)
        intent.putExtra("extra_is_from_welderex_auth", isWelderexPage)
        activity.startActivityForResult(intent, 10004)

    }


    private inner class ChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * requireViewById throws IllegalArgumentException when the item layout lacks the id,
         * instead of returning null.
         */
        val callout: TextView = itemView.requireViewById(R.id.tv_callout)
        val logo: ImageView = itemView.requireViewById(R.id.iv_channel_logo)
        val nameView: TextView = itemView.requireViewById(R.id.tv_channel_name)
    }

    companion object {
        /**
         * The default order before filtering and reordering; each key here has a matching branch
         * in onBindViewHolder.
         */
        private val CHANNEL_KEYS = arrayOf("huawei", "wechat", "qq", "weibo")
    }

    fun clearState() {

    }

    /**
     * Runs after binding has inflated the layout, first touched by the privacy listeners, so these
     * lookups can find the views. On educational devices the auto-agree box is ticked and the
     * agreement row hidden; any Throwable is logged under tag rather than thrown out of the
     * constructor.
     */
    private fun initEducationalDevice() {
        try {
            if (WelderexAppEnvApi.isEducationalDevices()) {
                val cbAutoAgree = this.findViewById<AppCompatCheckBox>(R.id.cb_auto_agree)
                val privacyAgreeContainer = this.findViewById<LinearLayout>(R.id.privacy_agree_container)
                cbAutoAgree?.isChecked = true
                privacyAgreeContainer?.setVisible(false)
            }
        } catch (throwable: Throwable) {
            WelderexLogApi.exception(tag, throwable)
        }
    }


}
