/*
 * Routes the smart lock detail buttons by action code: 0 shares the sync password, 1 deactivates
 * the lock locally and closes the screen, 2 asks before removing data, and any other code restarts
 * configuration through updateSmartlock.
 */
package settings;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.installation.Action;
import app.listeners.ConfirmClickListener;
import app.peripheral.settings.DismissDialogListener;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

public final class SmartlockClickListener implements View.OnClickListener {
    public final SmartlockOauthDetailFragment fragment;
    public final int action;

    public SmartlockClickListener(SmartlockOauthDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // Reached by every code other than 0, 1 and 2, including 3 from the new-configuration
            // button; the lock stays enabled, and the follow-up Action gets code 24 with this
            // listener and the activity.
            default:
                FragmentActivity activity = fragment.getActivity();
                SmartlockOauthDetailFragment.updateSmartlock(fragment, false, new Action(24, this, activity, false));
                break;
            case 0:
                SmartlockOauthDetailFragment fr = fragment;
                // The mail text joins the door station name, the lock's display name and the sync
                // password label, and the password itself is passed in twice.
                String message = fr.getString(R.string.app_name_doorstation) + ": " + fr.smartlock.getDisplayName() + " " + fr.getString(R.string.smartlock_sync_pwd);
                String body = fr.smartlock.syncPassword;
                FenbevikUtils.shareQrCodeByEmail(body, null, fr.getString(R.string.smartlock_sync_pwd), null, fr.smartlock.syncPassword, message, fr.getContext());
                break;
            case 1:
                fr = fragment;
                ApiSmartlock smartlock = fr.smartlock;
                // Unlike updateSmartlock, no task is started here; only the local object changes
                // before the list refreshes.
                smartlock.enabled = false;
                smartlock.syncPassword = null;
                fr.api.refreshEnabledItems();
                fr.onFinishRequested();
                break;
            case 2:
                fr = fragment;
                DialogUtils.showConfirmDialog(fr.context, fr.getString(R.string.smartlock_remove_data_question), fr.getString(R.string.common_remove), new ConfirmClickListener(this, 2),
                        new DismissDialogListener(4));
        }
    }
}
