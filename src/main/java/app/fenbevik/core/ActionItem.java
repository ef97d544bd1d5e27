package app.fenbevik.core;

import app.util.StringUtils;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.List;

/**
 * Activity item
 */
public final class ActionItem
{
	/**
	 * Action
	 */
	public final String action;

	/**
	 * Action parameter
	 */
	public final String param;

	/**
	 * Title
	 */
	public String title;

	/**
	 * Item list
	 */
	public List items;

	/**
	 * Checked state
	 */
	public boolean checked;

	/**
	 * Selected state
	 */
	public boolean selected;

	/**
	 * Whether the timetable has an output for this action with a schedule
	 */
	public boolean enabled;

	/**
	 * Options of the action's output in the timetable (name/value pairs), or null
	 */
	public List options;

	/**
	 * Whether the action may be latching (switch on until switched off)
	 */
	public boolean latching;

	/**
	 * Activity item
	 *
	 * @param action Action
	 * @param param  Action parameter
	 */
	public ActionItem(final String action, final String param)
	{
		this.action = action;
		this.param = param;

		try
		{
			// The title comes from a resource keyed by action and is formatted with param. Any
			// failure, such as a missing resource or bad format, leaves title null.
			this.title = String.format(StringUtils.getString(IntercomApp.appContext, "timetable_actions_action_title_" + action), param);
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Activity item
	 *
	 * @param action Action
	 * @param param  Action parameter
	 * @param title  Title
	 */
	public ActionItem(final String action, final String param, final String title)
	{
		this.action = action;
		this.param = param;
		this.title = title;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ActionItem that = (ActionItem) o;

		// Equality uses action and param only. Title, items, checked and selected are ignored.
		if (that.action != null ? !that.action.equals(this.action) : this.action != null) return false;
		if (that.param != null ? !that.param.equals(this.param) : this.param != null) return false;

		return true;
	}

	@Override
	public final int hashCode()
	{
		int result = this.action != null ? this.action.hashCode() : 0;
		// Nulls hash as 0, e.g. action null and param null give 31*0+0 = 0.
		result = 31 * result + (this.param != null ? this.param.hashCode() : 0);
		return result;
	}

	/**
	 * Returns the object title
	 *
	 * @return Object title
	 */
	@Override
	public final String toString()
	{
		// A null title renders as an empty string, so list views never show "null".
		return this.title != null ? this.title : "";
	}
}
