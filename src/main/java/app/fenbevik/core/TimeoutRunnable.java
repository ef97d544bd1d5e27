/*
 * Samples a download's speed after a fixed 10-second wait: it starts a DownloadSpeedThread on the
 * connection, sleeps, then stops and interrupts the thread and reports its speedKbps. The result
 * comes only after the full wait, even when the download ends early.
 */
package app.fenbevik.core;

import java.net.HttpURLConnection;

public final class TimeoutRunnable implements Runnable {
   public final SpeedCallback listener;
    public final long maxKb;
   public final HttpURLConnection connection;
   public final long startedAt;
   public final long timeoutMs;

   public TimeoutRunnable(SpeedTest owner, HttpURLConnection connection, long maxKb, SpeedCallback listener) {
      this.connection = connection;
      this.maxKb = maxKb;
      this.startedAt = -1L;
      this.timeoutMs = 10000L;
      this.listener = listener;
   }

   @Override
   public final void run() {
      long startedAt = this.startedAt;
      HttpURLConnection connection = this.connection;
      long maxKb = this.maxKb;
      DownloadSpeedThread speedThread = new DownloadSpeedThread();
      // -1 is what gets reported if no speed was computed in time, e.g. while the stream is still
      // opening.
      speedThread.speedKbps = -1L;
      speedThread.lastReadTime = 0L;
      speedThread.stopped = false;
      speedThread.connection = connection;
      speedThread.limitKb = maxKb;
      speedThread.startTime = startedAt;
      long timeoutMs = this.timeoutMs;
      speedThread.start();

      try {
         // startedAt is always -1 from the constructor, so the full timeout is slept and the
         // thread stamps its own start time.
         if (startedAt > 0L) {
            Thread.sleep(timeoutMs - (System.currentTimeMillis() - startedAt));
         } else {
            Thread.sleep(timeoutMs);
         }

         speedThread.stopped = true;
         speedThread.interrupt();
         listener.onSpeedResult(speedThread.speedKbps);
      } catch (InterruptedException ex) {
         ex.printStackTrace();
      }

   }
}
