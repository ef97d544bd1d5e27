package app.dialog;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Static rating state shared across the app. Both dates default to class-load time, and dialogRef
 * holds its dialog weakly.
 */
public abstract class RatePrefs {
    public static Date installDate = new Date();
    public static int launchCount = 0;
    public static boolean optedOut = false;
    public static Date askLaterDate = new Date();
    public static RateConfig promptPolicy = new RateConfig(
            7,
            10
    );
    public static WeakReference dialogRef = null;
}
