/*
 * Audio track player that holds an optional action listener.
 */
package welderex.hub

class AppAudioTrackPlayer(private val objAudioListener: ActionListener?) : AudioTrackPlayer
