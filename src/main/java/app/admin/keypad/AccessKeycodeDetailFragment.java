/*
 * Runs the detail screen for one keypad access code. The screen shows the code, up to two
 * display-name lines, a visible-on-display switch and a directory image, and it writes edits back
 * into a Keycode. onCreateView takes the module's items, registers the image picker and copies the
 * keycode's stored image. The first onResume finds the views, opens the doorbell input in the
 * editor and wires watchers and listeners, and fillViews loads the item into those views. Codes of
 * one to three characters are button codes and are shown read-only. save uploads the image as
 * "code_" plus the code only when it differs from the stored one; otherwise it runs the inherited
 * save directly.
 */
package app.admin.keypad;

import app.admin2.AccessDetailFragment;
import app.admin2.InputChangeWatcher;
import app.ui.ClickDispatcher;
import app.ui.ClickDispatcher2;
import app.ui.MultiEventListener;
import app.util.AppUtils;
import app.util.DialogUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;

import app.device2.DeviceModule;
import app.device2.ImageFetchTask;
import app.device2.SaveImageTask;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.enroll.TaskRunner;
import app.filter.FilterConstants;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;
import de.solnotia.intercomlib.view.element.MenuListElement;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.util.List;

public class AccessKeycodeDetailFragment
	extends AccessDetailFragment
{
    public ActivityResultLauncher imagePickerLauncher;
    /**
     * Set on the first onResume so the view lookup, editor opening and listener wiring run once,
     * not on every resume.
     */
    public boolean initialized;
    public MenuListElement directoryIcon;
    /**
     * The image as currently edited. It starts as the keycode's qrBitmap, is replaced by picks,
     * fetches or deletes, and save compares it with qrBitmap to decide whether an upload is
     * needed.
     */
    public Bitmap imageBitmap;

    /**
     * Checks display names against NAME_FILTER with a 60-character limit; it is attached to both
     * name fields in onResume.
     */
    public FilteredTextWatcher displayNameWatcher;


    /**
     * Checks the code against CODE_FILTER with an 8-character limit.
     */
    public FilteredTextWatcher codeWatcher;

    public EditText codeEdit;
    public TextView fixedCodeView;

    public EditText displayNameEdit;

    public EditText displayName2Edit;
    public RelativeLayout displayName2Row;
    public TextView displayName2Label;

    public Switch visibleSwitch;
    public RelativeLayout visibleRow;
    public List accessItems;
    public List codeList;
    public AccessItem accessItem;
    public boolean displayEnabled;
    public boolean useMultitenant;
    public boolean hasSecondDisplayName;


    public final InputChangeWatcher textWatcher;

    public TextView codeLabel;

    public TextView displayNameLabel;


    /**
     * When true, onResume shows the placeholder icon instead of fetching a stored image from the
     * device.
     */
    public boolean skipImageLoad;

    public AccessKeycodeDetailFragment()
	{
	    super();
	    this.textWatcher = new InputChangeWatcher(this, 8);

	    // The activity is read here, during construction, and passed to both watchers.
	    this.displayNameWatcher = new FilteredTextWatcher(new InputFilter[] { FilterConstants.NAME_FILTER }, new InputFilter[] { new InputFilter.LengthFilter(60) }, R.string.common_invalid_input_2byte_limit, null, this.getActivity());
	    this.codeWatcher = new FilteredTextWatcher(new InputFilter[] { FilterConstants.CODE_FILTER }, new InputFilter[] { new InputFilter.LengthFilter(8) }, R.string.admin_configure_doorcom_keypadsettings_code_illegalchars, null, this.getActivity());
	}


	/**
	 * Handles the result of the image upload. Code 200 clears the change flag, stores the uploaded
	 * bitmap in the keycode and then runs the inherited save. Any other code shows a device error,
	 * leaves the keycode unsaved and keeps the changes pending.
	 */
	public static void onSaveResult(AccessKeycodeDetailFragment fragment, Keycode param, int resultCode)
	{
	    if (resultCode == 200) {
	        fragment.setChanges(false);
            param.qrBitmap = fragment.imageBitmap;
	        fragment.superSave();
	    } else {
	        HudManager.showErrorHud(fragment.getContext(), AppUtils.getAppString(R.string.common_device_error));
	    }
	}

	@Override
	public void save()
	{
		// Items that are not Keycode instances carry no image, so they go straight to the
		// inherited save.
		if (!(this.accessItem instanceof Keycode))
		{
			super.save();
			return;
		}

		Keycode keycode = (Keycode)this.accessItem;
		// An upload is needed when exactly one of the two bitmaps is null, or when both exist and
		// differ in pixels. For example, a picked image against a null stored bitmap uploads. Two
		// null bitmaps, or two equal bitmaps, skip the upload and save directly.
		if (this.imageBitmap != null && keycode.qrBitmap == null || this.imageBitmap == null && keycode.qrBitmap != null || this.imageBitmap != null && !this.imageBitmap.sameAs(keycode.qrBitmap))
		{

			// The image file name is "code_" plus the code. onResume fetches by the same name, so
			// a code of 1234 is stored and read as "code_1234".
			SaveImageTask asyncTask = new SaveImageTask(controller.device, controller.info, "code_" + keycode.code, imageBitmap, context, new MultiEventListener(this, keycode, 17));
			TaskRunner.execute(asyncTask);
		}
		else
		{
			super.save();
		}
	}



	@Override
	public String getTitle()
	{
	    // Button codes, meaning one to three characters, get the multitenant title; longer codes
	    // get the keycode title.
	    return getString(this.isButtonCode() ? R.string.admin_configure_doorcom_keypadsettings_multitenant_title : R.string.admin_configure_doorcom_keypadsettings_code);
	}




	@Override
	public final String getDefaultAction()
	{
	    // A configurable module defaults to "notify" with an empty parameter. Any other module
	    // defaults to "relay" with parameter "1", which matches how onResume opens the editor for
	    // it.
	    return this.module.isConfigurable() ? "notify" : "relay";
	}

	@Override
	public final String getDefaultActionParam()
	{
	    return this.module.isConfigurable() ? "" : "1";
	}

	@Override
	public String getInput()
	{
	    return "doorbell";
	}
	@Override
	public final String getInputParam()
	{
	    // The doorbell input is keyed by the item's code, or by null when no item is set.
	    return this.accessItem != null ? this.accessItem.getCode() : null;
	}

	@Override
	public final void fillViews()
	{
		super.fillViews();

		EditText connectedEditor = this.codeEdit;
		InputChangeWatcher observer = this.textWatcher;
		
		// The change watcher is detached before the fields are filled, so the setText calls below
		// do not register as user edits. It is attached again at the end of the method.
		connectedEditor.removeTextChangedListener(observer);
		this.displayNameEdit.removeTextChangedListener(observer);
		this.displayName2Edit.removeTextChangedListener(observer);
		if (this.isButtonCode())
		{
			this.fixedCodeView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the code field's space in the layout, while the other branch uses
			// GONE for the fixed view. The hidden field is still filled because saveKeycode reads
			// the code from codeEdit.
			this.codeEdit.setVisibility(View.INVISIBLE);
			setTextSafe(this.fixedCodeView, AccessItem.formatNumber(this.accessItem.code));

			EditText editText = this.codeEdit;
			String code = accessItem.getCode();
			if (code == null)
			{
				code = "";
			}
			if (editText != null)
			{
				editText.setText(code.trim());
			}
		}
		else {
			
			this.fixedCodeView.setVisibility(View.GONE);
			this.codeEdit.setVisibility(View.VISIBLE);
			
			EditText editText = this.codeEdit;
			String code = accessItem.getCode();
			if (code == null)
			{
				code = "";
			}
			if (editText != null)
			{
				editText.setText(code.trim());
			}
		}
			UTF16FontHandler.init(this.getActivity());
			TextView richEditText = this.displayNameEdit;
			String displayName = this.accessItem.getDisplayName();
			if (richEditText != null && displayName != null)
			{
				richEditText.setText(UTF16FontHandler.createFallbackSpan(displayName));
			}
			else if (richEditText != null)
			{
				richEditText.setText(null);
			}

			AccessItem accessItem = this.accessItem;
			if (accessItem instanceof Keycode)
			{
				Keycode keycode = (Keycode)accessItem;
				TextView richEditText2 = this.displayName2Edit;
				// The second name line comes from the keycode's extra field and is loaded only
				// when the keycode has a name; otherwise the line is empty.
				String displayName2 = keycode.name != null ? keycode.extra : "";
				if (richEditText2 != null && displayName2 != null)
				{
					richEditText2.setText(UTF16FontHandler.createFallbackSpan(displayName2));
				}
				else if (richEditText2 != null)
				{
					richEditText2.setText(null);
				}

				this.visibleSwitch.setChecked(keycode.enabled);
			}
			this.codeEdit.addTextChangedListener(observer);
			this.displayNameEdit.addTextChangedListener(observer);
			this.displayName2Edit.addTextChangedListener(observer);
	}

	@Override
	public final void enableEditing()
	{
	    super.enableEditing();
	    // The visible-on-display row appears only on devices with a display enabled.
	    if (this.displayEnabled) {
	        this.visibleRow.setVisibility(View.VISIBLE);
	    }
	    this.visibleSwitch.requestFocus();
		
	}

	public final String formatLineName(int line){
		// Joins the display-name string, the line string and the number with spaces; onResume uses
		// it with 1 and 2 to label the two name fields.
		return getString(R.string.common_displayname)+" "+getString(R.string.common_line)+" "+line;
	}


    public boolean isButtonCode() {
        // A non-empty code of at most three characters counts as a button code. For example, "12"
        // gives true, while "1234", "" or a null code gives false.
        return accessItem != null && accessItem.getCode() != null && !accessItem.getCode().isEmpty() && accessItem.getCode().length() <= 3;
    }

    public final void saveKeycode(Keycode keycode) {
        // The inherited state is saved first; then the code and names are read from the edit
        // fields.
        saveState();
        keycode.code = AccessKeycodeDetailFragment.getTrimmedText(codeEdit);
        if ("".equals(AccessKeycodeDetailFragment.getTrimmedText(displayNameEdit))) {
            // An empty display name falls back to a single space for button codes and to the code
            // itself otherwise. synced is set only when a name was entered, so with an empty name
            // it keeps its earlier value.
            keycode.name = isButtonCode() ? " " : getTrimmedText(codeEdit);
        } else {
            keycode.name = AccessKeycodeDetailFragment.getTrimmedText(displayNameEdit);
            keycode.synced = AppUtils.isRtlText(displayNameEdit);
        }
        keycode.extra = getTrimmedText(displayName2Edit);
        keycode.active = AppUtils.isRtlText(displayName2Edit);
        keycode.enabled = this.visibleSwitch.isChecked();
        // The editor's doorbell input parameter follows the possibly changed code, matching
        // getInput and getInputParam.
        editor.setInputParam("doorbell", keycode.code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The items of the module as its list screen shows them (portItems; accessItems holds the module's access
        // log), which a saved item is added to or replaced in.
        if (module != null) {
            this.accessItems = module.portItems;
        }
        // The picker result goes to KeypadImageCallbacks.onActivityResult. AndroidX requires this
        // registration while the fragment is being created, before it is started.
        this.imagePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new KeypadImageCallbacks(this));
        if (this.accessItem instanceof Keycode) {
            // Copying the stored image makes save see no change until a new image is picked,
            // fetched or deleted.
            this.imageBitmap = ((Keycode) this.accessItem).qrBitmap;
        }
    	return rootView;
	}

    @Override
    public void onResume() {
		super.onResume();
        if (!initialized) {
	    	View view = rootView;
	    	initialized = true;
	        // A module that is not configurable opens the input with a relay action on parameter
	        // "1" and drops the notify and sip groups, so only the relay remains. A configurable
	        // module opens it with no preset action.
	        if (module != null && !module.isConfigurable()) {
                this.editor.tryOpen(getInput(), getInputParam(), "relay", "1");
                this.editor.removeGroup("notify");
                this.editor.removeGroup("sip");
            } else {
                this.editor.tryOpen(getInput(), getInputParam(), null, null);
            }
	    	this.codeLabel = (TextView) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_code_tv);
	        this.codeEdit = (EditText) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_code_et);
	        this.fixedCodeView = (TextView) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_not_changeable_code_tv);
	        this.displayNameLabel = (TextView) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_display_name_tv);
	        this.displayNameEdit = (EditText) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_display_name_et);
	        this.displayName2Label = (TextView) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_display_name_2_tv);
	        this.displayName2Edit = (EditText) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_display_name_2_et);
	        this.displayName2Row = (RelativeLayout) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_display_name_2_rl);
	        if (hasSecondDisplayName) {
	        	displayNameLabel.setText(formatLineName(1));
		        DialogUtils.setEnabledRecursive(this.displayName2Row, useMultitenant);
	        	displayName2Row.setVisibility(View.VISIBLE);
	        } else {
	            displayName2Row.setVisibility(View.GONE);
	        }
	        displayName2Label.setText(formatLineName(2));
	        this.visibleSwitch = (Switch) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_visible_on_display_sw);
	        this.visibleRow = (RelativeLayout) view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_visible_on_display_rl);
			this.directoryIcon = (MenuListElement)view.findViewById(R.id.fragment_admin_access_module_management_detail_basics_directory_icon_iv);
            // The directory image is offered only when the display is enabled, the display
            // module's directory is enabled and the item is a Keycode; otherwise the icon is
            // hidden.
            if (this.displayEnabled && this.controller.info.getDisplayModule().isDirectoryEnabled() && this.accessItem instanceof Keycode) {
				if (imageBitmap != null)
				{
					directoryIcon.setImage(imageBitmap);
				}
                else if (skipImageLoad || this.controller.info.getDisplayModule().isImageMissing("code_" + accessItem.getCode()))
				{
					directoryIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.image_24px, null));
				}
				else
				{
					// In the remaining case a spinner runs while the image is fetched without
					// messages. KeypadImageCallbacks.onImageLoaded stops the spinner and shows the
					// result.
					directoryIcon.setImageDrawable(null);
					directoryIcon.spinnerIcon.setVisibility(View.VISIBLE);
					Animation rotateAnim = AnimationUtils.loadAnimation(directoryIcon.getContext(), R.anim.progressbar);
					rotateAnim.start();
					directoryIcon.spinnerIcon.startAnimation(rotateAnim);
					ImageFetchTask asyncTask = new ImageFetchTask(this.controller.device, this.controller.info, context, "code_" + accessItem.getCode(), this.controller.info.getDisplayModule(), new KeypadImageCallbacks(this));
					asyncTask.silent = true;
					TaskRunner.execute(asyncTask);
				}

			directoryIcon.setVisibility(View.VISIBLE);
			directoryIcon.setOnClickListener(new ClickDispatcher2(this, 15));
			} else {
				directoryIcon.setVisibility(View.GONE);
			}
	        if (this.codeWatcher != null) {
	            this.codeEdit.addTextChangedListener(this.codeWatcher);
	        }
	        this.visibleSwitch.setOnClickListener(new ClickDispatcher(this, 22));
	        if (this.displayEnabled) {
	            this.visibleRow.setVisibility(View.VISIBLE);
	        } else {
	            this.visibleRow.setVisibility(View.GONE);
	        }
	        // A button code cannot be edited, so its field is disabled and labelled as a button.
	        if (isButtonCode()) {
				codeLabel.setText(getString(R.string.common_button));
				codeEdit.setEnabled(false);
			} else {
				codeLabel.setText(getString(R.string.common_keycode));
				codeEdit.setEnabled(true);
			}
	        if (this.displayNameWatcher != null) {
	            this.displayNameEdit.addTextChangedListener(this.displayNameWatcher);
	            this.displayName2Edit.addTextChangedListener(this.displayNameWatcher);
	        }
	        // The inherited binding runs last, after all views here are looked up and wired.
	        super.bindViews(view);
		}
	}

	// Lets the static save callback run the inherited save.
	private void superSave()
	{
		super.save();
	}

}
