/*
 * A RelativeLayout that measures itself at a 4:3 shape, driven by the width in portrait and by the
 * height in landscape; the orientation is read once, when the view is built.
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
public class ImageLayout extends RelativeLayout implements View.OnClickListener
{
    public boolean portrait = true;

    public ImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleable.ImageLayout);

        Configuration configuration = context.getResources().getConfiguration();
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        portrait = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
        styledAttrs.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED width carries no limit, so the ratio is skipped and RelativeLayout
        // measures normally.
        if(widthMode != MeasureSpec.UNSPECIFIED)
        {
            // ---force this ImageLayout to be in the usual ratio (4:3)
            if(portrait)
            {
                // A width of 800 gives a height of 600; in landscape, a height of 600 gives a
                // width of 800.
                heightSize = widthSize * 3 / 4;
            }
            else
            {
                widthSize = (heightSize * 4) / 3;
            }
            setMeasuredDimension(widthSize, heightSize);

            // The computed size is also stored as new LinearLayout parameters of exactly that
            // size.
            setLayoutParams(new LinearLayout.LayoutParams(widthSize, heightSize));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onClick(View v)
    {
    }
}
