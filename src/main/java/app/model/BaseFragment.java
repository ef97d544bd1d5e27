/*
 * Turns raw lines of an intercom's event stream into listener events for its device. Lines arrive
 * through handleMessage from the MonitorThread base. With no pattern each line goes to the
 * listener trimmed. With a pattern, every separate match in the line is sent on its own, so one
 * line can give several events or none. A null line is dropped.
 */
package app.model;

import android.content.Context;

import app.device.IntercomDevice;
import app.device.IntercomInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Monitors a SIP intercom's event stream: only lines naming one of this user's numbers or
 * doorbells (pattern, "number:state") are events for the listener.
 */
public final class BaseFragment extends MonitorThread {

    /** Matches "(number|...):([/HL])"; null passes every line. */
    public Pattern pattern;

    public BaseFragment(IntercomDevice config, IntercomInfo device, MonitorListener listener, Context context) {
        super(config, device, listener, context);
    }

    @Override
    public void handleMessage(String message) {
        if (message == null) {
            return;
        }
        if (pattern == null) {
            listener.onMessage(device, message.trim());
            return;
        }
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            listener.onMessage(device, matcher.group());
        }
    }
}
