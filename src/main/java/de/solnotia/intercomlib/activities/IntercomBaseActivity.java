/*
 * Tracks app-wide foreground state for every activity that extends it. onResume and onPause flip
 * IntercomApp.activityVisible, and the first resume of a session registers a connectivity receiver
 * on the application context; onStart and onStop keep a static count of started activities. When
 * an activity stops while none is visible, the session ends: the receiver is unregistered and the
 * monitor service is stopped, then restarted in LAN push mode if that preference is on and devices
 * are known.
 */
package de.solnotia.intercomlib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.ui.ActionRunnable;
import app.ui.IntercomBroadcastReceiver;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.services.IntercomMonitorService;

public class IntercomBaseActivity extends BaseActivity {

    /**
     * Static and registered on the application context, so it outlives single activities and is
     * unregistered through that same context.
     */
    public final static IntercomBroadcastReceiver appReceiver = new IntercomBroadcastReceiver(1);
    /**
     * A value of 1 right after the increment in onStart means the first activity of the app has
     * started.
     */
    public static int startedActivityCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoorcomClient.instance.initInstallation(this);
        AddressResolver.getInstance().refresh(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IntercomApp.activityVisible = false;
        getLocalClassName();
        boolean visible = IntercomApp.activityVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntercomApp.activityVisible = true;
        getLocalClassName();
        boolean visible = IntercomApp.activityVisible;
        // The session starts with the first resumed activity: LAN discovery follows connectivity
        // changes until onStop ends the session.
        synchronized (IntercomApp.class) {
            if (!IntercomApp.sessionActive) {
                getApplicationContext().registerReceiver(appReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                IntercomApp.setSessionActive(true);
            }
        }
        IntercomRegistry.getInstance().getDeviceList(true).toString();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("extra_handle_lockscreen", false))
                getWindow().addFlags(4718592);
        }

        final SharedPreferences prefs = getApplication().getSharedPreferences(getApplicationContext().getPackageName(), 0);
        // Defaults to true when the preference was never stored.
        boolean displayAlwaysOn = prefs.getBoolean("displayalwayson", true);
        DialogUtils.updateWindowFlag(this, displayAlwaysOn);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (++startedActivityCount == 1) {
            // A nonzero value means airplane mode is on; the toast appears only when the first
            // activity starts, not on each screen change.
            if (Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
                DialogUtils.makeToast(this, getString(R.string.flightmode_warning), Toast.LENGTH_LONG);
        }
        try {
            // Posted rather than run directly, so the action runs after the current start-up work
            // finishes.
            new Handler().post(new ActionRunnable(this, 11));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        startedActivityCount--;
        getLocalClassName();

        // Android resumes the next activity before stopping the previous one, so moving between
        // two such activities finds activityVisible true here and keeps the session running.
        if (!IntercomApp.activityVisible) {
            final Context ctx = getApplicationContext();
            boolean sessionActive;
            synchronized (IntercomApp.class) {
                sessionActive = IntercomApp.sessionActive;
            }
            if (sessionActive) {
                //remove receivers that need the app to be active
                ctx.unregisterReceiver(appReceiver);
                IntercomApp.setSessionActive(false); // lets make sure session is ended
            }

            ctx.getSharedPreferences(ctx.getPackageName(), 0).getBoolean("lanPushEnabled", false);
            // In this branch the service is stopped in every case and restarted with the LANPush
            // extra only when LAN push is enabled and at least one device is registered.
            stopService(new Intent(getApplicationContext(), IntercomMonitorService.class));
            final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);
            boolean lanPushEnabled = prefs.getBoolean("lanPushEnabled", false);
            if (lanPushEnabled && IntercomRegistry.getInstance().getDeviceCount() > 0) {
                final Intent serviceIntent = new Intent(getApplicationContext(), IntercomMonitorService.class);
                serviceIntent.putExtra("LANPush", true);
                startService(serviceIntent);
            }
        }
    }
}
