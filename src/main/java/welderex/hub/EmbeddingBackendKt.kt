/*
 * Thin top-level wrappers over the androidx.window EmbeddingBackend. They fetch its instance for a
 * context, override the decorator applied to it, or reset the override. All three are annotated as
 * restricted to library use.
 */
package welderex.hub

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.window.core.ExperimentalWindowApi
import androidx.window.embedding.EmbeddingBackend
import androidx.window.embedding.EmbeddingBackendDecorator

/**
 * Delegates to EmbeddingBackend.getInstance with the given context.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
fun getBackend(context: Context): EmbeddingBackend = EmbeddingBackend.getInstance(context)

/**
 * Overrides the decorator applied to the [EmbeddingBackend].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ExperimentalWindowApi
fun setDecorator(decorator: EmbeddingBackendDecorator) = EmbeddingBackend.overrideDecorator(decorator)

/**
 * Resets the overridden [EmbeddingBackend].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ExperimentalWindowApi
fun resetBackend() = EmbeddingBackend.reset()
