/*
 * Mutable holder filled field by field through setters. setValues keeps the caller's array itself,
 * so later changes to that array show through.
 */
package welderex.hub;

public final class SettingsHolder {

    private int level;
    private String name;
    private int[] values;
    private boolean enabled;

    public void setName(String str) {
        name = str;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setValues(int values[]) {
        this.values = values;
    }

    public void setLevel(int level){
        this.level = level;
    }

}
