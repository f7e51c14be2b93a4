// Stand-in for androidx.window.core.ExperimentalWindowApi (androidx.window is not served here): the opt-in
// marker of the window library's experimental API.
package androidx.window.core

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalWindowApi
