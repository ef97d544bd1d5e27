/*
 * Reads an HTTP response body in 1 KB chunks to measure download speed, updating speedKbps after
 * every read so another thread can sample it during the transfer. Reading ends at end of stream,
 * when stopped is set, or once limitKb kilobytes are counted, and the speed is recomputed once
 * more on every exit.
 */
package app.fenbevik.core;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class DownloadSpeedThread extends Thread {
    public HttpURLConnection connection;
    /**
     * A negative value means no limit.
     */
    public long limitKb;
    public long speedKbps;
    public long startTime;
    public long lastReadTime;
    public boolean stopped;

    // speed in kilobytes per second
    public final void updateSpeed(long downloadedBytes) {
        // With no limit the clock stops at the last read; with a limit it runs to now. E.g. 512000
        // bytes over 2000 ms gives 500 KB / 2 s = 250.
        long endTime = this.limitKb < 0L ? this.lastReadTime : System.currentTimeMillis();
        double duration = (double) (endTime - this.startTime);
        // Zero elapsed time would divide by zero, so the speed is reported as 0 instead.
        if (duration == 0.0) {
            this.speedKbps = 0L;
        } else {
            double speed = (double) downloadedBytes / 1024.0 / duration * 1000.0;
            this.speedKbps = (long) speed;
        }
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        long downloadedBytes = 0L;
        try {
            inputStream = this.connection.getInputStream();
            byte[] buffer = new byte[1024];
            long limitBytes = this.limitKb * 1024L;
            // A start time set by the creator is kept; otherwise timing begins once the stream is
            // open.
            if (this.startTime <= 0L) {
                this.startTime = System.currentTimeMillis();
            }
            int read = inputStream.read(buffer);
            // The limit is checked before the pending read is counted, so that read is dropped
            // once the limit is hit, and the total can pass the limit by less than one buffer.
            while (read != -1 && !this.stopped && (limitBytes < 0L || downloadedBytes < limitBytes)) {
                // The loop ends at end of stream, through stopped, or at the limit.
                downloadedBytes += read;
                this.lastReadTime = System.currentTimeMillis();
                this.updateSpeed(downloadedBytes);
                read = inputStream.read(buffer);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            this.updateSpeed(downloadedBytes);
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            this.updateSpeed(downloadedBytes);
        } catch (Error e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            this.updateSpeed(downloadedBytes);
            throw e;
        }
    }
}
