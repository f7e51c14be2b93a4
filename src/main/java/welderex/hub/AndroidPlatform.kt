/*
 * Plugs Android 10+ behavior into OkHttp's Platform hooks. TLS extension setup and ALPN protocol
 * reads go to the first socket adapter that claims the socket. Certificate chain cleaning prefers
 * the Android-specific cleaner, and cleartext checks go to the system network security policy.
 * Instances come only from buildIfSupported, which returns null below API 29 or off Android so the
 * caller can pick another Platform.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol
import okhttp3.internal.SuppressSignatureCheck
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.Android10SocketAdapter
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter
import okhttp3.internal.platform.android.ConscryptSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.tls.CertificateChainCleaner

/** Android 10+. */
@SuppressSignatureCheck
class AndroidPlatform : Platform() {
  /**
   * Built once per instance, in priority order. listOfNotNull drops a null from
   * Android10SocketAdapter.buildIfSupported, and the filter keeps only adapters whose isSupported
   * returns true, so the lookups below never see an unusable adapter.
   */
  private val socketAdapters = listOfNotNull(
    Android10SocketAdapter.buildIfSupported(),
    DeferredSocketAdapter(AndroidSocketAdapter.playProviderFactory),
    DeferredSocketAdapter(ConscryptSocketAdapter.factory),
    DeferredSocketAdapter(BouncyCastleSocketAdapter.factory),
  )
    .filter { it.isSupported() }

  override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<@JvmSuppressWildcards Protocol>) {
    // If no adapter matches the socket, nothing is configured and the call returns without error.
    socketAdapters.firstOrNull { it.matchesSocket(sslSocket) }?.configureTlsExtensions(sslSocket, hostname, protocols)
  }

  override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner =
    AndroidCertificateChainCleaner.buildIfSupported(trustManager) ?: super.buildCertificateChainCleaner(trustManager)

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    // Returns null when no adapter matches the socket.
    return socketAdapters.find { it.matchesSocket(sslSocket) }?.getSelectedProtocol(sslSocket)
  }

  @SuppressLint("NewApi")
  override fun isCleartextTrafficPermitted(hostname: String): Boolean {
    return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
  }

  companion object {
    /**
     * Computed once, when the companion is first used.
     */
    val api29OrLater: Boolean = Platform.isAndroid && Build.VERSION.SDK_INT >= 29

    fun buildIfSupported(): Platform? {
      return if (api29OrLater) AndroidPlatform() else null
    }
  }
}
