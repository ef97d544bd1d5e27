package device;

import app.adapter.LinkListItem;
import app.util.StringUtils;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceModel implements LinkListItem {

    /** Display name, looked up from the string resource "device_" plus the class name. */
    public final String deviceName;
    /** Short name from the string resource "device_short_" plus the class name, else the display name without its brand prefix. */
    public String shortName;

    public boolean supported;

    public ArrayList inputs;
    public ArrayList outputs;

    /**
     * Holds Integer feature codes; subclasses fill it in.
     */
    public List features = new ArrayList<Integer>();

    public ArrayList sensors;

    /** Device type ids of this model (a login's type id in typeIds or excludedTypes is this model). */
    public List typeIds;
    /** More device type ids of this model (the peripherals set one list or the other). */
    public List excludedTypes;

    /** Wi-Fi setup guide pages (six each), filled in by the setup list. */
    public ArrayList images;
    public ArrayList texts;
    public ArrayList urls;

    public DeviceModel() {
        deviceName = StringUtils.getStringByName(IntercomApp.appContext,
                "device_" + this.getClass().getSimpleName());
        shortName = StringUtils.getStringByName(IntercomApp.appContext,
                "device_short_" + this.getClass().getSimpleName());
        // The fallback applies only when no short-name resource exists, e.g. a display name of
        // "<prefix> X" gives "X".
        if (shortName == null && deviceName != null) {
            shortName = deviceName.replace("Acme ", "");
        }
        supported = true;
    }

    /**
     * Defaults to no settings; subclasses that have them override this.
     */
    public boolean hasSettings() {
        return false;
    }

    /**
     * True when the given device type id is one of this model's (isKnownDeviceType: the login is this peripheral).
     */
    public boolean matchesType(int type) {
        return typeIds != null && typeIds.contains(type) || excludedTypes != null && excludedTypes.contains(type);
    }

    /** Peripherals override this; the Wi-Fi guide logs in to them with their own user. */
    public boolean isPeripheral() {
        return false;
    }

    public final boolean supportsFeature(int feature) {
        // The int is boxed to Integer, so contains compares by value; a null list means no feature
        // is supported.
        return features != null && features.contains(feature);
    }

    @Override
    public final String getLink() {
        return null;
    }

    @Override
    public String getHeader() {
        return deviceName;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

}
