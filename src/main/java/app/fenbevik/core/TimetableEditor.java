/*
 * Edits a device's timetable: a list of entries, each binding an input and its param to outputs
 * that carry an event, a param, optional options and a schedule (once, from-to, weekdays,
 * at-weekly or at-single). openSchedule finds or creates an entry, keeps it as originalConfig and
 * edits a deep copy in workingConfig. The set* methods change that copy through forEachMatching,
 * while buildSlotGrid, the slot setters and commitSchedule turn weekday ranges into a 7 by 48
 * half-hour grid and back. save posts the copy to the device and, on response code 200, writes it
 * back into entries. selectedEvent and selectedParam are shared state: they pick which outputs
 * forEachMatching touches, and buildGroups, isEmptySchedule and matchesNow also reassign them.
 */
package app.fenbevik.core;

import android.content.Context;
import android.util.Pair;


import app.callbacks.Callback;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.IntercomLicense;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.ListEntry;
import app.device.NameValuePair;

import device.DeviceModel;

import app.http.FromToScheduleEntry;


import app.model.DoorcomClient;

import schedule.ApplySchedulesAction;

import app.ui.DeviceManager;

import app.util.DateFormats;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one editing session; all instances share the static enabledTypes, validityLabels,
 * timeOnlyInputs and tzOffset.
 */
public final class TimetableEditor {
    public final DeviceManager deviceManager;
    /**
     * Relay models read from config.relayElements, set only when a device is given; buildGroups
     * numbers them from 1 by position.
     */
    public List doorOutputs;
    /**
     * Input and param of the entry being edited; buildGroups uses them to keep an edited relay
     * input out of its own output list.
     */
    public String currentInput;
    public String currentParam;
    /**
     * Deep copy of the stored entry as last opened or saved; resetWorking rebuilds workingConfig
     * from it.
     */
    public JSONObject originalConfig;
    /**
     * Editable copy that every set* method changes; it reaches the device and entries only through
     * save.
     */
    public JSONObject workingConfig;
    /**
     * Position of the edited output in workingConfig's "output" array, used for time inputs; -1
     * means no output is selected.
     */
    public int selectedIndex = -1;
    /**
     * Filter that forEachMatching applies when its always flag is false; buildGroups,
     * isEmptySchedule and matchesNow also overwrite it as a side effect.
     */
    public String selectedEvent;
    public String selectedParam;
    /**
     * All stored timetable entries, each an object with "input", "param" and an "output" array.
     */
    public JSONArray entries;
    /**
     * Set by buildSlotGrid and cleared by commitSchedule, which re-encodes the grid only while the
     * flag is set.
     */
    public boolean modified;
    /**
     * Groups offered for selection; allGroups also holds the device-manager groups that have no
     * items.
     */
    public ArrayList groups;
    public ArrayList allGroups;
    // 7 days of 48 half-hour slots each
    public ConfigState[][] slotGrid;
    public IntercomInfo config;
    public IntercomDevice device;
    public Peripheral peripheral;
    /**
     * Filled once by the first constructor call and then shared, so the firmware of devices opened
     * later does not change it.
     */
    public static ArrayList enabledTypes;
    public static String[] validityLabels;
    /**
     * Inputs whose relay items may be latching; it holds only "time".
     */
    public static final HashSet timeOnlyInputs;
    /**
     * Local zone offset in seconds, taken at class load. Stored week seconds are shifted by it
     * into local time for the grid and shifted back when encoding.
     */
    public static final int tzOffset;

    static {
        Object[] initial = {"time"};
        ArrayList list = new ArrayList<>(1);
        Object first = initial[0];
        Objects.requireNonNull(first);
        list.add(first);
        timeOnlyInputs = new HashSet<>(Collections.unmodifiableList(list));
        TimeZone tz = (new GregorianCalendar()).getTimeZone();
        // TimeZone.getOffset gives milliseconds, including daylight saving at that instant, so a
        // zone two hours ahead yields 7200000 and tzOffset 7200.
        int offset = tz.getOffset((new Date()).getTime());
        tzOffset = offset / 1000;
        AbstractMap eventTypes = new EventTypeMap();
        eventTypes.put("relay", Arrays.asList("relay", "http", "sip"));
        eventTypes.put("doorbell", Arrays.asList("relay", "notify", "http", "sip"));
        eventTypes.put("ble", Arrays.asList("relay", "http"));
        eventTypes.put("fingerprint", Arrays.asList("relay", "http"));
        eventTypes.put("time", Arrays.asList("relay", "http"));
        eventTypes.put("motion", Arrays.asList("relay", "notify", "http", "sip"));
        eventTypes.put("input", Arrays.asList("relay", "http", "sip"));
        eventTypes.put("dtmf", Arrays.asList("relay", "http"));
        eventTypes.put("rfid", Arrays.asList("relay", "http", "sip"));
        eventTypes.put("rfid1356", Arrays.asList("relay", "http", "sip"));
    }

    public static boolean isNotifyOrLight(String event) {
        return "notify".equals(event) || "light".equals(event);
    }

