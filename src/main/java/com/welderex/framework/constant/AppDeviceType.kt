/*
 * Lists the device kinds, each carrying the string written to the settings as its value.
 */
package com.welderex.framework.constant

/**
 * 设备类型 ( value 存于设置 "0065" )
 */
enum class AppDeviceType(val value: String) {
    DEVICE_TYPE_PHONE("phone"),
    DEVICE_TYPE_TABLET("tablet"),
    DEVICE_TYPE_PEN("pen"),
    DEVICE_TYPE_WEAR("wear"),
    DEVICE_TYPE_INK_SCREEN("ink_screen"),
}
