package app.ui;

import android.os.Handler;
import android.os.Looper;



import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import intercom.config.DeviceConfigSync;

import app.model.DoorcomClient;

/**
 * Runnable that refreshes a peripheral's configs before its detail screen opens. Its other kind
 * was SwipeDismissBehavior's own settle runnable, which R8 had merged in here; Material runs its
 * own copy, so no case is kept for it.
 */
public final class SettleRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final boolean flag;

    public SettleRunnable(int kind, Object target, Object extra, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AdminSettingsFragment page = (AdminSettingsFragment) target;
                DeviceConfigSync configSync = page.configSync;
                // Configs are fetched only when the device advertises capability 119 and the
                // peripheral has none yet.
                if (configSync != null && configSync.settings.getFirmwareVersion().hasFeature(119)) {
                    Peripheral peripheral = (Peripheral) extra;
                    if (!peripheral.hasConfigs()) {
                        try {
                            // Takes the first fetched item; an empty result throws, is caught and
                            // printed, and the peripheral is left as it was.
                            peripheral.copyFrom((Peripheral) DoorcomClient.instance.fetchPeripherals(page.context, page.info, page.device, peripheral.getAddressKey()).values.get(0));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                try {
                    // Follow-up work is posted to the main looper because this kind may run off
                    // the UI thread.
                    new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 1));
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return;
                }
                return;
            }
        }
    }
}
