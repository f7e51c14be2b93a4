/*
 * Configures Glide for the app. It turns off parsing of Glide modules declared in the manifest and
 * registers no extra components.
 */
package com.welderex.framework.base

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * ** 自定义配置 Glide ** <p><p>
 *
 */
@GlideModule
class AppBaseGlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean {
        // 是否清单解析
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // 不注册额外的组件
    }
}
