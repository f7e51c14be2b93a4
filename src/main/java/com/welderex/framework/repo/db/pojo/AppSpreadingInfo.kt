/*
 * Describes an app offered for download; downloadProgress and spread_type default to 0, and all
 * other fields default to null.
 */
package com.welderex.framework.repo.db.pojo

/**
 * An app offered for download (spreading list).
 */
class AppSpreadingInfo {
    var title: String? = null
    var summary: String? = null
    var icon: String? = null
    var pkgname: String? = null
    var downloadProgress: Int = 0
    var apk_durl: String? = null
    var spread_type: Int = 0
    var tips_url: String? = null
    var markets: Map<String, String>? = null
}
