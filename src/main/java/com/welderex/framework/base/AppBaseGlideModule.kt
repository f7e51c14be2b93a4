package com.welderex.framework.base

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.annotation.GlideModule
import welderex.hub.it0
import welderex.hub.x3

/**
 * ** 自定义配置 Glide ** <p><p>
 *
 */
@GlideModule
class AppBaseGlideModule : x3() {

    override fun c(): Boolean {
        // 是否清单解析
        return false
    }

    override fun a(context: Context, glide: Glide, registry: it0) {
        // 不注册额外的组件
    }
}
