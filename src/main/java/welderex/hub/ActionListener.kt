/*
 * Declares three playback callbacks, onPlay, onPause and onStop, for implementers to handle.
 */
package welderex.hub

interface ActionListener {
    /**
     * 开始播放
     */
    fun onPlay()

    /**
     * 暂停播放
     */
    fun onPause()

    /**
     * 停止播放
     */
    fun onStop()
}
