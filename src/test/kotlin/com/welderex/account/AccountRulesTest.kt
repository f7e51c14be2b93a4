/*
 * Calls the account API directly against the shared server and checks its rules. A wrong password
 * signs nobody in. A login code works only once. Binding a new mobile number needs the code sent
 * to that new number. Signing out after each test keeps the cached user from carrying over into
 * the next one.
 */
package com.welderex.account

import com.welderex.framework.api.WelderexAppAccountApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AccountRoutes
import welderex.hub.AccountApi

/** The account calls' rules: wrong password, codes used once, mobile bound with its own code. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    companion object {
        /**
         * Points the account calls at the shared server before the first test.
         */
        @BeforeClass @JvmStatic fun server() = AccountHost.use()
    }

    /** Nobody stays signed in for the next test (the hub caches the user). */
    @After fun signOut() = WelderexAppAccountApi.quitCurrentAccount()

    @Test
    fun wrongPasswordLeavesNobodySignedIn() {
        assertEquals(1, AccountApi.requests.signUp(null, "pw@example.org", "right123", null).state)
        // Signs out after sign-up, so the failed login starts with nobody signed in.
        WelderexAppAccountApi.quitCurrentAccount()
        val bean = AccountApi.loginByAccount("pw@example.org", null, "wrong123", "pw@example.org")
        assertEquals(0, bean.state)
        // The reply carries the server's message, and the state of 0 marks the failure.
        assertEquals("wrong password", bean.msg)
        assertFalse(WelderexAppAccountApi.isLogin())
    }

    @Test
    fun codeWorksOnce() {
        AccountApi.sendCode("13800000010", false)
        val code = AccountRoutes.lastCode("13800000010")
        assertEquals(1, AccountApi.loginByMobile("13800000010", code, null, 5).state)
        // The same code used again is refused with a wrong-code message.
        assertEquals("wrong verification code", AccountApi.loginByMobile("13800000010", code, null, 5).msg)
    }

    @Test
    fun bindMobileNeedsItsCode() {
        // Binding needs a signed-in user, so the test signs in with a phone number first.
        AccountHost.signInByPhone("13800000011")
        assertEquals(1, AccountApi.requests.requestMobileVcode("13900000011", false).state)
        // The code issued for the old number is refused for the new one.
        assertEquals(0, AccountApi.requests.updateMobile("13900000011", AccountRoutes.lastCode("13800000011")).state)
        assertEquals(1, AccountApi.requests.updateMobile("13900000011", AccountRoutes.lastCode("13900000011")).state)
        // After binding, the cached user info holds the new number.
        assertEquals("13900000011", WelderexAppAccountApi.getLoginUserInfo()?.mobile)
    }
}
