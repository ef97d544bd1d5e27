/*
 * Holds one time-triggered output of the device's action table, shown in lists as a link item.
 * parseActions walks a JSON array, keeps objects whose "input" is "time", and builds one action
 * for each element of their "output" array. While doing so it resolves relay targets against the
 * given relay and peripheral lists, copies the options, and turns "at-single" or "at-weekly"
 * values into ScheduleEntry times. When the static editor is set, it supplies the validity label,
 * the active state and the badge icon, and each of these addresses the output by its index in the
 * time entry. buildLabel produces the subtitle from the event, param and relay.
 */
package de.solnotia.intercomlib.models.admin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.util.DateFormats;
import app.util.DialogUtils;

import app.adapter.DeviceItem;
import app.adapter.LinkListItem;

import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import net.digest.Encoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimetableAction implements LinkListItem, DeviceItem {

  public String title;
  public ScheduleType scheduleType;
  /**
   * parseActions fills schedules with ScheduleEntry objects and options with string keys and
   * values copied from the output's "options" object.
   */
  public List schedules = new ArrayList();
  public Map options = new HashMap();
  public String event;
  public String param;
  public RelayModel relay;
  public String peripheralName;
  /**
   * Position of this output within its "output" array; isActive and getBadge use it to address the
   * output in the editor.
   */
  public int index = -1;
  /**
   * Shared by every action; while it is null, getLink, isActive and getBadge all return null or
   * false.
   */
  public static TimetableEditor editor;

  public TimetableAction(String title, String event, String param, int index) {
    this.title = title;
    this.event = event;
    this.param = param;
    this.index = index;
    this.peripheralName = null;
    // Weekly is the default until parseActions finds an "at-single" schedule.
    this.scheduleType = ScheduleType.AT_WEEKLY;
  }

  @Override
  public List getItems() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isSelected() {
    return true;
  }

  @Override
  public String getHeader() {
    return title;
  }

  @Override
  public String getLink() {
    if (editor != null) {
      // The labels are reloaded before each lookup, and the lookup indexes them by ordinal, so
      // validityLabels must follow the declaration order of ScheduleType.
      TimetableEditor.loadValidityLabels();
      if (scheduleType != null) {
        return TimetableEditor.validityLabels[scheduleType.ordinal()];
      }
    }
    return null;
  }

  @Override
  public String getSubtitle() {
    return buildLabel(event, param, relay, peripheralName);
  }

  @Override
  public Drawable getIcon() {
    return null;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public boolean isActive() {
    if (editor != null) {
      boolean inactive = false;
      final int actionIndex = index;
      // the editor's current input and param are restored afterwards
      final String savedInput = editor.currentInput;
      final String savedParam = editor.currentParam;
      try {
        // Any exception here, including a missing time entry or output array, marks the action
        // inactive, while an index outside the array leaves inactive false, so the action reports
        // active.
        JSONArray outputs = editor.findEntry("time", "").getJSONArray("output");
        if (actionIndex >= 0 && actionIndex < outputs.length()) {
          inactive = !editor.matchesNow(outputs.getJSONObject(actionIndex), false, "time", "");
        }
      } catch (Exception e) {
        inactive = true;
      }
      // findEntry and matchesNow may change the editor's current input and param; restoring
      // them keeps a list refresh from disturbing an edit in progress.
      editor.currentInput = savedInput;
      editor.currentParam = savedParam;
      return !inactive;
    }
    return false;
  }

  @Override
  public Drawable getBadge() {
    if (editor != null) {
      // The icon is chosen by the editor for this output of the time entry and tinted when dark
      // mode is on.
      final int iconId = editor.iconId("time", "", index, null);
      final Drawable ic =
          ContextCompat.getDrawable(IntercomApp.appContext, iconId);
      if (ic != null && DialogUtils.isDarkMode(IntercomApp.appContext)) {
        DrawableCompat.setTint(ic, IntercomApp.appContext.getResources()
            .getColor(R.color.black_icon_tint_color));
      }
      return ic;
    }
    return null;
  }

  /**
   * Compares against localized strings, so the result depends on the current locale: open gives 3,
   * close gives 4, default gives 2, any other text gives 1, and null gives 0.
   */
  public static int parseRelayOption(Context context, String option) {
    int ro = 0;
    if (option != null) {
      ro =
          (option.equals(context
              .getString(R.string.admin_time_based_actions_relay_option_open)))
              ? 3
              : (option
                  .equals(context.getString(R.string.admin_time_based_actions_relay_option_close)))
                  ? 4
                  : (option
                      .equals(context.getString(R.string.admin_time_based_actions_relay_option_default)))
                      ? 2
                      : 1;
    }
    return ro;
  }

  public static String buildLabel(final String event, final String param,
      RelayModel relay, String peripheralFriendlyName) {
    // A null event yields null, and an event outside the four cases yields an empty string.
    String target = null;
    if (event != null) {
      Resources res = IntercomApp.appContext.getResources();
      target = "";
      switch (event) {
        case "light":
          target = res.getString(R.string.timetable_actions_group_title_light);
          break;
        case "relay":
          if (relay != null) {
            // A resolved peripheral name takes precedence over the relay's peripheral key;
            // peripheral "Gate" with relay "Door" gives "Gate: Door", key "p1" with no name gives
            // "p1: Door", and an empty key gives "Door".
            if (peripheralFriendlyName != null) {
              return peripheralFriendlyName + ": " + relay.getName();
            }
            final String pKey = relay.getPeripheral();
            target = ((pKey != null && !pKey.isEmpty()) ? pKey + ": " : "")
                + relay.getName();
          } else {
            // no relay object known; use generic relay label
            target = res.getString(R.string.common_relay) + ": " + param;
          }
          break;
        case "http":
          target = res.getString(R.string.timetable_actions_group_title_http);
          break;
        case "sip":
          target = res.getString(R.string.timetable_actions_group_title_sip);
          break;
        default:
          break;
      }
    }
    return target;
  }

  public static ArrayList parseActions(JSONArray jsonArray,
      ArrayList relays, List peripherals) {
    final ArrayList actions = new ArrayList();
    // A JSONException ends parsing early; actions completed before it are still returned, and the
    // one being built is dropped.
    try {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject schedJSONObject = jsonArray.getJSONObject(i);
        if (!schedJSONObject.has("input")
            || !schedJSONObject.getString("input").equals("time")) {
          // filter for time based actions
          continue;
        }
        JSONArray sinkJSONArray = schedJSONObject.getJSONArray("output");
        for (int j = 0; j < sinkJSONArray.length(); j++) {
          JSONObject sinkJSONObject = sinkJSONArray.getJSONObject(j);
          // optString yields an empty string for a missing key, so a missing param or event
          // becomes "" rather than null.
          final String userDefinedParam = sinkJSONObject.optString("param");
          String userDefinedTitle =
              Encoding.decodeBase64Utf16(sinkJSONObject.optString("title"));
          final String userDefinedEvent =
              sinkJSONObject.optString("event").replace("set-", "");
          // j becomes the action's index, its position in this object's output array.
          TimetableAction action = new TimetableAction(userDefinedTitle,
              userDefinedEvent, userDefinedParam, j);
          // target device
          if (userDefinedEvent.equals("relay")) {
            // The param is used as the relay id, and a peripheral name is attached only when both
            // the relay and its peripheral are found.
            action.relay = RelayModel.getRelayObjectFromId(userDefinedParam,
                relays);
            if (action.relay != null) {
              Peripheral p =
                  Peripheral.findByKey(action.relay.getPeripheral(),
                      peripherals);
              if (p != null) {
                action.peripheralName = p.name;
              }
            }
          }
          // target event options
          JSONObject optJSONObject = sinkJSONObject.optJSONObject("options");
          if (optJSONObject != null) {
            JSONArray optNames = optJSONObject.names();
            if (optNames != null) {
              for (int k = 0; k < optNames.length(); k++) {
                String key = optNames.getString(k);
                action.options.put(key, optJSONObject.getString(key));
              }
            }
          }
          // schedules
          JSONObject scheduleObject = sinkJSONObject.optJSONObject("schedule");
          if (scheduleObject != null) {
            JSONArray atValues = null;
            final String atQuery = "at";
            // If both keys exist, "at-single" wins; if neither exists, the type stays weekly and
            // no schedules are added.
            if (scheduleObject.has("at-single")) {
              atValues = scheduleObject.getJSONArray("at-single");
              action.scheduleType = ScheduleType.AT_SINGLE;
            } else if (scheduleObject.has("at-weekly")) {
              atValues = scheduleObject.getJSONArray("at-weekly");
              action.scheduleType = ScheduleType.AT_WEEKLY;
            }
            if (atValues != null) {
              for (int k = 0; k < atValues.length(); k++) {
                JSONObject atValue = atValues.getJSONObject(k);
                try {
                  // A missing "at" value parses as "" and throws, so that entry is skipped; a
                  // single value of "3600" becomes 3600000 milliseconds.
                  long seconds = Long.parseLong(atValue.optString(atQuery));
                  if (action.scheduleType == ScheduleType.AT_WEEKLY) {
                    seconds = DateFormats.weeklyTimeToMillis(seconds);
                  } else {
                    // Single schedule time is in Unix timestamp
                    // and needs conversion to milliseconds
                    seconds *= 1000L;
                  }
                  final ScheduleEntry entry =
                      new ScheduleEntry(seconds, action.scheduleType);
                  action.schedules.add(entry);
                } catch (NumberFormatException eNM) {
                  // sanity check; invalid schedule data
                  eNM.printStackTrace();
                }
              }
            }
          }
          // An output is kept even when it has no schedule or its schedule yields no entries.
          actions.add(action);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return actions;
  }

}
