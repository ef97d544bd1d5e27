package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.solnotia.intercomlib.app.IntercomApp;
import app.ui.StationTestBase;
import de.solnotia.intercomlib.services.ErrorLogService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A12: an uncaught exception is queued to ErrorLogService as a report, then handed to the previous handler;
 * the service uploads the report to the cloud server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest extends StationTestBase {

    public CrashReporterTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void crashIsReportedUploadedAndPassedOn() throws Exception {
        IntercomApp app = (IntercomApp) context;
        List<Throwable> passedOn = new ArrayList<>();
        app.defaultExceptionHandler = (t, e) -> passedOn.add(e);
        // the start's bind of the DrabeFen platform counts as a started service here
        shadowOf(app).clearStartedServices();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent report = shadowOf(app).getNextStartedService();
        assertNotNull(report);
        assertEquals(ErrorLogService.class.getName(), report.getComponent().getClassName());
        String text = new String(report.getByteArrayExtra("crashData"), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("Crash-ID ") && text.contains("OS Version: Android"));
        assertEquals(1, passedOn.size());
        assertTrue(passedOn.get(0).getMessage().endsWith("boom"));

        Robolectric.buildService(ErrorLogService.class, report).create().startCommand(0, 1);
        for (int i = 0; i < 100 && standIn.crashReports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, standIn.crashReports.get(0));
    }
}
