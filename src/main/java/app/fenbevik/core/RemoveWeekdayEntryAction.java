/*
 * JsonProcessor that edits a timetable output in place and always returns null. Only kind 18 does
 * anything: it clears the output's "from-to" range, the counterpart of Mapper kind 4, which clears
 * the weekday ranges. Outputs without a "schedule" are left alone.
 */
package app.fenbevik.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule edit applied to the outputs of a timetable entry (see
 * {@link TimetableEditor#forEachMatching}). Kind 18 removes the validity range ("from-to") from
 * the output's schedule, before another kind of validity is written.
 */
public final class RemoveWeekdayEntryAction implements JsonProcessor {

    public final int kind;

    public RemoveWeekdayEntryAction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object process(JSONObject output) {
        if (kind == 18 && output.has("schedule")) {
            try {
                // Throws if "schedule" is not a JSON object. The error is printed and the output
                // stays as it was.
                output.getJSONObject("schedule").remove("from-to");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
