/*
 * Declares a recorder implementing AudioRecorder that keeps an optional listener.
 */
package welderex.hub

class Mp3Recorder(private val listener: RecorderListener?) : AudioRecorder
