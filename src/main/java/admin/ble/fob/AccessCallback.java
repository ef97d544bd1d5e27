/*
 * Callback that receives an access item together with a numeric result code.
 */
package admin.ble.fob;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

public interface AccessCallback {
    void onResult(AccessItem accessItem, int i);
}
