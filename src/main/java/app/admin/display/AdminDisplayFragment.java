/*
 * Admin screen for the display's background, logo and two welcome texts. It copies the current
 * DisplayModule into editable fields and lets the user replace or delete images through popup
 * menus and an image picker. On confirm it sends only the parts that differ to the device.
 * ImageMenuClickListener opens the menus, ImageSettingsHandler handles menu picks, picker results
 * and save replies by its type code, and SettingsTextWatcher tracks the texts. loadSettings must
 * run before onResume, because bindViews reads settings. Each save reply ends in checkResults,
 * which finishes the save only once all three parts report 200.
 */
package app.admin.display;

import app.admin2.AdminBaseFragment;
import app.messaging.Logger;
import app.device2.DisplayModule;
import app.device2.KeypadCheckTask;
import app.device2.ModuleGroup;
import app.device2.SaveImageTask;
import app.dialog.HudManager;
import app.enroll.TaskRunner;
import app.util.AppUtils;
import app.util.DialogUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdminDisplayFragment extends AdminBaseFragment {

    public ImageView backgroundView;
    /**
     * Edited background; it is loaded from settings.logoBitmap and compared against it on confirm.
     */
    public Bitmap backgroundBitmap;
    public ActivityResultLauncher imagePickerLauncher;
    public String welcomeText1;
    public String welcomeText2;
    /**
     * Decides whether confirmSelection sends a settings update; it is set there when a welcome
     * text differs from the stored one.
     */
    public boolean settingsChanged = false;
    public List pendingList;
    /**
     * Tells a picker result which image to replace, "main_background" or "logo"; pickImage sets it
     * and ImageSettingsHandler clears it after an OK result.
     */
    public String pendingTarget;
    /**
     * Save state per part for confirmSelection, keyed "main_background", "logo" and "settings": -1
     * while pending, 200 on success, any other value a failure.
     */
    public final ConcurrentHashMap pendingResults = new ConcurrentHashMap<>();
    public DisplayModule settings;
    /** The keycodes of the device; a tile can be linked to one of them. */
    public List accessItems;
    /**
     * Edited logo; it mirrors settings.screensaverBitmap.
     */
    public Bitmap logoBitmap;
    public ImageView logoView;
    /**
     * Original text sizes in pixels, read only once (-1 means not read yet), so repeated bindViews
     * calls from onResume start from the original size instead of compounding.
     */
    private float welcome0BaseSize = -1f;
    private float welcome1BaseSize = -1f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Picker results come back to an ImageSettingsHandler, whose onActivityResult decodes the
        // image and passes it to applyPickedBitmap.
        this.imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ImageSettingsHandler(this, 0)
        );
        return rootView;
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_display_menu_title) + ": " + getString(R.string.admin_display_mainmenu);
    }

    /**
     * Returns the group's name for the "custom" key and otherwise the attribute stored under that
     * key, cast to String.
     */
    public static String getModuleValue(ModuleGroup group, String key) {
        return "custom".equals(key) ? group.name : (String) group.attributes.get(key);
    }

    /**
     * The fragment's logo takes settings.screensaverBitmap and its background takes
     * settings.logoBitmap; confirmSelection and ImageSettingsHandler compare and commit with the
     * same pairing.
     */
    public void loadSettings(DisplayModule settings) {
        this.settings = settings;
        this.logoBitmap = settings.screensaverBitmap;
        this.backgroundBitmap = settings.logoBitmap;
        this.welcomeText1 = settings.welcomeFirst;
        this.welcomeText2 = settings.welcomeSecond;
    }

    /**
     * Looks up the views and fills them from the edited fields; it runs on every onResume, so it
     * must cope with running more than once.
     */
    public void bindViews() {
        this.logoView = (ImageView) findViewById2(R.id.admin_display_logo_iv);
        this.backgroundView = (ImageView) findViewById2(R.id.admin_display_background_iv);
        final EditText welcome0 = (EditText) findViewById2(R.id.admin_display_welcome_1_et);
        final EditText welcome1 = (EditText) findViewById2(R.id.admin_display_welcome_2_et);

        final FloatingActionButton bgMenu = (FloatingActionButton) findViewById2(R.id.admin_display_background_edit_ib);
        final FloatingActionButton logoMenu = (FloatingActionButton) findViewById2(R.id.admin_display_logo_edit_ib);

        this.updateLogoPreview();
        welcome0.addTextChangedListener(DisplayModule.createTextInput(this.getActivity()));
        welcome1.addTextChangedListener(DisplayModule.createTextInput(this.getActivity()));
        // setText runs before this call adds its SettingsTextWatcher instances, so those watchers
        // do not see the initial fill.
        welcome0.setText(this.welcomeText1);
        welcome1.setText(this.welcomeText2);

        final ImageMenuClickListener logoMenuL = new ImageMenuClickListener(this, logoMenu, 0);
        final ImageMenuClickListener bgMenuL = new ImageMenuClickListener(this, bgMenu, 1);

        // Font index 2 keeps the layout's sizes, 3 enlarges both fields by 6 px and any other
        // index shrinks them by 6 px; a 48 px base becomes 54 px or 42 px.
        if (settings.fontIndex != 2) {
            if (welcome0BaseSize < 0f) {
                welcome0BaseSize = welcome0.getTextSize();
                welcome1BaseSize = welcome1.getTextSize();
            }
            welcome0.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontIndex == 3 ?
                    welcome0BaseSize + 6f : welcome0BaseSize - 6f);
            welcome1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontIndex == 3 ?
                    welcome1BaseSize + 6f : welcome1BaseSize - 6f);
        }

        welcome0.addTextChangedListener(new SettingsTextWatcher(this, 0));
        welcome1.addTextChangedListener(new SettingsTextWatcher(this, 1));

        this.backgroundView.setImageBitmap(backgroundBitmap);
        // The background can be edited only when isTdspModule holds; otherwise its edit button is
        // hidden and tapping the preview does nothing.
        if (settings.isTdspModule()) {
            backgroundView.setOnClickListener(bgMenuL);
        }

        if (settings.isTdspModule()) {
            bgMenu.setOnClickListener(bgMenuL);

        } else {
            bgMenu.setVisibility(View.GONE);
        }
        this.logoView.setOnClickListener(logoMenuL);
        logoMenu.setOnClickListener(logoMenuL);

    }

    /**
     * Shows the custom logo if one is set. With neither logo nor background it shows a built-in
     * placeholder drawable; with only a background it leaves the logo view empty.
     */
    public final void updateLogoPreview() {
        Bitmap customLogo = this.logoBitmap;
        if (customLogo != null) {
            this.logoView.setImageBitmap(customLogo);
        } else {
            Bitmap background = this.backgroundBitmap;
            this.logoView.setImageDrawable(background == null
                    ? ResourcesCompat.getDrawable(this.context.getResources(), 2131230945, null)
                    : null);
        }
    }

    /**
     * The target is stored first because the picker result arrives later in ImageSettingsHandler.
     * With no attached activity nothing is launched, but the target stays set.
     */
    public final void pickImage(String target) {
        this.pendingTarget = target;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            imagePickerLauncher.launch(DialogUtils.createImageChooserIntent(activity));
        }
    }

    /**
     * Scales the picked image for the pending target and shows it, returning false for an unknown
     * target; changes are marked even then. A null pendingTarget makes the string switch throw
     * NullPointerException, which ImageSettingsHandler catches and reports as an image that could
     * not be decoded.
     */
    public boolean applyPickedBitmap(Bitmap srcBitmap) {
        this.setChanges(true);
        switch (this.pendingTarget) {
            case "main_background":
                boolean tdsp = this.settings.isTdspModule();
                // The background size depends on the module: 800 by 480 when isTdspModule holds,
                // otherwise 480 by 640.
                this.backgroundBitmap = DisplayModule.fitBitmap(srcBitmap, tdsp ? 800 : 480, tdsp ? 480 : 640, true, Color.BLACK);
                this.backgroundView.setImageBitmap(this.backgroundBitmap);
                // Without a custom logo, this clears the placeholder that updateLogoPreview shows
                // while no background exists.
                if (this.logoBitmap == null) {
                    this.logoView.setImageDrawable(null);
                }
                return true;
            case "logo":
                // The logo is always fitted to 100 by 350.
                this.logoBitmap = DisplayModule.fitBitmap(srcBitmap, 100, 350, false, Color.BLACK);
                this.logoView.setImageBitmap(this.logoBitmap);
                return true;
        }
        return false;
    }

    /**
     * Commits the edited texts to settings; ImageSettingsHandler calls it only after the device
     * confirms the settings update.
     */
    public void saveTexts() {
        this.settings.welcomeFirst = this.welcomeText1;
        this.settings.welcomeSecond = this.welcomeText2;
    }

    /**
     * Builds the settings to send and leaves this.settings unchanged until the device confirms, so
     * a failed save keeps the stored values for the next comparison.
     */
    public DisplayModule buildSettingsCopy() {
        DisplayModule copy = DisplayModule.copyOf(this.settings);
        copy.welcomeFirst = this.welcomeText1;
        copy.welcomeSecond = this.welcomeText2;
        return copy;
    }

    /**
     * Picks from this menu go to an ImageSettingsHandler of type 4 (upload or delete); the menu is
     * told whether a background is currently set, and the caller shows it.
     */
    public PopupMenu createBackgroundMenu(View view) {
        PopupMenu popupI = Logger.createImagePopupMenu(
                view,
                this.getString(R.string.admin_display_main_background_image),
                null,
                -1,
                backgroundBitmap != null,
                context
        );
        popupI.setOnMenuItemClickListener(new ImageSettingsHandler(this, 4));
        return popupI;
    }

    @Override
    final public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.menu_display_image, menu);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinding on every resume also shows the edited values again after returning from the
        // image picker.
        this.bindViews();
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        this.updateTitleBar(true);
    }

    @Override
    public void confirmSelection() {
        final Context ctx = this.context;
        // Resets all three parts to pending before any task starts, because this map outlives each
        // confirm. A reply that arrives while other parts are still undecided must see them as
        // unfinished, not with the previous round's values.
        pendingResults.put("main_background", -1);
        pendingResults.put("logo", -1);
        pendingResults.put("settings", -1);
        // A part counts as changed when one side is null and the other is not, or when the pixels
        // differ. Bitmap.sameAs returns false for a null argument, so a new background with none
        // stored counts as changed.
        boolean backgroundChanged =
                (this.backgroundBitmap == null && this.settings.logoBitmap != null) ||
                        (this.backgroundBitmap != null && this.settings.logoBitmap == null) ||
                        (this.backgroundBitmap != null && !this.backgroundBitmap.sameAs(settings.logoBitmap));
        if (backgroundChanged) {
            TaskRunner.execute(new SaveImageTask(
                    this.controller.device, this.controller.info, "main_background", this.backgroundBitmap, ctx,
                    new ImageSettingsHandler(this, 1)
            ));
        } else {
            // Unchanged parts are marked done at once so they never hold up checkResults.
            pendingResults.put("main_background", 200);
        }

        // Same test for the logo, against settings.screensaverBitmap.
        boolean logoChanged =
                (this.logoBitmap != null && this.settings.screensaverBitmap == null) ||
                        (this.logoBitmap == null && this.settings.screensaverBitmap != null) ||
                        (this.logoBitmap != null && !this.logoBitmap.sameAs(settings.screensaverBitmap));
        if (logoChanged) {
            TaskRunner.execute(new SaveImageTask(
                    this.controller.device, this.controller.info, "logo", this.logoBitmap, ctx,
                    new ImageSettingsHandler(this, 2)
            ));
        } else {
            pendingResults.put("logo", 200);
        }

        // Null-safe text comparison: null against a stored text, or a differing text such as
        // "Welcome" against "Welcome!", counts as a change.
        if ((this.welcomeText1 == null && this.settings.welcomeFirst != null) || (this.welcomeText1 != null && !this.welcomeText1.equals(settings.welcomeFirst))) {
            settingsChanged = true;
        }
        if ((this.welcomeText2 == null && this.settings.welcomeSecond != null) || (this.welcomeText2 != null && !this.welcomeText2.equals(settings.welcomeSecond))) {
            settingsChanged = true;
        }
        if (settingsChanged) {
            KeypadCheckTask task = new KeypadCheckTask(
                    this.controller.device, this.controller.info, this.buildSettingsCopy(), ctx,
                    new ImageSettingsHandler(this, 3)
            );
            task.silent = true;
            TaskRunner.execute(task);
        } else {
            this.pendingResults.put("settings", 200);
        }
        // Covers the case where nothing changed: all parts are already 200 and the save ends here.
        // Otherwise each task callback calls checkResults again as its reply arrives.
        checkResults(this.pendingResults);
    }

    /**
     * The text of a display string: the custom text of the group, or, while that is empty, the
     * device's default text in the given language.
     */
    public static String resolveGroupText(ModuleGroup group, String language) {
        String text = group.name;
        if (text == null || text.isEmpty()) {
            Object defaultText = group.attributes.get(language);
            // If the language has no default either, the result is the empty string, not null.
            text = defaultText != null ? defaultText.toString() : "";
        }
        return text;
    }

    /**
     * Finishes only when every part is 200 and returns at the first other value. It reports an
     * error only once no part is still -1, so a failure waits for the last reply: {200, -1, 500}
     * stays quiet, while {200, 200, 500} shows the device error.
     */
    public final void checkResults(Map results) {
        for (Object obj : results.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            if (((Integer) entry.getValue()) == 200)
                continue;
            if (!results.containsValue(-1)) {
                HudManager.showErrorHud(this.getContext(), AppUtils.getAppString(R.string.common_device_error));
            }
            return;
        }
        // All parts succeeded, so the HUD is hidden and the unsaved-changes flag is cleared.
        HudManager.dismissHud();
        this.setChanges(false);
    }

}
