/*
 * Runnable that, when run, builds and shows a titled dialog listing the names that
 * ChoiceListAdapter.namesFromMaps derives from entries. The adapter gets the device id and
 * password, the cancelable flag, the activity and the dialog. The No button goes to
 * DismissClickListener(5). Because it shows a dialog, run belongs on the main thread.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.adapter.ChoiceListAdapter;
import app.util.DismissClickListener;

import java.util.ArrayList;

public final class NetworkErrorDialogTask implements Runnable {

	public final IntercomDevice item;
	public final Context context;
	public final ArrayList entries;
	public final boolean flag;
	public final Activity activity;

	public NetworkErrorDialogTask(IntercomDevice item, Context context, ArrayList entries, boolean cancelable, FragmentActivity activity) {
		this.item = item;
		this.context = context;
		this.entries = entries;
		this.flag = cancelable;
		this.activity = activity;
	}

	public final void run() {
		final Context context = this.context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("A1001 Network Door Controller");

		ListView listList = new ListView(context);
		IntercomDevice device = this.item;
		ChoiceListAdapter chAda = new ChoiceListAdapter(context, android.R.layout.simple_list_item_1, ChoiceListAdapter.namesFromMaps(this.entries));

		chAda.title = device.deviceId;
		chAda.message = device.password;
		// The flag goes to the adapter only; the dialog itself keeps the builder's default cancel
		// behavior.
		chAda.cancelable = this.flag;
		chAda.context = context;
		chAda.maps = this.entries;
		chAda.items = ChoiceListAdapter.namesFromMaps(this.entries);
		chAda.activity = this.activity;

		listList.setAdapter(chAda);
		builder.setView(listList);
		builder.setNegativeButton(android.R.string.no, new DismissClickListener(5));

		AlertDialog dialog = builder.create();
		// Assigned before show, so the adapter can use the dialog from the first tap.
		chAda.dialog = dialog;
		dialog.show();

	}

}
