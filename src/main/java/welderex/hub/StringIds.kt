package welderex.hub

import cn.telleto.android.digitize.wys_modern_german.R

/**
 * String resource ids under the names the policy screens use.
 */
object StringIds {
    val appName = R.string.app_name
    val titleFormat = R.string.policy_title_format
    val userAgreement = R.string.policy_user_agreement
    val agreementSeparator = R.string.policy_separator
    val privacyPolicy = R.string.policy_privacy
    val reportPhoneNumber = R.string.report_phone_number
    val reportEmailAddress = R.string.report_email_address
    val copiedToClipboard = R.string.copied_to_clipboard
}
