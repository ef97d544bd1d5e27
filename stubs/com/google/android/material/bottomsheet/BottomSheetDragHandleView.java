// Stand-in for com.google.android.material.bottomsheet.BottomSheetDragHandleView (Material 1.8+),
// which the served Material 1.4.0 lacks: the grab bar at the top of a bottom sheet; a click
// (or the accessibility click) expands a collapsed sheet and collapses an expanded one.
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Drag handle that finds the {@link BottomSheetBehavior} of the nearest enclosing sheet.
 */
public class BottomSheetDragHandleView extends AppCompatImageView {

    public BottomSheetDragHandleView(Context context) {
        this(context, null);
    }

    public BottomSheetDragHandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetDragHandleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The description is a fixed English string here, while the Material view takes it from
        // its own string resources.
        setContentDescription("Drag handle");
    }

    /**
     * Toggles the sheet between expanded and collapsed; false when no sheet behaviour is found or
     * the sheet is hidden or moving.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        BottomSheetBehavior<?> behavior = findBehavior();
        if (behavior == null) {
            return false;
        }
        int state = behavior.getState();
        if (state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            return true;
        }
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    private BottomSheetBehavior<?> findBehavior() {
        View view = this;
        while (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
                if (behavior instanceof BottomSheetBehavior) {
                    return (BottomSheetBehavior<?>) behavior;
                }
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
