/*
 * Bundles many callback roles for the admin settings screen in one class, with the variant number
 * fixed at construction picking the behavior. Variant 14 stands for the connected-devices list.
 * Other variants share the whitelist title and create rule-removal tasks and editor fragments, and
 * only variants 5 to 13 route timetable saves to the owner. Results arriving here are written into
 * the owner's settings or info objects. A peripheral selection creates a second instance with
 * variant 18 as the scan page's callbacks.
 */
package app.ui;

import com.fenbevik.fenbevik.R;

import app.action.TypedHolder;
import app.adapter.DeviceItem;
import app.adapter.LinkListItem;
import app.admin.ItemEditor;
import app.admin.ItemSelectionCallback;
import app.admin2.ItemProvider;
import app.admin2.ListResultCallback;
import app.admin2.Refreshable;
import app.admin2.RemoveRuleTask;
import app.admin2.FirewallFragment;
import app.admin2.ValidityChangeListener;
import app.session.CloudRecordingSession;
import app.device.IntercomDevice;
import app.fenbevik.core.DeviceInfo;
import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;
import app.enroll.BaseDeleteTask;
import app.enroll.ResultListener3;
import app.peripheral.PeripheralIdFragment;
import app.peripheral.PeripheralScanFragment;
import app.peripheral.PeripheralUserPwdFragment;
import app.util.IndexCallback;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralId;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;

import java.util.ArrayList;
import java.util.Date;

