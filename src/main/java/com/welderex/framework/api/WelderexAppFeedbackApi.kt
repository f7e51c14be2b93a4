/*
 * Forwards each feedback-message operation unchanged to FeedbackStore, so storage, unread tracking
 * and ordering are all decided there. The isUnread flag on the two add calls is the only extra
 * input callers supply.
 */
package com.welderex.framework.api

import com.welderex.framework.repo.db.pojo.AppFeedbackInfo
import welderex.hub.FeedbackStore

/**
 * 意见反馈数据库访问类
 */
class WelderexAppFeedbackApi {
    companion object {
        fun addUserMessage(msg: AppFeedbackInfo, isUnread: Boolean) = FeedbackStore.addUserMessage(msg, isUnread)

        fun addUserMessageList(msgList: List<AppFeedbackInfo>, isUnread: Boolean) = FeedbackStore.addUserMessageList(msgList, isUnread)

        fun findAllMessage() = FeedbackStore.findAllMessage()

        fun findLastUpdateTime() = FeedbackStore.findLastUpdateTime()

        fun getNewMessageCount() = FeedbackStore.getNewMessageCount()

        fun findLatestMessage()=FeedbackStore.findLatestMessage()

        fun updateMessageState() = FeedbackStore.updateMessageState()
    }
}
