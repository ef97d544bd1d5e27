/*
 * Kinds of transport that a stream session reports from getTransport.
 */
package app.camera;

public enum TransportType {
    LAN,
    TCP,
    UDP,
    NONE;

    private TransportType() {
    }
}
