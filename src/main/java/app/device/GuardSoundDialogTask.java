/*
 * Runnable that, when run, builds and shows a 'Guard Sound' dialog listing three sound names for
 * one device. The DialogListAdapter receives the device id, the password, the useSound flag as
 * dismissOnSelect and finally the dialog itself. ButtonTextSizer enlarges the No button, whose
 * click goes to DismissClickListener(6). Because it shows a dialog, run belongs on the main
 * thread.
 */
package app.device;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.DialogListAdapter;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class GuardSoundDialogTask implements Runnable {

    public final IntercomDevice item;
    public final Context context;
    public final boolean useSound;

    public GuardSoundDialogTask(Context context, IntercomDevice item, boolean flag) {
        this.item = item;
        this.context = context;
        this.useSound = flag;
    }

    public final void run() {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Guard Sound");

        ListView listList = new ListView(context);
        // List positions 0, 1 and 2 follow this order.
        String[] sounds = new String[]{context.getResources().getString(R.string.sirene1), context.getResources().getString(R.string.sirene2), context.getResources().getString(R.string.bark)};
        DialogListAdapter adapter = new DialogListAdapter(context, android.R.layout.simple_list_item_1, sounds);

        IntercomDevice device = this.item;
        adapter.title = device.deviceId;
        adapter.subtitle = device.password;
        adapter.dismissOnSelect = this.useSound;
        adapter.context = context;
        adapter.items = sounds;

        listList.setAdapter(adapter);
        builder.setView(listList);
        builder.setNegativeButton(android.R.string.no, new DismissClickListener(6));

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new ButtonTextSizer(alertDialog));
        // Set after create and before show, so the adapter holds the dialog before any row can be
        // tapped.
        adapter.dialog = alertDialog;
        alertDialog.show();
    }

}
