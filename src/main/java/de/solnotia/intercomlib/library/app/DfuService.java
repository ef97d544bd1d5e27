/*
 * Nordic DFU service whose notifications open NotificationActivity, with debug mode reported as
 * off.
 */
package de.solnotia.intercomlib.library.app;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    public DfuService() {
    }

    @Override
    public Class getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

}
