/*
 * Declares a device model subclass that adds no fields or behavior.
 */
package de.solnotia.intercomlib.models.device.peripheral;

import device.DeviceModel;

public class DeviceFenbeVikIpMiniDomeCameraA1131 extends DeviceModel {
}
