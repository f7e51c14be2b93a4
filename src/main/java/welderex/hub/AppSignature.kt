/*
 * Builds a 16-character token from the signing certificates of the running app and checks it
 * through AppNativeApi. getSignToken reads the signatures via getSignatures, joins their character
 * strings and cuts the result to 16 characters. If AppNativeApi.i returns false for the token, it
 * asks the application to close. Exceptions are logged and lead to a null token.
 */
package welderex.hub

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.config.AppNativeApi
import com.welderex.log.api.WelderexLogApi

class AppSignature {
    companion object SignatureHelper {
        private val TAG: Lazy<String?> = lazy { AppSignature::class.simpleName }

        private val logTag: String?
            get() = TAG.value

        /**
         * On Android P and later the signers come from signingInfo; older releases use the
         * signatures array. A missing package is logged and yields null.
         */
        private fun getSignatures(context: Context, packageName: String): Array<Signature>? {
            try {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    @Suppress("DEPRECATION")
                    val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    packageInfo.signingInfo?.apkContentsSigners
                } else {
                    @Suppress("DEPRECATION")
                    val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    packageInfo.signatures
                }
            } catch (e: PackageManager.NameNotFoundException) {
                WelderexLogApi.exception(logTag, e)
            }
            return null
        }

        fun getSignToken(context: Context): String? {
            try {
                val packageName = context.packageName
                return getSignatures(context, packageName)?.let { signatures ->
                    val sb = StringBuilder()
                    for (signature in signatures) {
                        sb.append(signature.toCharsString())
                        // Stops adding signatures once more than 16 characters are collected, so a
                        // single long certificate string ends the loop after one pass.
                        if (sb.length > 16) break
                    }
                    // Fewer than 16 characters, including an empty signature array, returns null
                    // from getSignToken itself, since this return leaves the enclosing function.
                    if (sb.length < 16) {
                        WelderexLogApi.eLog("sign token length < 16!")
                        return null
                    }
                    val t = sb.toString().substring(0, 16)
                    try {
                        if (AppNativeApi.i(t)) {
                            // Only the first 10 token characters are logged.
                            val st = t.substring(0, 10)
                            WelderexLogApi.nLog("[ST] TOKEN=$st isValid=true")
                        } else {
                            val st = t.substring(0, 10)
                            WelderexLogApi.fLog("[ST] TOKEN=$st isValid=false!!!")
                            AppBaseApplication.application.closeApplication()
                        }
                    } catch (e: Exception) {
                        WelderexLogApi.exception(logTag, e)
                    }
                    // t is returned even after closeApplication is called or the check throws.
                    return t
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return null
        }
    }
}
