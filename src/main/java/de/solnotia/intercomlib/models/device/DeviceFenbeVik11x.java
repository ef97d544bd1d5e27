/*
 * Declares a device model subclass that adds no fields or behavior.
 */
package de.solnotia.intercomlib.models.device;

import device.DeviceModel;

public class DeviceFenbeVik11x extends DeviceModel {

}
