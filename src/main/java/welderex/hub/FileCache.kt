/*
 * Sets a 10 MB OkHttp disk cache under the app cache folder and wraps file checks, deletes and
 * writes so null or empty paths are ignored.
 */
package welderex.hub

import com.welderex.framework.base.AppBaseApplication
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * Http cache of the shared clients and the file helpers of the downloads.
 */
internal object FileCache {
    fun configure(builder: OkHttpClient.Builder) {
        builder.cache(Cache(File(AppBaseApplication.application.cacheDir, "http"), 10L * 1024 * 1024))
    }

    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    fun delete(path: String?) {
        if (!path.isNullOrEmpty()) File(path).delete()
    }

    fun save(path: String?, bytes: ByteArray) {
        if (path.isNullOrEmpty()) return
        val file = File(path)
        // Parent folders are created first so writing into a new folder works.
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }
}
