/*
 * One class implements several callback interfaces, and each method acts only for certain kinds.
 * invoke logs for kinds 2 and 17, process edits the JSON for kind 18, onFailure logs every failure
 * it receives, and onPageChanged does nothing. Each object holds only its kind, so instances share
 * no state.
 */
package app.callbacks;

import android.util.Log;

import androidx.annotation.NonNull;

import app.camera.FrameListener;
import app.fenbevik.core.JsonProcessor;

import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small callbacks without their own state; the kind says which job the object does:
 * <ul>
 * <li>2: told when a device's geofence was removed;</li>
 * <li>3: size listener of the live stream; attaching it makes the stream send its state
 * packets, the sizes themselves are not used;</li>
 * <li>7: marks the binding to the DrabeFen service, so its connection clears the service when
 * it goes away;</li>
 * <li>16: told when a geofence request failed;</li>
 * <li>17: told when a device's geofence was registered;</li>
 * <li>18: removes the "once" entry from the schedule of a timetable output.</li>
 * </ul>
 */
public final class Callback implements FrameListener, JsonProcessor, OnFailureListener {
    public static final String TAG = "Callback";

    public final int kind;

    public Callback(int kind) {
        this.kind = kind;
    }

    /** Reports that the geofence request of kind 2 or 17 went through. */
    public void invoke() {
        // Any kind other than 2 or 17 does nothing here.
        switch (this.kind) {
            case 2:
                Log.i(TAG, "geofence removed");
                break;
            case 17:
                Log.i(TAG, "geofence registered");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageChanged(int width, int height) {
        // kind 3: only the state packets matter, see the class comment
    }

    @Override
    public Object process(JSONObject output) {
        // The output is edited in place, and null is returned for every kind.
        if (this.kind == 18) {
            try {
                // An output without a schedule is left as it is, and removing a missing "once" key
                // has no effect.
                if (output.has("schedule")) {
                    // If "schedule" is not a JSON object, getJSONObject throws. The exception is
                    // printed and the output stays unchanged.
                    output.getJSONObject("schedule").remove("once");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // kind 16: the location service refused the geofence request
        Log.w(TAG, "geofence request failed", e);
    }
}
