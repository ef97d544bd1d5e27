/*
 * Runs the detail screen of one access item. bindViews sets the validity callback, lets the base
 * class bind its views, then fills and enables the item views and clears the edit mark. save()
 * stores the screen state into the working timetable and starts a TimetableSaveTask. The task
 * shows a spinner, uploads editor.save() in the background and reports back through onSaved, which
 * closes the screen on success or shows an error and stays open. Subclasses override fillViews and
 * enableEditing and call the base versions.
 */
package app.admin2;

import android.view.View;

import app.device2.DeviceModule;
import app.enroll.BackgroundTask;
import app.enroll.TaskRunner;
import app.dialog.HudManager;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import java.util.List;

/**
 * Base of the detail screens of one access item of a module (keypad code, fingerprint): the item
 * fields come from the subclass, the validity section and its timetable from the base class.
 * Saving stores the validity in the working timetable and sends it to the device before the
 * screen closes.
 */
public abstract class AccessDetailFragment extends TimeBasedActionFragmentBase {

    /** Name of the module the item belongs to; the default title. */
    public String moduleName;
    /** The module whose item is shown. */
    public DeviceModule module;
    /** The access rules of the device, handed over by the admin screen. */
    public List accessRules;
    /** Whether the device supports time-based access; without it the validity section is hidden. */
    public boolean accessControl;
    /** Told about validity changes of the item; becomes the callback of the validity section. */
    public ValidityChangeListener resultListener;

    /**
     * Without a module name, the title falls back to the generic admin string.
     */
    public String getTitle() {
        return moduleName != null ? moduleName : getString(R.string.admin);
    }

    @Override
    public String getTitleText() {
        return getTitle();
    }

    /** Action the item triggers when nothing else is configured. */
    public String getDefaultAction() {
        // Relay is the fallback action for items without their own configuration.
        return "relay";
    }

    public String getDefaultActionParam() {
        // The action parameter and the input parameter both default to the base class's default
        // id.
        return getDefaultId();
    }

    /** Timetable input of the item. */
    public String getInput() {
        // The item's timetable input is the base class's source key.
        return getSourceKey();
    }

    public String getInputParam() {
        return getDefaultId();
    }

    /**
     * Fills the item views from the model; subclasses fill their own fields and call this first.
     */
    public void fillViews() {
        // Only the link text is filled here; subclasses fill their own fields after calling this.
        setTextSafe(linkText, presetTitle);
    }

    /**
     * Makes the screen editable: the validity section shows only when the device supports
     * time-based access.
     */
    public void enableEditing() {
        // The type row follows accessControl. The single row, the from-to layout and the actions
        // link are only ever hidden here, never shown.
        int visibility = accessControl ? View.VISIBLE : View.GONE;
        if (typeRow != null) {
            typeRow.setVisibility(visibility);
        }
        if (!accessControl) {
            singleRow.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
            actionsLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews(View view) {
        // The listener must become the callback before super.bindViews, so the validity section is
        // bound to it. With no listener, the base callback is kept.
        if (resultListener != null) {
            callback = resultListener;
        }
        super.bindViews(view);
        // Order matters: filling and enabling change the views, and the edit mark is cleared only
        // after both.
        fillViews();
        enableEditing();
        // Filling the views from the item is no user edit.
        setChanges(false);
    }

    /** The save action of the title bar. */
    @Override
    public void confirmSelection() {
        save();
    }

    /**
     * Writes the validity into the working timetable and sends it to the device; the screen
     * closes once the device took it.
     */
    public void save() {
        // saveState writes the screen's values into the editor before the task uploads it; without
        // it, the old timetable would be sent.
        saveState();
        TaskRunner.execute(new TimetableSaveTask(this));
    }

    /** Called on the UI thread with the outcome of the timetable upload. */
    public void onSaved(boolean success) {
        // On success the screen closes; on failure it stays open with its changes, so the user can
        // save again.
        if (success) {
            HudManager.dismissHud();
            setChanges(false);
            // Only a listener that is Refreshable is asked to reload.
            if (resultListener instanceof Refreshable) {
                ((Refreshable) resultListener).refresh();
            }
            onFinishRequested();
        } else {
            HudManager.showErrorHud(context, AppUtils.getAppString(R.string.common_device_error));
        }
    }

    /** Uploads the working timetable of the screen off the UI thread. */
    public static final class TimetableSaveTask extends BackgroundTask {
        public final AccessDetailFragment fragment;

        public TimetableSaveTask(AccessDetailFragment fragment) {
            // Created with the screen's context, which the task uses for its spinner.
            super(fragment.context);
            this.fragment = fragment;
        }

        @Override
        public Object compute() {
            // editor.save() is the device upload and runs off the UI thread.
            return Boolean.valueOf(fragment.editor.save());
        }

        @Override
        public void deliver(Object result) {
            // Any result that is not Boolean.TRUE, including null, counts as a failure.
            fragment.onSaved(Boolean.TRUE.equals(result));
        }

        /** Runs on the UI thread before the upload starts. */
        @Override
        public void onError() {
            // Shows the save spinner, so the user sees that the upload is running.
            HudManager.showSpinnerHud(getContext(), AppUtils.getAppString(R.string.common_process_save_pending));
        }
    }
}
