/*
 * Parcelable carrier of the sign-in answer: writeToParcel writes openId and then access_token, and
 * createFromParcel must read them back in that same order.
 */
package com.welderex.account.repo.network.pojo

import android.os.Parcel
import android.os.Parcelable

/** WeChat's sign-in answer, sent in the wx_login_event extra of AppBaseConstant.wxLoginAction. */
class AccountWeiXinLoginEvent(val openId: String, val access_token: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(openId)
        dest.writeString(access_token)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AccountWeiXinLoginEvent> {
        /**
         * openId is non-null, so a null read back becomes an empty string; the token may stay
         * null.
         */
        override fun createFromParcel(source: Parcel) = AccountWeiXinLoginEvent(source.readString() ?: "", source.readString())
        override fun newArray(size: Int) = arrayOfNulls<AccountWeiXinLoginEvent>(size)
    }
}
