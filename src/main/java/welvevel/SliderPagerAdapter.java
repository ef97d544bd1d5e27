/*
 * Serves a prepared list of fragments to the pager: position n returns the n-th element, cast to
 * Fragment, and the page count is the list size.
 */
package welvevel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the external intercom setup slider, one {@link SliderPageFragment} each.
 */
public final class SliderPagerAdapter extends FragmentStatePagerAdapter {

    public final WelveVelSliderFragment owner;
    public final List pages;

    public SliderPagerAdapter(WelveVelSliderFragment owner, FragmentManager fragmentManager, List pages) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page, while neighbouring
        // pages are kept at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.owner = owner;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The raw List must hold only Fragments; any other element throws ClassCastException here.
        return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
