package reveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** Interface for views that support circular reveal animations. */
public interface RevealableView {
    /**
     * The reveal info holds the center point and radius of the reveal.
     */
    public void setRevealInfo(CircularRevealInfo revealInfo);
    /**
     * Returns the current center and radius of the reveal, as read by the reveal animation
     * property.
     */
    public CircularRevealInfo getRevealInfo();

    /**
     * Set the drawable used in the reveal animation.
     *
     * @param drawable The drawable used during the reveal.
     */
    public void setCircularRevealOverlayDrawable(Drawable drawable);

    /**
     * Set the color used for the scrim during the reveal.
     *
     * @param color The color to use for the scrim during the reveal.
     */
    public void setCircularRevealScrimColor(int color);

    /**
     * Returns the color used for the scrim during the reveal.
     *
     * @return The color of the scrim.
     */
    public int getCircularRevealScrimColor();

    /**
     * startReveal and stopReveal bracket a reveal; isRevealing reports whether one is in progress.
     */
    public void startReveal();
    public void stopReveal();
    public boolean isRevealing();

    /**
     * Draws the view content with the current reveal applied.
     */
    public void drawReveal(Canvas canvas);
}
