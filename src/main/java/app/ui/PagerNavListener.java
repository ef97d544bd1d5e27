/*
 * Click handler for the back and forward buttons of a guide pager: direction 0 goes back one page
 * and any other value goes forward, except on page index 5, where it opens the admin login screen
 * instead.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.admin.BaseFragment;

public final class PagerNavListener implements View.OnClickListener {
    public final int direction;
    /**
     * The pager is reached through this video fragment's listener field, a WlanGuideFragment.
     */
    public final SupportVideoFragment host;

    public PagerNavListener(SupportVideoFragment videoFragment, int direction) {
        this.direction = direction;
        this.host = videoFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.direction) {
            case 0:
                host.listener.pager.setCurrentItem(host.listener.pager.getCurrentItem() - 1);
                return;
            default:
                WlanGuideFragment wlanGuideFragment = host.listener;
                wlanGuideFragment.pager.getCurrentItem();
                if (wlanGuideFragment.pager.getCurrentItem() == 5) {
                    BaseFragment adminLoginFragment = new AdminLoginFragment();
                    // The login screen gets the WIFI login type, the guide's peripheral flag and
                    // its device type name through this intent.
                    Intent intent = new Intent();
                    intent.putExtra("LoginType", UserRole.WIFI);
                    intent.putExtra("isPeripheral", wlanGuideFragment.isPeripheral);
                    intent.putExtra("deviceTypeName", wlanGuideFragment.deviceTypeName);
                    adminLoginFragment.intent = intent;
                    wlanGuideFragment.showFragment(adminLoginFragment);
                } else {
                    wlanGuideFragment.pager.setCurrentItem(wlanGuideFragment.pager.getCurrentItem() + 1);
                }
        }
    }
}
