package app.adapter;

import android.view.animation.Animation;

/**
 * Animation-Listener that clears the listener of an animation once it has ended.
 * If mode = 0, the listener of the start-animation will be cleared.
 * For any other mode, the listener of the end-animation will be cleared.
 */
public final class AnimationClearListener implements Animation.AnimationListener {
    /**
     * Selects which animation's listener is cleared on end: 0 clears the start animation's
     * listener, any other value clears the end animation's listener.
     */
    public final int mode;
    public final CellViewHolder holder;

    public AnimationClearListener(CellViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0:
                onSlideStart(animation);
                break;

            default:
                onFadeStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0:
                onSlideEnd(animation);
                break;

            default:
                onFadeEnd(animation);
        }
    }

    private void onSlideStart(Animation animation) {}

    /**
     * Detaches this listener from the holder's start animation so a later run of that animation
     * does not call it again.
     */
    private void onSlideEnd(Animation animation) {
        holder.startAnimation.setAnimationListener(null);
    }

    private void onFadeStart(Animation animation) {}

    /**
     * Detaches this listener from the holder's end animation; the animation passed in is not used,
     * only the holder's field.
     */
    private void onFadeEnd(Animation animation) {
        holder.endAnimation.setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
