/*
 * Slides the device list horizontally by a fixed offset, but while the list fragment reports an
 * animation in progress, it sets the list's translation and visibility directly instead of moving
 * it.
 */
package app.ui;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public final class SlideAnimation extends TranslateAnimation {
    public final IntercomListFragment list;
    public final boolean keepPosition;
    public final int translationX;
    public final int visibility;

    public SlideAnimation(IntercomListFragment fragment, float f, boolean bl, int n, int n2) {
        // Uses absolute pixel deltas: x runs from 0 to f, with no vertical movement.
        super(0.0f, f, 0f, 0f);
        this.list = fragment;
        this.keepPosition = bl;
        this.translationX = n;
        this.visibility = n2;
    }

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        // On each frame while listAnimating is true, the list is placed at 0 if keepPosition is
        // set, or at translationX otherwise, and the parent transform is skipped for that frame.
        if (this.list.listAnimating) {
            this.list.listView.setTranslationX(this.keepPosition ? 0.0f : (float)this.translationX);
            this.list.listView.setVisibility(this.visibility);
            return;
        }
        super.applyTransformation(f, transformation);
    }
}
