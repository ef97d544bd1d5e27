/*
 * A horizontal scroll view that flings at a fifth of the speed. On each scroll, it moves the
 * archive screen's gallery selection and date label to the preview item under the scroll position.
 */
package de.solnotia.intercomlib.view;

import app.ui.ActionRunnable;
import app.ui.ArchiveFragment;
import app.ui.ViewCallbackHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.text.DateFormat;
import java.util.Date;

public class CustomHorizontalScrollView extends HorizontalScrollView 
{
    public ImageViewListener scrollListener;
    public ScrollStopListener listener;
    // Milliseconds between the checks whether scrolling has stopped.
    public final int scrollDelay = 100;
    // Scroll position at the last check.
    public int lastScrollX;

    public final ActionRunnable scrollRunnable;

    public CustomHorizontalScrollView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        scrollRunnable = new ActionRunnable(this, 26);

    }

    public CustomHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        scrollRunnable = new ActionRunnable(this, 26);
    }

    /**
     * A velocity of 4999 becomes 999, because integer division rounds toward zero.
     */
    @Override
    public final void fling(int velocityX)
    {
        // fling with 20 percent of the velocity
        super.fling(velocityX / 5);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null)
        {
            // The listener must be a ViewCallbackHolder; its owner supplies the preview strip,
            // item width, items, gallery and date label.
            ArchiveFragment archiveFragment = ((ViewCallbackHolder) scrollListener).owner;

            // A zero item width skips everything, which also keeps the division below from
            // dividing by zero.
            if (archiveFragment.previewItemWidth > 0) 
            {
                // The position comes from the owner's preview strip, not from this view: a scrollX
                // of 950 with items 300 wide gives index 3.
                final int position = archiveFragment.previewScroll.getScrollX() / archiveFragment.previewItemWidth;
                if (position >= 0 && position < archiveFragment.items.size())
                {
                    CachedBitmap item = null;
                    // Nothing changes unless the index differs from selectedIndex3 and loadingFlag
                    // is set; otherwise item stays null and the label keeps its text.
                    if (position != archiveFragment.selectedIndex3) 
                    {
                        if (archiveFragment.loadingFlag)
                        {
                            // Moves the gallery without animation.
                            archiveFragment.gallery.setSelection(position, false);
                            item = (CachedBitmap) archiveFragment.adapter2.getItem(position);
                        }
                    }
                    if (item != null) 
                    {
                        // The id is the timestamp in epoch milliseconds.
                        archiveFragment.dateText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                DateFormat.SHORT).format(new Date(item.id)));
                    }
                }
            }
        }
    }

    public void setCustomScrollListener(ImageViewListener listener)
    {
        this.scrollListener = listener;
    }

    public void setOnScrollStoppedListener(ScrollStopListener callback)
    {
        this.listener = callback;
    }

}
