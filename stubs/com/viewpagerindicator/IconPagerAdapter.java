// Stand-in for com.viewpagerindicator.IconPagerAdapter (Jake Wharton's ViewPagerIndicator), which
// no registry serves here.
package com.viewpagerindicator;

/**
 * A pager adapter that gives each page an icon, for {@link IconPageIndicator}.
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
