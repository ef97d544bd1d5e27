/*
 * A WebView that detects when the user has scrolled to the end of its content. On each scroll
 * change it compares the scaled content height with the scroll offset, and when the end is reached
 * it marks the registered listener as scrolled to the bottom.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import screens.ScrollTarget;

public class WebViewIntercepted extends WebView {
    public ScrollToBottomListener mScrollToBottomListener;

    public WebViewIntercepted(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewIntercepted(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollToBottomListener(ScrollToBottomListener scrollToBottomListener) {
        this.mScrollToBottomListener = scrollToBottomListener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Content height is multiplied by the zoom scale to get pixels. The end counts as reached
        // when at most the view height plus 5 px remains, e.g. content 2000, scrollY 1203 and
        // height 800 give 797 ≤ 805.
        int surfaceHeight = (int) Math.floor(this.getContentHeight() * this.getScale());
        // The listener must be a ScrollTarget, or the cast throws ClassCastException. The flag is
        // only ever set to true here and never reset.
        if (mScrollToBottomListener != null && surfaceHeight - this.getScrollY() <= this.getHeight() + 5) {
            ((ScrollTarget) mScrollToBottomListener).scrolledToBottom = true;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
