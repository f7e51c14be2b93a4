/*
 * Marker interface for audio recorders.
 */
package welderex.hub

interface AudioRecorder
