/*
 * Declares a peripheral type built on PeripheralId, marked unsupported and hidden.
 */
package de.solnotia.intercomlib.models.device.peripheral;

public class PeripheralDoorSensor extends PeripheralId {

    public PeripheralDoorSensor() {
        super();
        supported = false;
        hidden = true;
    }

}
