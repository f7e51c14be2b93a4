package welderex.hub

/**
 * Frames of the speaker animation (AppAudioPlayView, AppAudioImageView) and its tint.
 */
object AudioFrameRes {
    val frame0 = R.drawable.s12c_audio_frame0
    val frame1 = R.drawable.s12c_audio_frame1
    val frame2 = R.drawable.s12c_audio_frame2
    val defaultTint = R.color.s12c_audio_tint
}
