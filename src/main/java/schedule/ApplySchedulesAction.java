/*
 * Plugs a TimetableEditor into the JsonProcessor callback, so each JSON object given to process
 * goes straight to the editor's applyOptions.
 */
package schedule;

import org.json.JSONObject;

import app.fenbevik.core.JsonProcessor;
import app.fenbevik.core.TimetableEditor;

/**
 * Copies each output's options onto its action in the editor, which marks the action enabled
 * when the output's schedule is not empty, so the action list shows what the stored schedule
 * does.
 */
public final class ApplySchedulesAction implements JsonProcessor {
    public final TimetableEditor editor;

    public ApplySchedulesAction(TimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object process(JSONObject output) {
        editor.applyOptions(output);
        // Always returns null. Any value from applyOptions is dropped, and the result lies only in
        // what the editor changed.
        return null;
    }
}
