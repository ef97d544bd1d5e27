/*
 * Passes each line of an intercom's monitor stream, trimmed, to the listener together with the
 * intercom it came from; construction hands config, device, listener and context to MonitorThread.
 */
package app.model;

import android.content.Context;

import app.device.IntercomDevice;
import app.device.IntercomInfo;

/**
 * Monitors an intercom through its event stream (monitor.cgi): every line it sends is an event
 * (a ring of a doorbell, ...) and is passed to the listener.
 */
public final class ElementCheckedListener extends MonitorThread {

    public ElementCheckedListener(IntercomDevice config, IntercomInfo device, MonitorListener listener, Context context) {
        super(config, device, listener, context);
    }

    @Override
    public void handleMessage(String message) {
        // Null and whitespace-only lines are dropped, so onMessage only ever receives non-empty
        // trimmed text.
        if (message != null && message.trim().length() > 0) {
            listener.onMessage(device, message.trim());
        }
    }
}
