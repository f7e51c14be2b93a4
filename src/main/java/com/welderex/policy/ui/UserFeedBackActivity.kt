/*
 * Shows a chat-style feedback screen: a RecyclerView lists stored feedback messages, and an input
 * box sends new text to the server. initViews wires the back button, send button, text watcher and
 * adapter, and initData then loads the messages, asks the server for updates, prefills the input
 * and starts the socket connection. Sending and refreshing each launch a Main coroutine that shows
 * a loading dialog, runs the request on Dispatchers.IO and, on state 1, reloads stored messages
 * into MessageAdapter. onDestroy undoes the text watcher, socket connection and resume callback
 * set up here.
 */
package com.welderex.policy.ui

import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFeedbackApi
import com.welderex.framework.api.WelderexAppKeyboardApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppSocketApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.db.pojo.AppFeedbackInfo
import com.welderex.log.api.WelderexLogApi
import com.welderex.policy.api.WelderexUserPolicyApi

import welderex.hub.ActivityUserFeedbackBinding
import cn.telleto.android.digitize.wys_modern_german.R.drawable as CheckIcons
import cn.telleto.android.digitize.wys_modern_german.R.layout as LayoutIds
import cn.telleto.android.digitize.wys_modern_german.R.string as StringIds
import cn.telleto.android.digitize.wys_modern_german.R.id as ViewIds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserFeedBackActivity: AppBaseViewBindingActivity<ActivityUserFeedbackBinding>(), TextWatcher {

    companion object {
    }


    /**
     * Holds the "extra_message" intent extra read in initData, which copies it into the input box
     * when it is not empty.
     */
    private var pendingMessage: String? = null

    /**
     * Created in initViews; the safe calls in loadMessages and updateUserMessages skip updating
     * the list while it is still null.
     */
    private var adapter: MessageAdapter?=null

    /**
     * Kept in one field so onDestroy can compare it by reference and clear the application's
     * resumedCallback only if it still points at this lambda.
     */
    private val onAppResumed: () -> Unit = {
        updateUserMessages()
    }

    /**
     * Reads all stored messages on the IO dispatcher, passes them to the adapter and scrolls to
     * the last one. updateMessageState runs as soon as the coroutine is launched, before the read
     * has finished.
     */
    private fun loadMessages() {
        launch(Dispatchers.Main) {
            showLoadingDialog(getString(StringIds.feedback_title_loading), true)

            val list = withContext(Dispatchers.IO) {
                WelderexAppFeedbackApi.findAllMessage()
            }
            adapter?.setMessages(list)
            // Skips the scroll for a null or empty list; with 5 messages the target index is 4.
            if (!list.isNullOrEmpty()) {
                binding.rvMessages.smoothScrollToPosition(list.size -1)
            }
            dismissLoadingDialog()
        }
        WelderexAppFeedbackApi.updateMessageState()
    }

    /**
     * Hides the keyboard first, then rejects empty input with a toast before any request is made.
     */
    private fun sendFeedback() {
        WelderexAppKeyboardApi.hideKeyboard(binding.etContent)
        val content = binding.etContent.text
        // isBlank also catches input made only of spaces, which onTextChanged still lets the send
        // button accept.
        if (content.isNullOrEmpty() || content.isBlank()) {
            WelderexAppUiApi.showToast(getString(StringIds.feedback_msg_empty))
            return
        }

        launch(Dispatchers.Main) {
            showLoadingDialog(getString(StringIds.feedback_msg_sending),true)

            val deferred=async(Dispatchers.IO) {
                WelderexAppRequestApi.feedback(content.toString())
            }
            val bean=deferred.await()
            dismissLoadingDialog()
            // A null response compares as not equal to 1, so it takes the failure branch and shows
            // the fallback string.
            if(bean?.state ==1){
                binding.etContent.setText("")
                loadMessages()
            }else{
                val message=bean?.msg
                // Prefers the server's msg text and falls back to the local failure string when
                // msg is null or empty.
                WelderexAppUiApi.showToast(if(message.isNullOrEmpty()) getString(StringIds.feedback_msg_send_failed) else message)
            }
        }
    }

    /**
     * Runs the local load and the server refresh together, then prefills the input, focuses it and
     * connects the socket before registering the resume callback.
     */
    override fun initData() {
        loadMessages()
        updateUserMessages()
        pendingMessage = intent.getStringExtra("extra_message")
        if (!pendingMessage.isNullOrEmpty()) {
            binding.etContent.setText(pendingMessage)
        }
        binding.etContent.requestFocus()
        WelderexAppSocketApi.startConnecting()

        // 注册页面恢复回调，更新用户消息
        AppBaseApplication.application.resumedCallback = onAppResumed
    }

    override fun initViews() {
        binding.ivBack.setOnClickListener{
            finish()
        }
        binding.tvTitle.text =getString(StringIds.feedback_title)
        binding.etContent.addTextChangedListener(this)
        binding.btnSend.setOnClickListener {
            sendFeedback()
        }

        adapter = MessageAdapter()
        binding.rvMessages.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvMessages.adapter = adapter

    }

    /**
     * Closes the socket with code 1000, and clears the shared resume callback only when it is
     * still this screen's own lambda, so a callback set by another screen is left alone.
     */
    override  fun onDestroy(){
        binding.etContent.removeTextChangedListener(this)
        WelderexAppSocketApi.disconnect(1000, "closeFeedback()")
        if (AppBaseApplication.application.resumedCallback === onAppResumed) {
            AppBaseApplication.application.resumedCallback = null
        }
        super.onDestroy()
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // The send button is enabled for any non-empty text; sendFeedback makes the blank check.
        binding.btnSend.isEnabled = !sequence.isNullOrEmpty()
    }

    override fun afterTextChanged(editable: Editable?) {
    }


    /**
     * Scrolls to the given row and then calls updateMessageState.
     */
    private fun scrollAndRefresh(i:Int){
        binding.rvMessages.smoothScrollToPosition(i)
        WelderexAppFeedbackApi.updateMessageState()
    }

    // 从服务器更新用户消息
    private fun updateUserMessages() {
        // Sends the feedback request with null content, and on state 1 reloads the stored
        // messages; any other result shows the server message or a fallback toast.
        launch(Dispatchers.Main) {
            showLoadingDialog(getString(StringIds.feedback_update_user_messages),true)
            val deferred=async(Dispatchers.IO) {
                WelderexAppRequestApi.feedback(null)
            }
            val bean=deferred.await()
            dismissLoadingDialog()
            if(bean?.state ==1){
                val messages = withContext(Dispatchers.IO) {
                    WelderexAppFeedbackApi.findAllMessage()
                }
                adapter?.setMessages(messages)

                try {
                    // itemCount includes the help entry that setMessages puts first, so 3 stored
                    // messages give 4 items and target index 3; the scroll runs only when there
                    // are at least two items.
                    val messageCount = (adapter?.itemCount ?: 0) - 1
                    if (messageCount > 0) {
                        // Posted so the scroll runs after the RecyclerView has processed the data
                        // change.
                        binding.rvMessages.post {
                            scrollAndRefresh( messageCount)
                        }
                    }
                }catch(ex:Throwable){
                    WelderexLogApi.exception(getTag(),ex)
                }
            }else{
                val message=bean?.msg
                WelderexAppUiApi.showToast(if(message.isNullOrEmpty()) getString(StringIds.feedback_update_failed) else message)
            }
        }
    }

    /**
     * Every row holds both a user layout and a system layout, and binding shows one and hides the
     * other; the !! makes a missing view id fail when the holder is built.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userIcon = itemView.findViewById<ImageView>(ViewIds.iv_user_icon)!!
        val timeView = itemView.findViewById<TextView>(ViewIds.tv_msg_time)!!
        val userContentView = itemView.findViewById<TextView>(ViewIds.tv_user_msg_content)!!

        val systemLayout = itemView.findViewById<RelativeLayout>(ViewIds.rl_system_msg)!!
        val userLayout = itemView.findViewById<RelativeLayout>(ViewIds.rl_user_msg)!!

        val systemContentView = itemView.findViewById<TextView>(ViewIds.tv_system_msg_content)!!
    }
    /**
     * Feeds the message list to the RecyclerView and makes sure a type-4 help entry is always the
     * first row.
     */
    inner class MessageAdapter : RecyclerView.Adapter<MessageViewHolder>() {

        /**
         * Null until setMessages runs; getItemCount reports 0 in that case.
         */
        private var messages: List<AppFeedbackInfo?>? = null
        /**
         * The login user is fetched once, when the first user row is bound, and reused for every
         * later row.
         */
        private val loginUserLazy = lazy { WelderexAppAccountApi.getLoginUserInfo() }
        /**
         * Builds prefix text, a styled clickable link and suffix text. Setting view.text first
         * resets the view, so rebinding a recycled row does not stack appended text.
         */
        private fun setupLinkText(view: TextView?) {
            if (view == null) return
            view.text = getString(StringIds.feedback_help_prefix)

            val textStr = getString(StringIds.feedback_help_link)
            val spannableString = SpannableString(textStr)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WelderexUserPolicyApi.showUserCommonQuestion(this@UserFeedBackActivity, WelderexAppEnvApi.atypeId.toString())
                }

                // Removes the default underline and sets a fixed text color for the link.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = Color.parseColor("#FFFFFF")
                }
            }
            spannableString.setSpan(clickableSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#27A3FF")), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(BackgroundColorSpan(Color.parseColor("#FFFFFF")), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            view.append(spannableString)
            view.append(getString(StringIds.feedback_help_suffix))
            // Without LinkMovementMethod, touches on the ClickableSpan never reach onClick.
            view.movementMethod = LinkMovementMethod.getInstance()
        }

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            // Null entries leave the holder without any binding.
            val message = messages?.get(position)

            WelderexLogApi.error(this@UserFeedBackActivity.getTag(), "onBindViewHolder position=$position message_content=${message?.message_content} and message_type=${message?.message_type}")
            if (message != null) {
                when (message.message_type) {
                    // 用户消息
                    1 -> {
                        WelderexAppUiApi.loadNetImage(holder.userIcon, getLoginUser()?.iconUrl, CheckIcons.user_icon_placeholder)
                        holder.timeView.visibility = View.VISIBLE
                        // message_time is kept in seconds and multiplied by 1000 to give the
                        // milliseconds passed to getDateFormat.
                        holder.timeView.text = WelderexAppEnvApi.getDateFormat(message.message_time * 1000, "yyyy-MM-dd HH:mm:ss")
                        holder.userContentView.text = message.message_content
                        holder.userContentView.visibility = View.VISIBLE
                        holder.systemLayout.visibility = View.GONE
                        holder.userLayout.visibility = View.VISIBLE
                    }

                    // 技术帮助:系统
                    4 -> {
                        // Help rows have no timestamp, so the time view is hidden for them.
                        setupLinkText(holder.systemContentView)
                        holder.timeView.visibility = View.GONE
                        holder.userLayout.visibility = View.GONE
                        holder.systemLayout.visibility = View.VISIBLE
                    }

                    else -> {
                        holder.timeView.visibility = View.VISIBLE
                        holder.timeView.text = WelderexAppEnvApi.getDateFormat(message.message_time * 1000, "yyyy-MM-dd HH:mm:ss")
                        holder.systemContentView.text = message.message_content
                        holder.systemLayout.visibility = View.VISIBLE
                        holder.userLayout.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * One layout serves all rows; there are no view types, so onBindViewHolder switches
         * visibility.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            val view = LayoutInflater.from(this@UserFeedBackActivity).inflate(LayoutIds.item_feedback_message, parent, false)
            return MessageViewHolder(view)
        }

        override fun getItemCount(): Int = messages?.size ?: 0

        private fun getLoginUser(): AppAccountInfo? {
            return loginUserLazy.value
        }
        /**
         * If the list is null, empty or does not start with a type-4 entry, a help entry is added
         * at index 0: [type 1, type 2] becomes [type 4, type 1, type 2], a null list becomes [type
         * 4], and [type 4, type 1] is kept as it is. notifyDataSetChanged then rebinds every row.
         */
        fun setMessages(new: List<AppFeedbackInfo?>?) {

           val isTech = !new.isNullOrEmpty() && new?.get(0)?.message_type == 4

            if (!isTech) {
                val info = AppFeedbackInfo().apply {
                    message_id = 0
                    message_type = 4
                    // servertime is divided by 1000 into the seconds unit that onBindViewHolder
                    // multiplies back by 1000.
                    message_time = WelderexAppEnvApi.servertime / 1000
                    message_content = getString(StringIds.feedback_system_message)
                }
                if (new == null) {
                    messages = mutableListOf(info)
                } else {
                    messages = new
                    (messages as MutableList<AppFeedbackInfo?>).add(0, info)
                }
            } else {
                messages = new
            }
            notifyDataSetChanged()
        }
    }

}
