/*
 * Broadcast receiver with two behaviours chosen by mode. Mode 0 forwards push_received intents to
 * the activity's current fragment through onNewIntent. Any other mode starts address discovery
 * with the receiving context, whatever the intent's action.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.admin.BaseFragment;
import app.model.AddressResolver;

import de.solnotia.intercomlib.activities.BaseActivity;
import de.solnotia.intercomlib.activities.IntercomBaseActivity;

public final class IntercomBroadcastReceiver extends BroadcastReceiver {
    public final int mode;

    public IntercomBroadcastReceiver(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                if (intent.getAction().equals("push_received")) {
                    BaseFragment fragment = BaseActivity.currentFragment;
                    // With no current fragment, the push intent is dropped.
                    if (fragment != null) {
                        fragment.onNewIntent(intent);
                        return;
                    }
                    return;
                }
                return;
            default:
                int count = IntercomBaseActivity.startedActivityCount;
                intent.getAction();
                AddressResolver.getInstance().startDiscovery(context);
                return;
        }
    }
}
