/*
 * A Gallery for archive images that turns each fling into a one-item step and tells taps from
 * drags to show or hide the archive preview bar. It hands two-finger touches, or touches on an
 * image that is not yet initialized, to the selected ZoomableImageView. Haptic feedback is off
 * except through performFeedback.
 */
package de.solnotia.intercomlib.view;

import app.ui.ArchiveFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.fenbevik.fenbevik.R;

public class InterceptedGallery extends Gallery
{

    public ArchiveFragment archiveView;

    public float totalDeltaX = 0;
    public float totalDeltaY = 0;
    public float lastX = 0;
    public float lastY = 0;
    public final float moveThreshold = 20.0f;
    public boolean touching;

    public InterceptedGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InterceptedGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        int kc;
        // Velocity is ignored, so each fling moves exactly one item; a finger moving right sends
        // DPAD_LEFT, which selects the previous item.
        if (e2.getX() > e1.getX())
        { // Fling left
            kc = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        else
        { // Fling right
            kc = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kc, null);
        return true;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event)
    {
        return onTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        final int pointerCount;
        final ZoomableImageView zoomableImageView;
        try
        {
            pointerCount = event.getPointerCount();
            zoomableImageView = (ZoomableImageView) getSelectedView().findViewById(R.id.image);
            if (touching && event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // lastX is reset to 0 on DOWN, so the first MOVE only records a start point;
                // moving from x 100 to 112 to 125 then adds 25 to totalDeltaX.
                if (lastX > 0)
                {
                    totalDeltaX += Math.abs(lastX - event.getX());
                    totalDeltaY += Math.abs(lastY - event.getY());
                }
                lastX = event.getX();
                lastY = event.getY();
                // Both axes must pass 20px before the bar is hidden, so a nearly straight
                // horizontal swipe does not hide it.
                if (totalDeltaX >= moveThreshold && totalDeltaY >= moveThreshold)
                {
                    archiveView.hidePreviewBar();
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_DOWN && !touching)
            {
                touching = true;
                totalDeltaX = totalDeltaY = 0;
                lastY = lastX = 0;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                touching = false;
                // A touch counts as a tap only when both totals stay under 20px; X 30 with Y 5 is
                // neither a tap nor a hiding drag.
                if (totalDeltaX < moveThreshold && totalDeltaY < moveThreshold)
                {
                    if (archiveView.previewShown)
                    {
                        archiveView.animatePreview(true);
                    }
                    else
                    {
                        archiveView.hidePreviewBar();
                    }
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                touching = false;
            }
            // These events go to the image's own listener with a null view, and the gallery's
            // context menu is unregistered; any other event registers it again.
            if (zoomableImageView != null && (pointerCount == 2 || !zoomableImageView.initialized))
            {
                archiveView.unregisterForContextMenu(archiveView.gallery);
                return zoomableImageView.getOnTouchListener().onTouch(null, event);
            }
            else
            {
                archiveView.registerForContextMenu(archiveView.gallery);
            }
            return super.onTouchEvent(event);
        }
        catch (Exception e) {
            // Any exception, for instance when no item view is selected, is printed, and the event
            // still goes to Gallery's default handling.
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both overloads suppress the feedback Gallery would trigger itself; performFeedback reaches
     * the superclass directly.
     */
    @Override
    public final boolean performHapticFeedback(int feedbackConstant) {
        return false;
    }

    @Override
    public final boolean performHapticFeedback(int feedbackConstant, int flags) {
        return false;
    }

    public final void performFeedback() {
        super.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 0);
    }

    /**
     * Ends the current touch as if it was cancelled (a long press opened the context menu).
     */
    public final void resetTouchState()
    {
        // Only touching is cleared; the movement totals stay until the next DOWN resets them.
        touching = false;
    }

    public void setArchiveView(final ArchiveFragment archiveView)
    {
        this.archiveView = archiveView;
    }

}
