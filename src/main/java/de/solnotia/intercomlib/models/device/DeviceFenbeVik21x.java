/*
 * Declares a device model that its constructor marks as unsupported.
 */
package de.solnotia.intercomlib.models.device;

import device.DeviceModel;

public class DeviceFenbeVik21x extends DeviceModel {

    public DeviceFenbeVik21x() {
        supported = false;
    }
}
