/*
 * Adds no behaviour of its own: the constructor passes owner, data, extra and kind straight to
 * ConnectionRunnable, where kind picks the job.
 */
package app.ui;

import ui.ConnectionRunnable;

/**
 * The background task of the live tab and the station list, under the name the app creates it
 * by; all of its jobs are in {@link ConnectionRunnable}, chosen by kind: 0 refreshes a station, 3
 * shows a news announcement, 4 asks a firewall for the devices behind it, 5 connects the live
 * stream, 6 shows a stream status, 8 handles a LAN ring broadcast, 9 looks up an indoor station.
 */
public class CameraTask extends ConnectionRunnable {
    public CameraTask(Object owner, Object data, Object extra, int kind) {
        super(owner, data, extra, kind);
    }
}
