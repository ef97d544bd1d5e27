package app.fenbevik.core;

/**
 * TimeListener is an interface that defines a callback receiving a time value.
 */
public interface TimeListener
{
	/**
	 * Called with a time value.
	 *
	 * @param time The time value.
	 */
	void onTime(final long time);
}
