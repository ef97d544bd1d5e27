/*
 * Base for modules that carry port and access item lists. It defaults the type key to "keypad",
 * which BleModule and QrCodeModule override.
 */
package app.device2;

import java.util.List;

public abstract class DeviceModule extends ModulePort {
    public List portItems;
    public List accessItems;

    public String getTypeKey() {
        return "keypad";
    }
    public abstract boolean isConfigurable();
    public abstract int getTitleRes();

    public DeviceModule(String label, int descripion) {
        super(label, descripion);
    }
}
