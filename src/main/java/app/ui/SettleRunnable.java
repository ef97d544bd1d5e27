package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import intercom.config.DeviceConfigSync;

/**
 * Runnable whose kind selects either a peripheral config refresh or a settle step for a
 * swipe-dismiss drag.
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
                if (configSync != null && configSync.settings.getCapabilities().has(119)) {
                    Peripheral peripheral = (Peripheral) extra;
                    if (!peripheral.hasConfigs()) {
                        try {
                            // Takes the first fetched item; an empty result throws, is caught and
                            // printed, and the peripheral is left as it was.
                            peripheral.copyFrom((Peripheral) AppContext.shared.fetchPeripherals(page.context, page.model, page.controller, peripheral.getAddressKey()).items.get(0));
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
            default: {
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) target;
                ViewDragHelper helper = behavior.viewDragHelper;
                // Reposts itself on each animation frame while the drag helper is still settling;
                // it stops once settling ends or no helper exists.
                if (helper != null && helper.continueSettling(true)) {
                    ViewCompat.postOnAnimation((View) extra, this);
                    return;
                } else {
                    if (flag) {
                        behavior.getClass();
                        return;
                    }
                    return;
                }
            }
        }
    }
}
