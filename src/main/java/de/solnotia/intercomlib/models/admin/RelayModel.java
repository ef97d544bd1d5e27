/*
 * Holds one relay output's settings and converts between lists of relays and the comma-separated
 * values the device exchanges in headers. newFromHeaderData reads each per-output header as a list
 * and takes the entry at each relay's index. Where a list is short, it uses a default or the value
 * of the previous relay at the same index. The static get* methods do the reverse and join one
 * value per relay in list order, so position i in every header belongs to relay id i + 1. Trigger
 * times travel in milliseconds but are kept here in whole seconds, and only setOpen and
 * setDuration set the updated flag.
 */
package de.solnotia.intercomlib.models.admin;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import net.digest.Encoding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The id and peripheral pair identifies a relay: hashCode combines both, and getRelayObjectFromId
 * matches on both.
 */
public final class RelayModel extends InputOutput {
    public static final int MIN_DURATION = 1;
    /**
     * Duration in seconds for relays built with the id-only or id-and-peripheral constructors; the
     * full constructors overwrite it.
     */
    public static final int DEFAULT_DURATION = 5;

    public static final String BUZZER_SOUND_DEFAULT = "brbrbrbrbr";
    /**
     * getBuzzerSounds writes this same literal for a null sound, so a relay with no sound is sent
     * as "none".
     */
    public static final String BUZZER_SOUND_NONE = "none";
    /**
     * Sent and received as its ordinal position in LatchingType, so reordering the enum constants
     * changes what both newFromHeaderData and getTypes mean.
     */
    private LatchingType relayType;
    /**
     * Whole seconds; the header holds milliseconds, and newFromHeaderData divides by 1000 and
     * drops the remainder.
     */
    private int duration = DEFAULT_DURATION;
    /**
     * Default position: read from "open" in outputdefaultstates and written back as "open" or
     * "closed".
     */
    private boolean open;
    private boolean toggle;
    /**
     * True only when the per-output trigger-time list had an entry for this relay, false when the
     * value came from the single output1triggertime fallback.
     */
    private boolean definedTriggerTime;
    private boolean triggerTimeSupport;
    private boolean updated = false;
    private String buzzerSound;
    /**
     * Kept unescaped; getPasswords escapes commas and percent signs on the way out.
     */
    private String password;
    private boolean useBiometrics;
    private boolean securityEnabled;

    public RelayModel(int id) {
        this.id = id;
    }

