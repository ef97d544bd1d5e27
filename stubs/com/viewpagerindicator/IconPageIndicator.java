// Stand-in for com.viewpagerindicator.IconPageIndicator (Jake Wharton's ViewPagerIndicator), which
// no registry serves here: a scrollable row of page icons for an androidx ViewPager.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * One icon per page (from an {@link IconPagerAdapter}); the current page's icon is selected and
 * scrolled to the middle, and a tap on an icon turns to its page. mIconSelector is the pending
 * scroll to the selected icon.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public final LinearLayout iconLayout;
    public ViewPager viewPager;
    public Runnable mIconSelector;
    public int selectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconLayout = new LinearLayout(context);
        addView(iconLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        iconLayout.removeAllViews();
        Object adapter = viewPager == null ? null : viewPager.getAdapter();
        // An adapter that is not an IconPagerAdapter leaves the row empty here, whereas the
        // library casts it and would throw.
        if (adapter instanceof IconPagerAdapter) {
            IconPagerAdapter icons = (IconPagerAdapter) adapter;
            for (int i = 0; i < icons.getCount(); i++) {
                ImageView view = new ImageView(getContext());
                view.setImageResource(icons.getIconResId(i));
                view.setTag(i);
                view.setOnClickListener(this);
                iconLayout.addView(view);
            }
        }
        setCurrentItem(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        selectedIndex = item;
        // When no pager is bound, the library's setCurrentItem throws IllegalStateException. Here
        // it only marks the icons.
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        for (int i = 0; i < iconLayout.getChildCount(); i++) {
            View icon = iconLayout.getChildAt(i);
            icon.setSelected(i == item);
            // The half alpha on unselected icons belongs to this stub; the library only sets the
            // selected state.
            icon.setAlpha(i == item ? 1f : 0.5f);
            if (i == item) {
                animateToIcon(icon);
            }
        }
    }

    /** Scrolls so that the icon is in the middle, once it has been laid out. */
    public void animateToIcon(final View icon) {
        if (mIconSelector != null) {
            removeCallbacks(mIconSelector);
        }
        mIconSelector = new IconSelector(icon);
        post(mIconSelector);
    }

    @Override
    public void onClick(View view) {
        setCurrentItem((Integer) view.getTag());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mIconSelector != null) {
            removeCallbacks(mIconSelector);
        }
    }

    /** The pending scroll to an icon. */
    public final class IconSelector implements Runnable {
        public final View icon;

        public IconSelector(View icon) {
            this.icon = icon;
        }

        @Override
        public void run() {
            smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
            mIconSelector = null;
        }
    }
}
