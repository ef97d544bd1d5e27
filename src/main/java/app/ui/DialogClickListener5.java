/*
 * Handles a dialog click in one of three ways, chosen by kind, with two untyped arguments whose
 * meaning depends on that kind. Kinds 0 and 1 treat the arguments as two strings on an admin user
 * fragment: kind 0 shares them and kind 1 shows them as a credentials PDF. Any other kind treats
 * them as an edit field and a label on a firewall fragment, and applies the mode picked in the
 * dialog's single-choice list.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.admin.BaseFragment2;
import app.admin2.FirewallFragment;
import app.model.DoorcomClient;
import app.transport.IntArrays;
import app.util.FenbevikUtils;

public final class DialogClickListener5 implements DialogInterface.OnClickListener {
    /**
     * Here 0 shares and 1 shows the PDF; any other value runs the mode-selection branch. The casts
     * of owner, first and second must match the kind, or onClick throws ClassCastException.
     */
    public final int kind;
    public final BaseFragment2 owner;
    public final Object first;
    public final Object second;

    public DialogClickListener5(BaseFragment2 fragment, Object obj1, Object obj2, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.first = obj1;
        this.second = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            default: {
                final FirewallFragment securityModeFragment = (FirewallFragment)this.owner;
                securityModeFragment.getClass();
                // Reads the checked row of the dialog's list. A negative position (nothing
                // checked) or one past the end of the mode table leaves everything unchanged.
                final int checkedItemPosition = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
                if (checkedItemPosition >= 0 && checkedItemPosition < IntArrays.copyPrefix(3).length) {
                    // Maps the row index to a mode value through the table from
                    // IntArrays.copyPrefix(3). That mode then sets the field's input type, the
                    // label, the hint and the prefilled text.
                    securityModeFragment.selectedMode = IntArrays.copyPrefix(3)[checkedItemPosition];
                    final EditText editText = (EditText)this.first;
                    securityModeFragment.applyInputType(editText, securityModeFragment.selectedMode);
                    ((TextView)this.second).setText((CharSequence)securityModeFragment.labelFor(securityModeFragment.selectedMode));
                    editText.setHint((CharSequence)securityModeFragment.hintFor(securityModeFragment.selectedMode));
                    final int selectedMode = securityModeFragment.selectedMode;
                    String text;
                    // Mode 0 clears the field. Other modes pick a stored value by minusOne(mode):
                    // a result of 0, 1 or 2 selects modeValueA, modeValueB or modeValueC, and
                    // anything else also clears the field.
                    if (selectedMode == 0) {
                        text = null;
                    }
                    else {
                        final int minusOne = IntArrays.minusOne(selectedMode);
                        if (minusOne == 0) {
                            text = securityModeFragment.modeValueA;
                        }
                        else if (minusOne == 1) {
                            text = securityModeFragment.modeValueB;
                        }
                        else if (minusOne == 2) {
                            text = securityModeFragment.modeValueC;
                        }
                        else {
                            text = null;
                        }
                    }
                    editText.setText((CharSequence)text);
                }
                return;
            }

            case 1: {
                final DoorcomClient client = AdminUserFragment.deviceManager;
                ((AdminUserFragment)this.owner).showCredentialsPdf((String)this.first, (String)this.second);
                return;
            }
            case 0: {
                final DoorcomClient client = AdminUserFragment.deviceManager;
                FenbevikUtils.shareCredentials(((AdminUserFragment)this.owner).getContext(), (String)this.first, (String)this.second);
                return;
            }
        }
    }
}
