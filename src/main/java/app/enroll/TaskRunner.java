/*
 * Runs BackgroundTask instances on one shared thread pool, each wrapped in an ErrorUiRunnable
 * together with a main-thread handler.
 */
package app.enroll;

import app.ui.ErrorUiRunnable;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskRunner {
    public static final ThreadPoolExecutor executor;

    static {
        // Core size 5 with an unbounded queue: extra tasks wait in the queue, so the pool stays at
        // 5 threads despite the maximum of 128.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        executor = pool;
    }

    public static void execute(BackgroundTask task) {
       Handler handler = new Handler(Looper.getMainLooper());
       // The main-thread handler lets ErrorUiRunnable deliver results on the UI thread.
       executor.execute(new ErrorUiRunnable(handler, task, 11));
    }
}
