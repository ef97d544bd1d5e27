/*
 * On a long press, looks up the pressed row in the fragment's adapter and, if it is a
 * DeviceListItem, shows an OK dialog with the device's fields, one labelled line each. It returns
 * true only when that dialog is shown.
 */
package app.settings.factoryreset;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import app.adapter.LinkListItem;

import app.device.DeviceListItem;

import java.util.ArrayList;

public final class DeviceLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  public final DeviceListFragment fragment;
  
  public DeviceLongClickListener(DeviceListFragment paramDeviceListFragment)
  {
    fragment = paramDeviceListFragment;
  }
  
  @Override
  public final boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    boolean bool = false;
    DeviceListFragment localDeviceListFragment = fragment;
    try {
      // The row position indexes adapter.items directly. A position out of range or a row that is
      // not a LinkListItem throws, is caught below, and the method returns false.
      LinkListItem localObject = (LinkListItem)localDeviceListFragment.adapter.items.get(paramInt);
      if ((localObject != null) && ((localObject instanceof DeviceListItem)))
      {
        DeviceListItem localItem = (DeviceListItem)localObject;
        
        ArrayList localArrayList = new ArrayList();
        
        // Each label string is paired with the field exactly as written here, so changing one line
        // changes only that line of the dialog.
        localArrayList.add(localDeviceListFragment.getString(R.string.admin_external_intercom_type) + ": " + localItem.address);
        
        localArrayList.add(localDeviceListFragment.getString(R.string.doorstation) + ": " + localItem.title);
        
        String str = localItem.serial;
        // The serial line is added only when it has visible text: a serial of "   " trims to
        // length 0 and is skipped, giving four lines instead of five.
        if ((str != null) && (str.trim().length() > 0)) {
          localArrayList.add(localDeviceListFragment.getString(R.string.admin_device_title) + ": " + localItem.serial);
        }
        localArrayList.add(localDeviceListFragment.getString(R.string.macaddress) + ": " + localItem.subtitle);
        localArrayList.add(localDeviceListFragment.getString(R.string.ipaddress) + ": " + localItem.id);
        
        DialogUtils.showOkDialog(localDeviceListFragment.getActivity(), TextUtils.join("\n", localArrayList));
        
        // Returning true consumes the long press, so the list does not also treat it as a normal
        // click.
        bool = true;
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return bool;
  }
}
