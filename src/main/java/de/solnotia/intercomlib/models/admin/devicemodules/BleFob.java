/*
 * Models a Bluetooth key fob as an access item. Its code holds the fob address without colons, and
 * getCode() prefixes it with "FOB-", which also sets equality and rssi matching. parseFobs builds
 * fobs from a JSON "keyfobs" array with rssi set to -1, and mergeFobs later copies rssi from
 * another list matched by code. createButtons makes two inner button items. Each button's code is
 * derived from its fob's code, and the buttons ask the shared accessManager about their own JSON
 * details.
 */
package de.solnotia.intercomlib.models.admin.devicemodules;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.Version;
import app.device2.AccessItemComparator;
import app.device2.ModuleDescriptor;
import app.fenbevik.core.TimetableEditor;
import app.util.DialogUtils;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.digest.Encoding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleFob extends AccessItem {
    /** the door stations the fob is paired with, as read from the fob */
    public List<ModuleDescriptor> buttons;
    /**
     * parseFobs sets this when the fob's oob string is empty; it decides both isActive and the
     * badge.
     */
    public boolean unpaired;
    public Version connection;
    /** shared secret of a single fob */
    public byte[] oobKey;
    /**
     * the fob user
     */
    public IntercomDevice user;
    /**
     * display signal strength if available
     */
    public int rssi;

    public static final String[] SERVICE_UUIDS = new String[]{"9ba21400-9c46-4053-8bf1-9c7047c13297"};

    public BleFob() {
    }

    public BleFob(String code, String name) {
        super(code, name);
    }

    public BleFob(String code) {
        super(code);
    }

    public BleFob(String code, Date date, String name, int buttonNumber, int validity) {
        super(code, date, name, buttonNumber, validity);
    }

    @Override
    public final String getKey() {
        return getDisplayName();
    }

    public final List<BleKeyFobButton> createButtons() {
        // Returns buttons 1 and 2 in a fixed-size list; each button is an inner instance, so its
        // code follows this fob's current code.
        return  Arrays.asList(new BleKeyFobButton(0x01), new BleKeyFobButton(0x02));
    }

    @Override
    public final String getHeader() {
        return getDisplayName();
    }

    @Override
    public final String getLink() {
        return null;
    }

    @Override
    public final String getSubtitle() {
        // A positive buttonNumber shows the button title; otherwise a code that already contains
        // colons is shown as is, and any other code goes through StringUtils.formatAddress, which
        // is the path taken by codes from parseFobs since their colons are removed.
        if (buttonNumber > 0)
            return IntercomApp.appContext.getResources().getString(R.string.admin_configure_doorcom_ble_detail_button_title, String.valueOf(buttonNumber));
        else if (code != null)
            return code.contains(":") ? code : StringUtils.formatAddress(code);
        else
            return null;
    }

    @Override
    public final Drawable getIcon() {
        final int signal = rssi;
        // The thresholds step by 12 from 16 up to 88; e.g. rssi 70 meets >= 64 and picks the
        // signal60 icon, while the -1 set by parseFobs picks the "never" icon.
        final int icon = signal >= 88 ? R.drawable.ic_signal80_128_25: signal >= 76 ? R.drawable.ic_signal70_128_25 :
                        signal >= 64 ? R.drawable.ic_signal60_128_25 : signal >= 52 ? R.drawable.ic_signal50_128_25 :
                                signal >= 40 ? R.drawable.ic_signal40_128_25 : signal >= 28 ? R.drawable.ic_signal30_128_25 :
                                        signal >= 16 ? R.drawable.ic_signal20_128_25 : signal >= 0 ? R.drawable.ic_signal10_128_25 : R.drawable.ic_signal_never_128_25;

        return ContextCompat.getDrawable(IntercomApp.appContext, icon);
    }

    @Override
    public final boolean isActive() {
        return !unpaired;
    }

    @Override
    public final Drawable getBadge() {
        return ContextCompat.getDrawable(IntercomApp.appContext,
                unpaired ? R.drawable.ic_not_connected_97_48 : R.drawable.ic_connected_97_48);
    }

    @Override
    public final String getCode() {
        // The prefix is always added, so this never returns null; a null code gives "FOB-null".
        return "FOB-" + code;
    }

    @Override
    public final String getDisplayName() {
        final String txt = name;
        // Never null: a fob without a name gives an empty string, which getKey and getHeader also
        // return.
        return txt != null ? txt : "";
    }

    /**
     * Non-static, so each button keeps a reference to the fob that created it and reads the fob's
     * code whenever its own code is needed.
     */
    public class BleKeyFobButton extends AccessItem {

        /**
         * When set, it is passed to accessManager and makes getLink show a schedule-type label
         * instead of the label stored for the code.
         */
        public JSONObject details;
        public final int buttonIndex;

        public BleKeyFobButton(int index) {
            buttonIndex = index;
        }

        @Override
        public final String getTypeName() {
            return "ble";
        }

        @Override
        public final String getHeader() {
            return IntercomApp.appContext.getResources().getString(R.string.admin_configure_doorcom_ble_detail_button_title, String.valueOf(buttonIndex));
        }

        @Override
        public final String getSubtitle() {
            return null;
        }

        @Override
        public final boolean isActive() {
            return accessManager != null && !accessManager.isScheduleActive(getTypeName(), getCode(), details);
        }

        @Override
        public final String getLink() {
            final TimetableEditor mgr = accessManager;
            if (mgr != null) {
                JSONObject details = this.details;
                if (details != null) {
                    // The labels are loaded before the array is indexed; the index is the ordinal
                    // of the schedule type that the manager reads from details.
                    TimetableEditor.loadValidityLabels();
                    return TimetableEditor.validityLabels[mgr.scheduleType(details).ordinal()];
                }
                // Colons are removed from the button code before the label lookup.
                return mgr.labelFor(getTypeName(), getCode().replace(":", ""));
            } else return null;
        }

        @Override
        public final Drawable getBadge() {
            Drawable ret = null;
            final TimetableEditor mgr = accessManager;
            if (mgr != null) {
                // Unlike AccessItem.getBadge, the button's JSON details are passed along with the
                // lookup.
                final int icon = mgr.iconId(getTypeName(), getCode(), -1, details);
                ret = ContextCompat.getDrawable(IntercomApp.appContext, icon);

                /**
                 * set color in badges depending on light/dark mode
                 * */
                if (ret != null && DialogUtils.isDarkMode(IntercomApp.appContext)) {
                    DrawableCompat.setTint(ret, IntercomApp.appContext.getResources().getColor(R.color.black_icon_tint_color));
                }
            }
            return ret;
        }

        @Override
        public final String getCode() {
            String ret = BleFob.this.getCode();
            if (ret == null || ret.length() == 0) ret = "000000000000";
            // Example: a fob with code "A1B2" gives button 1 the code "FOB-A1B2-1".
            return ret + "-" + buttonIndex;
        }
    }

    /**
     * Entries with an empty address are skipped. An entry missing "address", "oob", "name" or
     * "user" throws JSONException, which is logged, and only that entry is dropped. set must not
     * be null once any entry has a non-empty address.
     */
    public static ArrayList parseFobs(IntercomInfo set, final JSONObject details) { // intercom info keyfobs section
        ArrayList<BleFob> ins = new ArrayList<>();
        if (details != null) {
            final JSONArray items = details.optJSONArray("keyfobs");
            if (items != null) for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    final String adr = item.getString("address");
                    if (adr.length() > 0) {
                        final String oob = item.getString("oob");
                        {
                            // Colons are removed from the address, e.g. "AA:BB" becomes "AABB".
                            final String fix = adr.replace(":", "");
                            final byte[] key = Encoding.base64Decode(oob);
                            BleFob fob = new BleFob(fix, Encoding.decodeBase64Utf16(item.getString("name")));
                            // -1 means no signal yet and shows the "never" icon until mergeFobs
                            // copies a real value.
                            fob.rssi = -1;
                            fob.oobKey = key;
                            // An empty oob string marks the fob as unpaired.
                            fob.unpaired = oob.length() == 0;
                            fob.user = set.findDevice(item.getString("user"));
                            ins.add(fob);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(ins, new AccessItemComparator(1));
        return ins;
    }

    /**
     * Maps 0 to 2999 in steps of 50: 2950 and above gives 90, 2900 gives 80, down to 2600 giving
     * 20 and anything lower giving 10; e.g. 2875 gives 70. Values of 3000 or more give 100, and
     * negative values give -1.
     */
    public static int signalToPercent(final int sig) {
        return sig >=0 && sig < 3000 ? sig >= 2950 ? 90 : sig >= 2900 ? 80 : sig >= 2850 ? 70 :
                sig >= 2800 ? 60 : sig >= 2750 ? 50 : sig >= 2700 ? 40 : sig >= 2650 ? 30 : sig >= 2600 ? 20 : 10
                : sig >=0 ? 100 : -1;
    }

    public static void copyPositions(final List<AccessItem> input, final List<AccessItem> rssi) {
        mergeFobs(input, rssi);
    }

    /** Same as copyPositions: the fobs of input take the rssi of the matching fobs of rssi. */
    public static void mergeFobs(final List<AccessItem> input, final List<AccessItem> rssi) {
        // Matching compares getCode() case-insensitively and takes the first hit. Fobs without a
        // match keep their rssi, and the value is copied only when both sides are BleFob; the cost
        // is one scan of rssi per input item.
        if (input != null && rssi != null)
            for (AccessItem fob : input) {
                final String code = fob.getCode();
                AccessItem match = null;
                if (code != null) for (AccessItem pos : rssi) {
                    if (code.equalsIgnoreCase(pos.getCode())) {
                        match = pos;
                        break;
                    }
                }
                if (fob instanceof BleFob && match instanceof BleFob)
                    ((BleFob) fob).rssi = ((BleFob) match).rssi;
            }
    }
}
