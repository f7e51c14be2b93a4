/*
 * Finds the Java module name of a continuation's class through reflection, so the code also loads
 * on runtimes without the module system. The three reflected methods are looked up once, on the
 * first call to getModuleName, and kept in cachedLookup. If the lookup fails, the sentinel is
 * stored instead, and every later call returns null without retrying.
 */
package welderex.hub

import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.jvm.JvmField

internal object ModuleNameRetriever {
    private var cachedLookup: ReflectedModuleMethods? = null
    /**
     * Compared by identity to mark a failed lookup, so its null fields are never invoked.
     */
    private val unresolvedSentinel = ReflectedModuleMethods(null, null, null)

    private fun initLookup(continuation: Continuation<*>): ReflectedModuleMethods {
        return try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            // Loaded through the continuation's class loader; on a runtime without
            // java.lang.Module this throws, and the catch stores the sentinel.
            val getDescriptorMethod = continuation.javaClass.classLoader.loadClass(
                "java.lang.Module",
            ).getDeclaredMethod("getDescriptor")
            val getNameMethod = continuation.javaClass.classLoader.loadClass(
                "java.lang.module.ModuleDescriptor",
            ).getDeclaredMethod("name")
            ReflectedModuleMethods(getModuleMethod, getDescriptorMethod, getNameMethod).also {
                cachedLookup = it
            }
        } catch (ignore: Exception) {
            cachedLookup = unresolvedSentinel
            unresolvedSentinel
        }
    }

    fun getModuleName(continuation: Continuation<*>): String? {
        val lookup = cachedLookup ?: initLookup(continuation)
        if (lookup === unresolvedSentinel) return null
        val module = lookup.getModuleMethod?.invoke(continuation::class.java) ?: return null
        // An unnamed module has no descriptor, so a class outside any named module yields null
        // here.
        val descriptor = lookup.getDescriptorMethod?.invoke(module) ?: return null
        return lookup.getNameMethod?.invoke(descriptor) as? String
    }

    private class ReflectedModuleMethods(
        @JvmField val getModuleMethod: Method?,
        @JvmField val getDescriptorMethod: Method?,
        @JvmField val getNameMethod: Method?
    )
}
