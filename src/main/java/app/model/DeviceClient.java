/*
 * Its instance is a distinct object; users and config it loads stay separate.
 */
package app.model;

/**
 * {@link DoorcomClient} under the name some callers use; the same client with its own shared
 * instance.
 */
public class DeviceClient extends DoorcomClient {

    public static final DeviceClient instance = new DeviceClient();
}
