/*
 * Keeps track of unsaved changes in dirty and, when the user tries to leave or switch tabs while
 * changes are pending, asks whether to keep them before going on. onKeyAction stores any requested
 * tab index. It returns true right away when backPending is set or nothing has changed. Otherwise
 * it shows a yes/no dialog and returns false, and a DialogButtonListener then finishes the step.
 * Every change to dirty goes through setChanges, which does nothing while locked is true;
 * onCreateView sets locked whenever keepHeader is true. The actionBox click listener is attached
 * again on every title bar refresh and on resume.
 */
package app.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.task.ReloadRunnable;
import app.ui.ClickDispatcher;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

public class BaseFragment2 extends BaseFragment {

    /**
     * Tab index waiting for the dialog's answer; -1 means none. It is reset to -1 in onCreateView
     * and after confirmSelection has switched tabs.
     */
    public int selectedIndex;
    public boolean dirty = false;
    public boolean backPending;
    /**
     * While true, setChanges and all its wrappers ignore their argument, so dirty keeps whatever
     * value it had.
     */
    public boolean locked = false;
    public boolean keepHeader = true;
    public boolean flagV;
    /** Set by the title bar save action just before confirmSelection runs. */
    public boolean confirmed;


    public boolean hasChanges() {
        return dirty;
    }


    public void attachClickListener() {
        if (actionBox != null) {
            actionBox.setOnClickListener(new ClickDispatcher(this, 10));
        }
    }


    public void confirmSelection() {
        // A negative index means no tab switch was requested, so there is nothing to confirm.
        // Resetting to -1 afterwards stops a later confirm from switching again.
        if(selectedIndex < 0) return;
        setActionBarIcon(selectedIndex);
        selectedIndex = -1;
    }


    public final void setHeaderText(View v, int resId) {
        String text = getString(resId);

        if (v != null) {
            TextView headerView = v.findViewById(R.id.listview_1line_link_element_header_tv);

            headerView.setText(text);
        }
    }


    public void setChanges(boolean value) {
        // prevent direct changes
        if(locked) {
            return;
        }
        dirty = value;
    }

    /**
     * This and the next three wrappers only forward to setChanges, so the locked check applies to
     * each of them.
     */
    public final void setBusy(boolean value) { setChanges(value); }

    public final void setHasChanges(boolean value) { setChanges(value); }

    public final void setChanged(boolean value) { setChanges(value); }

    public final void refreshView(boolean value) { setChanges(value); }

    /** Closes this screen, as the back action does. */
    public final void dismiss() { onFinishRequested(); }

    /**
     * Switches the host to the tab that was asked for while this screen held unsaved changes.
     */
    public void setActionBarIcon(int index) {
        if (activity != null) {
            activity.selectTab(index);
        }
    }


    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
        this.attachClickListener();
    }


    @Override
    public final boolean canGoBack() {
        // Passing -1 leaves selectedIndex alone, so a back press does not clear a tab switch that
        // is still pending.
        return this.onKeyAction(-1);
    }


    /**
     * Asks whether unsaved changes should be kept before leaving.
     */
    @Override
    public boolean onKeyAction(int index) {
        // Only non-negative indexes are stored, so a back press (index -1) keeps any tab recorded
        // earlier.
        if(index >= 0) {
            selectedIndex = index;
        }
        // One-shot pass: the dialog's "no" button sets this, and the next leave attempt goes
        // through without asking again and clears the flag.
        if(backPending) {
            backPending = false;
            return true;
        }

        // Example: dirty is true and index 3 arrives. selectedIndex becomes 3, the dialog opens
        // and false is returned; "yes" then calls confirmSelection, which selects tab 3.
        if(hasChanges()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(getString(R.string.common_want_to_save_changes_title))
                .setMessage(getString(R.string.common_want_to_save_changes_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_yes), new DialogButtonListener(this, 1))
                .setNegativeButton(getString(R.string.common_no), new DialogButtonListener(this, 0));

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            return false;
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // keepHeader defaults to true, so by default change tracking is frozen from view creation
        // on and later setChanges calls have no effect.
        if (keepHeader) {
            locked = true;
        }
        selectedIndex = -1;
        titleText.setVisibility(View.VISIBLE);
        if (borderView != null) {
            borderView.setVisibility(View.VISIBLE);
        }
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so the title bar is forced
        // visible only for this brand in landscape.
        if (AppUtils.isFenbevikBrand() && getResources().getConfiguration().orientation == 2) {
            titleBar.setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        this.attachClickListener();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View.post queues the runnable on the UI thread, so it runs after this callback has
        // returned rather than during view setup.
        if(keepHeader) {
            // post value delayed
            rootView.post(new ReloadRunnable(this, 2));
        }
    }


}
