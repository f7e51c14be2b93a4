package welderex.hub

import com.welderex.log.api.WelderexLogApi
import com.welderex.request.repo.AppNcNativeApi
import com.welderex.request.repo.AppRequestNativeApi
import java.io.IOException

class SoftIdInterceptor : HttpInterceptor {

    companion object {
        private val tag by lazy { SoftIdInterceptor::class.java.simpleName }
    }

    @Throws(IOException::class)
    override fun intercept(chain: HttpInterceptor.Chain): HttpResponse {
        val request = chain.request()
        var enRequest = request
        var response: HttpResponse
        // Only requests with header_key_encrypt "1" are encrypted and decrypted; the rest pass
        // through.
        if ("1" == request.header("header_key_encrypt")) {
            // The ts query value is the salt for both directions. A missing value is only logged.
            val salt = request.url.queryParameter("ts")
            if (salt.isNullOrEmpty()) {
                WelderexLogApi.wLog("$tag->request()->intercept() warning salt is null")
            }
            val body = request.body
            body?.let {
                val buffer = DataBuffer()
                it.writeTo(buffer)
                val array = buffer.readByteArray()
                // An empty body, or a null encryption result, leaves the request body unchanged.
                val enText = if (array.isNotEmpty()) {
                    AppNcNativeApi.encrypt(array, AppRequestNativeApi.getSoftId(), salt)
                } else {
                    null
                }
                if (enText != null) {
                    enRequest = request.newBuilder().body(
                        HttpRequestBody.create(
                            enText, it.contentType()
                        )
                    ).build()
                }
            }
            response = chain.proceed(enRequest)
            val responseBody = response.body
            responseBody?.let {
                val buffer = it.source()
                // Buffers the whole response. The clone reads the bytes without consuming the
                // source.
                buffer.request(Long.MAX_VALUE)
                val array = buffer.buffer().clone().readByteArray()
                val type = it.contentType()
                // An exact match on this content-type string skips decryption.
                if (type.toString() != "text/html; charset=UTF-8") {
                    // Decrypts with the apk id, while the request was encrypted with the soft id.
                    val result = AppNcNativeApi.decrypt(array, AppRequestNativeApi.getApkId(), salt)
                    // A null result returns the original response unchanged.
                    if (result != null) {
                        // Closes the original body once it has been replaced.
                        it.use {
                            response = response.newBuilder().body(
                                HttpResponseBody.create(
                                    result, it.contentType()
                                )
                            ).build()
                        }
                    }
                }
            }
        } else {
            response = chain.proceed(enRequest)
        }
        return response
    }
}
