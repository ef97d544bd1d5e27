/*
 * One click handler serves four screens, and the mode fixed at construction picks the action. Mode
 * 0 records the tapped peripheral on a DeviceSettingsFragment and opens its editor. Mode 1 toggles
 * a list checkbox. Mode 2 closes a color picker popup and passes the picked color on. Any other
 * mode shows a message dialog over a UserPermissionsFragment. The mode also decides how owner,
 * first and second are cast, so they must be built to match it.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.admin.MessageDialogFragment;
import app.admin2.UserPermissionsFragment;
import app.adapter.CheckboxListAdapter;
import app.adapter.ItemCheckListener;
import app.intercom.model.IntercomEntry;
import peripheral.ColorPickerCallback;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.view.ColorPickerPopup;
import de.solnotia.intercomlib.view.CustomColorPickerView;

public final class ActionClickListener4 implements View.OnClickListener {
    public final Object owner;
    public final Object first;
    public final Object second;
    /**
     * Chooses the branch in onClick; the three-argument constructor always sets 3, which falls
     * through to the default dialog branch.
     */
    public final int mode;

    public ActionClickListener4(UserPermissionsFragment owner, String message, String title) {
        this.mode = 3;
        this.owner = owner;
        this.first = message;
        this.second = title;
    }

    /**
     * The arguments are stored out of order: the first becomes owner, the second stays second and
     * the third becomes first. For mode 1 that means passing the adapter, then the entry, then the
     * checkbox.
     */
    public ActionClickListener4(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.owner = first;
        this.second = second;
        this.first = third;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment) this.owner;
                deviceSettingsFragment.selectedPeripheral = (Peripheral) this.second;
                DeviceSettingsFragment.showPeripheralEditor(deviceSettingsFragment, 4, (String) this.first, deviceSettingsFragment.selectedPeripheral.registeredPush, deviceSettingsFragment.selectedPeripheral.getDisplayLabel());
                return;
            case 1:
                ItemCheckListener itemCheckListener = ((CheckboxListAdapter) this.owner).callback;
                // The box is flipped only when there is no callback or the callback returns false
                // for the entry; otherwise its state is left as is.
                if (itemCheckListener == null || !itemCheckListener.isCheckable((IntercomEntry) this.second)) {
                    CheckBox checkBox2 = (CheckBox) this.first;
                    checkBox2.setChecked(!checkBox2.isChecked());
                }
                return;
            case 2:
                ((ColorPickerPopup) this.owner).popup.dismiss();
                ColorPickerCallback colorPickerCallback = (ColorPickerCallback) this.second;
                // With a null callback the popup is still dismissed, and the picked color is
                // simply dropped.
                if (colorPickerCallback != null) {
                    colorPickerCallback.applyColor(((CustomColorPickerView) this.first).getColor());
                    return;
                }
                return;
            default:
                MessageDialogFragment messageDialogFragment = new MessageDialogFragment(0);
                messageDialogFragment.message = (String) this.first;
                messageDialogFragment.title = (String) this.second;
                messageDialogFragment.show(((UserPermissionsFragment) this.owner).getActivity().getFragmentManager(), null);
                return;
        }
    }
}
