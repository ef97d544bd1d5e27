/*
 * Declares a device model that its constructor marks as supported.
 */
package de.solnotia.intercomlib.models.device;

import device.DeviceModel;

public class DeviceA1121 extends DeviceModel {

    public DeviceA1121(){
        supported = true;
    }

}
