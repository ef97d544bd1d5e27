/*
 * Static initialization sets DEFAULT_FLAG to 0, reads ColorInterpolator.LINEAR, and builds a
 * Handler on the main looper whose messages go to an AdminMessageHandler.
 */
package ui.events;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import app.animation.ColorInterpolator;

/**
 * Creates a message handler on the main thread
 */
public abstract class MainHandlers {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
        LinearInterpolator interpolator = ColorInterpolator.LINEAR;
        new Handler(Looper.getMainLooper(), new AdminMessageHandler());
    }
}
