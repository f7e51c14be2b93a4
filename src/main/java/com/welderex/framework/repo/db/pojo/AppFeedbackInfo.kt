package com.welderex.framework.repo.db.pojo

/**
 * A feedback message, a row of table_feedback_message. message_type: 1 user, 4 help item, other = reply;
 * message_time in seconds.
 */
class AppFeedbackInfo {
    var message_id: Int = 0
    var message_type: Int = 0
    var message_time: Long = 0
    var message_content: String? = null
}
