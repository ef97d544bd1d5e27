/*
 * Gives DoorcomClient a second shared instance, separate from any other subclass's instance.
 */
package app.model;

/**
 * {@link DoorcomClient} under the name some callers use; the same client with its own shared
 * instance.
 */
public class IntercomClient extends DoorcomClient {

    public static final IntercomClient instance = new IntercomClient();
}
