/*
 * Connects the fob detail screen's button list to per-button schedule screens. Rows cannot be
 * swiped, and deleteItem does nothing. Selecting a row builds a BleFobButtonFragment wired back to
 * BleFobDetailFragment2 and opens it.
 */
package admin.ble.fob;

import app.adapter.ItemActions;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import org.json.JSONObject;

import app.util.BleFobController;

public final class ButtonListCallback implements ItemActions {
    public final BleFobDetailFragment2 fragment;

    public ButtonListCallback(BleFobDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean isSwipeable(int position) {
        return false;
    }

    @Override
    public final void deleteItem(int position) {
    }

    @Override
    public final void selectItem(int index) {
        BleFobDetailFragment2 frag = this.fragment;
        BleFob.BleKeyFobButton button = (BleFob.BleKeyFobButton) frag.buttonList.get(index);
        BleFobButtonFragment fragment = new BleFobButtonFragment(frag.fob, button);
        fragment.callback = new ForwardingCallback(frag);
        fragment.optionCallback = new FragmentHolder(frag);
        fragment.buttonLabel = BleFobController.buttonLabel(button, frag.controller.device);
        // The button fragment copied button.details into buttonSettings when it was constructed
        // above. When a stored entry exists, initialJson carries that entry into init, while
        // buttonSettings still holds the older details.
        if (frag.options != null && frag.options.get(button.buttonIndex) != null) {
            fragment.initialJson = (JSONObject) frag.options.get(button.buttonIndex);
        }
        fragment.init(frag.controller, frag.model, frag.navigator, frag.listener);
        if (frag.options != null && frag.options.get(button.buttonIndex) != null) {
            // When the options map holds an entry for this button, details are replaced by it.
            button.details = (JSONObject) frag.options.get(button.buttonIndex);
        }
        frag.openFragment(fragment);
    }
}
