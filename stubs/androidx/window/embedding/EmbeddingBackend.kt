// Stand-in for androidx.window.embedding.EmbeddingBackend and EmbeddingBackendDecorator (androidx.window is
// not served here): the shared backend of a device without activity embedding, passed through the decorator
// that overrideDecorator set, until reset.
package androidx.window.embedding

import android.content.Context
import androidx.window.core.ExperimentalWindowApi

interface EmbeddingBackend {
    companion object {
        private val none = object : EmbeddingBackend {}
        private var decorator: (EmbeddingBackend) -> EmbeddingBackend = { it }

        @JvmStatic
        fun getInstance(context: Context): EmbeddingBackend = decorator(none)

        @JvmStatic
        @ExperimentalWindowApi
        fun overrideDecorator(overridingDecorator: EmbeddingBackendDecorator) {
            decorator = overridingDecorator::decorate
        }

        @JvmStatic
        @ExperimentalWindowApi
        fun reset() {
            decorator = { it }
        }
    }
}

@ExperimentalWindowApi
interface EmbeddingBackendDecorator {
    fun decorate(embeddingBackend: EmbeddingBackend): EmbeddingBackend
}
