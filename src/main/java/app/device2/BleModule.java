/*
 * Defines a BLE fob module as a hidden, non-configurable DeviceModule with type key "blefob", kind
 * "ble" and revision 6. Because isHidden is true, filterVisible drops it.
 */
package app.device2;

import com.fenbevik.fenbevik.R;

public final class BleModule extends DeviceModule {
    @Override
    public final String getTypeKey() {
        return "blefob";
    }

    @Override
    public final boolean isConfigurable() {
        return false;
    }

    @Override
    public final int getTitleRes() {
        return R.string.admin_configure_doorcom_ble_module_title;
    }

    @Override
    public final String getKind() {
        return "ble";
    }

    /**
     * True only for a non-null token that starts with "BLE_"; the prefix match is case-sensitive.
     */
    public static boolean isBleToken(String token) {
        return null != token && token.startsWith("BLE_");
    }

    @Override
    public final boolean isHidden() {
        return true;
    }

    public BleModule(String serial, int info) {
        super(serial, info);
        revision = 6;
    }
}
