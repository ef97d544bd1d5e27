/*
 * Shows a dialog listing the account's phone numbers, using a ringtone list adapter to render
 * them. requestType works as a count test: a value above zero lists the account's numbers,
 * otherwise a single no-numbers message is shown. The positive button hands the adapter to
 * DialogClickListener2, and the negative button uses DialogDismissListener.
 */
package app.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import java.util.HashMap;

import app.adapter.RingtoneAdapter2;

public final class PhoneNumberDialogClickListener implements View.OnClickListener {

  public final DeviceSettingsFragment owner;
  public final int requestType;

  public PhoneNumberDialogClickListener(DeviceSettingsFragment owner, int requestType) {
    this.owner = owner;
    this.requestType = requestType;
  }

  @Override
  public final void onClick(View view) {
    String[] ringtoneItems;
    DeviceSettingsFragment fragment = owner;
    int requestType2 = requestType;
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.context);

    dialogBuilder.setTitle(fragment.context.getResources().getString(R.string.cfg_field_phonenumbers));
    ListView listView = new ListView(fragment.context);
    if (requestType2 > 0) {
      ringtoneItems = (String[]) fragment.account.getPhoneNumberList().toArray(new String[fragment.account.getPhoneNumberList().size()]);
    } else {
      ringtoneItems = new String[]{fragment.context.getResources().getString(R.string.no_tel_numbers)};
    }

    RingtoneAdapter2 adapter2 = new RingtoneAdapter2(fragment.context, R.layout.ringtone_list_item, ringtoneItems);
    adapter2.radioVisible = true;
    adapter2.context = fragment.context;
    adapter2.ringtoneNames = ringtoneItems;
    adapter2.defaultIndex = 0;
    adapter2.ringtoneIds = new HashMap();

    // Each row index gets the resource id at the same position in ringtone_uris; positions where
    // getResourceId returns the -1 default, such as rows past the array's end, get no map entry.
    TypedArray typedArray = adapter2.context.getResources().obtainTypedArray(R.array.ringtone_uris);

    for (int i = 0; i < adapter2.ringtoneNames.length; ++i) {
      int ringtoneResId = typedArray.getResourceId(i, -1);
      if (ringtoneResId != -1) {
        adapter2.ringtoneIds.put(i, ringtoneResId);
      }
    }

    // The final value is false, so the list is shown without radio buttons.
    adapter2.radioVisible = false;

    listView.setAdapter(adapter2);
    dialogBuilder.setView(listView);
    dialogBuilder.setPositiveButton(android.R.string.yes, new DialogClickListener2(this, adapter2, 2));
    dialogBuilder.setNegativeButton(android.R.string.no, new DialogDismissListener(23));

    dialogBuilder.create().show();
  }
}
