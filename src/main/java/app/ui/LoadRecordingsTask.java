/*
 * Works in the three AsyncTask phases. onPreExecute marks the fragment as loading on the UI
 * thread. doInBackground fills only the task's own entries and returns a state code. onPostExecute
 * copies the entries into the fragment's items and preview bar, which it does only for state 2.
 * loadingFlag stays true until the task either finishes or is cancelled.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.errors.DeviceException;
import app.fenbevik.core.DiskBitmapCache;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.util.AppUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.view.CachedBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the event picture history of the archive tab for one account: the device lists its ring
 * events (operation null) or its motion events ("motion"), and each picture the disk cache doesn't
 * hold yet is fetched. The result goes to the fragment's items and preview bar, and its viewState
 * tells the adapter what to show: 1 loading, 2 pictures, 4 load error, 5 no pictures, 6 no door
 * station, 8 no permission, 10 no archive on this device.
 */
public final class LoadRecordingsTask extends AsyncTask<Void, Void, Integer> {
    public final ArchiveFragment fragment;
    public final IntercomDevice device;
    public final String operation;
    /** The entries as the device listed them, newest first. */
    public final ArrayList<CachedBitmap> entries = new ArrayList<>();
    /**
     * Application context taken on the UI thread before the work starts, so the background calls
     * do not hold the fragment's own context.
     */
    private Context context;

    public LoadRecordingsTask(ArchiveFragment fragment, IntercomDevice device, String operation) {
        this.fragment = fragment;
        this.device = device;
        this.operation = operation;
    }

    @Override
    protected void onPreExecute() {
        // Falls back to the app-wide context when the fragment has none.
        context = fragment.context != null ? fragment.context.getApplicationContext() : IntercomApp.appContext;
        fragment.loadingFlag = true;
        fragment.viewState = 1;
        fragment.refreshAdapter();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (device == null) {
            // State 6 covers both a missing device and a device the registry knows nothing about.
            return 6;
        }
        IntercomInfo info = IntercomRegistry.getInstance().getDeviceFor(device);
        if (info == null) {
            return 6;
        }
        // A null operation asks for ring events; the event name also prefixes the cache key, e.g.
        // ring_12345 for timestamp 12345.
        String event = operation != null ? operation : "ring";
        DoorcomClient client = DoorcomClient.getInstance();
        DiskBitmapCache cache = fragment.diskCache;
        JSONArray list;
        try {
            // Only the list fetch can stop the load: a DeviceException gives 8, an IOException
            // gives 4.
            list = client.fetchEventList(context, device, info, event);
        } catch (DeviceException e) {
            return 8;
        } catch (IOException e) {
            e.printStackTrace();
            return 4;
        }
        // A null list means no archive (10), unlike an empty list, which gives 5 below.
        if (list == null) {
            return 10;
        }
        for (int i = 0; i < list.length(); i++) {
            // Checked before each entry because each may need a network fetch; a cancelled task
            // returns null, and onCancelled runs instead of onPostExecute.
            if (isCancelled()) {
                return null;
            }
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // optLong gives 0 for an entry without a timestamp.
            long timestamp = item.optLong("timestamp");
            byte[] picture = null;
            // Devices without video keep no pictures: their entries show only the date. A picture
            // already in the disk cache is read from there.
            if (info.videoSupport && (cache == null || !cache.contains(event + "_" + timestamp))) {
                try {
                    // Fetched by the entry's id; a missing id is passed as optString's empty
                    // default.
                    picture = client.fetchEventPicture(context, device, info, item.optString("id"));
                } catch (IOException e) {
                    // the entry stays, and the adapter shows it as broken
                    e.printStackTrace();
                }
            }
            // Every listed entry is kept, with or without a picture, so the gallery count matches
            // the device's list.
            entries.add(new CachedBitmap(timestamp, picture, cache, event));
        }
        // 5 only when the device listed no usable entries at all.
        return entries.isEmpty() ? 5 : 2;
    }

    @Override
    protected void onPostExecute(Integer state) {
        // Cleared before the checks below, so the flag never stays set when the fragment has lost
        // its activity or items.
        fragment.loadingFlag = false;
        if (fragment.getActivity() == null || fragment.items == null) {
            return;
        }
        boolean fenbevik = AppUtils.isFenbevikBrand();
        if (state == 2) {
            // The preview bar puts each new preview first and counts its previews backwards, so the
            // Fenbevik gallery holds the pictures oldest first and starts at the newest, the last.
            synchronized (fragment.items) {
                // The old items are cleared and the new ones added inside one lock on items.
                fragment.items.clear();
                for (CachedBitmap entry : entries) {
                    if (fenbevik) {
                        // Entries arrive newest first, e.g. [C, B, A]; Fenbevik items end as [A,
                        // B, C], other brands keep [C, B, A].
                        fragment.items.add(0, entry);
                    } else {
                        fragment.items.add(entry);
                    }
                }
            }
            // Previews are added in entries order, newest first, for both brands.
            for (CachedBitmap entry : entries) {
                fragment.addPreviewItem(entry);
            }
        }
        // Set after items are replaced, so the adapter refresh sees the new list and the new state
        // together.
        fragment.viewState = state;
        fragment.refreshAdapter();
        if (state == 2) {
            // Selects the newest picture without animation: the last index for Fenbevik (2 for
            // three items), otherwise 0.
            fragment.gallery.setSelection(fenbevik ? fragment.items.size() - 1 : 0, false);
            fragment.hidePreviewBar();
        }
    }

    @Override
    protected void onCancelled(Integer state) {
        // viewState keeps the loading value 1 and items stay as they were; only the flag is reset.
        fragment.loadingFlag = false;
    }
}
