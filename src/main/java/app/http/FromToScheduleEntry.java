package app.http;

import app.fenbevik.core.JsonProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes one key/value pair into root.schedule["from-to"][0], creating the object, array and first
 * element when they are absent.
 */
public final class FromToScheduleEntry implements JsonProcessor {
    public final String key;
    public final String value;

    public FromToScheduleEntry(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object process(JSONObject root) {
        try {
            JSONObject scheduleObject;
            if (!root.has("schedule"))
                root.put("schedule", new JSONObject());
            scheduleObject = root.getJSONObject("schedule");

            if (!scheduleObject.has("from-to"))
                scheduleObject.put("from-to", new JSONArray());
            JSONArray fromToArray = scheduleObject.getJSONArray("from-to");

            if (fromToArray.length() == 0)
                fromToArray.put(new JSONObject());
            // Always the first element; existing later elements are never touched.
            scheduleObject = fromToArray.getJSONObject(0);

            scheduleObject.put(key, value);
        } catch (Exception e) {
            // Errors are printed and swallowed; the method always returns null.
            e.printStackTrace();
        }

        return null;
    }
}
