/*
 * Represents an event that configured inputs can trigger, and collects the icons of the input
 * kinds whose outputs fire it. getItems scans each entry of the shared config and keeps outputs
 * whose event and param match this entry and whose schedule is not empty. It maps each kept
 * entry's input kind to a drawable and returns each icon once, in first-seen order. Display name
 * and subtitle hide the "@_foncloud_" marker.
 */
package de.solnotia.intercomlib.models.admin;

import app.device.ListEntry;
import app.fenbevik.core.TimetableEditor;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventInput extends ListEntry {
    /**
     * Shared by all instances, and it must be set before getItems runs, since that method reads it
     * without a null check.
     */
    public static TimetableEditor config;
    public final String event;

    public static String stripFoncloudSuffix(String str) {
        return (str == null || !str.contains("@_foncloud_")) ? str : str.replace("@_foncloud_", "").trim();
    }

    @Override // app.device.ListEntry
    public final String getDisplayName() {
        return stripFoncloudSuffix(getLabel());
    }

    @Override // app.device.ListEntry
    public final String getSubtitle() {
        return stripFoncloudSuffix(this.fallbackName);
    }

    public EventInput(String str, String str2, String str3, String str4) {
        super(str, str2, str3);
        this.event = str4;
    }

    /**
     * An output matches only when its "event" equals this.event and its "param" equals this
     * entry's id. Unknown input kinds give -1 and are skipped. Any JSON error, such as an entry
     * without an "output" array, is rethrown as RuntimeException and aborts the whole scan.
     */
    @Override // app.device.ListEntry
    public final List getItems() {
        TimetableEditor ct = config;
        String str = this.event;
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < ct.entries.length(); i++) {
            try {
                JSONObject jSONObject = ct.entries.getJSONObject(i);
                JSONArray jSONArray = jSONObject.getJSONArray("output");
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                    if (str.equals(jSONObject2.optString("event")) && this.id.equals(jSONObject2.optString("param")) && !ct.isEmptySchedule(jSONObject2)) {
                        String string = jSONObject.getString("input");
                        int iconId;
                        // Every kind accepted by isKnownOutputType shares the keyfob icon. The
                        // check runs before the switch, so those kinds never reach it.
                        if (TimetableEditor.isKnownOutputType(string)) {
                            iconId = R.drawable.menu_keyfob;
                        } else {
                            switch (string) {
                                case "fingerprint":
                                    iconId = R.drawable.ic_fingerprint_black_48dp;
                                    break;
                                case "motion":
                                    iconId = R.drawable.radar_48px;
                                    break;
                                case "qrcode":
                                    iconId = R.drawable.qr_code_icon;
                                    break;
                                case "ble":
                                    iconId = R.drawable.bluetooth_48px;
                                    break;
                                case "dtmf":
                                    iconId = R.drawable.dialpad_48px;
                                    break;
                                case "time":
                                    iconId = R.drawable.schedule_48px;
                                    break;
                                case "input":
                                    iconId = 2131231073;
                                    break;
                                case "relay":
                                    iconId = 2131231135;
                                    break;
                                case "doorbell":
                                    iconId = R.drawable.doorbell;
                                    break;
                                default:
                                    iconId = -1;
                                    break;
                            }
                        }
                        // Boxing with a contains check keeps the icons distinct, so two
                        // fingerprint entries yield one icon.
                        if (iconId != -1 && !arrayList.contains(Integer.valueOf(iconId))) {
                            arrayList.add(Integer.valueOf(iconId));
                        }
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return arrayList;
    }
}
