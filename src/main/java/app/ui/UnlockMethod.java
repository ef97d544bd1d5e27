/*
 * Lists four constants, LIGHT, OPEN, HTTP and OPEN_PERIPHERAL, which carry no further state.
 */
package app.ui;

public enum UnlockMethod {
  LIGHT,
  OPEN,
  HTTP,
  OPEN_PERIPHERAL;

  private UnlockMethod() {}
}
