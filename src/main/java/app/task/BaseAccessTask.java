/*
 * Shared state for an AsyncTask that takes no parameters, reports no progress and returns an
 * Object. Subclasses do the request and read the fields set here. Only the context is held weakly,
 * so subclasses call context() each time and must handle null before touching the UI.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.cache.CacheBackend;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fenbevik.core.TimetableEditor;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import java.lang.ref.WeakReference;

/**
 * Base of the background tasks that change one access item (QR code, BLE fob, fingerprint) on an
 * intercom. It holds the intercom, the item and the item's timetable, and the screen's context
 * only weakly, since the screen may close while the request runs. Whoever asked for the change is
 * told the outcome through {@link #resultListener}.
 */
public abstract class BaseAccessTask extends AsyncTask<Void, Void, Object> {

    public final IntercomDevice device;
    public final IntercomInfo info;
    /** The item changed; subclasses clear it once it is gone from the device. */
    public AccessItem item;
    /** Whether the user waits for the result, so progress is shown. */
    public final boolean pending;
    public final TimetableEditor editor;
    /**
     * Lets the screen be garbage collected if it closes before the task finishes.
     */
    public final WeakReference<Context> contextRef;
    /** Told whether the change succeeded; may be null. */
    public CacheBackend resultListener;

    public BaseAccessTask(IntercomDevice device, IntercomInfo info, AccessItem item, boolean pending,
                          TimetableEditor editor, Context context) {
        this.device = device;
        this.info = info;
        this.item = item;
        this.pending = pending;
        this.editor = editor;
        // Only the context is wrapped; device, info, item and editor are held strongly for the
        // task's whole life.
        this.contextRef = new WeakReference<>(context);
    }

    /** The screen's context, or null once it is gone. */
    public final Context context() {
        // Returns null once the referenced context has been collected.
        return contextRef.get();
    }
}
