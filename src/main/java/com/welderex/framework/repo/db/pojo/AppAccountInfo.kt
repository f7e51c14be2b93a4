/*
 * Holds one user account row as mutable fields. Every string defaults to null and accountType
 * defaults to 0, so a value that is absent when the row or JSON is read keeps that default rather
 * than failing.
 */
package com.welderex.framework.repo.db.pojo

/**
 * A user account, a row of table_framework_user_0000.
 */
class AppAccountInfo {
    var uid: String? = null
    var openid: String? = null
    var username: String? = null
    var name: String? = null
    var nickname: String? = null
    var accountType: Int = 0
    var auth: String? = null
    var mobile: String? = null
    var email: String? = null
    var mobile_binding: String? = null
    var iconUrl: String? = null
    var thirdpart: String? = null
    var haspwd: String? = null
    var gender: String? = null
    var birth: String? = null
    var grade: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var school: String? = null
    var education: String? = null
}
