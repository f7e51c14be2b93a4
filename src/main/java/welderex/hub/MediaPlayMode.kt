/*
 * Lists two media play modes, background and foreground.
 */
package welderex.hub

enum class MediaPlayMode {
    MEDIA_PLAY_MODE_BACKGROUND,
    MEDIA_PLAY_MODE_FOREGROUND
}
