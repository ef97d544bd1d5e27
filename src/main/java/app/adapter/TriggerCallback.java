/*
 * Callback receiving a timetable editor, an action and its arguments.
 */
package app.adapter;

import app.fenbevik.core.TimetableEditor;

public interface TriggerCallback {
    void trigger(TimetableEditor controller, String action, String minutes, String target, boolean exists);
}
