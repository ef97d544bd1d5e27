/*
 * Shows a cloud recording trial dialog that matches the device's state. It asks a yes/no
 * confirmation when recording is not valid but a demo is allowed, shows an already-active note
 * when recording is valid, and shows a trial-already-taken note otherwise. Only the yes button
 * goes to DialogClickListener3; every other button uses a DismissClickListener.
 */
package app.admin2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class TrialRequestClickListener implements View.OnClickListener
{
    public TrialRequestClickListener(CloudRecordingProFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        if (!fragment.controller.info.cloudRecordingValid && fragment.controller.info.cloudRecordingDemoAllowed)
        {
            builder.setMessage(fragment.getText(R.string.admin_configure_doorcom_cloudrecording_pro_requesttrial_confirmation))
                    .setNegativeButton(R.string.common_no, new DismissClickListener(17))
                    .setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 18));
        }
        else if (fragment.controller.info.cloudRecordingValid)
        {
             builder.setMessage(fragment.getText(R.string.admin_configure_doorcom_cloudrecording_pro_pro_already_active)).setPositiveButton(R.string.common_ok, new DismissClickListener(18));
        }
        else
        {
            // Reached when recording is not valid and no demo is allowed.
            builder.setMessage(fragment.getText(R.string.admin_configure_doorcom_cloudrecording_pro_trial_already_taken)).setPositiveButton(R.string.common_ok, new DismissClickListener(19));
        }

        builder.create().show();
    }

    public final CloudRecordingProFragment fragment;
}
