/*
 * A RelativeLayout that, in portrait only, sets its height to three quarters of its width. In
 * landscape, or with an UNSPECIFIED width, it measures like a plain RelativeLayout. The
 * orientation is read once, when the view is built.
 */
package de.solnotia.intercomlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import styles.Styleable;

@SuppressLint(
        {"DrawAllocation"})
public class ImageLayoutML extends RelativeLayout implements View.OnClickListener {
    public boolean portrait = true;

    public ImageLayoutML(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleable.ImageLayout);

        Configuration configuration = context.getResources().getConfiguration();
        // Only landscape counts as landscape; every other value is treated as portrait.
        portrait = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
        styledAttrs.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            // ---force this ImageLayout to be in the usual ratio (4:3)
            if (portrait) {
                // A width of 1080 gives a height of 810; integer division rounds down, so a width
                // of 1001 gives 750.
                heightSize = widthSize * 3 / 4;
                setMeasuredDimension(widthSize, heightSize);

                // The result is also written into new LinearLayout parameters of that exact size.
                setLayoutParams(new LinearLayout.LayoutParams(widthSize, heightSize));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onClick(View v) {
    }
}
