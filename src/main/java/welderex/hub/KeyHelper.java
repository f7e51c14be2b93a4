package welderex.hub;

/**
 * Builds the local databases' key from the device key parts: an MD5 digest of the parts, so each device has its
 * own key and the same device always gets the same one.
 */
public class KeyHelper {

    public static String encodeMachineCode(String machineCode) {
        return machineCode == null ? null : TextUtils2.Companion.md5Hex(machineCode);
    }

    public static String buildKey(String address, String venderCode, String machineType, String machineCode) {
        return TextUtils2.Companion.md5Hex(address + "|" + venderCode + "|" + machineType + "|" + machineCode);
    }

    /**
     * Fills each part missing from the cache with the device's own; the machine code is cached
     * encoded.
     */
    public static void syncKeyParts(DbKeyCache cache, DeviceConfig conf) {
        if (cache.getAddress() == null) {
            cache.setAddress(conf.getAddress());
        }
        if (cache.getVenderCode() == null) {
            cache.setVenderCode(conf.getVenderCode());
        }
        if (cache.getMachineType() == null) {
            cache.setMachineType(conf.getMachineType());
        }
        if (cache.getMachineCode() == null) {
            cache.setMachineCode(encodeMachineCode(conf.getMachineCode()));
        }
    }
}
