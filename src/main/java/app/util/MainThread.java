package app.util;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThread {
	/**
	 * Tasks posted here run on the UI thread regardless of the thread that posts them.
	 */
	public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper()); // handler bound to the main looper
}