public final class FirewallSettingsCallbacks
    implements IndexCallback,
        Refreshable,
        ValidityChangeListener,
        ItemProvider,
        ItemSelectionCallback,
        ListResultCallback,
        ResultListener3 {

  public final AdminSettingsFragment owner;
  public final int variant;

  public FirewallSettingsCallbacks(AdminSettingsFragment owner, int variant) {
    this.variant = variant;
    this.owner = owner;
  }

  /**
   * Only variant 14 reports disabled; every other variant, listed or not, is enabled.
   */
  @Override
  public boolean isEnabled() {
    switch (variant) {
      case 0:
        return true;

      case 1:
        return true;

      case 2:
        return true;

      case 3:
        return true;

      case 4:
        return true;

      case 5:
        return true;

      case 6:
        return true;

      case 7:
        return true;

      case 8:
        return true;

      case 9:
        return true;

      case 10:
        return true;

      case 11:
        return true;

      case 12:
        return true;

      case 13:
        return true;

      case 14:
        return false;

      default:
        return true;
    }
  }

  @Override
  public void onModelLoaded(SipSettings sipSettings) {
    owner.settings.sipSettings = sipSettings;
  }

  @Override
  public void onResult(SimInfo accountSettings) {
    // A null result keeps any SIM info stored earlier, and the notify step below still runs if
    // such info exists.
    if (accountSettings != null) {
      owner.settings.simSettings = accountSettings;
    }
    if (owner.settings.simSettings != null) {
      // ActionRunnable variant 2 is posted to the UI thread only while the owner's SIM task has
      // its pending-notify flag set. If the fragment is detached, getActivity() returns null, and
      // the catch prints and swallows the resulting exception.
      if (owner.simTask.pendingNotify) {
        try {
          owner.getActivity().runOnUiThread(new ActionRunnable(this, 2));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onListLoaded(ArrayList arrayList) {
    // Passes the loaded list unchanged to the static allowed-users dialog helper, together with
    // the SIP settings fragment and the current activity.
    AdminSettingsFragment.showAllowedUsersDialog(owner.sipSettingsFragment, arrayList, owner.getActivity());
  }

  @Override
  public void onBasicsSaved(
      TimetableEditor timetable, String type, String label, String entry) {
    String typeName;
    // Variants 5 to 13 open the timetable for the given type and label with no entry and no
    // holder. Other variants reduce the type to "motion3d" or "motion" (anything else, null
    // included, becomes "motion"), register that setting with an empty value and try to open it.
    // They then open the timetable with the entry and a TypedHolder of variant 5.
    switch (variant) {
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        {
          IntercomDevice device = AdminSettingsFragment.sharedDevice;
          owner.openTimetable(timetable, type, label, null, null, false);
          return;
        }

      default:
        {
          if (!"motion3d".equals(type)) {
            typeName = "motion";
          } else {
            typeName = "motion3d";
          }
          owner.addSetting(typeName, "");
          timetable.tryOpen(typeName, "", null, null);
          TypedHolder holder = new TypedHolder(timetable, 5);
          owner.openTimetable(timetable, type, label, entry, holder, false);
          return;
        }
    }
  }

  @Override
  public void onScheduleSaved(
      TimetableEditor timetable,
      ScheduleType schedule,
      String timezone,
      String detail,
      Date dateOne,
      Date dateTwo,
      boolean enabled) {

    // Variants 5 to 13 forward every argument unchanged to openTimetableEntry; any other variant
    // ignores the save.
    switch (variant) {
      case 5:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 6:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 7:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 8:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 9:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 10:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 11:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 12:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      case 13:
        owner.openTimetableEntry(timetable, schedule, timezone, detail, dateOne, dateTwo, enabled);
        return;

      default:
    }
  }

  @Override
  public void refresh() {
    owner.updateLinkIndicators();
  }

  @Override
  public String getName() {
    // Variant 14 gets the connected-devices title; every other variant, including unlisted ones,
    // gets the whitelist title.
    switch (variant) {
      case 0:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 1:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 2:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 3:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 4:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 5:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 6:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 7:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 8:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 9:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 10:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 11:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 12:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 13:
        return owner.getString(R.string.firewall_configure_whitelist_title);

      case 14:
        return owner.getString(R.string.firewall_configure_connected_devices_title);

      default:
        return owner.getString(R.string.firewall_configure_whitelist_title);
    }
  }

  /**
   * Offsets i by 59 minutes, stores the sum as the owner's latching value and formats it as hours
   * and minutes. For example, i = 0 gives 59 and "00:59", and i = 1 gives 60 and "01:00". Hours
   * are not wrapped at 24.
   */
  public String formatTime(int i) {
    owner.settings.setLatching(i + 59);
    int hour = (i + 59) / 60;
    int minute = (i + 59) % 60;
    return String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
  }

  @Override
  public BaseDeleteTask createTask(DeviceItem item) {
    // Variant 14 creates no task. Other variants build a RemoveRuleTask only for DeviceInfo items,
    // passing the owner's current user and context, and return null for any other item.
    switch (variant) {
      case 14:
        return null;

      default:
        if (item instanceof DeviceInfo) {
          DeviceInfo deviceInfo = (DeviceInfo) item;
          AdminSettingsFragment fragment = owner;
          CloudRecordingSession extra = fragment.currentUser;
          IntercomDevice device = AdminSettingsFragment.sharedDevice;
          return new RemoveRuleTask(deviceInfo, extra, false, null, fragment.context);
        }
        return null;
    }
  }

  @Override
  public void onSelected(int i) {
    // The time zone picker: i must be a valid index into the zone names; "_" is shown as " - ".
    String targetMotion =
        (String) owner.info.timeZone.names.get(i);
    // The picked name is stored as the zone id with its underscores intact; only the displayed
    // label is rewritten.
    owner.info.timeZone.zoneId = targetMotion;
    owner.timezoneSelection.setText(targetMotion.replace("_", " - "));
  }

  @Override
  public void onItemSelected(LinkListItem item) {
    // The item must be a Peripheral, or this cast throws ClassCastException.
    Peripheral peripheral = (Peripheral) item;
    // A peripheral of any other type gets no scan page.
    PeripheralScanFragment scanPage = null;
    if (peripheral instanceof PeripheralId) {
      scanPage = new PeripheralIdFragment();
    } else if (peripheral instanceof PeripheralUserPwd) {
      scanPage = new PeripheralUserPwdFragment();
    }
    if (scanPage != null) {
      // The scan page works on a copy made by Peripheral.copy, not on the list item itself, and
      // connectPeripheral receives no second argument.
      scanPage.peripheral = Peripheral.copy(peripheral);
      scanPage.callbacks = new FirewallSettingsCallbacks(owner, 18);
      owner.connectPeripheral(scanPage, null);
    }
  }

  @Override
  public ItemEditor createHolder(DeviceItem item, int i) {
    // Variant 14 gets no editor. Others get a new FirewallFragment that reports selections through
    // ResultCallback variant 0 on this instance. It carries the item only when the item is a
    // DeviceInfo, and it gets the owner's current user in every case.
    if (variant != 14) {
      FirewallFragment vh = new FirewallFragment();
      vh.addSelectionListener(new ResultCallback(this, 0));
      if (item instanceof DeviceInfo) {
        vh.deviceInfo = (DeviceInfo) item;
      }
      vh.cloudSession = owner.currentUser;
      return vh;
    }
    return null;
  }
}
