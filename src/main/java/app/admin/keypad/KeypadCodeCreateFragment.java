/*
 * Runs the screen that creates a new keypad code. It uses the create layout, starts from a fresh
 * Keycode whose visible flag follows the display setting, and skips fetching an image because
 * nothing is stored yet. Saving runs a DeviceTask only when the code has at least four characters.
 */
package app.admin.keypad;

import app.ui.DeviceTask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

public class KeypadCodeCreateFragment
	extends KeypadCodeFragment
{

    // Lets callers outside the class run the inherited save.
    public static void continueSave(KeypadCodeCreateFragment fragment)
	{
	    // Lets code outside the class run the inherited save after the device task.
	    fragment.superSave();
	}

    @Override
    public final void save()
	{
	    // A code must have at least four characters before the device task runs. For example,
	    // "123" shows a toast built from the bounds 4 and 8 and saves nothing.
	    if (this.codeEdit.getText().length() >= 4) {
	        new DeviceTask(this, 4).execute();
	    } else {
            DialogUtils.makeToast(getActivity(),
                    String.format(getActivity().getString(R.string.admin_configure_doorcom_keypadsettings_code_chars), String.valueOf(4),
                            String.valueOf(8)), Toast.LENGTH_SHORT);
        }

	}


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // The create layout is chosen before the inherited view creation runs.
	    this.layoutId = R.layout.fragment_admin_keypad_management_create;

	    super.onCreateView(inflater, container, savedInstanceState);
	    // A new code has no stored image, so onResume shows the placeholder instead of fetching
	    // one.
	    this.skipImageLoad = true;
	    this.accessItem = new Keycode();
	    ((Keycode) this.accessItem).enabled = this.displayEnabled;

	    return this.rootView;
	}

    @Override
    public final void refreshTitleBar()
	{
	    super.refreshTitleBar();
	    // The title bar is refreshed a second time with true after the inherited refresh.
	    updateTitleBar(true);
	}

    private void superSave()
	{
	    super.save();
	}
}
