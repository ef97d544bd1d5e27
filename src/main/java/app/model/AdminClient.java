/*
 * Its instance is a separate object from DoorcomClient.instance, with its own user list and
 * settings.
 */
package app.model;

/**
 * {@link DoorcomClient} under the name some callers use; the same client with its own shared
 * instance.
 */
public class AdminClient extends DoorcomClient {

    public static final AdminClient instance = new AdminClient();
}
