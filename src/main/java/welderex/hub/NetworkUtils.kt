/*
 * Answers whether the active network offers internet capability, using the application context
 * when none is given. A missing service, network or capabilities gives false, and a detached
 * fragment's null context falls back to the application.
 */
package welderex.hub

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.fragment.app.Fragment
import com.welderex.framework.base.AppBaseApplication

object NetworkUtils {

    internal fun capabilities(context: Context?): NetworkCapabilities? {
        val cm = (context ?: AppBaseApplication.application).applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return cm.getNetworkCapabilities(cm.activeNetwork ?: return null)
    }

    @JvmStatic
    @JvmOverloads
    fun isNetworkAvailable(context: Context? = null): Boolean =
        capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    fun isNetworkAvailable(fragment: Fragment): Boolean = isNetworkAvailable(fragment.context)
}
