// Stand-in for the tab view of com.viewpagerindicator.TabPageIndicator (Jake Wharton's
// ViewPagerIndicator; obfuscated name f_2), which no registry serves here.
package com.viewpagerindicator;

import android.content.Context;
import android.widget.TextView;

/**
 * One tab of a {@link TabPageIndicator}; c is the index of its page.
 */
public class f_2 extends TextView {
    public int c;

    public f_2(Context context, int index) {
        // The tab is built without the library's tab-view style attribute, so its look comes only
        // from what TabPageIndicator sets.
        super(context);
        c = index;
    }
}
