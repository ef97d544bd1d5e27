/*
 * Defers one expandable-behavior update until the view's next pre-draw pass. The update is applied
 * only if the behavior's state still equals the one expected when the update was scheduled.
 */
package app.animation;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import m0.a_2;

public final class ExpandOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View view;
    public final int expectedState;
    public final a_2 target;

    public ExpandOnPreDraw(ExpandableBehavior behavior, View view, int expectedState, a_2 target) {
        this.behavior = behavior;
        this.view = view;
        this.expectedState = expectedState;
        this.target = target;
    }

    public final boolean onPreDraw() {
        // The listener removes itself first so that the callback runs only once.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // only apply the change if the behavior state did not move on in the meantime
        if (behavior.c_2 == expectedState) {
            a_2 target = this.target;
            behavior.e((View) target, view, ((FloatingActionButton) target).q.b, false);
        }
        // Returning false cancels this drawing pass, so the next frame is drawn after the update
        // rather than once in the earlier state.
        return false;
    }
}
