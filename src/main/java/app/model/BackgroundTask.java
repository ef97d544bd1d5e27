package app.model;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

import de.solnotia.intercomlib.services.BroadcastMonitorService;

/**
 * Runnable whose kind picks one job: kind 0 starts BroadcastMonitorService and marks it running,
 * and any other kind asks ProviderInstaller to install or update the Google Play services security
 * provider. Failures are printed and swallowed.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Context context;

    public BackgroundTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                try {
                    Context t = context;
                    t.startService(new Intent(t, BroadcastMonitorService.class));
                    // Set only after startService returns, so a start that throws leaves the flag
                    // unchanged.
                    BroadcastMonitorService.running = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                try {
                    ProviderInstaller.installIfNeeded(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
