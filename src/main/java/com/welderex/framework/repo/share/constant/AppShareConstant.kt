/*
 * Holds a source-retained annotation for marking share channels.
 */
package com.welderex.framework.repo.share.constant

object AppShareConstant {

    //分享渠道
    @Retention(AnnotationRetention.SOURCE)
    annotation class AppShareChannel
}
