/*
 * Mutable settings holder: an enabled flag, a label, and visibility that defaults to true.
 */
package app.fenbevik.core;

public final class ConfigState
{
  public boolean enabled;
  public boolean visible = true;
  public String label;
}
