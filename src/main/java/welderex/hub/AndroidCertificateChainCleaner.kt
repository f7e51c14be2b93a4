/*
 * Turns a peer's certificate chain into the chain the Android platform builds and checks for the
 * given host, for OkHttp's certificate pinning. Instances come from buildIfSupported, which
 * returns null when the trust manager cannot back the platform extensions.
 */
package welderex.hub

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

/**
 * OkHttp's Android chain cleaner, which OkHttp keeps internal: cleans the chain through the
 * platform's trust manager extensions.
 */
internal class AndroidCertificateChainCleaner(
    private val extensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {

    @Suppress("UNCHECKED_CAST")
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        try {
            // The cast holds only when every element is an X509Certificate. "RSA" is passed as the
            // auth type, and the returned list is the chain the platform verified, not the input.
            return extensions.checkServerTrusted((chain as List<X509Certificate>).toTypedArray(), "RSA", hostname)
        } catch (ce: CertificateException) {
            // A rejected chain surfaces as SSLPeerUnverifiedException, with the original exception
            // kept as its cause.
            throw SSLPeerUnverifiedException(ce.message).apply { initCause(ce) }
        }
    }

    companion object {
        fun buildIfSupported(trustManager: X509TrustManager): AndroidCertificateChainCleaner? {
            val extensions = try {
                X509TrustManagerExtensions(trustManager)
            } catch (iae: IllegalArgumentException) {
                null
            }
            return extensions?.let { AndroidCertificateChainCleaner(it) }
        }
    }
}
