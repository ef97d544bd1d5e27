/*
 * Base list row for the adapter layer. Header and sort order both go through getLabel, subclasses
 * adjust the name through getConfiguredLabel and getDisplayName, and identity rests on id alone.
 */
package app.device;

import android.graphics.drawable.Drawable;

import app.adapter.DeviceItem;

import java.util.List;

/**
 * Row whose label falls back to fallbackName when empty; a configured label wins over both.
 */
public class ListEntry implements Comparable, DeviceItem{
    public String id;
	/**
	 * Empty by default, so getLabel and compareTo work on an entry made with the no-argument
	 * constructor.
	 */
	public String fallbackName = "";
	public String label = "";

	public ListEntry() {
	}

	public ListEntry(String id, String label, String fallbackName) {
		this.id = id;
		this.label = label;
		this.fallbackName = fallbackName;
	}

	@Override
	public String getHeader() {
		return getDisplayName();
	}

	/**
	 * The name shown in lists; subclasses may clean up the label.
	 */
	public String getDisplayName() {
		return getLabel();
	}

	/**
	 * A label configured elsewhere (e.g. in the timetable) that wins over label; none by default.
	 */
	public String getConfiguredLabel() {
		return null;
	}

	@Override
	public String getLink() {
		return null;
	}

	@Override
	public String getSubtitle() {
		return this.fallbackName;
	}

	/**
	 * Case-insensitive by getLabel, with fallbackName breaking ties. Labels 'Door' and 'door' tie,
	 * so fallbacks 'B' and 'a' put the 'a' entry first. fallbackName must be non-null here, and
	 * this order looks at labels while equals looks only at id.
	 */
	public final int compareTo(Object another) {
		ListEntry other = (ListEntry) another;

		int compare = getLabel().toLowerCase().compareTo(other.getLabel().toLowerCase());
		if (compare == 0) {
			return this.fallbackName.toLowerCase().compareTo(other.fallbackName.toLowerCase());
		}

		return compare;
	}

	/**
	 * Final, so subclasses change the result only through getConfiguredLabel. With no configured
	 * label, label '' and fallbackName 'Hall', the result is 'Hall'.
	 */
	public final String getLabel() {
		String configured = getConfiguredLabel();
		if (configured != null && configured.length() > 0) {
			return configured;
		}
		return this.label == null || this.label.length() == 0 ? this.fallbackName : this.label;
	}

	@Override
	public List getItems() {
		return null;
	}

	public boolean isActive() {
		return false;
	}

	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Uses getClass rather than instanceof, so a subclass entry never equals a base entry with
		// the same id.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ListEntry listEntry = (ListEntry) o;
		if (this.id != null) {
			return this.id.equals(listEntry.id);
		} else {
			return listEntry.id == null;
		}
	}


	public final int hashCode() {
		return this.id != null ? this.id.hashCode() : 0;
	}


	public final boolean isEnabled() {
		return true;
	}


	public Drawable getBadge() {
		return null;
	}


	public final Drawable getIcon() {
		return null;
	}


	public final int getType() {
		return 0;
	}


    public final boolean isSelected() {
		return true;
	}

}
