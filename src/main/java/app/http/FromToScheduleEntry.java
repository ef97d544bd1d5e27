package app.http;

import app.auth.Credentials;
import app.fenbevik.core.JsonProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A key/value pair: the credentials (user, password) of a request, and as a JsonProcessor it
 * writes the pair into root.schedule["from-to"][0], creating the object, array and first element
 * when they are absent.
 */
public final class FromToScheduleEntry extends Credentials implements JsonProcessor {
    public final String key;
    public final String value;

    public FromToScheduleEntry(final String key, final String value) {
        super(key, value);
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
