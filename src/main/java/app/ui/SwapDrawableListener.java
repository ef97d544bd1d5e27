package app.ui;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * Swaps an ImageButton's image for the given drawable when an animation ends, then clears the
 * animation; start and repeat events are ignored.
 */
public final class SwapDrawableListener implements Animation.AnimationListener {
	public final ImageButton button;
	public final Drawable drawable;

	public SwapDrawableListener(ImageButton imageButton, Drawable drawable) {
		this.button = imageButton;
		this.drawable = drawable;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		button.setImageDrawable(drawable);
		button.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
