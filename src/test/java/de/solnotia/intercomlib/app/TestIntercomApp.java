package de.solnotia.intercomlib.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.Security;

import org.robolectric.Robolectric;

import app.drabefen.control.DrabeFenServiceConnection;
import standin.AndroidKeyStoreStandIn;
import standin.DrabeFenPlatformStandIn;

/**
 * The application Robolectric starts in place of the manifest's IntercomApp (its Test-named
 * sibling): the phone it runs on has the DrabeFen platform, so before IntercomApp.onCreate binds it,
 * the platform's service ({@link DrabeFenPlatformStandIn}) is installed with its intent filter and
 * answers the bind with its binder, as the platform's own process does (connected on the main looper, as Android does).
 * The phone's keystore is {@link AndroidKeyStoreStandIn}.
 */
public class TestIntercomApp extends IntercomApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // the phone's keystore, once per JVM (again for another sandbox: its Android classes are another loader's)
        if (!(Security.getProvider(AndroidKeyStoreStandIn.NAME) instanceof AndroidKeyStoreStandIn)) {
            Security.removeProvider(AndroidKeyStoreStandIn.NAME);
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
        // a new process has no service bound yet; the app's static outlives a test's application
        DrabeFenServiceConnection.commonApi = null;
        ComponentName platform = new ComponentName(getPackageName(), DrabeFenPlatformStandIn.class.getName());
        // Registering the component and its ACTION filter lets the bind intent resolve to this
        // service in Robolectric's package manager.
        shadowOf(getPackageManager()).addServiceIfNotPresent(platform);
        shadowOf(getPackageManager()).addIntentFilterForService(platform, new IntentFilter(DrabeFenPlatformStandIn.ACTION));
        Intent bind = new Intent(DrabeFenPlatformStandIn.ACTION).setComponent(platform);
        // The service is created here, outside IntercomApp, and its onBind result is given to the
        // shadow. Any bindService with an equal intent is then answered with that binder.
        DrabeFenPlatformStandIn service = Robolectric.buildService(DrabeFenPlatformStandIn.class, bind).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, platform, service.onBind(bind));
    }
}
