/*
 * Declares a device model that its constructor marks as unsupported.
 */
package de.solnotia.intercomlib.models.device;

import device.DeviceModel;

public class DeviceBillboardA104x extends DeviceModel {

    public DeviceBillboardA104x(){
        supported = false;
    }

}
