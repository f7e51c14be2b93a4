/*
 * String, List and Boolean extensions for JSON conversion, resource lookup, file URIs and file
 * name handling. Most helpers catch exceptions and return a fallback instead: an empty string, an
 * empty list, null, 0 or the receiver itself. getHashedFileName builds on getBaseName,
 * getExtension and md5, so changes to those three helpers alter hashed names.
 */
package welderex.hub

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppResApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.base.AppBaseApplication
import java.io.File
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun String.appendIfAbsent(char: String): String = if (!this.endsWith(char)) this + char else this

fun List<Int>.listToJson(): String = try {
    // Serialises through the hub's Gson instance, and any exception yields an empty string.
    AppHub.hub.getGson().toJson(this)
} catch (e: Exception) {
    ""
}

fun String.isJsonLike(): Boolean {
    if (this.isBlank()) return false
    return try {
        // Only the first non-blank character is inspected, so "{oops" counts as JSON-like even
        // though it would not parse.
        this.trim().startsWith("{") || this.trim().startsWith("[")
    } catch (e: JSONException) {
        false
    }
}

fun List<String>.stringListToJson(): String {
    return try {
        AppHub.hub.getGson().toJson(this)
    } catch (e: Exception) {
        ""
    }
}

fun String.getDrawableOrMipmapId(): Int {
    return try {
        val id = WelderexAppResApi.getDrawableIdByName(this)
        // A drawable id above 0 wins; otherwise the mipmap lookup result is returned as is, and
        // any exception gives 0.
        if (id > 0) {
            id
        } else {
            WelderexAppResApi.getMipmapIdByName(this)
        }
    } catch (e: Exception) {
        0
    }
}

fun String.parseIntList(): List<Int> {
    return try {
        if (this.isNotEmpty()) {
            val array = JSONArray(this)
            List(array.length()) {
                // optInt yields 0 for entries that are not numbers, so "[1,\"x\"]" becomes [1, 0],
                // while text that is not valid JSON gives an empty list.
                array.optInt(it)
            }
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}

fun String.parseStringList(): List<String> {
    return try {
        if (this.isNotEmpty()) {
            val array = JSONArray(this)
            List(array.length()) {
                // optString turns non-string entries into their text form, so "[1,true]" becomes
                // ["1", "true"].
                array.optString(it)
            }
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}

fun String.toContentUri(context: Context): Uri? {
    return try {
        // Returns null for a missing file; from API 24 on, the URI comes from FileProvider with
        // authority packageName + ".provider", and any exception there also gives null.
        if (!this.isFileExist()) {
            null
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, context.packageName + ".provider", File(this))
            } else {
                Uri.fromFile(File(this))
            }
        }
    } catch (e: Exception) {
        null
    }
}

fun String.isFileExist() = WelderexAppFileApi.isFileExist(this)

val String.isHttpUrl get() = this.startsWith("https://") || this.startsWith("http://")

fun String.openAsset(): InputStream? = try {
    AppBaseApplication.application.resources.assets.open(this)
} catch (e: Exception) {
    null
}

fun String.getFileName(): String = try {
    // With no slash, lastIndexOf returns -1, so the substring starts at 0 and the whole string
    // comes back.
    this.substring(this.lastIndexOf("/") + 1)
} catch (e: Exception) {
    this
}

fun String.getHashedFileName(): String {
    // For "img/a.png", getBaseName gives "a" and getExtension gives ".png", so the result is
    // md5("a") followed by ".png".
    return try {
        "${this.getBaseName().md5()}${this.getExtension()}"
    } catch (e: Exception) {
        this
    }
}

fun String.getExtension(): String = try {
    // Cuts from the first dot, so "a.tar.gz" gives ".tar.gz"; with no dot the index is -1, the
    // substring throws, and the result is "".
    this.substring(this.indexOf("."))
} catch (e: Exception) {
    ""
}

fun String.getBaseName(): String {
    return try {
        // Takes the text between the first slash and the first dot, so "x/y/z.png" gives "y/z";
        // with no dot the substring throws and the receiver is returned.
        this.substring(this.indexOf("/") + 1, this.indexOf("."))
    } catch (e: Exception) {
        this
    }
}

val Boolean.intValue: Int
    get() = if (this) 1 else 0

fun String.parseJsonObject(): JSONObject? = try {
    JSONObject(this)
} catch (e: Exception) {
    null
}

fun String.md5(): String =
    try {
        // Falls back to the receiver when the API returns null or throws.
        WelderexAppStringApi.getMD5String(this) ?: this
    } catch (e: Exception) {
        this
    }
