/*
 * Handles the confirming click of a cloud-recording dialog in the admin settings screen. It marks
 * the settings as changed and clears the active flag tied to whichever of the four cloud switches
 * it was built for. It then either forces the switch off with a notice, or passes it to
 * AdminSettingsFragment.onCloudRecordingToggled.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.Toast;

import com.fenbevik.fenbevik.R;

import app.util.DialogUtils;

/**
 * All five fields are fixed at construction; onClick compares the switch by reference against the
 * fragment's switch fields.
 */
public final class CloudRecordingSwitchListener implements DialogInterface.OnClickListener {
    public final Switch switchView;
    public final boolean enabledFlag;
    public final AdminSettingsFragment owner;
    public final boolean requiresMotion;
    public final boolean hasPreview;

    public CloudRecordingSwitchListener(final AdminSettingsFragment owner, final Switch switchView, final boolean requiresMotion, final boolean hasPreview, final boolean enabledFlag) {
        this.owner = owner;
        this.switchView = switchView;
        this.requiresMotion = requiresMotion;
        this.hasPreview = hasPreview;
        this.enabledFlag = enabledFlag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final AdminSettingsFragment fragment = this.owner;
        fragment.setChanges(true);

        // A switch that matches none of the four clears no flag but still goes through the motion
        // check below.
        if (this.switchView == fragment.cloudFreeDoorbellSwitch) {
            fragment.freeDoorbellActive = false;
        } else if (this.switchView == fragment.cloudFreeMotionSwitch) {
            fragment.freeMotionActive = false;
        } else if (this.switchView == fragment.cloudProDoorbellSwitch) {
            fragment.proDoorbellActive = false;
        } else if (this.switchView == fragment.cloudProMotionSwitch) {
            fragment.proMotionActive = false;
        }

        // All three conditions must hold to reject the switch. For example, requiresMotion=true,
        // hasPreview=true and motionLoaded=false unchecks it and shows the needs-motion toast; if
        // any one differs, the toggle goes ahead.
        if (this.requiresMotion && this.hasPreview && !fragment.configSync.motionLoaded) {
            this.switchView.setChecked(false);

            // The earlier toast is cancelled so messages do not stack; the new one is kept in
            // fragment.toast for the next call to cancel.
            if (fragment.toast != null) {
                fragment.toast.cancel();
            }

            fragment.toast = DialogUtils.showToastRes(
                    R.string.admin_configure_doorcom_cloudrecording_notify_needsmotion,
                    fragment.getActivity()
            );
        } else {
            AdminSettingsFragment.onCloudRecordingToggled(fragment, this.switchView, this.enabledFlag);
        }
    }
}
