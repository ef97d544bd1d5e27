/*
 * Like DeviceClient: a distinct shared object with its own users and config.
 */
package app.model;

/**
 * {@link DoorcomClient} under the name some callers use; the same client with its own shared
 * instance.
 */
public class DeviceHttpClient extends DoorcomClient {

    public static final DeviceHttpClient instance = new DeviceHttpClient();
}
