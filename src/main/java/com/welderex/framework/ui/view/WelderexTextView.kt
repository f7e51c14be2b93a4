/*
 * An AppCompatTextView that passes its constructor arguments straight to the superclass and, on
 * creation, sets the selection highlight to color 0, which is fully transparent.
 */
package com.welderex.framework.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 标准文本显示视图
 */
class WelderexTextView : AppCompatTextView {


    /**
     * 类名，延迟获取
     */
    private val classNameLazy: String by lazy { this.javaClass.simpleName }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {}

    init {
        // 去除文本选中时的高亮颜色
        setHighlightColor(0)
    }
}
