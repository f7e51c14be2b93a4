package welderex.hub

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import com.welderex.framework.base.AppBaseApplication
import kotlin.reflect.KProperty

/** The same numbered keys are read and written under all three names. */
typealias CacheKey<T> = PropertyDelegate<T>
typealias Sp<T> = PropertyDelegate<T>

/**
 * Hub key-value store: a property delegate over one SharedPreferences file, typed by its default.
 */
class PropertyDelegate<T>(private val key: String, private val default: T) {

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return with(hubPreference()) {
            when (default) {
                is Long -> getLong(key, default)
                is String -> getString(key, default) ?: default
                is Int -> getInt(key, default)
                is Boolean -> getBoolean(key, default)
                is Float -> getFloat(key, default)
                else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
            } as T
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        put(key, value)
    }

    companion object {
        fun hubPreference(): SharedPreferences =
            AppBaseApplication.application.getSharedPreferences("welderex_hub", Context.MODE_PRIVATE)

        fun put(key: String, value: Any?) {
            val editor = hubPreference().edit()
            editor.putValue(key, value)
            editor.apply()
        }

        fun trackAll(values: ContentValues) {
            val editor = hubPreference().edit()
            values.valueSet().forEach { editor.putValue(it.key, it.value) }
            editor.apply()
        }

        private fun SharedPreferences.Editor.putValue(key: String, value: Any?) {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("SharedPreferences can't be save this type value=$value")
            }
        }
    }
}
