/*
 * JsonProcessor that edits a timetable output in place and always returns null. Only kind 4 does
 * anything. Other kinds, and outputs without a "schedule", are left untouched.
 */
package app.fenbevik.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule edit applied to the outputs of a timetable entry (see
 * {@link TimetableEditor#forEachMatching}). Kind 4 removes the weekday ranges ("weekdays") from
 * the output's schedule, before another kind of validity is written.
 */
public final class Mapper implements JsonProcessor {

    public final int kind;

    public Mapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object process(JSONObject output) {
        if (kind == 4 && output.has("schedule")) {
            try {
                // Throws if "schedule" is not a JSON object. The error is printed and the output
                // stays as it was.
                output.getJSONObject("schedule").remove("weekdays");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
