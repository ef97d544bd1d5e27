/*
 * Runs an HTTP connection attempt on a DeviceConnectThread and waits for it at most timeoutMillis.
 * Call start before getConnection. getConnection hands the connection out only when the attempt
 * finished in time; otherwise it throws a SocketTimeoutException naming the host.
 */
package app.util;

import android.os.SystemClock;

import app.ui.DeviceConnectThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * Opens an HTTP connection on its own thread with a hard time limit: when the server has not
 * answered within the limit, the connection is dropped and reading it fails with a timeout.
 */
public final class ConnectionProbe extends ConnectionOwner {
    public final HttpURLConnection connection;
    public final int timeoutMillis;
    public final String name;
    private boolean answered;

    public ConnectionProbe(HttpURLConnection connection, int timeoutMillis, String name) {
        this.connection = connection;
        this.timeoutMillis = timeoutMillis;
        this.name = name;
        // The host is taken here so the timeout message can still name it after the connection was
        // dropped.
        this.address = connection.getURL().getHost();
    }

    /** Connects and waits until the server answered or the time limit is over. */
    public void start() {
        DeviceConnectThread thread = new DeviceConnectThread(this, connection, name, null);
        long start = SystemClock.elapsedRealtime();
        thread.start();
        try {
            thread.join(timeoutMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Both conditions must hold: with a 5000 ms limit, a thread that set reached only after
        // 5003 ms still counts as unanswered.
        answered = thread.reached && SystemClock.elapsedRealtime() - start <= timeoutMillis;
        if (!answered) {
            connection.disconnect();
        }
    }

    /** The connection, whose answer has been read; a timeout when the server did not answer. */
    public HttpURLConnection getConnection() throws IOException {
        if (!answered) {
            throw new SocketTimeoutException(name + ": no answer from " + address + " within " + timeoutMillis + " ms");
        }
        return connection;
    }
}
