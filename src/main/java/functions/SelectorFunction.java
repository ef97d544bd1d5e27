/*
 * Maps a kind code to one extraction from a JSON output; the kind is fixed at construction and
 * checked only when process runs.
 */
package functions;

import app.fenbevik.core.JsonProcessor;

import org.json.JSONObject;

/**
 * Reads one value out of a timetable output; kind selects the value. Kind 17 reads the valid flag
 * of a single-use ("once") schedule, stored as "1" or "0", and gives false when it is missing.
 */
public final class SelectorFunction implements JsonProcessor {

    public final int kind;

    public SelectorFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object process(JSONObject output) {
        switch (kind) {
            case 17: {
                JSONObject schedule = output.optJSONObject("schedule");
                JSONObject once = schedule != null ? schedule.optJSONObject("once") : null;
                // Anything but the exact string "1", or any missing level, gives false; for
                // example {"schedule":{"once":{"valid":"1"}}} gives true.
                return Boolean.valueOf(once != null && "1".equals(once.optString("valid")));
            }
            default:
                throw new IllegalArgumentException("SelectorFunction kind " + kind);
        }
    }
}
