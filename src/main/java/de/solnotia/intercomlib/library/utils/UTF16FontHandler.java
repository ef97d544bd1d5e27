/*
 * Marks characters that the default font cannot draw so they render in a fallback typeface loaded
 * from the app's assets. init must run first to set the shared context and the fallback font.
 * createFallbackSpan then draws each non-ASCII character onto a scratch bitmap and compares it
 * with a blank copy. Runs of characters that left the bitmap unchanged are wrapped in
 * UTF16FontHandler spans. Each span applies its typeface through applyTypeface for both measuring
 * and drawing, faking any bold or italic that the paint asked for but the typeface lacks.
 */
package de.solnotia.intercomlib.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.fragment.app.FragmentActivity;

public class UTF16FontHandler extends TypefaceSpan {

    /**
     * Set by init. createFallbackSpan reads the display density from it, so it throws if init was
     * never called.
     */
    public static Context appContext;
    public static Typeface fallbackTypeface;

    /**
     * Both drawing and measuring use this typeface, because both update methods are overridden to
     * apply it.
     */
    public final Typeface typeface;

    public UTF16FontHandler(final Typeface typeface) {
        super("");
        this.typeface = typeface;
    }

    public static void applyTypeface(final Paint paint, final Typeface tf) {
        final int oldStyle;
        final Typeface old = paint.getTypeface();

        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the style bits the old typeface had and tf lacks. An old BOLD_ITALIC with a
        // NORMAL tf gives BOLD | ITALIC, so fake bold and a -0.25 skew are both set; with a BOLD
        // tf, only the skew is added.
        final int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    public static SpannableString createFallbackSpan(final String text) {
        final SpannableString spannableString = new SpannableString(text);
        final int length = text.length();

        int start = 0;
        boolean reduce = false;

        for (int idx = 0; idx < length; idx++) {
            // Characters 0 to 127 are treated as drawable and skip the bitmap test.
            if (text.charAt(idx) < 0 || text.charAt(idx) > 127) {
                // draw the character and check whether the default font renders anything
                String stringVal = String.valueOf(text.charAt(idx));
                float density = appContext.getResources().getDisplayMetrics().density;
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = Bitmap.createBitmap(200, 80, config);
                // The copy is taken before anything is drawn, so it stays blank and serves as the
                // reference.
                Bitmap copyBitmap = bitmap.copy(config, false);
                Canvas c = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.rgb(0, 0, 0));
                // The size is 14 scaled by density and cut to whole pixels; density 2.0 gives 28.
                float textSize = (int) (14 * density);
                paint.setTextSize(textSize);
                Rect textRect = new Rect();
                paint.getTextBounds(stringVal, 0, stringVal.length(), textRect);
                int textWidth = textRect.width();
                int textHeight = textRect.height();

                Canvas canvas = c;
                // The text is centred in the 200 x 80 bitmap using its measured bounds.
                canvas.drawText(stringVal, ((bitmap.getWidth() - textWidth) / 2), ((bitmap.getHeight() + textHeight) / 2), paint);

                // result is true when drawing changed at least one pixel, meaning the default font
                // produced a glyph.
                boolean result = !copyBitmap.sameAs(bitmap);
                copyBitmap.recycle();
                bitmap.recycle();

                // A blank result opens a run at this index, or extends a run that is already open.
                if (!result) {
                    if (!reduce) {
                        reduce = true;
                        start = idx;
                    }

                    continue;
                }
            }

            // The first character after a run that is ASCII or drew a glyph closes the run with
            // one span. The span starts at the run's first index and ends at idx + 1.
            if (reduce) {
                spannableString.setSpan(new UTF16FontHandler(fallbackTypeface), start, idx + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                reduce = false;
            }
        }

        // A run still open at the end of the text is spanned through its last character.
        if (reduce) {
            spannableString.setSpan(new UTF16FontHandler(fallbackTypeface), start, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

    public static void init(final FragmentActivity callerActivity) {
        appContext = callerActivity;
        // createFromAsset fails if this font file is missing from the caller's assets.
        fallbackTypeface = Typeface.createFromAsset(callerActivity.getAssets(), "LinLibertineR.ttf");
    }

    @Override
    public void updateDrawState(final TextPaint drawState) {
        applyTypeface(drawState, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
