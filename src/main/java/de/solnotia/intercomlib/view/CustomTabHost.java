/*
 * A FragmentTabHost subclass; tab switching still goes through FragmentTabHost, which swaps in the
 * fragment for the chosen tab.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

import app.account.AccountSettings;

public class CustomTabHost extends FragmentTabHost {

    public CustomTabHost(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index)
    {
        getCurrentTab();
        super.setCurrentTab(index);

    }

    public void setListener(AccountSettings listener)
    {

    }

}
