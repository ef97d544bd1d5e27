package app.fenbevik.core;

import app.util.StringUtils;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action group
 */
public final class ActionGroup
{
	/**
	 * Action aliases
	 */
	public static final Map<String, List<String>> ALIASES;

	/**
	 * Action name
	 */
	public final String name;

	/**
	 * Title
	 */
	public String groupTitle;

	/**
	 * Icon source
	 */
	public String iconSrc;

	/**
	 * List of activities
	 */
	public final List<ActionItem> items;

	/**
	 * True when several items of the group may be on at once (types in
	 * TimetableEditor.enabledTypes); such groups are listed with check boxes instead of switches
	 */
	public boolean collapsed;

	// ===========================================================
	// Static Initialiser
	// ===========================================================

	static
	{
		final Map<String, List<String>> aliasesMap = new HashMap<>();

		// Keys are primary actions and values are their aliases, so "set-relay" resolves to
		// "relay".
		aliasesMap.put("relay", Collections.singletonList("set-relay"));

		// Read-only after class initialisation.
		ALIASES = Collections.unmodifiableMap(aliasesMap);
	}

	// ===========================================================
	// Constructor
	// ===========================================================

	/**
	 * Group of activities
	 * Only one item of the group may be on by default
	 *
	 * @param name Action name
	 */
	public ActionGroup(final String name)
	{
		// Items default to null, so callers must handle a group without a list.
		this(name, null, false);
	}

	// ===========================================================
	// Public Functions
	// ===========================================================

	/**
	 * Returns the primary action for an alias, if it exists, otherwise returns passed parameter
	 *
	 * @param name Some action or alias
	 * @return Action
	 */
	public static String resolveAlias(final String name)
	{
		// The first entry whose aliases contain the name wins. E.g. "set-relay" gives "relay",
		// while "relay" and unknown names come back unchanged.
		for (final Map.Entry<String, List<String>> entry : ALIASES.entrySet())
		{
			if (entry.getValue().contains(name))
			{
				return entry.getKey();
			}
		}
		return name;
	}

	/**
	 * Group of activities
	 *
	 * @param name      Action name
	 * @param items     List of activities
	 * @param collapsed True when several items may be on at once
	 */
	public ActionGroup(final String name, final ArrayList<ActionItem> items, final boolean collapsed)
	{
		this.name = name;
		this.items = items;
		this.collapsed = collapsed;

		try
		{
			// Hyphens become underscores in resource keys, e.g. "set-relay" looks up
			// "timetable_actions_icon_src_set_relay". A null name or missing icon resource leaves
			// both fields null.
			final String prefix = name.replace("-", "_");
			this.iconSrc = StringUtils.getString(IntercomApp.appContext, "timetable_actions_icon_src_" + prefix);
			this.groupTitle = StringUtils.getString(IntercomApp.appContext, "timetable_actions_group_title_" + prefix);
		}
		catch (Exception ignored)
		{
		}
	}

	// ===========================================================
	// Overridden Functions
	// ===========================================================

	@Override
	public final boolean equals(Object o)
	{
		// Equality and hashCode use the name only, so groups with different items compare equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ActionGroup that = (ActionGroup) o;

		return that.name != null ? that.name.equals(this.name) : this.name == null;
	}

	@Override
	public final int hashCode()
	{
		return this.name != null ? this.name.hashCode() : 0;
	}
}
