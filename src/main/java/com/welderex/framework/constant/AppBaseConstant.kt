package com.welderex.framework.constant

/**
 * 应用内广播 action
 */
object AppBaseConstant {
    // 用户登录状态变更 ( extra "user_is_login" )
    const val userLoginAction = "action.welderex.user.login"

    // 小程序返回 ( extra "mini_pro_resp_event" )
    const val miniProRespAction = "action.welderex.mini.program.resp"

    // 微信登录授权返回 ( extra "wx_login_event" )
    const val wxLoginAction = "action.welderex.wx.login"
}
