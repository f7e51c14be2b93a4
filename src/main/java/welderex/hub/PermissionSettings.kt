package welderex.hub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.welderex.log.api.WelderexLogApi

/**
 * 权限被永久拒绝后, 打开本应用的系统设置页
 */
object PermissionSettings {

    fun openPermissionSettings(context: Context?) {
        context ?: return
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            WelderexLogApi.exception("PermissionSettings", e)
        }
    }
}
