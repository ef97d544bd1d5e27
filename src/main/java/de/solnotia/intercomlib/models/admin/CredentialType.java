package de.solnotia.intercomlib.models.admin;

/**
 * label is the string the editor uses as the credential key.
 */
public enum CredentialType {
  NONE("none"), RFID("rfid"), RFID1356("rfid1356");

  public final String label;

  CredentialType(String text) {
    label = text;
  }

  @Override
  public String toString() {
    return label;
  }
}
