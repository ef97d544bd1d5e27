/*
 * A ViewPager with touch paging switched off: both touch hooks return false, so only code moves
 * between pages.
 */
package de.solnotia.intercomlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager that the user can't swipe: pages change only through {@link #setCurrentItem}, e.g.
 * from a "next" button, so each page of a guided setup is finished before the next one.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go to the page's own views; the pager never starts a drag.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches that reach the pager unconsumed, so they go up to its
        // parent.
        return false;
    }
}
