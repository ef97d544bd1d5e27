/*
 * Handles a click on an input's timetable link. It opens the input's entry in the timetable
 * editor, then hands the editor, an action and its parameter to the trigger callback.
 */
package app.adapter;

import android.view.View;

import app.fenbevik.core.TimetableEditor;

import de.solnotia.intercomlib.models.admin.Input;

public final class InputTriggerClickListener implements View.OnClickListener {
    public final Input input;
    public final TimetableEditor scheduleController;
    public final TriggerCallback app;
    public final String triggerAction;
    public final String triggeredParam;

    public InputTriggerClickListener(Input input, TimetableEditor timetableEditor, TriggerCallback triggerCallback, String str, String str2) {
        this.input = input;
        this.scheduleController = timetableEditor;
        this.app = triggerCallback;
        this.triggerAction = str;
        this.triggeredParam = str2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.scheduleController.tryOpen("input", String.valueOf(this.input.getId()), null, null);
        String str = this.triggerAction;
        // A null or empty action falls back to "notify" and a null or empty parameter to "", so
        // null and "5" become "notify" and "5".
        String action = (str == null || str.length() <= 0) ? "notify" : str;
        String str2 = this.triggeredParam;
        String param = (str2 == null || str2.length() <= 0) ? "" : str2;
        this.app.trigger(this.scheduleController, action, param, null, false);
    }
}
