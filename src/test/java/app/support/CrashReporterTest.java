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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // a thread of an earlier test class (e.g. a live tab's watchdog) may crash meanwhile: the test looks for its own
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // The test installs its own previous handler, which records every exception passed on so
        // none reaches the test runner. A copy-on-write list is used because another thread may
        // add to it while the test thread reads it.
        app.defaultExceptionHandler = (t, e) -> passedOn.add(e);
        // the start's bind of the DrabeFen platform counts as a started service here
        shadowOf(app).clearStartedServices();

        // Calls whatever handler is now the default, which is the app's reporter, directly on the
        // test thread; the checks below run straight after, so the pass-on has to happen within
        // this call.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // Searches by message suffix instead of taking the first entry, because other threads may
        // have crashed too. A message such as "Crash-ID x\nboom" qualifies; String.valueOf turns a
        // null message into "null", which never matches.
        Throwable boom = passedOn.stream().filter(e -> String.valueOf(e.getMessage()).endsWith("\nboom")).findFirst().orElse(null);
        assertNotNull(passedOn.toString(), boom);
        // The crash id is everything before the first newline, e.g. "Crash-ID x" from "Crash-ID
        // x\nboom".
        String crashId = boom.getMessage().substring(0, boom.getMessage().indexOf('\n'));
        assertTrue(crashId, crashId.startsWith("Crash-ID "));
        Intent report = null;
        String text = null;
        // Takes started intents one by one until one's crashData starts with the id plus a
        // newline. An intent without the extra decodes to an empty text and is skipped. When a
        // report is found, text keeps that report's decoded content for the checks below.
        for (Intent started; report == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
            byte[] data = started.getByteArrayExtra("crashData");
            text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
            report = text.startsWith(crashId + "\n") ? started : null;
        }
        assertNotNull(report);
        assertEquals(ErrorLogService.class.getName(), report.getComponent().getClassName());
        assertTrue(text, text.contains("OS Version: Android"));

        Robolectric.buildService(ErrorLogService.class, report).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !standIn.crashReports.contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(standIn.crashReports.contains(text));
    }
}
