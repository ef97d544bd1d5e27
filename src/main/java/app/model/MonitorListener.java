/*
 * Callback interface for an intercom's monitor connection; every method names the intercom
 * concerned, and a restart request also carries a Context.
 */
package app.model;

import android.content.Context;

import app.device.IntercomInfo;

/**
 * Told about the monitor connection of an intercom: connected, lost, a line of its event stream
 * (a ring, ...), or that its monitor must be rebuilt because the way to reach it changed.
 */
public interface MonitorListener {

    void onConnected(IntercomInfo device);

    void onDisconnected(IntercomInfo device);

    void onMessage(IntercomInfo device, String message);

    void onRestartRequired(Context context, IntercomInfo device);
}
