package de.solnotia.intercomlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import app.support.CrashReporter;
import app.ui.DeviceManager;

import com.fenbevik.fenbevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1: the Application class of the manifest initialises the app. */
@RunWith(RobolectricTestRunner.class)
public class IntercomAppTest {

    @Test
    public void onCreateInstallsCrashReporterAndPicksTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IntercomApp);
        assertSame(app, IntercomApp.instance);
        assertNotNull(IntercomApp.appContext);
        // sendErrorLogToServer is set: crashes go to CrashReporter
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        // a device without saved server data uses the app's live server path
        assertEquals(app.getString(R.string.live_intercom_server_path), DeviceManager.instance.getApiHost("00408C000000"));
    }
}
