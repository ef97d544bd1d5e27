/*
 * Saves each settings switch to the app's private preferences file, which is named after the
 * package, and kind selects the switch this instance serves. The handsfree switch also sets audio
 * routing and enables or disables the push-to-talk row. The LAN-only switch also restarts address
 * discovery after the new value is saved.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.widget.CompoundButton;

import com.fenbevik.fenbevik.R;

import app.model.AddressResolver;
import app.util.DialogUtils;

import java.util.concurrent.Future;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final SettingsFragment owner;

    /**
     * The stored keys give the mapping: 0 handsfree, 1 ignore Bluetooth headset, 2 LAN-only, 3
     * call notification, 4 image in push; any other value means push-to-talk.
     */
    public final int kind;

    public SettingsToggleListener(SettingsFragment settingsFragment, int toggleIndex)
    {
        this.kind = toggleIndex;
        this.owner = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton switchButton, boolean enabled)
    {
        SettingsFragment fragment = this.owner;
        switch (this.kind)
        {
            case 0:
            {
                fragment.getClass();
                // Tablets get an extra info dialog when handsfree is switched off.
                boolean isTablet = fragment.getResources().getBoolean(R.bool.isTablet);
                fragment.handsfreeSwitch.setChecked(enabled);

                AudioManager audioManager = (AudioManager) fragment.context.getSystemService(Context.AUDIO_SERVICE);
                // music stream while handsfree is on, voice call stream otherwise
                int streamType = enabled ? 3 : 0;
                fragment.getActivity().setVolumeControlStream(streamType);
                // Speakerphone follows the switch directly.
                audioManager.setSpeakerphoneOn(enabled);

                if (isTablet && !enabled)
                {
                    fragment.showInfoDialog(R.string.speakerphone_info3);
                }

                // The handsfree and push-to-talk values share one editor, so the single apply
                // below writes both together.
                SharedPreferences sp3 = fragment.context.getSharedPreferences(fragment.getActivity().getApplication().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp3.edit();
                editor.putBoolean("handsfreeEnabled", enabled);

                final CompoundButton push2TalkSwitch = fragment.push2TalkSwitch;

                if (push2TalkSwitch != null)
                {
                    // Switching handsfree off unchecks and locks push-to-talk and dims its row to
                    // 60% opacity. Switching it on unlocks the row at full opacity but does not
                    // check push-to-talk again.
                    if (!enabled)
                    {
                        View push2TalkLayout = fragment.push2TalkLayout;
                        push2TalkLayout.setClickable(false);

                        push2TalkSwitch.setClickable(false);
                        push2TalkLayout.setAlpha(0.6F);
                        push2TalkSwitch.setChecked(false);
                    }
                    else
                    {
                        View push2TalkLayout = fragment.push2TalkLayout;
                        push2TalkLayout.setClickable(true);

                        push2TalkSwitch.setClickable(true);
                        push2TalkLayout.setAlpha(1.0F);
                    }

                    // The saved push2talk value is the switch state after this adjustment, e.g.
                    // always false right after handsfree is turned off.
                    boolean push2talk = push2TalkSwitch.isChecked();
                    editor.putBoolean("push2talk", push2talk);
                }

                editor.apply();

                break;
            }
            case 1:
            {
                Context ctx2 = fragment.context;
                // Mode 0 is Context.MODE_PRIVATE, which is the same file case 0 writes.
                SharedPreferences sp2 = ctx2.getSharedPreferences(fragment.getActivity().getApplication().getPackageName(), 0);
                SharedPreferences.Editor editor = sp2.edit();
                editor.putBoolean("ignoreBluetoothHeadset", enabled);
                editor.apply();

                break;
            }
            case 2:
            {
                // The explanatory dialog appears only when LAN-only is turned on; turning it off
                // saves silently.
                if (enabled)
                {
                    Context ctx = fragment.context;
                    Object[] args = new Object[]{ctx.getString(R.string.settings_lanonly)};
                    String s = String.format(ctx.getString(R.string.settings_lanonly_info), args);
                    DialogUtils.showOkDialog(ctx, s);
                }

                // Get shared preferences
                Context ctx2 = fragment.context;
                SharedPreferences sp = ctx2.getSharedPreferences(fragment.getActivity().getApplication().getPackageName(), 0);
                // Set lanonly in shared preferences
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("lanonly", enabled);
                editor.apply();
                AddressResolver resolver = AddressResolver.getInstance();
                // Restart discovery
                resolver.refreshing = true;

                // Any running discovery is cancelled with interruption and its reference cleared
                // before a new discovery starts with the updated setting.
                Future<?> discoveryTask = resolver.discoveryTask;

                if (discoveryTask != null)
                {
                    discoveryTask.cancel(true);
                }

                resolver.discoveryTask = null;
                resolver = AddressResolver.getInstance();
                Context ctx3 = fragment.context;
                resolver.startDiscovery(ctx3);

                break;
            }
            case 3:
            {
                Context ctx5 = fragment.context;
                SharedPreferences sp5 = ctx5.getSharedPreferences(fragment.getActivity().getApplication().getPackageName(), 0);
                SharedPreferences.Editor editor = sp5.edit();
                // The key string is the stored name, so renaming it leaves earlier saved values
                // unread.
                editor.putBoolean("showcallnotification", enabled);
                editor.apply();

                break;
            }
            case 4:
            {
                Context ctx4 = fragment.context;
                SharedPreferences sp4 = ctx4.getSharedPreferences(fragment.getActivity().getApplication().getPackageName(), 0);
                SharedPreferences.Editor editor = sp4.edit();
                editor.putBoolean("showimageinpush", enabled);
                editor.apply();

                break;
            }
            // Push2Talk
            default:
            {
                // Reached for every kind above 4 or below 0.
                Context ctx = fragment.context;
                SharedPreferences sp = ctx.getSharedPreferences(fragment.getActivity().getApplication().getPackageName(), 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("push2talk", enabled);
                editor.apply();

                break;
            }
        }
    }
}
