/*
 * Measures a video view to keep the ratio of w to h, trimming whichever available side is too
 * long; setVideoSize sets both, with h at 0.5625 of the width.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.util.AttributeSet;

public class AspectRatioVideoView extends CustomVideoView
{

    public int h;
    public int w;

    public AspectRatioVideoView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AspectRatioVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        int width = getDefaultSize(w, widthMeasureSpec);
        int height = getDefaultSize(h, heightMeasureSpec);
        if (w > 0 && h > 0)
        {
            // Comparing cross products avoids division: with w 1280, h 720 and 1080 by 1920
            // available, 1280*1920 exceeds 1080*720, so height becomes 1080*720/1280 = 607.
            if (w * height > width * h)
            {
                height = width * h / w;
            }
            else if (w * height < width * h)
            {
                width = height * w / h;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoSize(final int videoWidth)
    {
        w = videoWidth;

        // height for a 16:9 aspect ratio
        h = (int) (videoWidth * (1 - 0.4375f));
    }

}
