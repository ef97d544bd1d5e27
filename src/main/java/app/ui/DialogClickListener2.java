/*
 * Routes a dialog button click to one of several actions chosen by kind, with target and secondary
 * holding the objects that action works on; their runtime types must match the casts of the chosen
 * case, or a ClassCastException is thrown. Kinds 0 to 10 write a dialog's result back into a
 * screen: add a phone number, copy a picked ringtone or caller name into a view, pass on a Wi-Fi
 * password, set a relay's open or toggle mode, disable a smart lock or open an app's store page.
 * Any other kind opens the peripheral-connect screen.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import app.adapter.RelayAdapter;
import app.adapter.RelayPositionClickListener;
import app.adapter.RelayToggleClickListener;
import app.adapter.RingtoneAdapter;
import app.adapter.RingtoneAdapter2;
import app.admin.PeripheralConnectFragment;
import app.device.IntercomDevice;
import app.fenbevik.core.SmartlockListController;
import app.util.StringCallback;

import settings.PushNotificationFragment;
import settings.RingtoneClickListener;

import java.util.ArrayList;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object secondary;
    public final Object target;

    public DialogClickListener2(final Object secondary, final Object target, final int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.target = target;
    }

    /**
     * Fixes kind at 5, so a click stops the adapter's preview and reports the ringtone at
     * defaultIndex to the callback.
     */
    public DialogClickListener2(RingtoneAdapter2 adapter, StringCallback callback) {
        kind = 5;
        target = adapter;
        secondary = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            case 0:
                // The typed text is appended to the list from info.getPhoneNumberList(), which is
                // then stored back with setPhoneNumberList. The count label shows the new size,
                // e.g. 3 after adding to a list of two.
                Editable text = ((EditText)target).getText();

                final AdminUserFragment targetFragment = (AdminUserFragment)secondary;
                final ArrayList<String> numbers = targetFragment.info.getPhoneNumberList();

                numbers.add(text.toString());

                targetFragment.info.setPhoneNumberList(numbers);

                text.toString();

                ((TextView)targetFragment.findViewById2(R.id.sipconfig_pref_numbers))
                        .setText(String.valueOf(targetFragment.info.getPhoneNumberList().size()));

                return;
            case 1:
                ((LiveViewFragment)secondary).handleButtonClick((View)target);
                return;
            case 2:
                // defaultIndex must lie within ringtoneNames. The name at that index is shown in
                // the owning DeviceSettingsFragment's sipPhoneNumbers view; unlike case 3, no
                // changes flag is set here.
                final RingtoneAdapter2 chooser = (RingtoneAdapter2)target;
                final String[] names = chooser.ringtoneNames;
                final String selectedName = names[chooser.defaultIndex];

                final PhoneNumberDialogClickListener dialogListener = (PhoneNumberDialogClickListener)secondary;
                final DeviceSettingsFragment dialogFragment = dialogListener.owner;
                final TextView numberText = dialogFragment.sipPhoneNumbers;
                numberText.setText(selectedName);

                return;
            case 3:
                // Same pattern with RingtoneAdapter.selected as the index, but the owner is also
                // marked as changed before the caller description is updated.
                final RingtoneAdapter adapter = (RingtoneAdapter)target;
                final String[] ringtones = adapter.names;
                final String selected = ringtones[adapter.selected];

                final CallerPickerClickListener listener = (CallerPickerClickListener)secondary;
                listener.owner.setChanges(true);
                listener.owner.sipCallerDescription.setText(selected);

                return;
            case 4:
                try {
                    // The password is trimmed before confirmSelection runs, so leading and
                    // trailing spaces typed into the field are dropped. Any exception from these
                    // steps is caught, and the click simply ends.
                    text = ((EditText)target).getText();
                    final String trimmedText = text.toString().trim();

                    ((WlanListActivity)secondary).password = trimmedText;
                    ((WlanListActivity)secondary).confirmSelection();
                } catch (Exception e) {

                }

                return;
            case 5:
                ((RingtoneAdapter2)target).stopPreview();

                final RingtoneAdapter2 selectedAdapter = (RingtoneAdapter2)target;
                final String[] ringtoneNamesList = selectedAdapter.ringtoneNames;
                final int defaultIndex = selectedAdapter.defaultIndex;
                final String ringtoneName = ringtoneNamesList[defaultIndex];

                final StringCallback stringCallback = (StringCallback)secondary;

                stringCallback.onString(ringtoneName);
                dialog.dismiss();

                return;
            case 6:
                ((RelayPositionClickListener)secondary).adapter.changed = true;

                // The checked row of the single-choice list decides the relay state: row 1 sets
                // open to true, any other row sets it false. The same index picks the label from
                // the options array passed as target, after the adapter has been flagged as
                // changed.
                int listPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                ((RelayPositionClickListener)secondary).relayModel.setOpen(listPosition == 1);

                TextView toggleTitle = ((RelayPositionClickListener)secondary).relayPositionTV;

                String[] toggleOptions = (String[])target;
                String selectedPosition = toggleOptions[listPosition];
                toggleTitle.setText(selectedPosition);

                return;
            case 7:
                RelayToggleClickListener listener1 = (RelayToggleClickListener)secondary;
                listener1.adapter.changed = true;

                // Row 1 turns toggle mode on. The label comes from the options in target at that
                // index. RelayAdapter.updateVisibility then shows or hides the position and
                // duration rows for the new mode.
                listPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                boolean showPositionWhenClosed = listPosition == 1;
                RelayModel model = listener1.relayModel;
                model.setToggle(showPositionWhenClosed);

                TextView titleView = listener1.relayToggleModeTV;
                toggleOptions = (String[])target;
                String stateTitle = toggleOptions[listPosition];
                titleView.setText(stateTitle);

                showPositionWhenClosed = listPosition == 1;

                RelativeLayout positionRow = listener1.relayPositionLayout;
                LinearLayout durationRow = listener1.durationLayout;
                RelayAdapter.updateVisibility(showPositionWhenClosed, positionRow, durationRow, model);
                return;
            case 8:
                // The picked name goes to three places: the chooser text, the fragment's ringtone
                // field, and the settings store through applySetting, which also receives the
                // fragment's current type and enabled flag.
                final RingtoneAdapter2 adapter2 = (RingtoneAdapter2)target;
                final String[] ringtoneNamesList2 = adapter2.ringtoneNames;
                final int defaultIndex2 = adapter2.defaultIndex;
                final String selectedName2 = ringtoneNamesList2[defaultIndex2];

                final RingtoneClickListener listener2 = (RingtoneClickListener)secondary;
                listener2.fragment.chooserText.setText(selectedName2);

                final PushNotificationFragment notificationFragment = listener2.fragment;
                notificationFragment.ringtone = selectedName2;

                notificationFragment.settings.applySetting(
                        notificationFragment.type,
                        selectedName2,
                        notificationFragment.enabled
                );

                return;
            // The controller is refreshed only after the lock's enabled flag is cleared, so the
            // refresh sees the new value; the dialog is then closed.
            case 9:
                ((ApiSmartlock)target).enabled = false;
                ((SmartlockListController)secondary).refreshEnabledItems();
                dialog.dismiss();
                return;
            case 10:
                final String packageName = (String)target;
                final SmartlockListController controller = (SmartlockListController)secondary;

                // Open the store app, falling back to the web store page
                try {
                    final Context context = controller.context;
                    // If no installed app handles the market URI, ActivityNotFoundException leads
                    // to the web page for the same package. For example, package com.example.app
                    // opens the store's details page with id=com.example.app.
                    final String marketUri = "market://details?id=" + packageName;
                    final Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(marketUri));

                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException e2) {
                    final Context context2 = controller.context;
                    final String playStoreUri = "https://play.google.com/store/apps/details?id=" + packageName;
                    final Intent playStoreIntent = new Intent("android.intent.action.VIEW", Uri.parse(playStoreUri));

                    context2.startActivity(playStoreIntent);
                }

                return;
        }

        // Default
        final PeripheralConnectFragment fragment1 = new PeripheralConnectFragment();
        // Any kind not handled above lands here. secondary must be a RequestTask whose owner is a
        // SmartlockListController, whose value is an IntercomDevice and whose argument is an
        // ApiSmartlock, and target must be a byte array. Together these fill the new
        // PeripheralConnectFragment.
        final RequestTask requestTask = (RequestTask)secondary;

        fragment1.repository = (SmartlockListController)requestTask.owner;
        fragment1.smartlockFormat = (IntercomDevice)requestTask.value;

        ((PeripheralConnectFragment)fragment1).qrData = (byte[])target;
        // The fragment is then shown by casting the controller's context to MainContainerActivity,
        // so this path needs a controller created with that activity.
        fragment1.smartlock = (ApiSmartlock)requestTask.argument;

        ((MainContainerActivity)((SmartlockListController)requestTask.owner).context).showFragment(fragment1);
    }
}
