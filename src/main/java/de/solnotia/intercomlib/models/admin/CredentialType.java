package de.solnotia.intercomlib.models.admin;

/**
 * label is the string the editor uses as the credential key.
 */
public enum CredentialType {
  NONE("none"), RFID("rfid"), RFID1356("rfid1356");

  public final String label;
  /** The same text as label, used in resource names such as "admin_transponder_<key>_head". */
  public final String key;

  CredentialType(String text) {
    label = text;
    key = text;
  }

  @Override
  public String toString() {
    return label;
  }
}
