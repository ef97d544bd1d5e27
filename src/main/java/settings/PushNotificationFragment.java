/*
 * Edits one push notification kind: type picks the heading handed to the owning settings screen,
 * and enabled and ringtone fill the switch and the chooser row. While notifications are off, the
 * chooser row is dimmed and disabled. The caller must set type, enabled, ringtone and settings
 * before the view is created. setEnabledAndSave records a new on/off state, redraws the row and
 * passes type, ringtone and that state to settings.applySetting. Tapping the chooser row opens the
 * dialog from RingtoneClickListener.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.admin.BaseFragment2;
import app.transport.IntArrays;
import app.ui.CheckedChangeDispatcher;
import app.ui.DeviceSettingsFragment;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

public class PushNotificationFragment extends BaseFragment2 {
    /**
     * When true, onCreateView keeps a layoutId set by whoever created the fragment instead of
     * using the default layout.
     */
    public boolean customLayout = false;
    public String ringtone;
    public boolean enabled;
    public Switch enableSwitch;
    public RelativeLayout chooserLayout;
    public TextView chooserText;
    public int type;
    public DeviceSettingsFragment settings;
    public String customName;
    public TextView soundLabel;
    public ImageView chooserIcon;

    /**
     * Only stores the title as customName, which becomes the heading when the type's case is 3;
     * this method shows no title itself.
     */
    @Override
    public final void applyTitle(String title) {
        customName = title;
    }

    /**
     * In the off state the three chooser views drop to half alpha and the row stops taking clicks.
     */
    public void updateEnabledState() {
        if (enabled) {
            chooserText.setAlpha(1.0f);
            soundLabel.setAlpha(1.0f);
            chooserIcon.setAlpha(1.0f);
            chooserLayout.setEnabled(true);
        } else {
            chooserText.setAlpha(0.5f);
            soundLabel.setAlpha(0.5f);
            chooserIcon.setAlpha(0.5f);
            chooserLayout.setEnabled(false);
        }
    }

    public void setEnabledAndSave(boolean enabled) {
        this.enabled = enabled;
        updateEnabledState();
        settings.applySetting(type, ringtone, this.enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!this.customLayout) {
            this.layoutId = R.layout.fragment_settings2_push_notification;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        String str = null;
        // Type 0 gives no heading; any other type goes through IntArrays.minusOne, and a result
        // outside 0 to 5 also leaves the heading null.
        if (type == 0) {
            str = null;
        } else {
            switch (IntArrays.minusOne(type)) {
                case 0:
                    str = FenbevikUtils.getAppString(R.string.cfg_lbl_bell);
                    break;
                case 1:
                    str = FenbevikUtils.getAppString(R.string.cfg_lbl_motion);
                    break;
                case 2:
                    str = FenbevikUtils.getAppString(R.string.manipulation);
                    break;
                case 3:
                    str = customName;
                    break;
                case 4:
                    str = FenbevikUtils.getAppString(R.string.geofencing_title);
                    break;
                case 5:
                    str = FenbevikUtils.getAppString(R.string.common_storey_call);
                    break;
            }
        }

        // The heading is passed on only when a settings screen is attached.
        if(settings != null) {
            settings.applyTitle(str);
        }

        chooserText = (TextView) findViewById2(R.id.settings2_push_notification_chooser_tv);
        enableSwitch = (Switch) findViewById2(R.id.settings2_push_notification_switch_sw);
        chooserLayout = (RelativeLayout) findViewById2(R.id.settings2_push_notification_chooser_rl);
        soundLabel = (TextView) findViewById2(R.id.settings2_push_notification_sound_tv);
        chooserIcon = (ImageView) findViewById2(R.id.settings2_push_notification_chooser_iv);
        // The saved state is applied before the listeners are attached, so setting it here never
        // reaches CheckedChangeDispatcher.
        enableSwitch.setChecked(enabled);
        chooserText.setText(ringtone);
        updateEnabledState();
        enableSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 12));
        chooserLayout.setOnClickListener(new RingtoneClickListener(this));

        return rootView;
    }
}
