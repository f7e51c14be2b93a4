package welderex.hub

import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import com.welderex.framework.base.AppBaseActivity
import com.welderex.log.api.WelderexLogApi

/** Huawei ID silent sign-in succeeded: hands the account to the sign-in callback (openId, uid, icon, name). */
object HuaweiSuccessListener : OnSuccessListener<AuthAccount> {
    override fun onSuccess(account: AuthAccount?) {
        WelderexLogApi.nLog("signIn with huawei silent success openId=${account?.openId}")
        account ?: return
        WelderexSignInHelper.getLoginCallback()?.invoke(account.openId, account.uid, account.avatarUriString, account.displayName)
    }
}

/**
 * Huawei ID silent sign-in failed: opens the Huawei sign-in page for request 10501 (its result goes through
 * WelderexSignInHelper.onActivityResult); with no page to open, the sign-in has failed (all nulls).
 */
class HuaweiFailureListener(private val service: AccountAuthService?, private val activity: AppBaseActivity?) : OnFailureListener {
    override fun onFailure(e: Exception?) {
        WelderexLogApi.eLog("signIn with huawei silent failed: ${e?.message}")
        val intent = service?.signInIntent
        if (intent != null && activity != null) {
            activity.startActivityForResult(intent, 10501)
        } else {
            WelderexSignInHelper.getLoginCallback()?.invoke(null, null, null, null)
        }
    }
}
