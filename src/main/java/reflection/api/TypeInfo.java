/*
 * Marker interface over AudioSink, the type Callable.getReturnType hands back.
 */
package reflection.api;

public interface TypeInfo extends AudioSink {
}
