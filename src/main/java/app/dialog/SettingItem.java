/*
 * Holds one setting row's label, checked state, optional icon and value.
 */
package app.dialog;

public final class SettingItem {
    public String text;
    public Boolean checked;
    public Integer iconRes;
    public Object value;
}
