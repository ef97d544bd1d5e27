/*
 * Handles clicks from the SIP settings screen, with actionId choosing the behaviour and every
 * branch working on the SipSettingsFragment given at construction. Action 0 clears the fragment's
 * change flag and passes the incoming-call user list back to its state. Action 1 asks for the
 * hang-up-on-button-press mode, and 2 delegates to the fragment's confirmSelection. Action 3 opens
 * an info web page, 4 opens the DTMF input list editor, and any other id shows an information
 * dialog about allowing incoming calls.
 */
package app.admin2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.admin.MessageDialogFragment;
import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class AdminActionClickListener implements View.OnClickListener {
    public final SipSettingsFragment fragment;
    public final int actionId;

    public AdminActionClickListener(final SipSettingsFragment fragment, final int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Any id outside 0 to 4 falls to the default dialog.
        switch (actionId) {
        case 0: {
            final SipSettingsFragment frag = fragment;
            frag.setChanges(false);
            frag.state.onListLoaded(frag.getIncomingCallUsers());
        }
        break;
        case 1: {
            final SipSettingsFragment frag = fragment;
            AlertDialog.Builder builder = new AlertDialog.Builder(frag.getActivity());
            builder.setTitle(R.string.admin_sip_settings_hangup_on_button_press);
            // Row 1 is checked when hangupOnButtonPress is set and row 0 otherwise. The item
            // listener is null, so tapping a row only moves the check mark, and the OK button's
            // listener, which is given the fragment, handles the choice.
            builder.setSingleChoiceItems(frag.hangupOnPressOptions, frag.settings.hangupOnButtonPress ? 1 : 0, null);
            builder.setPositiveButton(R.string.common_ok, new DialogClickListener3(frag, 19));
            builder.setNegativeButton(R.string.common_cancel, new DismissClickListener(20));
            AlertDialog dialog = builder.create();
            dialog.getListView().setDividerHeight(0);
            dialog.show();
        }
        break;
        case 2:
            fragment.confirmSelection();
            break;
        case 3:
            // The URL comes from string resources and is opened with the standard VIEW action, so
            // the system picks the app that shows it.
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(R.string.admin_sip_settings_info_url)));
            fragment.startActivity(browserIntent);
            break;
        case 4:
            FavoritesFragment dtmfFragment = new FavoritesFragment();
            final SipSettingsFragment frag = fragment;
            // The editor works directly on the model's dtmfInputs list and shares this fragment's
            // controller and peripheral.
            dtmfFragment.items = frag.model.dtmfInputs;
            dtmfFragment.controller = frag.controller;
            dtmfFragment.peripheral = frag.peripheral;
            dtmfFragment.selectedIndex5 = 10;
            dtmfFragment.itemProvider = new CallbackHandler(this, 4);
            // The editor is handed over before the new fragment opens.
            dtmfFragment.navigator = frag.navigator;
            frag.openFragment(dtmfFragment);
            break;
        default:
            final SipSettingsFragment sipSettingsFragment = fragment;
            MessageDialogFragment dialog = new MessageDialogFragment(0);
            dialog.message = sipSettingsFragment.getString(R.string.admin_permission_watch_always_permanent_info);
            dialog.title = sipSettingsFragment.getString(R.string.admin_sip_settings_allow_incoming_calls);
            dialog.show(sipSettingsFragment.getActivity().getFragmentManager(), null);
            break;
        }
        return;
    }
}
