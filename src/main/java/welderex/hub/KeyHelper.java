package welderex.hub;

/**
 * Builds the SQLCipher key from the device key parts. The derivation and its key material are not
 * in the tree, so no key is made: buildKey and encodeMachineCode answer null, and DatabaseTool then
 * opens no encrypted database.
 */
public class KeyHelper {

    /** Null: the machine code encoding is part of the missing key derivation. */
    public static String encodeMachineCode(String machineCode) {
        return null;
    }

    /** Null: the key derivation is missing. */
    public static String buildKey(String address, String venderCode, String machineType, String machineCode) {
        return null;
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
