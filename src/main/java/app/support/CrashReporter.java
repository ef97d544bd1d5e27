/*
 * Uncaught-exception handler that tags each crash with an id, builds a text report and hands it to
 * ErrorLogService before passing control to the app's previous default handler. The report holds
 * the crash id, device and app version data, the short ids of all registered devices, a shortened
 * push token, the user agent and the logger history.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.model.IntercomRegistry;
import app.device.IntercomInfo;
import app.messaging.Logger;
import app.util.AppUtils;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.services.ErrorLogService;

import net.digest.Encoding;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CrashReporter implements Thread.UncaughtExceptionHandler
{
    public final IntercomApp app;

    public CrashReporter(IntercomApp app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Throwable ex2 = ex;
        try {
            // The crash id is the current time in milliseconds, a dash and a random number from 1
            // to 10000.
            int r = new Random().nextInt(10000) + 1;
            long timestamp = System.currentTimeMillis();
            String crashId = timestamp + "-" + r;
            // The rebuilt Throwable keeps the message, cause and stack trace but carries the crash
            // id in its message, so the default handler reports the same id.
            ex2 = new Throwable("Crash-ID " + crashId + ":\n" + ex2.getMessage(), ex2.getCause());
            ex2.setStackTrace(ex.getStackTrace());
            ex2.printStackTrace();

            List<IntercomInfo> devices = IntercomRegistry.getInstance().getDeviceList(true);
            ArrayList<String> shortIds = new ArrayList<>();
            for (IntercomInfo intercom : devices) {
                shortIds.add(intercom.shortId);
            }

            String lines = "Crash-ID " + crashId + ":\n";
            lines += "\nDevice Version: " + android.os.Build.MODEL;
            lines += "\n" + AppUtils.getVersionInfo(app.getApplicationContext());
            lines += "\nOS Version: Android " + android.os.Build.VERSION.RELEASE;
            lines += "\nDevice cores: " + FenbevikUtils.getCpuCoreCount();
            lines += "\nDevice clock frequency: " + FenbevikUtils.getMaxCpuFreq();
            lines += "\nDevice added: " + Encoding.joinList(shortIds);
            String dmToken = app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).getString("dm_registration", "No Token");
            // Keeps only the first and last six characters; the default "No Token" becomes "No
            // Tok... Token". A token shorter than six characters throws, which the catch below
            // absorbs, and no report is sent.
            dmToken = dmToken.substring(0, 6) + "..." + dmToken.substring(dmToken.length() - 6, dmToken.length());
            lines += "\nPush-Token: " + dmToken;
            lines += "\nUser-Agent: " + AppUtils.buildUserAgent(app.getApplicationContext());
            String crashReport = lines + "\n\n" + Logger.getHistory().toString();

            Intent intent = new Intent(app, ErrorLogService.class);
            // The report goes to the service as UTF-8 bytes under the "crashData" extra.
            intent.putExtra("crashData", crashReport.getBytes("UTF-8"));
            app.startService(intent);
        } catch (Exception e) {
            // ignore
        }
        // Runs whether or not the report was built. It receives the tagged Throwable, or the
        // original exception if tagging failed.
        app.defaultExceptionHandler.uncaughtException(t, ex2);
    }
}
