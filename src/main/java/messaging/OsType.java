/*
 * Operating system that sent a message, each with a fixed number.
 */
package messaging;

import enums.NumberedEnum;

/** Sending OS type */
public enum OsType implements NumberedEnum {
  UNKNOWN_OS(0),
  ANDROID(1),
  IOS(2),
  WEB(3),
  ;

  OsType(int number) {
    this.number = number;
  }

  @Override
  public int getNumber() {
    return number;
  }

  public final int number;
}
