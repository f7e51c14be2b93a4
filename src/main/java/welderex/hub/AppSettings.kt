package welderex.hub

/**
 * Process-wide flags set once by initAppFrameworkModule: whether the framework set-up ran and the
 * app's isShangdi switch.
 */
class AppSettings {
    companion object {
        @Volatile
        var isInitialized = false
            private set

        @Volatile
        var isShangdi = false
            private set

        fun setFlag(initialized: Boolean, shangdi: Boolean) {
            isInitialized = initialized
            isShangdi = shangdi
        }
    }
}