    /**
     * Builds relays 1..n from header lists. previousRelays may be null; when given, its entry at
     * the same index supplies the password, peripheral, biometrics and security values that the
     * headers lack. Any exception not caught locally ends the whole parse, and the method then
     * returns null rather than a partial list.
     */
    public static List<RelayModel> newFromHeaderData(Map<String, ? extends Object> headers, List<RelayModel> previousRelays) {
        try {
            List<RelayModel> relays = new ArrayList<RelayModel>();

            // Fallback trigger time for relays without their own list entry. It is -1 when the
            // header is missing or not a number, and that becomes 0 seconds after the division by
            // 1000, since Java integer division truncates toward zero.
            int triggerTime = -1;
            int relaysCount = 0;
            String lTriggerTime = AppUtils.firstStringOf(headers.get("output1triggertime"));
            if (lTriggerTime != null) {
                try {
                    triggerTime = Integer.valueOf(lTriggerTime);
                } catch (Exception ignored) {
                }
            }

            // The relais header gives the relay count; the count stays 0 when the header is absent
            // or not a number.
            String lOtherRelaysCount = AppUtils.firstStringOf(headers.get("relais"));
            if (lOtherRelaysCount != null) {
                try {
                    relaysCount = Integer.valueOf(lOtherRelaysCount);
                } catch (Exception ignored) {
                }
            }

            // Each header is read as its first string value and split on commas into one entry per
            // relay index.
            String[] lOtherTriggerTimes = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("outputtriggertimes")), false);
            String[] lOutputDefaultState = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("outputdefaultstates")), false);
            String[] lOutputLatchingSupport = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("outputlatching-supports")), false);
            String[] lOutputTriggerTimeSupport = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("outputtriggertime-supports")), false);
            String[] lOutputToggleModes = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("outputtoggle-modes")), false);
            String[] lOutputStatuses = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("outputstatuses")), false);
            String[] lOutputNames = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("outputnames")), true);
            String[] lOutputBuzzerSounds = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("dooropener-sounds")), false);
            String[] lPasswords = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("passwords")), false);
            String[] lUseBiometrics = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("usebiometrics")), false);
            String[] lSecurityEnabled = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("securityenabled")), false);
            String[] lPeripherals = AppUtils.splitCsv(AppUtils.firstStringOf(headers.get("peripherals")), false);
            // Without a usable count, the number of trigger-time entries sets it: "5000,3000" with
            // no relais header gives two relays. A count larger than the lists is allowed, and the
            // extra relays get the defaults below.
            if (relaysCount == 0 && lOtherTriggerTimes != null) {
                relaysCount = lOtherTriggerTimes.length;
            }

            for (int i = 0; i < relaysCount; i++) {
                // Defaults used when a list has no entry at this index.
                LatchingType lLatchingSupport = LatchingType.NONE_LATCHING;
                boolean lTriggerTimeSupport = true;
                boolean lToggle = false;
                boolean lOutputDefaultPosition = false;
                boolean lOutputStatus = false;
                String lBuzzerSound = null;
                String lName = null;
                String lPassword = null;
                String lPeripheral = null;

                boolean lDefinedTriggerTime = false;
                int lCurrentTriggerTime = triggerTime;

                // An entry here marks the time as defined. A non-numeric entry is not caught
                // locally, so it makes the whole method return null.
                if (i < lOtherTriggerTimes.length) {
                    lCurrentTriggerTime = Integer.parseInt(lOtherTriggerTimes[i]);
                    lDefinedTriggerTime = true;
                }

                if (i < lOutputLatchingSupport.length) {
                    try {
                        // The number indexes LatchingType.values(); a non-numeric or out-of-range
                        // value is logged and leaves NONE_LATCHING.
                        lLatchingSupport = LatchingType.values()[Integer.valueOf(lOutputLatchingSupport[i])];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (i < lOutputTriggerTimeSupport.length) {
                    // Only an explicit "0" turns trigger-time support off; any other value or a
                    // missing entry keeps it on.
                    if ("0".equals(lOutputTriggerTimeSupport[i])) {
                        lTriggerTimeSupport = false;
                    }
                }

                if (i < lOutputToggleModes.length) {
                    lToggle = "1".equals(lOutputToggleModes[i]);
                }

                if (i < lOutputDefaultState.length) {
                    // Only the exact, case-sensitive string "open" gives true; "closed" or any
                    // other text gives false.
                    lOutputDefaultPosition = "open".equals(lOutputDefaultState[i]);
                }

                if (i < lOutputStatuses.length) {
                    lOutputStatus = "open".equals(lOutputStatuses[i]);
                }

                if (i < lOutputBuzzerSounds.length) {
                    lBuzzerSound = lOutputBuzzerSounds[i];
                }

                if (i < lPasswords.length) {
                    // Undoes the escaping of getPasswords.
                    lPassword = lPasswords[i].replace("%2C", ",").replace("%25", "%");
                } else if (previousRelays != null && i < previousRelays.size()) {
                    // When there are fewer password entries than relays, the relay keeps the
                    // password already known at the same position instead of losing it; peripheral
                    // below uses the same fallback.
                    lPassword = previousRelays.get(i).getPassword();
                }

                if (i < lPeripherals.length) {
                    lPeripheral = lPeripherals[i];
                } else if (previousRelays != null && i < previousRelays.size()) {
                    lPeripheral = previousRelays.get(i).getPeripheral();
                }

                // Anything but an explicit "1" falls back to the previously known setting
                boolean lUseBiometric = false;
                if (i < lUseBiometrics.length && "1".equals(lUseBiometrics[i])) {
                    lUseBiometric = true;
                } else if (previousRelays != null && i < previousRelays.size()) {
                    lUseBiometric = previousRelays.get(i).isUseBiometrics();
                }

                boolean lSecEnabled = false;
                if (i < lSecurityEnabled.length && "1".equals(lSecurityEnabled[i])) {
                    lSecEnabled = true;
                } else if (previousRelays != null && i < previousRelays.size()) {
                    lSecEnabled = previousRelays.get(i).isSecurityEnabled();
                }

                if (i < lOutputNames.length) {
                    lName = lOutputNames[i];
                    // Blank or whitespace-only names skip decoding and stay as given; other names
                    // are decoded from Base64 as UTF-16, the inverse of getNames.
                    if (lName != null && lName.trim().length() > 0) {
                        lName = Encoding.decodeBase64Utf16(lName);
                    }
                }
                // Ids are 1-based: the first list entry belongs to relay 1.
                int id = i + 1;
                // The millisecond time becomes seconds here: 2500 ms gives 2 s, so a later
                // getTriggerTimes sends 2000, not 2500.
                relays.add(new RelayModel(
                        id,
                        lLatchingSupport,
                        lTriggerTimeSupport,
                        lOutputDefaultPosition,
                        lCurrentTriggerTime / 1000,
                        lDefinedTriggerTime,
                        lToggle,
                        lOutputStatus,
                        lBuzzerSound,
                        lName,
                        lPassword,
                        lUseBiometric,
                        lSecEnabled,
                        lPeripheral
                ));

            }
            return relays;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getTitle() {
        // Localized label plus the number, so relay 2 gives the common_relay text followed by "
        // 2". It reads the application-wide context, so IntercomApp.appContext must be set.
        return IntercomApp.appContext.getResources().getString(R.string.common_relay) + ' ' + id;
    }

    /**
     * Leaves password, biometrics, security and peripheral at their field defaults of null or
     * false.
     */
    public RelayModel(int id, LatchingType relayType, boolean supportsTriggerTime, boolean open, int duration, boolean definedTriggerTime, boolean toggle, boolean outputStatus, String buzzerSound, String name) {
        this.id = id;
        this.relayType = relayType;
        triggerTimeSupport = supportsTriggerTime;
        this.open = open;
        this.duration = duration;
        this.definedTriggerTime = definedTriggerTime;
        this.toggle = toggle;
        this.statusOpen = outputStatus;
        this.buzzerSound = buzzerSound;
        this.name = name;

    }

    public RelayModel(int id, LatchingType relayType, boolean supportsTriggerTime, boolean open, int duration, boolean definedTriggerTime, boolean toggle, boolean outputStatus, String buzzerSound, String name, String password, boolean biometrics, boolean securityEnabled, String peripheral) {
        this.id = id;
        this.relayType = relayType;
        triggerTimeSupport = supportsTriggerTime;
        this.open = open;
        this.duration = duration;
        this.definedTriggerTime = definedTriggerTime;
        this.toggle = toggle;
        this.statusOpen = outputStatus;
        this.buzzerSound = buzzerSound;
        this.name = name;
        this.password = password;
        this.useBiometrics = biometrics;
        this.securityEnabled = securityEnabled;
        this.peripheral = peripheral;
    }

    /**
     * Builds a relay known only by id and peripheral; every other field keeps its default, such as
     * a duration of 5 s.
     */
    public RelayModel(int id, String relPerId) {
        this.id = id;
        peripheral = relPerId;
    }

    /**
     * Copies the updated flag as well, so a copy of a changed relay still reports itself as
     * updated.
     */
    public RelayModel(RelayModel old) {
        id = old.id;
        relayType = old.relayType;
        triggerTimeSupport = old.triggerTimeSupport;
        open = old.open;
        duration = old.duration;
        updated = old.updated;
        definedTriggerTime = old.definedTriggerTime;
        toggle = old.toggle;
        statusOpen = old.statusOpen;
        buzzerSound = old.buzzerSound;
        name = old.name;
        peripheral = old.peripheral;
    }

    /**
     * One entry per relay in list order, with null sounds written as "none"; a null or empty list
     * gives an empty string.
     */
    public static String getBuzzerSounds(List<RelayModel> relays) {
        List<String> buzzerSounds = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                String lBuzzerSound = relay.getBuzzerSound();
                buzzerSounds.add(lBuzzerSound == null ? "none" : lBuzzerSound);
            }
        }
        return TextUtils.join(",", buzzerSounds);
    }

    /**
     * Builds text such as "<duration label>: 5 <seconds label>" from a value in seconds.
     */
    public static String getDurationText(Context pContext, int pDuration) {
        return pContext.getResources().getString(R.string.common_duration) + ": " + pDuration + " " + pContext.getResources().getString(R.string.common_seconds_short);
    }

    /**
     * Blank or null names go out as empty entries so the positions stay aligned with relay order;
     * other names are Base64 encoded from UTF-16, which newFromHeaderData decodes.
     */
    public static String getNames(List<RelayModel> relays) {
        List<String> names = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                String lName = relay.getRealName();
                names.add(lName == null || lName.trim().length() <= 0 ? "" : Encoding.base64EncodeUtf16(lName));
            }
        }
        return TextUtils.join(",", names);
    }

    public static String getPasswords(List<RelayModel> relays) {
        List<String> passwords = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                // Null passwords become "" so list positions stay aligned with relay order. A comma
                // is written as %2C (and % as %25), so a password cannot split the list.
                passwords.add(relay.getPassword() == null ? "" : relay.getPassword().replace("%", "%25").replace(",", "%2C"));
            }
        }
        return TextUtils.join(",", passwords);
    }

    /**
     * Accepts "id" or "peripheral:id". "3" matches relay 3 with no peripheral, and "abc:2" matches
     * relay 2 whose peripheral equals "abc". A number that fails to parse leaves id 0. The method
     * returns null for a null list, a null or empty id string, or no match.
     */
    public static RelayModel getRelayObjectFromId(String lRelayId, List<RelayModel> mRelays) {
        if ((mRelays != null) & (lRelayId != null) && lRelayId.length() > 0) {
            String[] parts = lRelayId.split(":");
            int id = 0;
            String pid = null;
            try {
                if (parts.length > 1) {
                    // With more than one colon, only the first two parts are used.
                    id = Integer.parseInt(parts[1]);
                    pid = parts[0];
                } else {
                    id = Integer.parseInt(parts[0]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            for (RelayModel rel : mRelays) {

                // A relay with a peripheral never matches a plain id, and a relay without one
                // never matches the prefixed form.
                if (rel.getId() == id && ((rel.getPeripheral() == null && pid == null) || (rel.getPeripheral() != null && rel.getPeripheral().equals(pid)))) {
                    return rel;
                }
            }
        }
        return null;
    }

    public static String getSecurityEnabled(List<RelayModel> relays) {
        List<String> values = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                values.add(relay.isSecurityEnabled() ? "1" : "0");
            }
        }
        return TextUtils.join(",", values);
    }

    public static String getToggleModes(List<RelayModel> relays) {
        List<String> values = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                values.add(relay.isToggle() ? "1" : "0");
            }
        }
        return TextUtils.join(",", values);
    }

    public static String getTriggerDirections(List<RelayModel> relays) {
        List<String> directions = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                // Writes the "open" and "closed" words that newFromHeaderData reads from
                // outputdefaultstates.
                directions.add(relay.isOpen() ? "open" : "closed");
            }
        }
        return TextUtils.join(",", directions);
    }

    public static String getTriggerTimes(List<RelayModel> relays) {
        List<String> durations = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                // Seconds back to milliseconds: 5 becomes "5000".
                durations.add(String.valueOf(relay.getDuration() * 1000));
            }
        }
        return TextUtils.join(",", durations);
    }

    public static String getTypes(List<RelayModel> relays) {
        List<String> types = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel relay : relays) {
                // Writes the ordinal that newFromHeaderData reads back; every relay needs a
                // non-null type, because null.ordinal() throws.
                types.add(String.valueOf(relay.getRelayType().ordinal()));
            }
        }
        return TextUtils.join(",", types);
    }

    public static String getUseBiometrics(List<RelayModel> relays) {
        List<String> values = new ArrayList<String>();
        if (relays != null) {
            for (RelayModel r : relays) {
                values.add(r.isUseBiometrics() ? "1" : "0");
            }
        }
        return TextUtils.join(",", values);
    }

    /**
     * Copies the security flag, biometrics and password from relays into the localRelays entry at
     * the same index, in place, and returns localRelays itself. Entries beyond the shorter list
     * are left alone, and both lists must be non-null.
     */
    public static List<RelayModel> updateSecuritySetting(List<RelayModel> localRelays, List<RelayModel> relays) {
        for (int i = 0; i < localRelays.size(); i++) {
            if (i < relays.size()) {
                RelayModel relay = localRelays.get(i);
                RelayModel newRelay = relays.get(i);
                relay.setSecurityEnabled(newRelay.isSecurityEnabled());
                relay.setUseBiometrics(newRelay.isUseBiometrics());
                relay.setPassword(newRelay.getPassword());
            }

        }
        return localRelays;
    }

    public void disableBuzzerSound() {
        setBuzzerSound(BUZZER_SOUND_NONE);
    }

    public void enableBuzzerSound() {
        setBuzzerSound(BUZZER_SOUND_DEFAULT);
    }

    public String getBuzzerSound() {
        return buzzerSound;
    }

    public int getDuration() {
        return duration;
    }

    public String getPassword() {
        return password;
    }

    public String getRealName() {
        return name;
    }

    public LatchingType getRelayType() {
        return relayType;
    }

    public boolean hasLatchingSupport() {
        // Only the two latching types count; NONE_LATCHING and a null type give false.
        return relayType == LatchingType.LATCHING_2_WIRE || relayType == LatchingType.LATCHING_3_WIRE;
    }

    @Override
    public int hashCode() {
        // Combines id and peripheral: id 2 with a null peripheral hashes to 31 * 2 = 62.
        int result = id;
        result = 31 * result + (peripheral != null ? peripheral.hashCode() : 0);
        return result;
    }

    public boolean isBuzzerSoundEnabled() {
        // A null sound counts as enabled, because only the exact string "none" means off.
        return !BUZZER_SOUND_NONE.equals(getBuzzerSound());
    }

    public boolean isDefinedTriggerTime() {
        return definedTriggerTime;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public boolean isToggle() {
        return toggle;
    }

    public boolean isTriggerTimeSupport() {
        return triggerTimeSupport;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isUseBiometrics() {
        return useBiometrics;
    }

    public void setBuzzerSound(String buzzerSound) {
        this.buzzerSound = buzzerSound;
    }

    public void setDefinedTriggerTime(boolean definedTriggerTime) {
        this.definedTriggerTime = definedTriggerTime;
    }

    public void setDuration(int duration) {
        // Only this setter and setOpen mark the relay updated, and nothing in this class resets
        // the flag.
        this.duration = duration;
        updated = true;
    }

    public void setOpen(boolean open) {
        this.open = open;
        updated = true;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRelayType(LatchingType relayType) {
        this.relayType = relayType;
    }

    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public void setTriggerTimeSupport(boolean triggerTimeSupport) {
        this.triggerTimeSupport = triggerTimeSupport;
    }

    public void setUseBiometrics(boolean useBiometrics) {
        this.useBiometrics = useBiometrics;
    }

    @Override
    @NonNull
    public String toString() {
        return "Relay{" +
                "id=" + id +
                ", relayType=" + relayType +
                ", open=" + open +
                ", duration=" + duration +
                ", updated=" + updated +
                ", definedTriggerTime=" + definedTriggerTime +
                ", toggle=" + toggle +
                ", peripheral=" + peripheral +
                '}';
    }
}
