/*
 * Declares a device model whose constructor leaves inherited fields untouched.
 */
package de.solnotia.intercomlib.models.device;

import device.DeviceModel;

public class DeviceBirdGuard extends DeviceModel {

    public DeviceBirdGuard(){
    }
}
