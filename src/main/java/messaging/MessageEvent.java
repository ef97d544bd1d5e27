package messaging;

import enums.NumberedEnum;

/** Event details */
public enum MessageEvent implements NumberedEnum {
  /**
   * Wire number 0 stands for an unrecognized event.
   */
  UNKNOWN_EVENT(0),

  /** Message has been delivered. */
  MESSAGE_DELIVERED(1),

  /** Message has been opened. */
  MESSAGE_OPEN(2),
  ;

  MessageEvent(int number) {
    this.number = number;
  }

  @Override
  public int getNumber() {
    return number;
  }

  public final int number;
}
