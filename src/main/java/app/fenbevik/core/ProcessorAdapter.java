/*
 * JsonProcessor called once per timetable output. The kind chosen at construction picks the branch
 * and the value is its argument. Any failure in a branch comes back as null, the same as a missing
 * value.
 */
package app.fenbevik.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * Reads or writes one part of the schedule of a timetable output (see
 * {@link TimetableEditor#forEachMatching}); the kind says which, and the value is the kind's
 * argument:
 * <ul>
 * <li>2: returns the validity type of the output ({@link ScheduleType}); the value is the
 * editor;</li>
 * <li>3: returns the boundary date stored under the value ("from" or "to") of the output's range,
 * or null;</li>
 * <li>4: sets the output's weekday ranges to the value (a JSONArray of from/to week seconds).</li>
 * </ul>
 */
public final class ProcessorAdapter implements JsonProcessor {

    public final Object value;
    public final int kind;

    public ProcessorAdapter(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object process(JSONObject output) {
        try {
            switch (kind) {
                case 2:
                    // Kind 2 reads nothing from value here.
                    return TimetableEditor.scheduleTypeOf(output);
                case 3: {
                    JSONObject schedule = output.optJSONObject("schedule");
                    JSONArray range = schedule != null ? schedule.optJSONArray("from-to") : null;
                    JSONObject bounds = range != null ? range.optJSONObject(0) : null;
                    // The null fallback makes a missing key give null instead of an empty string.
                    String seconds = bounds != null ? bounds.optString((String) value, null) : null;
                    // Stored as seconds since 1970, as setFromTo writes them.
                    return seconds != null && seconds.length() > 0 ? new Date(Long.parseLong(seconds) * 1000L) : null;
                }
                case 4:
                    // Creates an empty schedule first, so writing the weekdays works on outputs
                    // that had none.
                    if (!output.has("schedule")) {
                        output.put("schedule", new JSONObject());
                    }
                    output.getJSONObject("schedule").put("weekdays", value);
                    return null;
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
