/*
 * Marker interface for audio track players.
 */
package welderex.hub

interface AudioTrackPlayer
