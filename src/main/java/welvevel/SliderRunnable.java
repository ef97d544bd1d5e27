/*
 * A posted Runnable whose mode picks one of three jobs. Mode 1 shrinks fragment.photoFile in place
 * on a worker thread, then hands back to the UI through refreshOnUiThread. The default branch
 * reports the photo result as a toast. Mode 0 shows the same spinner text that SaveTask uses.
 */
package welvevel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.dialog.HudManager;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Work of the external intercom setup slider. Mode 0 (UI thread) shows the spinner of a page
 * request that is still running; mode 1 (worker thread) shrinks the photo the camera has just
 * written and then posts mode 2; mode 2 (UI thread) reports whether the photo was saved.
 */
public final class SliderRunnable implements Runnable {

    /** Longest side of a stored photo in pixels. */
    public static final int MAX_PHOTO_SIZE = 1600;

    public final WelveVelSliderFragment fragment;
    public final int mode;

    public SliderRunnable(WelveVelSliderFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Reuses SaveTask.pendingMessage, so the text matches the page currently shown.
                HudManager.showSpinnerHud(fragment.context, SaveTask.pendingMessage(fragment));
                return;
            case 1:
                shrinkPhoto(fragment.photoFile);
                WelveVelSliderFragment.refreshOnUiThread(fragment);
                return;
            // Every mode other than 0 and 1 lands here. Success is judged only by the file
            // existing with a non-zero length (File.length gives 0 for a missing file), not by
            // whether shrinking worked.
            default:
                File photo = fragment.photoFile;
                // No toast is shown once the fragment has no activity.
                if (fragment.getActivity() != null) {
                    DialogUtils.showShortToastRes(fragment.getActivity(),
                            photo != null && photo.length() > 0 ? R.string.save_image_ok : R.string.save_image_err);
                }
                return;
        }
    }

    /**
     * Scales a camera photo down so its longest side is at most {@link #MAX_PHOTO_SIZE} and writes
     * it back as JPEG. A photo that is small enough, or can't be read, is left as it is.
     */
    public static void shrinkPhoto(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // The first pass decodes only the dimensions, no pixels. For an unreadable file
        // BitmapFactory reports -1, which passes the size check and returns untouched.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= MAX_PHOTO_SIZE) {
            return;
        }
        // Picks the largest power-of-two inSampleSize that keeps the longest side at or above
        // MAX_PHOTO_SIZE. Example: at 4000 px, 4000/2=2000 is at least 1600, so sample becomes 2;
        // 4000/4=1000 is below 1600, so the loop stops and the decode yields 2000 px.
        int sample = 1;
        while (longest / (sample * 2) >= MAX_PHOTO_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return;
        }
        // The sampled bitmap can still be too big, so it is scaled exactly: 1600/2000 = 0.8 turns
        // 2000×1500 into 1600×1200. A bitmap already within the limit gets a scale of 1 or more
        // and is kept.
        float scale = (float) MAX_PHOTO_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may return the very same object, and recycling it then would
            // destroy the result; the identity check prevents that.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // Writes over the original file at JPEG quality 85. The finally block recycles the bitmap
        // whether or not the write worked.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }
}
