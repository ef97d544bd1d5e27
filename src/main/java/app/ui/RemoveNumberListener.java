/*
 * Dialog button handler that deletes one phone number by position from the host's user info,
 * writes the list back and updates the count shown in the numbers preference.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;

import app.model.DoorcomClient;

public final class RemoveNumberListener implements DialogInterface.OnClickListener {
    public final AdminUserFragment host;
    public final int index;

    public RemoveNumberListener(AdminUserFragment host, int index) {
        this.host = host;
        this.index = index;
    }

    public void onClick(DialogInterface dialog, int which) {
        ArrayList numbers = this.host.info.getPhoneNumberList();
        // index is an int, so this is ArrayList.remove by position. An index past the end throws
        // IndexOutOfBoundsException.
        numbers.remove(this.index);
        this.host.info.setPhoneNumberList(numbers);
        DoorcomClient client = AdminUserFragment.deviceManager;
        TextView countView = (TextView)this.host.findViewById2(R.id.sipconfig_pref_numbers);

        this.host.info.getPhoneNumberList();
        // An empty list shows the no-numbers text instead of 0.
        if (this.host.info.getPhoneNumberList().size() > 0) {
            int size = this.host.info.getPhoneNumberList().size();
            countView.setText(String.valueOf(size));
        } else {
            countView.setText(R.string.no_tel_numbers);
        }
    }
}
