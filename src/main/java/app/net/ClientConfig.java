package app.net;

import com.google.firebase.encoders.ObjectEncoder;

/**
 * The encoder a JSON data encoder falls back to for classes that have none registered.
 */
public interface ClientConfig extends ObjectEncoder<Object> {
}
