/*
 * Inspects or edits a schedule JSONObject and returns an arbitrary result object.
 */
package app.fenbevik.core;

import org.json.JSONObject;

public interface JsonProcessor {
  Object process(JSONObject schedule);
}