    /**
     * Compares against the label of each CredentialType constant except the first, because the
     * loop starts at 1; a null type gives false.
     */
    public static boolean isKnownOutputType(String type) {
        if (type != null) {
            for (int i = 1; i < CredentialType.values().length; ++i) {
                if (type.equals(CredentialType.values()[i].label)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes from config the outputs that action replaces, before a new output for it is added.
     */
    public static void removeMatchingOutputs(ActionItem action, JSONObject config, int index) {
        try {
            JSONArray outputs = config.getJSONArray("output");
            String input = config.getString("input");
            // For a time input with a valid index, only that output loses its event and param:
            // org.json drops a key put with null, so the output keeps just its schedule. An
            // out-of-range index throws, and the catch only logs it.
            if (Collections.singletonList("time").contains(input) && index >= 0) {
                JSONObject item = outputs.getJSONObject(index);
                item.put("event", (Object) null);
                item.put("param", (Object) null);
            } else {
                // When the action type is listed in enabledTypes, every output with the same
                // resolved event is dropped, whatever its param. Otherwise only outputs of that
                // event whose param matches the action's, or is empty, are dropped.
                boolean keepExisting = TimetableEditor.enabledTypes.contains(action.action);
                JSONArray filtered = new JSONArray();

                for (int i = 0; i < outputs.length(); ++i) {
                    JSONObject output = outputs.getJSONObject(i);
                    String param = output.getString("param");
                    if (!action.action.equals(ActionGroup.resolveAlias(output.getString("event"))) || !action.param.equals(param) && !param.isEmpty() && !keepExisting) {
                        filtered.put(output);
                    }
                }

                // The filtered copy replaces the array, so outputs after a removed one move to
                // lower positions.
                config.put("output", filtered);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a stored week-second string into {day, slot} for slotGrid. Week second 0 starts Sunday
     * in toWeekSeconds' encoding, and Sunday is grid day 6, so day = total / 86400 - 1, with -1
     * mapped to 6. Example with tzOffset 0: "90000" gives day 0 and slot 3600 / 1800 = 2, while
     * "3600" gives day 6, slot 2.
     */
    public static int[] toDaySlot(String seconds) {
        int total = wrapWeekSeconds(Integer.parseInt(seconds) + tzOffset);
        int day = total / 86400 - 1;
        int slot = total % 86400 / 60 / 30;
        return new int[]{day < 0 ? 6 : day, slot};
    }

    /**
     * Keeps only outputs that can take effect. Unless its event is notify or light, an output
     * needs a non-empty param. Its schedule must have a "once" key or a non-empty list under the
     * first key present among from-to, weekdays, at-weekly and at-single. An output without a
     * "schedule" object throws, and the catch then leaves the whole "output" array unchanged.
     */
    public static void keepScheduledOutputs(JSONObject config) {
        try {
            JSONArray outputs = config.getJSONArray("output");
            JSONArray result = new JSONArray();

            for (int i = 0; i < outputs.length(); ++i) {
                JSONObject output = outputs.getJSONObject(i);
                if (!output.has("event") || !isNotifyOrLight(output.getString("event"))) {
                    if (!output.has("param") || output.getString("param").length() <= 0) {
                        continue;
                    }
                }

                JSONObject schedule = output.getJSONObject("schedule");
                int cnt = 0;
                JSONArray arr;
                if (schedule.has("once")) {
                    cnt = 1;
                } else if (schedule.has("from-to")) {
                    arr = schedule.getJSONArray("from-to");
                    cnt = arr.length();
                } else if (schedule.has("weekdays")) {
                    arr = schedule.getJSONArray("weekdays");
                    cnt = arr.length();
                } else if (schedule.has("at-weekly")) {
                    arr = schedule.getJSONArray("at-weekly");
                    cnt = arr.length();
                } else if (schedule.has("at-single")) {
                    arr = schedule.getJSONArray("at-single");
                    cnt = arr.length();
                }

                if (cnt > 0) {
                    result.put(output);
                }
            }

            config.put("output", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverses toDaySlot for one run of grid slots. Grid day d maps to week day d + 1, with grid
     * day 6 folded to week day 0, and local time is turned back by subtracting tzOffset. Example
     * with tzOffset 3600, firstDay 0, firstSlot 16, lastDay 0, lastSlot 34: from is 16*1800 +
     * 86400 - 3600 = 111600 and to is 34*1800 + 86400 - 3600 - 1 = 143999.
     */
    public static void appendRange(int firstDay, int lastDay, int firstSlot, int lastSlot, JSONArray schedules) throws JSONException {
        JSONObject bounds = new JSONObject();
        // day index 6 maps to the start of the week
        int fromDay = firstDay + 1;
        int from = firstSlot * 1800 + (fromDay > 6 ? 0 : fromDay) * 86400;
        bounds.put("from", String.valueOf(wrapWeekSeconds(from - tzOffset)));
        int toDay = lastDay + 1;
        // lastSlot is exclusive, so the range ends one second before it
        bounds.put("to", String.valueOf(wrapWeekSeconds(wrapWeekSeconds(lastSlot * 1800 + (toDay <= 6 ? toDay : 0) * 86400 - tzOffset) - 1)));
        schedules.put(bounds);
    }

    /**
     * Wraps by at most one week, so the input must lie within one week on either side of
     * 0..604799; for example, -3600 becomes 601200.
     */
    public static int wrapWeekSeconds(int second) {
        if (second < 0) {
            second += 604800;
        } else if (second >= 604800) {
            second -= 604800;
        }

        return second;
    }

    /**
     * Maps an output event to a drawable id. relay and set-relay share one id, sip, http and light
     * each have their own, and any other event gets the last one.
     */
    public static int iconForEvent(String event) {
        return !"relay".equals(event) && !"set-relay".equals(event) ? ("sip".equals(event) ? 2131231050 : ("http".equals(event) ? 2131231072 : ("light".equals(event) ? 2131231078 : 2131231098))) : 2131231074;
    }

    /**
     * Week seconds count from Sunday 00:00, since Calendar field 7 (DAY_OF_WEEK) is 1 for Sunday;
     * fields 11, 12 and 13 are hour of day, minute and second. Example with tzOffset 0: Monday
     * 08:30:00 gives 86400 + 28800 + 1800 = 117000.
     */
    public static int toWeekSeconds(Date time) {
        SimpleDateFormat format = DateFormats.format;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int sec = (calendar.get(7) - 1) * 86400;
        sec += calendar.get(11) * 60 * 60;
        sec += calendar.get(12) * 60;
        sec += calendar.get(13);
        sec -= tzOffset;
        return wrapWeekSeconds(sec);
    }

    /**
     * Keys are checked in a fixed order, so a schedule holding both at-weekly and at-single
     * reports AT_WEEKLY. A missing schedule, or one with none of the keys, reports ON_WEEKDAYS.
     */
    public static ScheduleType scheduleTypeOf(JSONObject output) {
        try {
            JSONObject schedule = output.getJSONObject("schedule");
            if (schedule.has("once")) {
                return ScheduleType.ONCE;
            } else if (schedule.has("from-to")) {
                return ScheduleType.FROM_TO;
            } else if (schedule.has("at-weekly")) {
                return ScheduleType.AT_WEEKLY;
            } else {
                return schedule.has("at-single") ? ScheduleType.AT_SINGLE : ScheduleType.ON_WEEKDAYS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ScheduleType.ON_WEEKDAYS;
        }
    }

    /**
     * Builds the labels once and caches them statically; labelFor indexes them by ScheduleType
     * ordinal. Requires IntercomApp.appContext to be set.
     */
    public static void loadValidityLabels() {
        if (TimetableEditor.validityLabels == null) {
            String[] labels = new String[]{IntercomApp.appContext.getString(R.string.keypadcode_validitytype_weekdays), IntercomApp.appContext.getString(R.string.keypadcode_validitytype_range), IntercomApp.appContext.getString(R.string.keypadcode_validitytype_once), IntercomApp.appContext.getString(R.string.timetable_time_based_weekly_title), IntercomApp.appContext.getString(R.string.timetable_time_based_dates_title)};
            TimetableEditor.validityLabels = labels;
        }

    }

    public TimetableEditor(IntercomDevice device, IntercomInfo config, DeviceManager deviceManager) {
        // Only the first editor's firmware decides whether http is listed (firmware older than
        // 131). sip and set-relay are always added when the list is first built.
        if (TimetableEditor.enabledTypes == null) {
            TimetableEditor.enabledTypes = new ArrayList();
            if (config != null && !config.getFirmwareVersion().isAtLeast(131)) {
                TimetableEditor.enabledTypes.add("http");
            }

            TimetableEditor.enabledTypes.add("sip");
            TimetableEditor.enabledTypes.add("set-relay");
        }

        this.config = config;
        this.device = device;
        // doorOutputs is read from config whenever device is non-null, so a device has to come
        // with a config.
        if (device != null) {
            this.doorOutputs = config.relayElements;
        }

        this.deviceManager = deviceManager;
        // With a null input, buildGroups always includes the notify group.
        this.buildGroups((String) null);
    }

    /**
     * Copies an output's state onto its ActionItem. enabled is set when the schedule is non-empty,
     * and options becomes a NameValuePair list from the "options" object, or null without one. A
     * missing event or param throws and is only logged, leaving the item untouched.
     * isEmptySchedule may reassign selectedEvent and selectedParam.
     */
    public final void applyOptions(JSONObject output) {
        if (output != null) {
            try {
                String event = output.getString("event");
                String param = output.getString("param");
                JSONObject options = output.optJSONObject("options");
                ArrayList values = null;
                if (options != null) {
                    values = new ArrayList();
                    JSONArray names = options.names();
                    if (names != null) {
                        for (int i = 0; i < names.length(); ++i) {
                            String name = names.getString(i);
                            values.add(new NameValuePair(name, options.getString(name)));
                        }
                    }
                }

                ActionItem item = this.findOutput(event, param);
                if (item != null) {
                    item.enabled = !this.isEmptySchedule(output);
                    item.options = values;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears every item first, so items without an output show as disabled. For a time input, only
     * the output at index is applied, appended with an empty at-weekly list when index is out of
     * range. Its actual index is returned, or -1 when the lookup failed. Other inputs run
     * ApplySchedulesAction over all outputs and return 1.
     */
    public final int reloadSchedule(int index) {
        Iterator groupIterator = this.groups.iterator();

        while (groupIterator.hasNext()) {
            Iterator itemIterator = ((ActionGroup) groupIterator.next()).items.iterator();

            while (itemIterator.hasNext()) {
                ActionItem item = (ActionItem) itemIterator.next();
                item.enabled = false;
                item.options = null;
            }
        }

        String input = this.currentInput;
        int result;
        if (Collections.singletonList("time").contains(input)) {
            Pair pair = this.getOutputAt(index, true);
            result = -1;
            if (pair != null) {
                this.applyOptions((JSONObject) pair.second);
                result = (Integer) pair.first;
            }

            return result;
        } else {
            ApplySchedulesAction action = new ApplySchedulesAction(this);
            this.forEachMatching(true, this.workingConfig, false, action);
            return 1;
        }
    }

    /**
     * Uses config, or when it is null the stored entry matching input and param. Without one,
     * ensureEntry builds a default entry and sets originalConfig itself. The working copy is a
     * fresh deep copy made through toString, so edits never reach entries before save. Only time
     * inputs take selectedIndex from reloadSchedule here, and selectedIndex is returned.
     */
    public final int openSchedule(String input, String param, String event, String paramName, int index, JSONObject config) {
        currentInput = input;
        currentParam = param;
        buildGroups(input);
        resetWorking();
        // resetWorking has just cleared the grid and the selection; dropping its copy makes
        // ensureEntry start from a new object.
        workingConfig = null;
        if (config == null) {
            config = findEntry(input, param);
        }

        originalConfig = config;
        if (originalConfig == null) {
            index = ensureEntry(input, param, event, paramName);
        }

        if (originalConfig != null) {
            try {
                workingConfig = new JSONObject(originalConfig.toString());
                index = reloadSchedule(index);
                if (Collections.singletonList("time").contains(input)) {
                    selectedIndex = index;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return selectedIndex;
    }

    /**
     * Opens with no index and no preset config, and reports whether openSchedule ended with a
     * selectedIndex other than -1.
     */
    public final boolean tryOpen(String input, String param, String event, String paramName) {
        return openSchedule(input, param, event, paramName, -1, null) != -1;
    }

    /**
     * Removal relies on ActionGroup equality with a probe built from the key alone.
     */
    public final void removeGroup(String key) {
        if (groups != null) {
            groups.remove(new ActionGroup(key));
        }

        if (allGroups != null) {
            allGroups.remove(new ActionGroup(key));
        }

    }

    /**
     * Runs removeMatchingOutputs over every stored entry with index -1, so time entries take the
     * filtering path too. An entry that fails does not stop the others.
     */
    public final void pruneEntries(ActionItem action) {
        if (entries != null) {
            for (int i = 0; i < entries.length(); ++i) {
                try {
                    removeMatchingOutputs(action, entries.getJSONObject(i), -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Asks the device to remove the stored entry for input and param. Returns true only on
     * response code 200 and false on any exception. With a named peripheral, the request goes to
     * the peripherals path with receiver=timetable and the peripheral settings appended.
     */
    public final boolean deleteRemote(String input, String param) {
        DoorcomClient client = DoorcomClient.instance;
        Context context = IntercomApp.appContext;
        IntercomDevice device = this.device;
        IntercomInfo config = this.config;
        Peripheral peripheral = this.peripheral;
        boolean removed = false;
        try {
            ArrayList params = new ArrayList();
            params.add(new NameValuePair("action", "remove"));
            params.add(new NameValuePair("input", input));
            params.add(new NameValuePair("param", param));
            String path = "/local/Doorcom/timetable.cgi";
            if (peripheral != null && peripheral.name != null) {
                path = DoorcomClient.peripheralsPath(device.deviceId);
                params.add(new NameValuePair("receiver", "timetable"));
                params.addAll(DoorcomClient.toParams(peripheral.toSettingsMap()));
            }

            if (client.openSimpleConnection(1, context, device.deviceId, device.password, DoorcomClient.appendQuery(path, params), config.isCloudRecordingAllowed()).getResponseCode() == 200) {
                removed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return removed;
    }

    /**
     * With index >= 0, only that output is changed and none is created. With a negative index, the
     * key is removed from every output matching selectedEvent and selectedParam.
     */
    public final void removeScheduleKey(int index, String key) {
        if (index >= 0) {
            Pair pair = this.getOutputAt(index, false);
            if (pair != null) {
                JSONObject output = (JSONObject) pair.second;
                if (output != null) {
                    JSONObject schedule = output.optJSONObject("schedule");
                    if (schedule != null) {
                        schedule.remove(key);
                    }
                }
            }
        } else {
            // Removes the key from the schedule of each matching output.
            JsonProcessor removeKey = new JsonProcessor() {
                @Override
                public Object process(JSONObject output) {
                    JSONObject schedule = output.optJSONObject("schedule");
                    if (schedule != null) {
                        schedule.remove(key);
                    }
                    return null;
                }
            };
            this.forEachMatching(false, this.workingConfig, false, removeKey);
        }

    }

    /**
     * Rebuilds entries without any entry matching both input and param. A null list becomes empty,
     * and an entry missing either key throws, which leaves entries unchanged.
     */
    public final void removeEntry(String input, String param) {
        try {
            JSONArray remaining = new JSONArray();
            if (entries != null) {
                for (int i = 0; i < entries.length(); ++i) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (!input.equals(entry.getString("input")) || !param.equals(entry.getString("param"))) {
                        remaining.put(entry);
                    }
                }
            }

            entries = remaining;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the working copy in entries only after the device accepts it; upload prunes and
     * rewrites that copy before sending.
     */
    public final boolean save() {
        int responseCode = upload(workingConfig);
        if (responseCode == 200) {
            storeEntry(workingConfig);
        }

        return responseCode == 200;
    }

    /**
     * A deep copy becomes originalConfig and replaces any stored entry with the same input and
     * param. removeEntry runs first, so a null entries list is already an array when put is
     * called. A null entry changes nothing and returns true.
     */
    public final boolean storeEntry(JSONObject entry) {
        if (entry != null) {
            try {
                originalConfig = new JSONObject(entry.toString());
                removeEntry(originalConfig.getString("input"), originalConfig.getString("param"));
                entries.put(originalConfig);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Changes entry before sending: keepScheduledOutputs prunes it and at-weekly times are
     * rewritten. A null entry counts as success and returns 200; any failure while sending returns
     * -1.
     */
    public final int upload(JSONObject entry) {
        int responseCode;
        if (entry != null) {
            keepScheduledOutputs(entry);

            try {
                JSONArray outputs = entry.getJSONArray("output");

                for (int i = 0; i < outputs.length(); ++i) {
                    JSONObject output = outputs.getJSONObject(i);
                    if (output.getJSONObject("schedule").has("at-weekly")) {
                        JSONArray times = output.getJSONObject("schedule").getJSONArray("at-weekly");

                        for (int j = 0; j < times.length(); ++j) {
                            JSONObject time = times.getJSONObject(j);
                            Date date = new Date(Long.parseLong(time.getString("at")) * 1000L);
                            // absolute dates are sent as seconds within the week
                            if (date.getYear() > 70) {
                                time.put("at", String.valueOf(toWeekSeconds(date)));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DoorcomClient client = DoorcomClient.instance;
            Context context = IntercomApp.appContext;
            IntercomDevice device = this.device;
            IntercomInfo config = this.config;
            Peripheral peripheral = this.peripheral;
            try {
                ArrayList params = new ArrayList();
                String path = "/local/Doorcom/timetable.cgi";
                if (peripheral != null && peripheral.name != null) {
                    path = DoorcomClient.peripheralsPath(device.deviceId);
                    params.add(new NameValuePair("receiver", "timetable"));
                    DoorcomClient.addMissingParams(params, DoorcomClient.toParams(peripheral.toSettingsMap()));
                }

                entry.toString();
                // The body is the entry's JSON as UTF-8 bytes. With a named peripheral,
                // receiver=timetable and the peripheral settings not already present are added to
                // the query.
                responseCode = client.postRequest(device.deviceId, device.password, DoorcomClient.appendQuery(path, params), 20000, 20000, context, null, 1, config.isCloudRecordingAllowed(), entry.toString().getBytes("UTF-8")).getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
                responseCode = -1;
            }
        } else {
            responseCode = 200;
        }

        return responseCode;
    }

    /**
     * Makes newitem the selection, removes the outputs it replaces and appends a bare output with
     * event and param but no schedule.
     */
    public final void addOutput(ActionItem newitem) {
        this.selectedEvent = newitem.action;
        this.selectedParam = newitem.param;
        removeMatchingOutputs(newitem, this.workingConfig, -1);

        try {
            JSONArray outputs = this.workingConfig.getJSONArray("output");
            JSONObject output = new JSONObject();
            output.put("event", newitem.action);
            output.put("param", newitem.param);
            outputs.put(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A negative day is ignored. Each slot goes through setSlot, so hidden slots keep their state.
     */
    public final void setDaySlots(int day, boolean enabled) {
        if (day >= 0) {
            for (int slot = 0; slot < slotGrid[day].length; ++slot) {
                setSlot(day, slot, enabled);
            }
        }

    }

    /**
     * Creates the cell on first use. Only a visible cell takes the new state, and the return value
     * tells whether it did.
     */
    public final boolean setSlot(int day, int slot, boolean enabled) {
        if (slotGrid[day][slot] == null) {
            slotGrid[day][slot] = new ConfigState();
        }

        ConfigState cell = slotGrid[day][slot];
        if (cell.visible) {
            cell.enabled = enabled;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the preparatory processors, removes at-single and at-weekly from the selected outputs,
     * then applies OnceScheduleAction to every output. ensure is set for that last pass, so an
     * empty output list first gets one output with an empty schedule.
     */
    public final void setOnce(boolean keepState) {
        this.forEachMatching(true, (JSONObject) null, false, new RemoveWeekdayEntryAction(18));
        this.forEachMatching(true, (JSONObject) null, false, new Mapper(4));
        this.removeScheduleKey(-1, "at-single");
        this.removeScheduleKey(-1, "at-weekly");
        this.forEachMatching(true, (JSONObject) null, true, new OnceScheduleAction(keepState));
    }

    /**
     * Stores date as whole epoch seconds under kind after the same preparatory passes;
     * setScheduleType calls it once with "from" and once with "to". A null date throws inside the
     * try and is only logged.
     */
    public final void setFromTo(Date date, String kind) {
        forEachMatching(true, (JSONObject) null, false, new Callback(18));
        forEachMatching(true, (JSONObject) null, false, new Mapper(4));
        removeScheduleKey(-1, "at-single");
        removeScheduleKey(-1, "at-weekly");

        try {
            String secs = String.valueOf(date.getTime() / 1000L);
            forEachMatching(true, (JSONObject) null, true, new FromToScheduleEntry(kind, secs));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the dates as epoch-second strings under kind on the selected output, replacing any
     * earlier list, and removes the other kind from it. Dates at or before the epoch are skipped,
     * and null dates give an empty list. An out-of-range selectedIndex makes getOutputAt append a
     * new output.
     */
    public final void setAtTimes(String kind, ArrayList dates) {
        this.forEachMatching(true, (JSONObject) null, false, new Callback(18));
        this.forEachMatching(true, (JSONObject) null, false, new Mapper(4));
        this.forEachMatching(true, (JSONObject) null, false, new RemoveWeekdayEntryAction(18));
        if ("at-weekly".equals(kind)) {
            this.removeScheduleKey(this.selectedIndex, "at-single");
        } else {
            this.removeScheduleKey(this.selectedIndex, "at-weekly");
        }

        try {
            Pair pair = this.getOutputAt(this.selectedIndex, true);
            if (pair != null) {
                JSONObject output = (JSONObject) pair.second;
                if (output != null) {
                    JSONArray times = new JSONArray();
                    if (dates != null) {
                        Iterator iterator = dates.iterator();

                        while (iterator.hasNext()) {
                            Date date = (Date) iterator.next();
                            if (date.getTime() > 0L) {
                                String secs = String.valueOf(date.getTime() / 1000L);
                                JSONObject time = new JSONObject();
                                time.put("at", secs);
                                times.put(time);
                            }
                        }
                    }

                    if (!output.has("schedule")) {
                        output.put("schedule", new JSONObject());
                    }

                    output.getJSONObject("schedule").put(kind, times);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The single range 0..604799 spans all 7 * 86400 = 604800 seconds of the week. It is handed to
     * ProcessorAdapter for every output, with ensure set so at least one output exists.
     */
    public final void setWholeWeek() {
        try {
            JSONArray weekdays = new JSONArray();
            JSONObject whole = new JSONObject();
            whole.put("from", "0");
            whole.put("to", "604799");
            weekdays.put(whole);
            forEachMatching(true, (JSONObject) null, false, new Callback(18));
            forEachMatching(true, (JSONObject) null, false, new RemoveWeekdayEntryAction(18));
            removeScheduleKey(-1, "at-single");
            removeScheduleKey(-1, "at-weekly");

            try {
                forEachMatching(true, (JSONObject) null, true, new ProcessorAdapter(weekdays, 4));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepares the grid for one output. After the preparatory passes, it selects event and param,
     * sets modified so commitSchedule re-encodes, and creates a 7 by 48 grid whose cells start
     * null. An output matching exactly fills its weekday ranges as enabled cells. Other outputs
     * with the same event, when that type is in enabledTypes, fill theirs as hidden cells labelled
     * with the matching item's title, or "" when no item matches.
     */
    public final void buildSlotGrid(String event, String param) {
        JsonProcessor processor = new Callback(18);
        this.forEachMatching(true, (JSONObject) null, false, processor);
        processor = new RemoveWeekdayEntryAction(18);
        this.forEachMatching(true, (JSONObject) null, false, processor);
        this.removeScheduleKey(-1, "at-weekly");
        this.removeScheduleKey(-1, "at-single");
        this.selectedEvent = event;
        this.selectedParam = param;
        this.modified = true;

        try {
            Class cellClass = ConfigState.class;
            int[] dimensions = new int[]{7, 48};
            this.slotGrid = (ConfigState[][]) Array.newInstance(cellClass, dimensions);
            JSONArray outputs = this.workingConfig.getJSONArray("output");
            for (int i = 0; i < outputs.length(); ++i) {
                try {
                    JSONObject output = outputs.getJSONObject(i);
                    // The comparison uses the raw event here, not resolveAlias.
                    if (event.equals(output.getString("event")) && param.equals(output.getString("param"))) {
                        this.applyWeekdays((String) null, output);
                    } else if (event.equals(output.getString("event")) && TimetableEditor.enabledTypes.contains(event)) {
                        // slots used by another output of the same type are shown with its label
                        String label = "";
                        Iterator groupIterator = this.groups.iterator();

                        while (groupIterator.hasNext()) {
                            Iterator itemIterator = ((ActionGroup) groupIterator.next()).items.iterator();

                            while (itemIterator.hasNext()) {
                                ActionItem item = (ActionItem) itemIterator.next();
                                if (item.action.equals(output.getString("event")) && item.param.equals(output.getString("param"))) {
                                    label = item.title;
                                }
                            }
                        }

                        this.applyWeekdays(label, output);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A range whose end comes before its start in grid order is split in two. Example: Saturday
     * 20:00 to Monday 07:59 maps to from {5, 40} and to {0, 15}, so it marks {5, 40}..{6, 47} and
     * then {0, 0}..{0, 15}. A schedule without "weekdays" marks nothing, and an output without
     * "schedule" throws.
     */
    public final void applyWeekdays(String label, JSONObject output) throws JSONException {
        JSONObject schedule = output.getJSONObject("schedule");
        if (schedule.has("weekdays")) {
            JSONArray ranges = schedule.getJSONArray("weekdays");

            for (int i = 0; i < ranges.length(); ++i) {
                JSONObject range = ranges.getJSONObject(i);
                int[] from = toDaySlot(range.getString("from"));
                int[] to = toDaySlot(range.getString("to"));
                int toDay = to[0];
                int toSlot = to[1];
                if (from[0] <= to[0] && (from[0] != to[0] || from[1] <= to[1])) {
                    this.markRange(from, to, label);
                } else {
                    // the range wraps past the end of the week
                    to[0] = this.slotGrid.length - 1;
                    to[1] = 47;
                    this.markRange(from, to, label);
                    from[0] = 0;
                    from[1] = 0;
                    to[0] = toDay;
                    to[1] = toSlot;
                    this.markRange(from, to, label);
                }
            }
        }

    }

    /**
     * Both ends are inclusive. A non-null label, even "", hides and disables the cell and stores
     * the label. null only enables cells that are still visible, so slots taken by another output
     * end up off whichever output was applied first.
     */
    public final void markRange(int[] from, int[] to, String label) {
        for (int day = from[0]; day <= to[0]; ++day) {
            int slot;
            if (day == from[0]) {
                slot = from[1];
            } else {
                slot = 0;
            }

            while (slot <= (day == to[0] ? to[1] : 47)) {
                if (this.slotGrid[day][slot] == null) {
                    this.slotGrid[day][slot] = new ConfigState();
                }

                // a label marks slots taken by another output
                if (label != null) {
                    this.slotGrid[day][slot].enabled = false;
                    this.slotGrid[day][slot].visible = false;
                    this.slotGrid[day][slot].label = label;
                } else if (this.slotGrid[day][slot].visible) {
                    this.slotGrid[day][slot].enabled = true;
                }

                ++slot;
            }
        }

    }

    /**
     * ONCE, FROM_TO, AT_SINGLE and AT_WEEKLY call their setter. Any other type, null included,
     * resets to the whole week unless the current type is already ON_WEEKDAYS, so existing weekday
     * ranges survive choosing that type again.
     */
    public final void setScheduleType(ScheduleType type, boolean keepState, Date from, Date until, ArrayList dates) {
        if (type == ScheduleType.ONCE) {
            setOnce(keepState);
        } else if (type == ScheduleType.FROM_TO) {
            setFromTo(from, "from");
            setFromTo(until, "to");
        } else if (type == ScheduleType.AT_SINGLE) {
            setAtTimes("at-single", dates);
        } else if (type == ScheduleType.AT_WEEKLY) {
            setAtTimes("at-weekly", dates);
        } else if (scheduleType(workingConfig) != ScheduleType.ON_WEEKDAYS) {
            setWholeWeek();
        }
    }

    /**
     * Keeps workingConfig and currentInput/currentParam in step; a null workingConfig throws and
     * is only logged.
     */
    public final void setInputParam(String input, String param) {
        try {
            workingConfig.put("input", input);
            workingConfig.put("param", param);
            currentInput = input;
            currentParam = param;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the grid into the selected output. The flag is cleared before any work, so a failure
     * is not retried, and without a grid nothing changes. The last output whose raw event and
     * param equal the selection is used, or a new one with an empty schedule is appended.
     */
    public final void commitSchedule() {
        if (this.modified) {
            this.modified = false;

            try {
                if (this.slotGrid == null) {
                    return;
                }

                JSONArray outputs = this.workingConfig.getJSONArray("output");
                JSONObject selected = null;

                for (int i = 0; i < outputs.length(); ++i) {
                    try {
                        JSONObject output = outputs.getJSONObject(i);
                        if (this.selectedEvent.equals(output.getString("event")) && this.selectedParam.equals(output.getString("param"))) {
                            selected = output;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (selected == null) {
                    selected = new JSONObject();
                    selected.put("event", this.selectedEvent);
                    selected.put("param", this.selectedParam);
                    selected.put("schedule", new JSONObject());
                    outputs.put(selected);
                }

                this.encodeWeekdays(selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Discards unsaved edits and the grid. If originalConfig is null, the copy fails,
     * workingConfig becomes null and selectedIndex keeps its old value.
     */
    public final void resetWorking() {
        try {
            this.slotGrid = null;
            this.workingConfig = new JSONObject(this.originalConfig.toString());
            this.selectedIndex = -1;
        } catch (Exception e) {
            this.workingConfig = null;
        }

    }

    /**
     * Applies processor to each output of config, or of workingConfig when config is null, and
     * returns the result of the last call, or null if none ran. always skips the filter on
     * selectedEvent (compared after resolveAlias) and selectedParam. ensure first adds an output
     * with an empty schedule to an empty array. An exception stops the loop and is logged, and the
     * result gathered so far is returned.
     */
    public final Object forEachMatching(boolean always, JSONObject config, boolean ensure, JsonProcessor processor) {
        JSONObject target;
        if (config == null) {
            target = workingConfig;
        } else {
            target = config;
        }

        Object result = null;

        try {
            JSONArray outputs = target.getJSONArray("output");
            if (outputs.length() == 0 && ensure) {
                JSONObject output = new JSONObject();
                output.put("schedule", new JSONObject());
                outputs.put(output);
            }

            for (int i = 0; i < outputs.length(); ++i) {
                JSONObject output = outputs.getJSONObject(i);
                if (always || selectedEvent.equals(ActionGroup.resolveAlias(output.getString("event"))) && selectedParam.equals(output.getString("param"))) {
                    result = processor.process(output);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Rewrites "weekdays" from the grid and leaves other schedule keys alone. Runs of enabled
     * cells are scanned day by day and carry on across midnight, so Monday 22:00 to Tuesday 02:00
     * becomes one range. A run ends at the first null or disabled cell. Example with tzOffset 0:
     * day 0, slots 16..33 enabled, gives from 115200 and to 147599.
     */
    public final void encodeWeekdays(JSONObject output) throws JSONException {
        JSONObject schedule = output.getJSONObject("schedule");
        schedule.put("weekdays", new JSONArray());
        JSONArray ranges = schedule.getJSONArray("weekdays");
        int startSlot = -1;
        int startDay = 0;

        for (int day = 0; day < this.slotGrid.length; ++day) {
            for (int slot = 0; slot < this.slotGrid[day].length; ++slot) {
                ConfigState cell = this.slotGrid[day][slot];
                if (cell != null && cell.enabled) {
                    if (startSlot == -1) {
                        startDay = day;
                        startSlot = slot;
                    }
                } else {
                    if (startSlot != -1) {
                        appendRange(startDay, day, startSlot, slot, ranges);
                    }

                    startSlot = -1;
                    startDay = 0;
                }
            }
        }

        // close a run that reaches the end of the week
        if (startSlot != -1) {
            appendRange(startDay, this.slotGrid.length - 1, startSlot, this.slotGrid[this.slotGrid.length - 1].length, ranges);
        }

    }

    /**
     * For an existing index, returns (index, output). Otherwise, with create, it appends an output
     * whose schedule holds an empty at-weekly list and returns that output's new index. Without
     * create, the pair holds a null output. The method returns null only when workingConfig or its
     * array is missing.
     */
    public final Pair getOutputAt(int index, boolean create) {
        try {
            JSONArray outputs = this.workingConfig.getJSONArray("output");
            JSONObject output;
            if (index >= 0 && index < outputs.length()) {
                output = outputs.getJSONObject(index);
            } else if (create) {
                output = new JSONObject();
                JSONObject schedule = new JSONObject();
                schedule.put("at-weekly", new JSONArray());
                output.put("schedule", schedule);
                outputs.put(output);
                this.workingConfig.put("output", outputs);
                index = outputs.length() - 1;
            } else {
                output = null;
            }

            return new Pair<>(index, output);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first stored entry whose input and param both equal the arguments.
     */
    public final JSONObject findEntry(String input, String param) {
        try {
            for (int i = 0; i < this.entries.length(); ++i) {
                JSONObject entry = this.entries.getJSONObject(i);
                if (input.equals(entry.getString("input")) && param.equals(entry.getString("param"))) {
                    return entry;
                }
            }
        } catch (Exception e) {
            // a missing or malformed list counts as no match
        }

        return null;
    }

    /**
     * Looks up the group and the item by resolved event and param through probe objects, so it
     * relies on ActionGroup and ActionItem equality. Returns null when either is absent.
     */
    public final ActionItem findOutput(String event, String param) {
        int groupIndex = this.groups.indexOf(new ActionGroup(ActionGroup.resolveAlias(event)));
        if (groupIndex >= 0) {
            ActionItem probe = new ActionItem(ActionGroup.resolveAlias(event), param);
            int itemIndex = ((ActionGroup) this.groups.get(groupIndex)).items.indexOf(probe);
            if (itemIndex >= 0) {
                return (ActionItem) ((ActionGroup) this.groups.get(groupIndex)).items.get(itemIndex);
            }
        }

        return null;
    }

    /**
     * Counts the grid cells that are selected or taken by another output (hidden). Null cells and
     * visible disabled cells are not counted, and a null grid gives 0.
     */
    public final int countFreeSlots() {
        ConfigState[][] grid = this.slotGrid;
        int count = 0;
        if (grid != null) {
            for (int day = 0; day < this.slotGrid.length; ++day) {
                for (int slot = 0; slot < this.slotGrid[day].length; ++slot) {
                    if (this.isSlotSelected(day, slot) || !this.isSlotFree(day, slot)) {
                        ++count;
                    }
                }
            }
        }

        return count;
    }

    /**
     * The schedule argument is an entry, looked up by input and param when it is null. With index
     * >= 0, the icon of that output is used; otherwise the icon is derived from all outputs. When
     * no icon results, credential inputs, fingerprint, ble, time and qrcode get the relay icon,
     * and every other input gets iconForEvent's last id.
     */
    public final int iconId(String input, String param, int index, JSONObject schedule) {
        int icon = -1;

        try {
            if (schedule == null) {
                schedule = findEntry(input, param);
            }

            if (schedule != null) {
                JSONArray outputs = schedule.getJSONArray("output");
                if (outputs != null) {
                    if (index >= 0) {
                        icon = iconForEvent(outputs.getJSONObject(index).getString("event"));
                    } else {
                        icon = -1;

                        for (int i = 0; i < outputs.length(); ++i) {
                            String event = outputs.getJSONObject(i).getString("event");
                            // more than one output shows the combined icon
                            if (icon != 2131231090) {
                                if (icon != -1) {
                                    icon = 2131231090;
                                } else {
                                    icon = iconForEvent(event);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (icon == -1) {
            if (!isKnownOutputType(input) && !"fingerprint".equals(input) && !"ble".equals(input) && !"time".equals(input) && !"qrcode".equals(input)) {
                icon = 2131231098;
            } else {
                icon = 2131231074;
            }
        }

        return icon;
    }

    /**
     * With a null input, reads workingConfig across all outputs. Otherwise it reads the stored
     * entry, filtered by selectedEvent and selectedParam, which matchesNow sets beforehand.
     * Returns what ProcessorAdapter yields for the last matching output, cast to Date, or null
     * when nothing matches or no entry exists.
     */
    public final Date getBoundary(String input, String param, String tag) {
        JSONObject schedule = workingConfig;
        if (input != null) {
            schedule = this.findEntry(input, param);
        }

        boolean always = input == null;
        try {
            return (Date) this.forEachMatching(always, schedule, false, new ProcessorAdapter(tag, 3));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the type of output index from the stored entry, not the working copy. A missing entry
     * or index falls back to AT_WEEKLY for time and ON_WEEKDAYS for other inputs.
     */
    public final ScheduleType typeAt(int index, String input, String param) {
        JSONObject entry = this.findEntry(input, param);
        ScheduleType type;
        if (entry != null) {
            try {
                type = scheduleTypeOf(entry.getJSONArray("output").getJSONObject(index));
            } catch (JSONException e) {
                e.printStackTrace();
                type = null;
            }
        } else {
            type = null;
        }

        if (type == null) {
            if ("time".equals(input)) {
                type = ScheduleType.AT_WEEKLY;
            } else {
                type = ScheduleType.ON_WEEKDAYS;
            }
        }

        return type;
    }

    /**
     * With a selected index, the type comes from the stored entry named by workingConfig's input
     * and param; otherwise defaultType decides. Any exception, such as a null workingConfig, gives
     * ON_WEEKDAYS.
     */
    public final ScheduleType scheduleType(JSONObject entry) {
        try {
            if (this.selectedIndex >= 0) {
                String input = this.workingConfig.getString("input");
                String param = this.workingConfig.getString("param");
                return this.typeAt(this.selectedIndex, input, param);
            }

            return this.defaultType(entry);
        } catch (Exception e) {
            e.printStackTrace();
            return ScheduleType.ON_WEEKDAYS;
        }
    }

    /**
     * When the processor returns null for all outputs, or the schedule is null, falls back to
     * AT_WEEKLY for time entries and ON_WEEKDAYS otherwise.
     */
    public final ScheduleType defaultType(JSONObject schedule) {
        ScheduleType type = null;
        if (schedule != null) {
            type = (ScheduleType) this.forEachMatching(true, schedule, false, new ProcessorAdapter(this, 2));
        }

        if (type == null) {
            type = ScheduleType.ON_WEEKDAYS;
            if (schedule != null) {
                try {
                    if ("time".equals(schedule.getString("input"))) {
                        type = ScheduleType.AT_WEEKLY;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return type;
    }

    /**
     * Picks the label by type ordinal, so ScheduleType ordinals must follow the order built in
     * loadValidityLabels.
     */
    public final String labelFor(String input, String param) {
        ScheduleType type;
        if (selectedIndex >= 0) {
            type = typeAt(selectedIndex, input, param);
        } else {
            type = scheduleType(findEntry(input, param));
        }

        loadValidityLabels();
        return TimetableEditor.validityLabels[type.ordinal()];
    }

    /**
     * Decides by the first schedule key present. once is empty without "valid". from-to, which
     * also selects this output's event and param, and weekdays are empty when their list is empty.
     * at-weekly and at-single are empty only when their list is empty and the output has neither
     * event nor param. A schedule with none of these keys, or a missing schedule, is empty.
     */
    public final boolean isEmptySchedule(JSONObject output) {
        boolean empty = true;

        try {
            JSONObject schedule = output.getJSONObject("schedule");
            if (schedule.has("once")) {
                empty = !schedule.getJSONObject("once").has("valid");
            } else {
                if (schedule.has("from-to")) {
                    this.selectedEvent = output.getString("event");
                    this.selectedParam = output.getString("param");
                    if (schedule.getJSONArray("from-to").length() == 0) {
                        return empty;
                    }
                } else if (schedule.has("weekdays") ? schedule.getJSONArray("weekdays").length() == 0
                        : schedule.has("at-weekly")
                        ? schedule.getJSONArray("at-weekly").length() == 0 && !output.has("event") && !output.has("param")
                        : !schedule.has("at-single") || schedule.getJSONArray("at-single").length() == 0
                        && !output.has("event") && !output.has("param")) {
                    return empty;
                }

                empty = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return empty;
    }

    /**
     * Rebuilds groups and allGroups for input, leaving selectedEvent as "relay", or "light" when
     * the license enables light. Notify is offered unless the input is a credential type, relay,
     * fingerprint, dtmf, ble, time, or "input" without a peripheral.
     */
    public final void buildGroups(String input) {
        this.groups = new ArrayList();
        if (input == null || (!"input".equals(input) || this.peripheral != null) && !isKnownOutputType(input) && !"relay".equals(input) && !"fingerprint".equals(input) && !"dtmf".equals(input) && !"ble".equals(input) && !"time".equals(input)) {
            ArrayList notifyItems = new ArrayList();
            notifyItems.add(new ActionItem("notify", ""));
            this.groups.add(new ActionGroup("notify", notifyItems, enabledTypes.contains("notify")));
        }

        ArrayList relayItems = new ArrayList();
        this.selectedEvent = "relay";
        boolean isRelayInput = "relay".equals(this.currentInput);
        Peripheral peripheral = this.peripheral;
        if (peripheral != null) {
            if (peripheral instanceof PeripheralIODoorController) {
                Iterator iterator = ((PeripheralIODoorController) peripheral).relays.iterator();

                while (iterator.hasNext()) {
                    InputOutput output = (RelayModel) iterator.next();
                    // a relay input does not offer itself as an output
                    if (isRelayInput && String.valueOf(output.getId()).equals(this.currentParam)) {
                        continue;
                    }

                    relayItems.add(new ActionItem(this.selectedEvent, String.valueOf(output.getId()), output.getName()));
                }
            }
        } else if (device != null) {
            if (doorOutputs != null) {
                // Device relays get the params "1", "2", ... by position, while the exclusion
                // compares the relay id with currentParam. Latching is offered only for time
                // inputs, on relays that support it.
                for (int i = 1; i <= doorOutputs.size(); ++i) {
                    RelayModel relay = (RelayModel) doorOutputs.get(i - 1);
                    if (!isRelayInput || !String.valueOf(relay.getId()).equals(this.currentParam)) {
                        ActionItem item = new ActionItem(this.selectedEvent, String.valueOf(i), relay.getName());
                        item.latching = timeOnlyInputs.contains(input) && relay.hasLatchingSupport();
                        relayItems.add(item);
                    }
                }
            }

            List peripherals = config.peripherals;
            if (peripherals != null) {
                for (Peripheral other : (List<Peripheral>) peripherals) {
                    if (other instanceof PeripheralIODoorController) {
                        PeripheralIODoorController controller = (PeripheralIODoorController) other;
                        Iterator iterator = controller.relays.iterator();

                        while (iterator.hasNext()) {
                            InputOutput output = (RelayModel) iterator.next();
                            // Peripheral relays use "shortUser:id" as param and "name: relay name"
                            // as title; all of them are latching for time inputs.
                            ActionItem item = new ActionItem(this.selectedEvent, controller.getShortUser() + ":" + output.getId(), other.name + ": " + output.getName());
                            item.latching = timeOnlyInputs.contains(input);
                            relayItems.add(item);
                        }
                    }
                }
            }
        }

        if (relayItems.size() > 0) {
            this.groups.add(new ActionGroup(this.selectedEvent, relayItems, enabledTypes.contains(this.selectedEvent)));
        }

        // allGroups starts as a copy made before the device-manager groups are added. Those groups
        // always go into allGroups, but into groups only when they have items. Types are handled
        // in sorted order.
        this.allGroups = new ArrayList(this.groups);
        DeviceManager manager = this.deviceManager;
        if (manager != null && (HashMap) manager.value != null) {
            ArrayList types = new ArrayList(((HashMap) manager.value).keySet());
            Collections.sort(types);

            for (String type : (ArrayList<String>) types) {
                // dtmf, time and ble inputs offer no sip outputs
                if (!"dtmf".equals(input) && !"time".equals(input) && !"ble".equals(input) || !"sip".equals(type)) {
                    // manager.value is read as a map from event type to entry lists; each entry
                    // becomes an item with its id as param and its label as title.
                    List typeEntries = (List) ((HashMap) manager.value).get(type);
                    ArrayList items = new ArrayList();
                    if (typeEntries != null) {
                        for (ListEntry entry : (List<ListEntry>) typeEntries) {
                            items.add(new ActionItem(type, entry.id, entry.getLabel()));
                        }
                    }

                    ActionGroup group = new ActionGroup(type, items, enabledTypes.contains(type));
                    if (items.size() > 0) {
                        this.groups.add(group);
                    }

                    this.allGroups.add(group);
                }
            }
        }

        IntercomInfo info = config;
        if (info != null) {
            IntercomLicense license = info.intercomLicense;
            if (license != null && license.lightEnabled) {
                ArrayList lightItems = new ArrayList();
                this.selectedEvent = "light";
                lightItems.add(new ActionItem("light", ""));
                ActionGroup group = new ActionGroup(this.selectedEvent, lightItems, enabledTypes.contains(this.selectedEvent));
                this.groups.add(group);
                this.allGroups.add(group);
            }
        }

    }

    /**
     * Fills missing input, param ("" for null) and output keys in workingConfig. When the output
     * array is empty and no event and param are given, a default output is chosen. It is relay "1"
     * for "input" (notify when the peripheral lacks feature 8) and for credential types,
     * fingerprint, dtmf, ble and time. Relay inputs get none, and other inputs get notify with an
     * empty param. Time inputs then get an empty at-weekly list, inputs with outputs a whole-week
     * schedule, and the result becomes originalConfig.
     */
    public final int ensureEntry(String input, String param, String event, String eventParam) {
        try {
            if (workingConfig == null) {
                workingConfig = new JSONObject();
            }

            if (!workingConfig.has("input")) {
                workingConfig.put("input", input);
            }

            if (!workingConfig.has("param")) {
                workingConfig.put("param", param == null ? "" : param);
            }

            if (!workingConfig.has("output")) {
                workingConfig.put("output", new JSONArray());
            }

            JSONArray outputs = workingConfig.getJSONArray("output");
            if (outputs.length() == 0) {
                JSONObject output = new JSONObject();
                if (event == null || eventParam == null) {
                    // pick a default output for the input type
                    boolean isInput = "input".equals(input);
                    eventParam = "1";
                    if (isInput) {
                        DeviceModel model = this.peripheral;
                        if (model == null || model.supportsFeature(8)) {
                            event = "relay";
                        } else {
                            eventParam = "";
                            event = "notify";
                        }
                    } else if (isKnownOutputType(input) || "fingerprint".equals(input) || "dtmf".equals(input) || "ble".equals(input) || "time".equals(input)) {
                        event = "relay";
                    } else if (!"motion".equals(input) && "relay".equals(input)) {
                        eventParam = "";
                        event = null;
                    } else {
                        eventParam = "";
                        event = "notify";
                    }
                }

                // Notify and light outputs are added with an empty param, others only with a
                // non-empty one, so the relay-input default (event null) adds nothing.
                if (event != null && eventParam.length() > 0 || isNotifyOrLight(event)) {
                    output.put("event", event);
                    output.put("param", eventParam);
                    outputs.put(output);
                }

                if (Collections.singletonList("time").contains(input)) {
                    ArrayList list = new ArrayList();

                    for (int i = 0; i < outputs.length(); ++i) {
                        try {
                            list.add(outputs.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Gives -1 when the default output was not added to the array.
                    this.selectedIndex = list.indexOf(output);
                }
            } else {
                // Existing outputs are kept as they are, so the schedule choice below depends only
                // on whether outputs exist.
                event = null;
                eventParam = null;
            }

            if ("time".equals(input)) {
                this.setAtTimes("at-weekly", null);
            } else if (event != null && eventParam.length() > 0 || isNotifyOrLight(event) || outputs.length() > 0) {
                this.setWholeWeek();
            }

            this.originalConfig = new JSONObject(this.workingConfig.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.selectedIndex;
    }

    /**
     * True only for an existing cell that is visible and enabled.
     */
    public final boolean isSlotSelected(int day, int slot) {
        boolean selected = false;
        if (this.slotGrid != null && this.slotGrid[day][slot] != null && this.isSlotFree(day, slot) && this.slotGrid[day][slot].enabled) {
            selected = true;
        }

        return selected;
    }

    /**
     * Reports whether any output of the entry is active now. The default is true; an entry with an
     * empty output array gives false, and a ble input with no entry or no outputs gives false.
     */
    public final boolean isScheduleActive(String input, String param, JSONObject optional) {
        String savedEvent = this.selectedEvent;
        String savedParam = this.selectedParam;
        boolean active = true;

        try {
            if (optional == null) {
                optional = this.findEntry(input, param);
            }

            if (optional != null && optional.has("output")) {
                JSONArray outputs = optional.getJSONArray("output");
                boolean any = false;

                for (int i = 0; i < outputs.length(); ++i) {
                    any = this.matchesNow(outputs.getJSONObject(i), any, input, param);
                }

                active = any;
            } else if ("ble".equals(input)) {
                active = false;
            }
        } catch (Exception e) {
            // an unreadable schedule keeps the current result
        }

        // matchesNow may change the selection, so it is restored here
        this.selectedEvent = savedEvent;
        this.selectedParam = savedParam;
        return active;
    }

    /**
     * A null grid counts as not free, and a missing cell counts as free.
     */
    public final boolean isSlotFree(int day, int slot) {
        boolean free = false;
        if (this.slotGrid != null) {
            if (this.slotGrid[day][slot] == null || this.slotGrid[day][slot].visible) {
                free = true;
            }
        }

        return free;
    }

    /**
     * Folds this output into lastState. once counts when "valid" is "1", from-to when now lies
     * between its from and to boundaries, weekdays when the current week second falls in a range,
     * and at-single while any time has not yet passed. at-weekly gives true whenever its list has
     * entries and false when it is empty. If the output cannot be read, true is returned.
     */
    public final boolean matchesNow(JSONObject output, boolean lastState, String input, String param) {
        Date now = new Date();
        int seconds = toWeekSeconds(now);
        boolean result = true;

        try {
            JSONObject schedule = output.getJSONObject("schedule");
            if (schedule.has("once")) {
                lastState = !lastState && !"1".equals(schedule.getJSONObject("once").getString("valid")) ? false : true;
            } else if (schedule.has("from-to")) {
                selectedEvent = output.getString("event");
                selectedParam = output.getString("param");
                // getBoundary looks up the stored entry and filters by the selection set just
                // above.
                lastState = !lastState && (now.compareTo(this.getBoundary(input, param, "from")) < 0 || now.compareTo(this.getBoundary(input, param, "to")) > 0) ? false : true;
            } else if (schedule.has("weekdays")) {
                JSONArray days = schedule.getJSONArray("weekdays");

                for (int i = 0; i < days.length(); ++i) {
                    JSONObject day = days.getJSONObject(i);
                    // Example of a wrapping range: from 601200 to 7200 matches 603000 and 3600 but
                    // not 86400.
                    int from = Integer.parseInt(day.getString("from"));
                    int to = Integer.parseInt(day.getString("to"));
                    // a range with from > to wraps past the end of the week
                    if (from <= to ? seconds >= from && seconds <= to : seconds >= from || seconds <= to) {
                        lastState = true;
                    }
                }
            } else if (schedule.has("at-single")) {
                JSONArray at = schedule.getJSONArray("at-single");

                for (int i = 0; i < at.length(); ++i) {
                    long ts = Long.parseLong(at.getJSONObject(i).getString("at"));
                    lastState = !lastState && now.compareTo(new Date(ts * 1000L)) > 0 ? false : true;
                }
            } else if (schedule.has("at-weekly")) {
                if (schedule.getJSONArray("at-weekly").length() <= 0) {
                    lastState = false;
                } else {
                    lastState = true;
                }
            }

            result = lastState;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
