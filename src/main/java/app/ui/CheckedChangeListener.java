/*
 * Routes one switch or chip change to one of several settings screens, chosen by the kind given at
 * construction; target must have the type that kind expects or the cast throws. Kinds 0, 2, 4 and
 * the default store the new checked state on their screen, and most of them also mark the screen
 * as changed. Kind 1 syncs a chip with its group, and kind 3 forwards only user presses to another
 * listener.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.action.TypedHolder;
import app.admin.display.AdminDisplaySmallFragment;
import app.admin.display.ScreensaverFragment;
import app.admin2.ImageSettingsFragment;
import app.util.DialogUtils;
import de.solnotia.intercomlib.view.element.MenuListElement;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                SettingsFragment fragment1 = (SettingsFragment) target;
                // The preference file is named after the application's package name and opened in
                // private mode. apply writes it asynchronously, then DialogUtils.updateWindowFlag
                // applies the same value to the activity window.
                SharedPreferences sp = fragment1.context.getSharedPreferences(fragment1.getActivity().getApplication().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("displayalwayson", isChecked);
                editor.apply();
                fragment1.getActivity().getWindow();
                DialogUtils.updateWindowFlag(fragment1.getActivity(), isChecked);
                return;
            case 1:
                Chip chip = (Chip) target;
                // Checking asks the chip's group to select the chip, unchecking clears the group's
                // selection when it was this chip; the group then tells its own listeners.
                if (chip.getParent() instanceof ChipGroup) {
                    ChipGroup group = (ChipGroup) chip.getParent();
                    if (isChecked) {
                        group.check(chip.getId());
                    } else if (group.isSingleSelection() && group.getCheckedChipId() == chip.getId()) {
                        group.clearCheck();
                    }
                }
                return;
            case 2:
                ImageSettingsFragment fragment3 = (ImageSettingsFragment) target;
                // Kind 2 records the value on the user object and flags the controller as changed.
                fragment3.user.lastRingValid = isChecked;
                fragment3.controller.setChanges(true);
                return;
            case 3:
                int defaultType = MenuListElement.DEFAULT_TYPE;
                // Only forward changes made by the user
                if (buttonView.isPressed()) {
                    // isPressed filters out programmatic setChecked calls, so restoring a state in
                    // code does not echo to the forwarded listener; a null target is ignored.
                    CompoundButton.OnCheckedChangeListener forward = (CompoundButton.OnCheckedChangeListener) target;
                    if (forward != null) {
                        forward.onCheckedChanged(buttonView, isChecked);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                ScreensaverFragment fragment5 = (ScreensaverFragment) target;
                fragment5.setChanges(true);
                fragment5.enabled = isChecked;
                // The background container is shown only while enabled. GONE rather than INVISIBLE
                // lets it give up its layout space when off.
                View view = fragment5.backgroundContainer;
                if (isChecked) {
                    view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    view.setVisibility(View.GONE);
                    return;
                }
            default:
                // Any kind outside 0 to 4 lands here, so a wrong kind fails with a
                // ClassCastException on this cast.
                AdminDisplaySmallFragment fragment6 = (AdminDisplaySmallFragment) target;
                fragment6.setChanges(true);
                fragment6.skipWelcomeScreen = isChecked;
                return;
        }
    }
}
