// Stand-in for Huawei HMS Account's AccountAuthService (SDK not on Maven Central). No HMS Core here: silent
// sign-in fails, and there is no sign-in page to open (null intent).
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    /** The status HMS gives when HMS Core is missing. */
    public static final int HMS_NOT_AVAILABLE = 907135000;

    public Task<AuthAccount> silentSignIn() {
        return Task.failed(new ApiException(HMS_NOT_AVAILABLE, "HMS Core not available"));
    }

    public Intent getSignInIntent() {
        return null;
    }
}
