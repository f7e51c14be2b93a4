/*
 * Names the input methods the app tells apart; the entries carry no values.
 */
package com.welderex.framework.constant

/**
 * 输入方式
 */
enum class AppInputType {
    TYPE_KEYBOARD,
    TYPE_HWR,
    TYPE_ASR,
    TYPE_OCR,
    TYPE_FUZZY_QUERY,
    TYPE_USE_HELP,
}
