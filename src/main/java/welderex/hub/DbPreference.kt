/*
 * Reads typed preference values that AppPreferences stores as strings, and writes values back as
 * strings. getPreference wraps the key and default in a DbPreference and reads it through a local
 * delegated property, which calls getValue and then resolveValue.
 */
package welderex.hub

import kotlin.reflect.KProperty

class DbPreference<T>(private val type: Int, private val key: String, private val value: T)
{
    private fun resolveValue(name: String, o: T): T {
        val s = AppPreferences.instance.getString(name, type)
        if (!s.isNullOrEmpty()) {
            // The default's runtime type picks the parser: with default 0 and stored "42" the
            // result is 42. A string that does not parse yields null. An empty string, which
            // savePreference writes for null, gives back the default.
            return when (o) {
                is Boolean -> s.toBoolean()
                is Int -> s.toIntOrNull()
                is Float -> s.toFloatOrNull()
                is String -> s
                is Long -> s.toLongOrNull()
                else -> throw IllegalArgumentException("DBPreferenceApi can't support this type $name!")
            } as T
        }
        return o
    }

    operator fun getValue(thisRef: T?, property: KProperty<*>): T {
        return resolveValue(key, value)
    }

    companion object DbPreferenceApi {
        fun <T> getPreference(type: Int, key: String, o: T): T {
            return readPreference(DbPreference(type, key, o))
        }

        private fun <T> readPreference(z: DbPreference<T>): T {
            val value: T by z
            return value
        }

        fun savePreference(type: Int, key: String, o: Any?) {
            val s = o?.toString() ?: ""
            AppPreferences.instance.putString(key, s, type)
        }

        fun saveAllPreferences(type: Int, dataMap: Map<String, String>) {
            AppPreferences.instance.putAll(dataMap, type)
        }
    }
}
