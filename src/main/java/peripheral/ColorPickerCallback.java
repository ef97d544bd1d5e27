/*
 * Routes a color chosen in a picker popup to one of two screens, chosen by kind. Kind 0 writes the
 * His station's ring LED color through a TaskRunnable2 whose target is the detail fragment. Any
 * other kind writes a peripheral call color through a PopupPostRunnable. applyColor stores the
 * value and repaints the preview view, and clearTarget drops the owner's popup reference; a target
 * of the wrong runnable type fails its cast.
 */
package peripheral;

import app.peripheral.settings.PopupPostRunnable;
import app.ui.TaskRunnable2;

import color.ColorChangeObserver;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment;

public final class ColorPickerCallback implements ColorChangeObserver {
    public final int kind;
    public final Runnable target;

    public ColorPickerCallback(Runnable runnable, int i) {
        this.kind = i;
        this.target = runnable;
    }

    @Override
    public final void onColor(int i, boolean b, boolean b2) {
    }

	public final void applyColor(int i) {
		switch (this.kind) {
			case 0:
				ConfigureDetailPeripheralHisFragment configureDetailPeripheralHisFragment = (ConfigureDetailPeripheralHisFragment) ((TaskRunnable2) this.target).target;
				configureDetailPeripheralHisFragment.config3.ringLedColor = i;
				configureDetailPeripheralHisFragment.ledColorView.setBackgroundColor(i);
				return;
			default:
				PopupPostRunnable popupPostRunnable2 = (PopupPostRunnable) this.target;
				// flag selects the SIP call color; otherwise index picks the storey-call slot in
				// the array.
				if (popupPostRunnable2.flag) {
					popupPostRunnable2.owner.peripheral.sipCallColor = i;
				} else {
					popupPostRunnable2.owner.peripheral.storeyCallColors[popupPostRunnable2.index] = i;
				}
				popupPostRunnable2.anchor.setBackgroundColor(i);
		}
    }

	public final void clearTarget() {
		switch (this.kind) {
			case 0:
				((ConfigureDetailPeripheralHisFragment) ((TaskRunnable2) this.target).target).popup = null;
				return;
			default:
				((PopupPostRunnable) this.target).owner.colorPopup = null;
		}
	}
}
