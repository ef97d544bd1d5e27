// Stand-in for com.viewpagerindicator.TabPageIndicator (Jake Wharton's ViewPagerIndicator), which
// no registry serves here: a scrollable row of page titles for an androidx ViewPager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page, titled with the adapter's page title; the current page's tab is selected
 * and scrolled to the middle. A tap on a tab turns to its page. f is the view pager;
 * mTabSelector is the pending scroll to the selected tab.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public final LinearLayout tabLayout;
    public ViewPager f;
    public Runnable mTabSelector;
    public int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (f != null) {
            f.removeOnPageChangeListener(this);
        }
        f = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = f == null ? null : f.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // A fixed 12dp padding and centred text stand in for the library's tab style, which is not
        // applied here.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            f_2 tab = new f_2(getContext(), i);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setFocusable(true);
            tab.setOnClickListener(this);
            // The library gives each tab zero width and weight 1, so the tabs share the row
            // equally. Here each tab wraps its text.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        setCurrentItem(f == null ? 0 : f.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        selectedIndex = item;
        if (f != null && f.getCurrentItem() != item) {
            f.setCurrentItem(item);
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            f_2 tab = (f_2) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            // The bold typeface on the selected tab belongs to this stub; the library only sets
            // the selected state.
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                animateToTab(tab);
            }
        }
    }

    /** Scrolls so that the tab is in the middle, once it has been laid out. */
    public void animateToTab(final View tab) {
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new TabSelector(tab);
        post(mTabSelector);
    }

    @Override
    public void onClick(View view) {
        setCurrentItem(((f_2) view).c);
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
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    /** The pending scroll to a tab. */
    public final class TabSelector implements Runnable {
        public final View tab;

        public TabSelector(View tab) {
            this.tab = tab;
        }

        @Override
        public void run() {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            mTabSelector = null;
        }
    }
}
