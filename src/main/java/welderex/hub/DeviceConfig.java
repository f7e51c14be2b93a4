/*
 * Reads four device details live on each call: the MAC address and serial through AppConfig2, and
 * the maker and model from Build. DbKeyCache keeps stored copies of the same four details under
 * matching getter names.
 */
package welderex.hub;

import android.os.Build;

/**
 * Device details that go into the database key.
 */
public class DeviceConfig {

    private static final DeviceConfig instance = new DeviceConfig();

    public static DeviceConfig getInstance() {
        return instance;
    }

    public String getAddress() {
        return AppConfig2.Companion.getDeviceMacAddress();
    }

    public String getVenderCode() {
        return Build.MANUFACTURER;
    }

    public String getMachineType() {
        return Build.MODEL;
    }

    public String getMachineCode() {
        return AppConfig2.Companion.getDeviceSn();
    }
}
