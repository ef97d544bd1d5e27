/*
 * Lets a view be dragged downward and dismissed: a vertical drag past the touch slop turns into a
 * swipe that moves the view with the finger, and on release the view either slides out by its own
 * height or springs back to rest. A VelocityTracker obtained on ACTION_DOWN collects the gesture's
 * samples. That tracker, the down position and the last translation are shared across calls and
 * are cleared together when a gesture ends without a dismissal. Moves and ups that arrive with no
 * tracker are ignored, so a gesture only makes progress after a down event.
 */
package de.solnotia.intercomlib.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import animation.AnimatorDispatcher;
import app.action.TypedHolder;

public final class SlideDismissTouchListener implements View.OnTouchListener {
	public final View view;
	public final long animDuration;
	public final int minFlingVelocity, touchSlop, maxFlingVelocity;
	public int slopOffset;
	public final TypedHolder callback;
	public final Object lock;
	public float downX, downY, lastTranslation;
	public boolean swiping;
	public VelocityTracker velocityTracker;
	public int viewHeight = 1;

	public SlideDismissTouchListener(View view, TypedHolder callback) {
		lock = null;
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		touchSlop = vc.getScaledTouchSlop();
		// The fling threshold is sixteen times the system minimum, so only a fast flick counts as
		// a fling rather than a slow release.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animDuration = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Events arrive in coordinates that move with the view, so the previous vertical
		// translation is added back on the y axis before raw positions are read.
		motionEvent.offsetLocation(0, lastTranslation);
		// The view may not be measured yet at construction, so its height is read lazily; the
		// starting value 1 makes the first event fetch it, and a height still below 2 is fetched
		// again on the next event.
		if (viewHeight < 2) {
			viewHeight = this.view.getHeight();
		}
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// Initialize the down position
				downX = motionEvent.getRawX();
				downY = motionEvent.getRawY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(motionEvent);
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null)
					break;
				float deltaY = motionEvent.getRawY() - downY;
				velocityTracker.addMovement(motionEvent);
				velocityTracker.computeCurrentVelocity(1000); // pixels / seconds
				float velocityY = velocityTracker.getYVelocity();
				float absVelocityY = Math.abs(velocityY);
				float absVelocityX = Math.abs(velocityTracker.getXVelocity());
				// The second rule below dismisses a downward fling: Y speed between the min and
				// max thresholds, faster than X speed, an active swipe, and a release point below
				// the start.
				boolean dismiss;
				// A drag further than half the height dismisses regardless of speed; with integer
				// division a 301-pixel view needs more than 150 pixels.
				if (Math.abs(deltaY) > viewHeight / 2 && swiping) {
					//The view has been dragged more than the half of the view height
					dismiss = true;
				} else if (minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity && absVelocityX < absVelocityY && absVelocityX < absVelocityY
						&& swiping && velocityY > 0 && deltaY > 0.0F) {
					//the swipe direction matches the movement direction
					dismiss = true;
				} else {
					dismiss = false;
				}
				if (dismiss) {
					// dismiss
					this.view.animate().translationY(viewHeight).setDuration(animDuration).setListener(new AnimatorDispatcher(this, 5));
					// Returns before the reset below, so the tracker and swipe fields keep their
					// values while the slide-out runs.
					return true;
				} else if (swiping) {
					// cancel
					this.view.animate().translationY(0).setDuration(animDuration).setListener(null);
				}
				// The tracker goes back to the system pool and all per-gesture fields are cleared
				// so the next ACTION_DOWN starts fresh.
				velocityTracker.recycle();
				velocityTracker = null;
				lastTranslation = 0;
				downX = 0;
				downY = 0;
				swiping = false;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) {
					break;
				}
				this.view.animate().translationY(0).setDuration(animDuration).setListener(null);
				velocityTracker.recycle();
				velocityTracker = null;
				lastTranslation = 0;
				downX = 0;
				downY = 0;
				swiping = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null)
					break;

				velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				// A swipe starts only when vertical travel exceeds the slop and horizontal travel
				// stays under half of it; with a slop of 24 and deltaY of 40, deltaX must be below
				// 20.
				if (Math.abs(deltaY) > touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
					swiping = true;
					// Keeping the slop with the drag's sign lets the translation start at zero
					// instead of jumping by the slop distance.
					slopOffset = (deltaY > 0 ? touchSlop : -touchSlop);
					// Stops the parent, such as a scrolling list, from taking over the gesture
					// once the swipe has begun.
					this.view.getParent().requestDisallowInterceptTouchEvent(true);

					// Cancel the view's own touch handling
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					// A copy of the event retyped as ACTION_CANCEL clears the view's own pressed
					// or click state before the swipe takes over.
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					this.view.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}
				if (swiping) {
					lastTranslation = deltaY;
					// Only downward drags move the view and consume the event; an upward swipe
					// still records lastTranslation but returns false.
					if (deltaY >= 0) {
						this.view.setTranslationY(deltaY - slopOffset);
						return true;
					}
				}
				break;
			}
			default:
				break;
		}
		return false;
	}
}
