/*
 * Receives one security entry's changes: protection, biometrics use, password.
 */
package settings;

public interface SecurityListener {
    void onEnableChanged(boolean enabled);
    void onBiometricsChanged(boolean biometrics);
    void onPasswordChanged(String password);
}
