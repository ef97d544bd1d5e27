/*
 * Declares a device model that its constructor marks as unsupported.
 */
package de.solnotia.intercomlib.models.device;

import device.DeviceModel;

public class DeviceDoorKing1812x extends DeviceModel {

    public DeviceDoorKing1812x() {
        supported = false;
    }
}
