/*
 * Stores four device details under fixed preference keys. Each getter returns null when nothing is
 * stored under its key. DeviceConfig reads the same four details live from the device. Every call
 * goes straight to AppPreferences2, so this object keeps no state of its own.
 */
package welderex.hub;

/**
 * The key parts a database file was created with, kept in the preferences so the key stays the
 * same when the device details change later.
 */
public class DbKeyCache {

    /**
     * Made eagerly when the class loads, so getInstance never returns null.
     */
    private static final DbKeyCache instance = new DbKeyCache();

    public static DbKeyCache getInstance() {
        return instance;
    }

    public String getAddress() {
        // A null default lets a caller tell "never stored" apart from any stored value.
        return AppPreferences2.getInstance().getString("db_key_address", null);
    }

    public void setAddress(String address) {
        AppPreferences2.getInstance().putString("db_key_address", address);
    }

    public String getVenderCode() {
        return AppPreferences2.getInstance().getString("db_key_vender_code", null);
    }

    public void setVenderCode(String venderCode) {
        AppPreferences2.getInstance().putString("db_key_vender_code", venderCode);
    }

    public String getMachineType() {
        return AppPreferences2.getInstance().getString("db_key_machine_type", null);
    }

    public void setMachineType(String machineType) {
        AppPreferences2.getInstance().putString("db_key_machine_type", machineType);
    }

    public String getMachineCode() {
        return AppPreferences2.getInstance().getString("db_key_machine_code", null);
    }

    public void setMachineCode(String machineCode) {
        AppPreferences2.getInstance().putString("db_key_machine_code", machineCode);
    }
}
