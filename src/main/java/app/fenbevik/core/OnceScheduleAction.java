package app.fenbevik.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor for modifying the once schedule action.
 */
public final class OnceScheduleAction implements JsonProcessor
{
	/**
	 * Whether the schedule is valid.
	 */
	public final boolean valid;

	/**
	 * Creates a new OnceScheduleAction instance.
	 *
	 * @param valid Whether the schedule is valid.
	 */
	public OnceScheduleAction(boolean valid)
	{
		this.valid = valid;
	}

	/**
	 * Processes the JSON object by modifying the once schedule action.
	 *
	 * @param input The JSON object to process.
	 * @return null.
	 */
	@Override
	public final Object process(JSONObject input)
	{
		try
		{
			JSONObject once = new JSONObject();
			// The flag is stored as the string "1" or "0", not as a JSON boolean.
			once.put("valid", this.valid ? "1" : "0");

			// A missing "schedule" object is created, and any existing "once" entry is
			// overwritten.
			if (!input.has("schedule"))
			{
				input.put("schedule", new JSONObject());
			}

			input.getJSONObject("schedule").put("once", once);
		}
		catch (JSONException e)
		{
			// JSON errors are printed and swallowed, so input may be left partly modified.
			e.printStackTrace();
		}

		return null;
	}
}
