/*
 * Runs the edit screen of an existing keypad code. save() checks the code length and sends an
 * update through KeypadUserTask. The task calls back onCodeUpdated, which updates the list entry
 * and only then lets the base class save the validity. The delete button goes through
 * KeycodeDeleteClickListener; after the device removes the code, onCodeRemoved drops the code from
 * the list and closes the screen. users must be set before the view is created for sortedUsers to
 * exist.
 */
package app.admin.keypad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.model.DoorcomClient;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for changing or removing an existing keypad code. Saving sends the changed name to the
 * device before the validity is saved; the delete button asks first and then removes the code
 * with a KeypadUserTask.
 */
public class KeypadCodeEditFragment
	extends KeypadCodeFragment
{
	/** The users of the device, as the admin screen loaded them. */
	public List users;
	/** The same users in the order the admin lists show them. */
	public List sortedUsers;
	public Button deleteButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The edit layout, which adds the delete button, replaces the base layout before the base
		// view is built.
		this.layoutId = R.layout.fragment_admin_keypad_management_edit;
		super.onCreateView(inflater, container, savedInstanceState);
		// With no users handed over, sortedUsers stays null and is passed on as null.
		if (this.users != null)
		{
			// The sort runs on a copy, so users keeps the order the admin screen loaded.
			this.sortedUsers = new ArrayList(this.users);
			Collections.sort(this.sortedUsers, DoorcomClient.instance.userComparator);
		}
		this.deleteButton = (Button) findViewById2(R.id.fragment_admin_access_module_management_edit_delete_btn);
		this.deleteButton.setOnClickListener(new KeycodeDeleteClickListener(this));
		return this.rootView;
	}

	@Override
	public final void refreshTitleBar()
	{
		super.refreshTitleBar();
		updateTitleBar(true);
	}

	/**
	 * Codes need 4 to 8 characters, as on creation; button codes keep their fixed number.
	 */
	@Override
	public final void save()
	{
		// Button codes skip the length check. A typed code of "123" shows the toast with 4 and 8
		// and saves nothing.
		if (!isButtonCode() && this.codeEdit.getText().length() < 4)
		{
			DialogUtils.makeToast(getActivity(),
					String.format(getActivity().getString(R.string.admin_configure_doorcom_keypadsettings_code_chars), String.valueOf(4),
							String.valueOf(8)), Toast.LENGTH_SHORT);
			return;
		}
		// Only a Keycode gets its edited fields written by saveKeycode; other items are still
		// sent.
		if (this.accessItem instanceof Keycode)
		{
			saveKeycode((Keycode) this.accessItem);
		}
		// false makes the task send an update. The validity is saved later in onCodeUpdated, so it
		// is stored only after the device accepted the code.
		new KeypadUserTask(this.module, getActivity(), this.editor, getAppContext(), this.accessItem,
				(ArrayList) this.users, this.sortedUsers, false).execute(new Void[0]);
	}

	/** Called by the update task once the device took the changed code: the validity follows. */
	public final void onCodeUpdated()
	{
		// The item is passed as both old and new value, so the list keeps the entry and picks up
		// its changed fields.
		this.controller.updateAccessItem(this.module, this.accessItem, this.accessItem, this.accessItems);
		// The validity save of the base class runs only now, after the device confirmed the code.
		super.save();
	}

	/** Called by the delete task once the device removed the code: the list drops it. */
	public final void onCodeRemoved()
	{
		// The edit mark is cleared first, so closing after a removal is not treated as leaving
		// unsaved changes.
		setChanges(false);
		// A null new value removes the code from the access items.
		this.controller.updateAccessItem(this.module, this.accessItem, null, this.accessItems);
		onFinishRequested();
	}
}
