/*
 * Wraps one device record as a list item for the adapter interface: the header is the description,
 * and the subtitle is the first non-empty value of name, alias and serial, while link, icon, badge
 * and child items stay null. Ordering compares description, serial, name and alias
 * case-insensitively in that order, but equality and hashing look only at id, so two items can tie
 * in sorting yet differ by id.
 */
package app.fenbevik.core;

import android.graphics.drawable.Drawable;

import app.adapter.DeviceItem;

import java.util.List;

public final class DeviceInfo implements DeviceItem, Comparable {
  public int id;
  public String serial;
  public String name;
  public String alias;
  public String description;

  public DeviceInfo(int id, String serial, String name, String alias, String description) {
    this.id = id;
    this.serial = serial;
    this.name = name;
    this.alias = alias;
    this.description = description;
  }

  @Override
  public String getHeader() {
    return this.description;
  }

  @Override
  public String getSubtitle() {
    // With name "" and alias "Door", the alias is returned; if all three are null or empty, the
    // result is "".
    if (this.name != null && this.name.length() > 0) {
      return this.name;
    } else if (this.alias != null && this.alias.length() > 0) {
      return this.alias;
    } else if (this.serial != null && this.serial.length() > 0) {
      return this.serial;
    }

    return "";
  }

  @Override
  public String getLink() {
    return null;
  }

  @Override
  public Drawable getIcon() {
    return null;
  }

  @Override
  public Drawable getBadge() {
    return null;
  }

  @Override
  public List getItems() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public boolean isSelected() {
    return true;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public int compareTo(Object o) {
    DeviceInfo otherDevice = (DeviceInfo) o;
    int result = this.description.toLowerCase().compareTo(otherDevice.description.toLowerCase());

    if (result == 0) {
      result = this.serial.toLowerCase().compareTo(otherDevice.serial.toLowerCase());
    }

    if (result == 0) {
      result = this.name.toLowerCase().compareTo(otherDevice.name.toLowerCase());
    }

    if (result == 0) {
      result = this.alias.toLowerCase().compareTo(otherDevice.alias.toLowerCase());
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    DeviceInfo other = (DeviceInfo) obj;
    if (this.id != other.id)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    return this.id;
  }

}
