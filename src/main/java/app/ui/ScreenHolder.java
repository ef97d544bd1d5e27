/*
 * Carries the ringtone from the call notice to the runnable that stops it; the reference is final
 * and set once at construction.
 */
package app.ui;

import android.media.Ringtone;

/**
 * Holds the ringtone that a full-screen call notice plays, so that the sound can be stopped on the
 * main thread when the screen goes away (ActionRunnable kind 7).
 */
public final class ScreenHolder {
    public final Ringtone holder;

    public ScreenHolder(Ringtone holder) {
        this.holder = holder;
    }
}
