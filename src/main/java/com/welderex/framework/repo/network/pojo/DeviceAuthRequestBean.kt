/*
 * Adds a device authorization flag, false when absent, to the base answer.
 */
package com.welderex.framework.repo.network.pojo

class DeviceAuthRequestBean : AppBaseRequestBean() {
    var deviceAuthStatus: Boolean = false
}
