/*
 * Push message type, each constant carrying a fixed number.
 */
package messaging;

import enums.NumberedEnum;

/** Message type. */
public enum MessageType implements NumberedEnum {
  UNKNOWN(0),
  DATA_MESSAGE(1),
  TOPIC(2),
  DISPLAY_NOTIFICATION(3),
  ;

  MessageType(int number) {
    this.number = number;
  }

  @Override
  public int getNumber() {
    return number;
  }

  public final int number;
}
