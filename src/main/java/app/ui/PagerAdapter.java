/*
 * Supplies six pager pages, each one a SupportVideoFragment built from the owner's urls and texts
 * entries at the page's index.
 */
package app.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public final class PagerAdapter extends FragmentStatePagerAdapter
{
    public final WlanGuideFragment owner;

    public PagerAdapter(WlanGuideFragment owner, FragmentManager fm)
    {
        super(fm);
        this.owner = owner;
        // Keeps the owner fragment's instance across configuration changes.
        owner.setRetainInstance(true);
    }

    @Override
    public final void finishUpdate(ViewGroup container)
    {
        try
        {
            super.finishUpdate(container);
        }
        catch (NullPointerException nullpointerexception)
        {
            // A NullPointerException while page transactions are committed is logged and
            // swallowed, so the pager does not crash.
            nullpointerexception.printStackTrace();
        }
    }

    @Override
    public final int getCount()
    {
        // Both owner arrays need at least six entries, or getItem throws for the missing indexes.
        return 6;
    }

    @Override
    public final Fragment getItem(int vp)
    {
        WlanGuideFragment owner1 = owner;
        return SupportVideoFragment.getOrCreate(vp, owner1.urls[vp], owner1.texts[vp], owner1);
    }
}
