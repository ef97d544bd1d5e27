/*
 * Item of a selectable list of door relays, each optionally tied to a peripheral and holding a
 * latching action in state. buildList turns relay maps into options and carries the chosen state
 * over to the entry matching a prior selection. find parses a stored identifier back into an
 * option. getHeader and getLink produce the text shown for each item, and the action label appears
 * only for relays that support latching.
 */
package app.device;

import com.fenbevik.fenbevik.R;

import app.adapter.LinkListItem;
import app.transport.IntArrays;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.EnumHelpers;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RelayOption implements LinkListItem
{
    /**
     * Labels in the order of the Latching values OFF, DEFAULT, OPEN and CLOSE. They are read from
     * IntercomApp.appContext when the class loads, so that context must already be set.
     */
    public static final String[] LABELS = {
            IntercomApp.appContext.getString(R.string.common_off),
            IntercomApp.appContext.getString(R.string.admin_time_based_actions_relay_option_default),
            IntercomApp.appContext.getString(R.string.admin_time_based_actions_relay_option_open),
            IntercomApp.appContext.getString(R.string.admin_time_based_actions_relay_option_close) };

    public final RelayModel relay;
    /**
     * When set, replaces the peripheral name as the prefix in getHeader.
     */
    public String peripheralLabel;
    public Peripheral peripheral;
    /**
     * A DeviceSettings.Latching value.
     */
    public int state;

    /**
     * Leaves relay and peripheral null and state 0, the value of Latching.OFF, unlike the
     * two-argument constructor, which starts at DEFAULT.
     */
    public RelayOption() {
        this.relay = null;
    }

    /**
     * Each map supplies a RelayModel under "relay" and may supply a Peripheral under "peripheral".
     * With noneOption, a relay-less entry comes first. peripheralLabel is applied only to entries
     * without a peripheral.
     */
    public static ArrayList<RelayOption> buildList(
        ArrayList<Map<String, Object>> relays,
        boolean noneOption,
        String peripheralLabel,
        RelayOption selectedOption) {
        ArrayList<RelayOption> options = new ArrayList<>();
        if (noneOption) {
            options.add(new RelayOption(null, null));
        }
        for (Map<String, Object> relay_peri : relays) {
            Peripheral peripheral = (relay_peri.containsKey("peripheral")) ?
                (Peripheral) relay_peri.get("peripheral") : null;

            RelayOption relayOption = new RelayOption((RelayModel) relay_peri.get("relay"), peripheral);
            // The match runs before peripheralLabel is set, so it compares headers built from the
            // peripheral or relay name. A null selectedOption never matches.
            if (relayOption.equals(selectedOption)) {
                relayOption.state = selectedOption.getState();
            }
            if (peripheralLabel != null && peripheral == null) {
                relayOption.peripheralLabel = peripheralLabel;
            }
            options.add(relayOption);
        }

        return options;
    }

	/**
	 * Accepts "address@id", "address@id:action", "id:action" or a plain "id". For example, "A@3:X"
	 * selects relay 3 of the IO door controller whose address key is "A", with state taken from
	 * relayActionFromName("X"). Returns null when nothing matches.
	 */
	public static RelayOption find(String identifier, IntercomInfo intercomInfo, List<Peripheral> peripherals) {
        RelayOption relayOption = null;
        if (identifier != null && identifier.contains("@")) {
            String[] parts = identifier.split("@");
            if (parts.length >= 2 && peripherals != null) {
                // The break only leaves the relay loop, so a later peripheral with the same
                // address key that also matches replaces the earlier result.
                for (Peripheral peripheral : peripherals) {
                    if (peripheral.getAddressKey().equals(parts[0])) {
                        if (peripheral instanceof PeripheralIODoorController) {
                            List<RelayModel> relays = ((PeripheralIODoorController) peripheral).relays;
                            for (RelayModel relay : relays) {
                                if (!parts[1].contains(":") && String.valueOf(relay.getId()).equals(parts[1])) {
                                    relayOption = new RelayOption(relay, peripheral);
                                    break;
                                } else if (parts[1].contains(":")) {
                                    String id_action[] = parts[1].split(":");
                                    if (String.valueOf(relay.getId()).equals(id_action[0])) {
                                        relayOption = new RelayOption(relay, peripheral);
                                        // If the action name cannot be resolved, the option is
                                        // still returned with state DEFAULT.
                                        try {
                                            relayOption.state = EnumHelpers.relayActionFromName(id_action[1]);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (intercomInfo.relayElements != null) {
            if (identifier != null && identifier.contains(":")) {
                String id_action[] = identifier.split(":");
                for (RelayModel relay : (List<RelayModel>) intercomInfo.relayElements) {
                    if (String.valueOf(relay.getId()).equals(id_action[0])) {
                        relayOption = new RelayOption(relay, null);
                        try {
                            relayOption.state = EnumHelpers.relayActionFromName(id_action[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            } else {
                // A null identifier never equals a relay id, so the result stays null.
                for (RelayModel relay : (List<RelayModel>) intercomInfo.relayElements) {
                    if (String.valueOf(relay.getId()).equals(identifier)) {
                        relayOption = new RelayOption(relay, null);
                        break;
                    }
                }
            }
        }
        return relayOption;
	}

    /**
     * New options start at Latching.DEFAULT.
     */
    public RelayOption(RelayModel relayModel, Peripheral peripheral) {
        this.relay = relayModel;
        this.peripheral = peripheral;
        this.state = DeviceSettings.Latching.DEFAULT;
    }

    /**
     * Precedence is peripheralLabel, then the peripheral name, then the "none" text for a
     * relay-less option, then the bare relay name.
     */
    @Override
    public String getHeader() {
        String prefix = null;
        if (relay != null && peripheralLabel != null) {
            prefix = peripheralLabel;
            return prefix + ": " + relay.getName();
        } else if (relay != null && peripheral != null) {
            prefix = peripheral.name;
            return prefix + ": " + relay.getName();
        } else if (relay == null) {
            return FenbevikUtils.getAppString(R.string.geofencing_auto_trigger_none);
        } else {
            return relay.getName();
        }
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * No action text for the relay-less option or for relays without latching support.
     */
    @Override
    public String getLink() {
        return relay == null || !relay.hasLatchingSupport() ? null : getActionName(state);
    }

    /**
     * Two options are equal when their headers match, even with different relays; otherwise their
     * relay and peripheral must both match null-safely.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && RelayOption.class == obj.getClass()) {
            RelayOption ro = (RelayOption)obj;
            if (getHeader().equals(ro.getHeader())) {
                result = true;
            } else {
                result = (relay != null ? relay.equals(ro.relay) : ro.relay == null) &&
                    (peripheral != null ? peripheral.equals(ro.peripheral) : ro.peripheral == null);
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return ((relay != null ? relay.hashCode() : 0) * 31 +
               (peripheral != null ? peripheral.hashCode() : 0));
    }

    public final int getState() {
        return state;
    }

    public final RelayModel getRelay() {
        return relay;
    }

    /**
     * The value IntArrays.ordinal returns for the action is matched against the Latching
     * constants, and any other value yields an empty string.
     */
    private String getActionName(int action) {
        switch (IntArrays.ordinal(action)) {
            case DeviceSettings.Latching.OFF:
                return IntercomApp.appContext.getString(R.string.common_off);
            case DeviceSettings.Latching.DEFAULT:
                return IntercomApp.appContext.getString(R.string.admin_time_based_actions_relay_option_default);
            case DeviceSettings.Latching.OPEN:
                return IntercomApp.appContext.getString(R.string.admin_time_based_actions_relay_option_open);
            case DeviceSettings.Latching.CLOSE:
                return IntercomApp.appContext.getString(R.string.admin_time_based_actions_relay_option_close);
            default:
                return "";
        }
    }
}
