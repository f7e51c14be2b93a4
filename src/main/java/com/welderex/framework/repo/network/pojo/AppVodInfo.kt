/*
 * Holds the playback details for a video: region, an auth string, video metadata and a live stream
 * URL, plus the state, msg and servertime it inherits. Moshi reads it from JSON through the
 * JsonClass annotation. It also passes between Android components as a Parcelable, and the parcel
 * constructor reads fields in the exact order that writeToParcel writes them. isVideoValid decides
 * whether anything playable is present.
 */
package com.welderex.framework.repo.network.pojo

import android.os.Parcel
import android.os.Parcelable
import com.welderex.log.api.WelderexLogApi
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AppVodInfo : AppBaseRequestBean, Parcelable {
  var region: String? = null

  var playauth: String? = null

  var videometa: VideoMetaData? = null

  var liveStreamUrl: String? = null

  constructor() : super()

  // videometa is not part of the parcel
  constructor(parcel: Parcel) : this() {
    // The read order must match writeToParcel (region, playauth, liveStreamUrl, state, msg,
    // servertime); any mismatch shifts every later value.
    region = parcel.readString()
    playauth = parcel.readString()
    liveStreamUrl = parcel.readString()
    state = parcel.readInt()
    msg = parcel.readString()
    servertime = parcel.readString()
  }

  /**
   * Returns true when playauth and videometa.VideoId are both non-empty, or when liveStreamUrl is
   * non-empty. For example, a non-empty playauth with a null videometa and no live URL gives
   * false.
   */
  fun isVideoValid(): Boolean {
    var result: Boolean = false
    if (!playauth.isNullOrEmpty() && !videometa?.VideoId.isNullOrEmpty()) {
      result = true
    }
    if (!liveStreamUrl.isNullOrEmpty()) {
      result = true
    }
    // Logs the result on every call.
    WelderexLogApi.nLog("checkVideoParams result=$result")
    return result
  }

  override fun describeContents(): Int = 0

  /**
   * Because videometa is not written, an unparceled copy can pass isVideoValid only through
   * liveStreamUrl.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(region)
    parcel.writeString(playauth)
    parcel.writeString(liveStreamUrl)
    parcel.writeInt(state)
    parcel.writeString(msg)
    parcel.writeString(servertime)
  }

  override fun toString(): String =
      "AppVodInfo(region=$region, playauth=$playauth, videometa=${this.videometa?.toString()}, liveStreamUrl=$liveStreamUrl)"

  /**
   * Android looks up the companion named CREATOR to rebuild instances from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<AppVodInfo> {
    override fun createFromParcel(parcel: Parcel): AppVodInfo {
      return AppVodInfo(parcel)
    }

    override fun newArray(size: Int): Array<AppVodInfo?> = arrayOfNulls(size)
  }

  /**
   * Moshi uses these capitalized property names as written to match the JSON keys.
   */
  @JsonClass(generateAdapter = true)
  class VideoMetaData {
    var CoverURL: String? = null

    var Status: String? = null

    var VideoId: String? = null

    var Duration: String? = null

    var Title: String? = null

    override fun toString(): String =
        "VideoMetaData(CoverURL=$CoverURL, Status=$Status, VideoId=$VideoId, Duration=$Duration, Title=$Title)"
  }
}
