/*
 * Narrows the timetable actions offered for a code. On the first resume of a configurable module,
 * it removes the "relay" group when the code may not open the door and the "light" group when it
 * may not switch the light.
 */
package app.admin.keypad;

/**
 * Detail screen of a keypad code, shared by the create and the edit screens. The admin screen
 * says whether codes of this module may open the door or switch the light; the timetable actions
 * a code may not trigger are left out of the choice.
 */
public class KeypadCodeFragment
	extends AccessKeycodeDetailFragment
{
	public boolean canOpenDoor;
	public boolean canSwitchLight;

	@Override
	public void onResume()
	{
		// Read before super.onResume, which can set initialized, so the groups are removed once
		// and not again on later resumes.
		boolean firstResume = !this.initialized;
		super.onResume();
		// Non-configurable modules keep their fixed relay action, so only configurable ones lose
		// groups here.
		if (firstResume && this.module != null && this.module.isConfigurable())
		{
			if (!this.canOpenDoor)
			{
				this.editor.removeGroup("relay");
			}
			if (!this.canSwitchLight)
			{
				this.editor.removeGroup("light");
			}
		}
	}
}
