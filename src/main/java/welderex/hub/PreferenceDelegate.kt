/*
 * Provides a property delegate that reads and writes one key in a private SharedPreferences file.
 * The runtime type of the default or assigned value picks the typed getter or putter. The
 * companion wraps this delegate in local variables so callers get and set two fixed string entries
 * without handling the preferences directly. Getters and setters for the same entry must use the
 * same key string.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.MainThread
import androidx.annotation.UiThread
import com.welderex.log.api.WelderexLogApi
import kotlin.reflect.KProperty

/**
 * SharedPreferences backed property delegate
 */
class PreferenceDelegate<T>(
    private val context: Context,
    private val name: String,
    private val defaultValue: T
) {

    /**
     * The file name is fixed, so every delegate instance, whatever its key, shares one preferences
     * file.
     */
    private val preferenceFileName = "com_welderex_module_log"

    /**
     * Opened lazily on first read or write, through the application context so the delegate does
     * not hold an activity's preferences.
     */
    private val sharedPreference: SharedPreferences by lazy {
        context.applicationContext.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE)
    }

    /**
     * preference get data
     */
    @Suppress("UNCHECKED_CAST")
    @SuppressLint("ApplySharedPref")
    private fun readValue(name: String, defaultVal: T): T {
        return with(sharedPreference) {
            // Dispatches on the default's runtime type. A null default matches no branch and
            // throws, and unsupported types throw too.
            when (defaultVal) {
                is Long -> getLong(name, defaultVal)
                is String -> getString(name, defaultVal) ?: String()
                is Int -> getInt(name, defaultVal)
                is Boolean -> getBoolean(name, defaultVal)
                is Float -> getFloat(name, defaultVal)
                is Set<*> -> getStringSet(name, defaultVal as Set<String>) ?: emptySet<String>()
                else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
            }
        } as T
    }

    /**
     * preference set data
     */
    @Suppress("UNCHECKED_CAST")
    @SuppressLint("CommitPrefEdits")
    private fun writeValue(name: String, value: T) {
        // apply() commits the edit to memory at once and writes it to disk in the background, so a
        // failed disk write is not reported to the caller.
        with(sharedPreference.edit()) {
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                is Set<*> -> putStringSet(name, value as Set<String>)
                else -> throw IllegalArgumentException("SharedPreferences can't be save this type value=" + value)
            }
        }.apply()
    }

    /**
     * get current property
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The key is the constructor's name, not property.name, so the Kotlin variable name has no
        // effect on what is stored.
        return readValue(name, defaultValue)
    }

    /**
     * save current property
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(name, value)
    }

    companion object {

        @MainThread
        fun getVersion(context: Context) : String {
            // Each call builds a fresh delegate around a local variable. The read happens when
            // ddVer is returned, and an unset entry yields the empty default.
            val ddVer by PreferenceDelegate(context = context.applicationContext, name = "010001", defaultValue = "")
            return ddVer
        }

        @MainThread
        fun getPublicIp(context: Context?) : String {
            if (null == context) {
                WelderexLogApi.eLog("[dns] getPublicIp() context is null")
                return ""
            }

            // The key must match the one in setPublicIp.
            val pIData by PreferenceDelegate(context = context.applicationContext, name = "010002", defaultValue = "")
            return pIData
        }

        /**
         * 设置版本号
         */
        fun setVersion(context: Context, ver: String) {
            // Uses the same key as getVersion, so a value set here is what getVersion returns.
            var ddVer by PreferenceDelegate(context = context.applicationContext, name = "010001", defaultValue = "")
            ddVer = ver
        }

        /**
         * 设置外网IP
         */
        @UiThread
        fun setPublicIp(context: Context?, data: String) {
            if (null == context) {
                WelderexLogApi.eLog("[dns] setPublicIp() context is null")
                return
            }

            // Assigning through the delegated local variable calls writeValue, which stores data
            // under the key that getPublicIp reads.
            var pIData by PreferenceDelegate(context = context.applicationContext, name = "010002", defaultValue = "")
            pIData = data
        }
    }
}
