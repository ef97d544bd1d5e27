/*
 * Turns a queued crash report into a URL-encoded form body, hands the body to a background thread,
 * and stops itself at once when there is nothing to send.
 */
package de.solnotia.intercomlib.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.ui.TaskRunnable2;

import java.net.URLEncoder;

/**
 * Sends a crash report that CrashReporter queued (extra "crashData", the report's UTF-8 bytes) to
 * the server as a form post; a TaskRunnable2 of kind 14 does the post and then stops the service.
 */
public class ErrorLogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] crashData = intent != null ? intent.getByteArrayExtra("crashData") : null;
        if (crashData == null) {
            // stopSelf(startId) ends the service only if no newer start request has arrived.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        try {
            // Example: the report "a b&c" becomes "crashData=a+b%26c", because URLEncoder turns
            // spaces into '+' and escapes '&'.
            byte[] body = ("crashData=" + URLEncoder.encode(new String(crashData, "UTF-8"), "UTF-8")).getBytes("UTF-8");
            new Thread(new TaskRunnable2(this, body, 14), "ErrorLogUpload").start();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf(startId);
        }
        // Redelivered if the process dies before the post is done.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
