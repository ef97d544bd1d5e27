/*
 * Ensures at most one settling callback is posted per sheet: while one is pending, settle only
 * records the newest target state. A later call therefore redirects the running settle instead of
 * starting a second one. The posted runnable type is chosen by the sheet's class.
 */
package app.ui;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Keeps a sheet's drag helper settling frame by frame until the sheet rests, then puts the sheet
 * behaviour into the target state. The sheet is a BottomSheetBehavior (settled by ActionRunnable
 * kind 25) or a SideSheetBehavior (settled by UiRunnable kind 21); settling is true while a frame
 * callback is posted.
 */
public final class SideSheetHolder {
    public final Object sheet;
    public final View view;
    public final ViewDragHelper dragHelper;
    public int targetState;
    public boolean settling;

    public SideSheetHolder(Object sheet, View view, ViewDragHelper dragHelper) {
        this.sheet = sheet;
        this.view = view;
        this.dragHelper = dragHelper;
    }

    /**
     * Posts the next settling step for the given state, once per frame.
     */
    public void settle(int state) {
        // Without a view there is nothing to post on, and targetState stays as it was.
        if (view == null) {
            return;
        }
        // Updated even while a settle runs, so it ends in the latest state; e.g. settle(3) then
        // settle(4) before the next frame ends in 4.
        targetState = state;
        if (!settling) {
            ViewCompat.postOnAnimation(view, sheet instanceof BottomSheetBehavior
                    ? new ActionRunnable(this, 25) : new UiRunnable(this, 21));
            // settling is set only here; settle itself never clears it.
            settling = true;
        }
    }
}
