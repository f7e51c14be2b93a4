/*
 * Carries one playlist item and implements Parcelable by hand. writeToParcel and CREATOR must
 * handle the same ten fields in the same order, because a Parcel has no field names.
 */
package com.welderex.framework.repo.media.pojo

import android.os.Parcel
import android.os.Parcelable

/**
 * One playlist item handed between AppMediaClient and the media service (as a Parcelable in
 * extras, as JSON in the metadata).
 */
data class AppMediaInfo(
    var mediaId: String? = null,
    var kcId: String? = null,
    var dtype: String? = null,
    var grant: String? = null,
    var cover: String? = null,
    var cikuName: String? = null,
    var mediaIndex: Int? = null,
    var isVideo: Boolean = false,
    var title: String? = null,
    var subTitle: String? = null,
) : Parcelable {

    fun isAudio(): Boolean = !isVideo

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId)
        dest.writeString(kcId)
        dest.writeString(dtype)
        dest.writeString(grant)
        dest.writeString(cover)
        dest.writeString(cikuName)
        // writeValue keeps a null mediaIndex distinct from 0, and readValue on the reading side
        // restores it as Int?.
        dest.writeValue(mediaIndex)
        // The boolean travels as an int, 1 for true, and is read back by comparing with 1.
        dest.writeInt(if (isVideo) 1 else 0)
        dest.writeString(title)
        dest.writeString(subTitle)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppMediaInfo> {
            // The arguments are positional and must match the write order. Reordering either side,
            // or the constructor parameters, silently swaps same-typed fields such as the strings.
            override fun createFromParcel(source: Parcel) = AppMediaInfo(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readInt() == 1,
                source.readString(),
                source.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<AppMediaInfo>(size)
        }
    }
}
