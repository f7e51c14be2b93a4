package welderex.hub;

import android.os.Build;

import com.welderex.framework.api.WelderexAppEnvApi;

/**
 * Device fields sent with the legacy requests: model, the app's device id, advertising id and OS version.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getMachineId() {
        return WelderexAppEnvApi.Companion.getWelderexDeviceUUID();
    }

    public String getAdId() {
        return WelderexAppEnvApi.Companion.getAppOaid();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
