/*
 * Admin screen for the screensaver: a switch turns it on or off and a background image can be
 * uploaded or deleted. The edits live in enabled and screensaverBitmap, which onCreate copies from
 * settings, so settings must be assigned before the fragment is created. On confirm, only the
 * image or flag that differs from settings is sent, through SaveImageTask or KeypadCheckTask. Both
 * report to ScreensaverSaveListener instances sharing one results map; they commit to settings on
 * success and call checkResults until every part is 200.
 */
package app.admin.display;

import app.admin2.AdminBaseFragment;
import app.device2.DisplayModule;
import app.device2.KeypadCheckTask;
import app.device2.SaveImageTask;
import app.dialog.HudManager;
import app.enroll.TaskRunner;
import app.ui.CheckedChangeListener;
import app.util.AppUtils;
import app.util.ShareOrMenuClickListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fenbevik.fenbevik.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.solnotia.intercomlib.view.element.MenuListElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScreensaverFragment extends AdminBaseFragment {
    /**
     * Edited on/off state; onResume uses it to show or hide the background section.
     */
    public boolean enabled;
    public Bitmap screensaverBitmap;
    public ImageView backgroundView;
    public ViewGroup backgroundContainer;
    public DisplayModule settings;
    /**
     * Registered in onCreateView with a ScreensaverImageHandler, whose upload menu item also
     * launches it.
     */
    public ActivityResultLauncher imagePickerLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screensaverBitmap = this.settings.backgroundBitmap;
        this.enabled = this.settings.screensaverEnabled;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_display_screensaver;
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ScreensaverImageHandler(this)
        );
        return rootView;
    }

    @Override
    public final String getTitleText() {
        return this.getString(R.string.admin_display_menu_title) +
                ": " +
                this.getString(R.string.admin_display_screensaver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MenuListElement toggle = (MenuListElement) this.findViewById2(R.id.fragment_admin_display_screensaver_enabled_mle);
        this.backgroundView = (ImageView) this.findViewById2(R.id.fragment_admin_display_screensaver_background_iv);
        FloatingActionButton bgMenu = (FloatingActionButton) this.findViewById2(R.id.fragment_admin_display_screensaver_background_edit_ib);
        this.backgroundContainer = (ViewGroup) this.findViewById2(R.id.fragment_admin_display_screensaver_background_cl);
        // The preview and its edit button share one ShareOrMenuClickListener with position 1.
        ShareOrMenuClickListener bgMenuL = new ShareOrMenuClickListener(this, bgMenu, 1);
        this.backgroundView.setImageBitmap(this.screensaverBitmap);
        this.backgroundView.setOnClickListener(bgMenuL);
        bgMenu.setOnClickListener(bgMenuL);
        this.backgroundContainer.setVisibility(this.enabled ? View.VISIBLE : View.GONE);
        // The checked state is applied before this call attaches its CheckedChangeListener.
        toggle.setChecked(this.enabled);
        toggle.setOnCheckedChangeListener(new CheckedChangeListener(this, 4));
    }


    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        this.updateTitleBar(true);
    }

    @Override
    public final void confirmSelection() {
        final Context ctx = this.context;
        // A new map for each confirm, shared by both listeners, so replies from an earlier confirm
        // write into that earlier map.
        final ConcurrentHashMap results = new ConcurrentHashMap<>();
        results.put("screensaver_background", -1);
        results.put("settings", -1);

        // Changed when the stored image exists but the edit was deleted, or when the pixels
        // differ. sameAs is false against null, so a new image with none stored also counts; both
        // null counts as unchanged.
        if ((this.screensaverBitmap == null && this.settings.backgroundBitmap != null) ||
                (this.screensaverBitmap != null && !this.screensaverBitmap.sameAs(settings.backgroundBitmap))) {

            TaskRunner.execute(new SaveImageTask(
                    this.controller.device,
                    this.controller.info,
                    "screensaver_background",
                    this.screensaverBitmap,
                    ctx,
                    new ScreensaverSaveListener(this, results)
            ));
        } else {
            results.put("screensaver_background", 200);
        }

        if (this.enabled != this.settings.screensaverEnabled) {
            // A copy with only screensaverEnabled replaced is sent, so settings stays as stored
            // until the listener confirms.
            DisplayModule copy = DisplayModule.copyOf(this.settings);
            copy.screensaverEnabled = this.enabled;
            KeypadCheckTask task = new KeypadCheckTask(
                    this.controller.device,
                    this.controller.info,
                    copy,
                    ctx,
                    new ScreensaverSaveListener(this, results)
            );
            task.silent = true;

            TaskRunner.execute(task);
        } else {
            results.put("settings", 200);
        }
        // Ends at once when nothing changed; otherwise each listener reply calls checkResults
        // again.
        this.checkResults(results);
    }

    /**
     * Same rule as in AdminDisplayFragment: it finishes only when every part is 200 and reports an
     * error once no part is still -1; {500, -1} waits, and the error shows when the settings reply
     * arrives.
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
        HudManager.dismissHud();
        this.setChanges(false);
    }
}
