/*
 * Extends DoorcomClient with one call that stores a peripheral's configuration entry on the
 * intercom, and exposes a shared instance used through the static field.
 */
package app.model;

import android.content.Context;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.result.ResultCode;

import config.Peripheral2;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link DoorcomClient} under the name the monitors and peripheral screens use, with the
 * peripheral-config call those screens need.
 */
public class ServerApi extends DoorcomClient {

    public static final ServerApi instance = new ServerApi();

    /** Saves one configuration entry (e.g. a linked doorbell) of a peripheral on the device. */
    public ResultCode savePeripheralConfig(IntercomDevice device, IntercomInfo info, Context context, Peripheral peripheral,
                                           Peripheral2 config) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The action and address entries come first; the peripheral's own values are appended
        // after them.
        params.add(new NameValuePair("action", "saveconfig"));
        params.add(new NameValuePair("address", peripheral.getAddressKey()));
        // The peripheral turns the given Peripheral2 entry into name-value pairs, and toParams
        // converts them into this list's type.
        params.addAll(toParams(peripheral.getConfigValues(config)));
        // The ResultCode from sendPeripheralRequest is returned unchanged, and an IOException from
        // it reaches the caller.
        return sendPeripheralRequest(device, info, context, params, null);
    }
}
