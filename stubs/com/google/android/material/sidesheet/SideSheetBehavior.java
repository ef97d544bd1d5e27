// Stand-in for com.google.android.material.sidesheet.SideSheetBehavior (Material 1.8+), which the
// served Material 1.4.0 lacks: a CoordinatorLayout behaviour that slides a sheet in from the right
// edge (expanded) or parks it past the edge (hidden), settling with a ViewDragHelper.
package com.google.android.material.sidesheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.WeakReference;

/**
 * Side sheet behaviour with the public API of the Material class: {@link #getState()},
 * {@link #setState(int)} and {@link #from(View)}.
 */
public class SideSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    /**
     * State changes are only stored in this field: no listener is told of them, unlike the
     * Material class, which notifies the SideSheetCallbacks added with addCallback.
     */
    private int state = STATE_HIDDEN;
    private ViewDragHelper dragHelper;
    private WeakReference<V> viewRef;
    private int parentWidth;
    private int pendingState = -1;

    public SideSheetBehavior() {
    }

    public SideSheetBehavior(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> SideSheetBehavior<V> from(@NonNull V view) {
        // A view whose layout params are not CoordinatorLayout params fails here with a
        // ClassCastException, while the Material class throws IllegalArgumentException for it.
        CoordinatorLayout.Behavior<?> behavior =
                ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
        if (!(behavior instanceof SideSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with SideSheetBehavior");
        }
        return (SideSheetBehavior<V>) behavior;
    }

    public int getState() {
        return state;
    }

    /**
     * Moves the sheet to {@link #STATE_EXPANDED} or {@link #STATE_HIDDEN}, animating when it is laid
     * out; before layout the state is applied at the next layout pass.
     */
    public void setState(int newState) {
        if (newState != STATE_EXPANDED && newState != STATE_HIDDEN) {
            throw new IllegalArgumentException("Only STATE_EXPANDED or STATE_HIDDEN can be set");
        }
        V view = viewRef != null ? viewRef.get() : null;
        if (view == null || dragHelper == null) {
            pendingState = newState;
            state = newState;
            return;
        }
        if (dragHelper.smoothSlideViewTo(view, leftFor(newState), view.getTop())) {
            state = STATE_SETTLING;
            ViewCompat.postOnAnimation(view, new Settler(view, newState));
        } else {
            state = newState;
        }
    }

    private int leftFor(int target) {
        V view = viewRef.get();
        return target == STATE_EXPANDED ? parentWidth - view.getWidth() : parentWidth;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        if (viewRef == null) {
            viewRef = new WeakReference<>(child);
            dragHelper = ViewDragHelper.create(parent, new DragCallback());
        }
        parentWidth = parent.getWidth();
        if (pendingState != -1) {
            state = pendingState;
            pendingState = -1;
        }
        if (state != STATE_SETTLING && state != STATE_DRAGGING) {
            ViewCompat.offsetLeftAndRight(child, leftFor(state) - child.getLeft());
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent ev) {
        return dragHelper != null && child.isShown() && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent ev) {
        if (dragHelper != null && child.isShown()) {
            dragHelper.processTouchEvent(ev);
        }
        return dragHelper != null && state == STATE_DRAGGING;
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return viewRef != null && viewRef.get() == child && state != STATE_SETTLING;
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                state = STATE_DRAGGING;
            }
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(parentWidth - child.getWidth(), Math.min(left, parentWidth));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return child.getWidth();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int middle = parentWidth - releasedChild.getWidth() / 2;
            int target = xvel > 0 || (xvel == 0 && releasedChild.getLeft() > middle) ? STATE_HIDDEN : STATE_EXPANDED;
            if (dragHelper.settleCapturedViewAt(leftFor(target), releasedChild.getTop())) {
                state = STATE_SETTLING;
                ViewCompat.postOnAnimation(releasedChild, new Settler(releasedChild, target));
            } else {
                state = target;
            }
        }
    }

    /** Keeps the drag helper settling on each animation frame, then applies the target state. */
    private final class Settler implements Runnable {
        private final View view;
        private final int targetState;

        Settler(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else if (state == STATE_SETTLING) {
                state = targetState;
            }
        }
    }
}
