/*
 * Adds two things to the live tab: a shared static record of the last connect settings, and a
 * helper that draws an icon into a new rotated bitmap for an ImageButton.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import app.camera.SessionContext;
import app.fragments.LiveFragment;

/**
 * The live tab (tab 0) of the main screen. Its name is the one the app creates and casts to; all
 * of its work is in {@link LiveFragment}, which is the same fragment, also known as
 * {@link IntercomFragment}.
 */
public class LiveViewFragment extends IntercomFragment {
    /** What the last live connect of a {@link CameraConnector} was set up with. */
    public static SessionContext sessionContext;

    /**
     * Shows the drawable on the button turned by the given degrees about its centre, e.g. the
     * pickup handset turned into a hang-up one while talking.
     */
    public static void rotateButtonIcon(ImageButton button, Drawable drawable, int degrees) {
        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Turning the canvas before drawing rotates the picture about its centre; e.g. a 48x48
        // icon at 135 degrees turns about (24, 24). The bitmap keeps its unrotated size, so a
        // non-square icon turned 90 degrees loses its overhanging parts.
        canvas.rotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        // Bounds are set before draw, so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        button.setImageBitmap(bitmap);
    }
}
