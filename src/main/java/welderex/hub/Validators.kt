/*
 * Input helpers for account screens: regex predicates, username masking for display, and check
 * methods that each test one field against a fixed order of rules. On the first failing rule, a
 * check method shows a snackbar with that rule's message in the activity window and returns false;
 * it returns true when every rule passes. A null activity always yields false with no message.
 * Every predicate compiles its pattern on each call and must match the whole string, so the empty
 * string satisfies the star patterns.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.log.api.WelderexLogApi
import java.util.regex.Pattern

class Validators {

    companion object {
        private val tag by lazy { Validators::class.java.simpleName }

        /**
         * Null and empty input are returned unchanged, and so are names that are neither
         * digits-only nor valid emails.
         */
        fun maskUsername(username: String?): String? {
            if (null == username || username.isEmpty()) {
                return username
            }
            // Digit-only names keep three leading characters and everything from index 7, e.g.
            // 13800001234 becomes 138****1234. Shorter names keep at most three leading characters.
            if (isNumeric(username)) {
                val pre = username.take(3)
                val sub = username.substring(minOf(7, username.length), username.length)
                return ("$pre****$sub")
            }
            if (isValidEmail(username)) {
                if (username.length >= 8) {
                    val pre = username.substring(0, 3)
                    val sub = username.substring(username.length - 3, username.length)
                    return ("$pre****$sub")
                }
                val pre = username.substring(0, username.indexOf("@"))
                val sub = username.substring(username.indexOf("@"), username.length)
                return ("$pre****$sub")
            }
            return username
        }


        /**
         * Email
         */
        fun isValidEmail(email: String): Boolean {
            return try {
                val pattern =
                    Pattern.compile("^([^@\\s]+)@((?:[-a-z0-9]+\\.)+[a-z]{2,})$")
                pattern.matcher(email).matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        /**
         * Is Digits
         */
        fun isDigits(str: String?): Boolean {
            if (str == null) {
                return false
            }
            // Hyphens are allowed, so "12-34" and "" both pass.
            val pattern = Pattern.compile("[-0-9]*")
            return pattern.matcher(str).matches()
        }

        /**
         * Is Alphanumeric
         */
        fun isAlphanumeric(number: String): Boolean {
            return try {
                // Only ASCII letters and digits match, and "" also passes.
                val pattern = Pattern.compile("^[0-9a-zA-Z]*$")
                pattern.matcher(number).matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        /**
         * Is Numeric
         */
        fun isNumeric(number: String): Boolean {
            return try {
                // Only ASCII digits match, and "" also passes.
                val pattern = Pattern.compile("^[0-9]*$")
                pattern.matcher(number).matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        /**
         * Check account
         */
        fun checkAccount(mContext: AppBaseActivity?, account: String?): Boolean {
            // A null or empty account fails silently; only a whitespace-only account gets the
            // empty message, and the email format is checked last.
            if (mContext == null || account.isNullOrEmpty()) {
                return false
            }
            if (account.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_account_empty)
                return false
            } else if (!isValidEmail(account)) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_email_invalid)
                return false
            }
            return true
        }

        /**
         * Check password
         */
        fun checkPassword(
            mContext: AppBaseActivity?,
            password: String?,
            isCreatePwd: Boolean
        ): Boolean {
            if (mContext == null || password.isNullOrEmpty()) {
                return false
            }
            if (password.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_password_empty)
                return false
            }
            // Length 6 to 20 and alphanumeric content are enforced only when creating a password,
            // and both failures share one message; other passwords need only be non-blank.
            if (isCreatePwd) {
                if (password.length < 6 || password.length > 20) {
                    WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_password_format)
                    return false
                } else if (!isAlphanumeric(password)) {
                    WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_password_format)
                    return false
                }
            }
            return true
        }

        /**
         * Check login account
         */
        fun checkAccountLogin(
            mContext: AppBaseActivity?,
            account: String?,
            supportAccountLogin: Boolean
        ): Boolean {
            // Only presence is checked here: supportAccountLogin picks which empty-field message
            // is shown, and there is no format rule.
            if (mContext == null || account.isNullOrEmpty()) {
                return false
            }
            if (account.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(
                    mContext.window,
                    if (supportAccountLogin) R.string.tip_login_account_empty else R.string.tip_login_email_empty
                )
                return false
            }
            return true
        }

        /**
         * check phone number
         */
        fun checkPhoneNumber(mContext: AppBaseActivity?, phoneNum: String?): Boolean {
            if (mContext == null) {
                return false
            }
            // Unlike checkAccount, a null or empty number shows the empty message instead of
            // failing silently.
            if (phoneNum.isNullOrEmpty() || phoneNum.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_phone_empty)
                return false
            }
            // The number must be exactly 11 ASCII digits, such as 13800001234.
            if (!isNumeric(phoneNum) || phoneNum.length != 11) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_phone_invalid)
                return false
            }
            return true
        }

        /**
         * Check confirm passwords
         */
        fun checkPasswordConfirm(
            mContext: AppBaseActivity?,
            password: String,
            confirmPassword: String
        ): Boolean { //First check password
            if (mContext == null) {
                return false
            }
            // The rules run in this order: password non-blank, 6 to 20 characters, alphanumeric,
            // confirmation non-blank, then exact equality of the untrimmed strings. The first
            // failure picks the message.
            if (password.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_password_required)
                return false
            }
            if (password.length < 6 || password.length > 20) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_password_format)
                return false
            }
            if (!isAlphanumeric(password)) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_password_format)
                return false
            }
            if (confirmPassword.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_confirm_password_empty)
                return false
            }
            if (password != confirmPassword) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_password_mismatch)
                return false
            }
            return true
        }

        /**
         * check user name
         */
        fun checkUserName(mContext: AppBaseActivity?, userName: String?): Boolean {
            if (mContext == null || userName.isNullOrEmpty()) {
                return false
            }
            if (userName.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_username_empty)
                return false
            }
            // isDigits also accepts hyphens, so names such as "123" or "1-2" are rejected here.
            if (isDigits(userName)) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_username_digits)
                return false
            }
            if (userName.contains("@")) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_username_at_sign)
                return false
            }
            // Length is counted in bytes of the platform default charset, which is UTF-8 on
            // Android. "ab" is 2 bytes and passes, while five CJK characters take 15 bytes and
            // exceed the 12-byte limit.
            val length = userName.toByteArray().size
            if (length < 2 || length > 12) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_username_length)
                return false
            }
            return true
        }

        /**
         * check verification code
         */
        fun checkVerificationCode(mContext: AppBaseActivity?, vcode: String?): Boolean {
            if (mContext == null) {
                return false
            }
            if (vcode.isNullOrEmpty() || vcode.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_vcode_empty)
                return false
            }
            // && binds tighter than ||, so a code fails if it holds any character other than
            // digits and hyphens, or if its length is neither 4 nor 6; "12-4" passes.
            if (!isDigits(vcode) || vcode.length != 6 && vcode.length != 4) {
                WelderexAppUiApi.showSnackbar(mContext.window, R.string.tip_vcode_invalid)
                return false
            }
            return true
        }
    }
}
