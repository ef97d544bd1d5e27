/*
 * Lists SettingItem toggles. On OK it writes each checked state into the PlayerFragment's
 * eventSettings and then triggers a refresh; cancel just cancels the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.device.EventType;

import app.player.PlayerFragment;

import java.util.List;

public final class SettingsDialog extends Dialog implements View.OnClickListener {

    public ListView listView;
    public SettingAdapter adapter;

    public List items;
    public PlayerFragment controller;
    public Button okButton;
    public Button cancelButton;

    public SettingsDialog(Context context) {
        super(context);
    }

    @Override
    public final void onClick(View view) {
        if (view == this.okButton) {
            List items = this.items;
            PlayerFragment controller = this.controller;

            // Each item's value must be an EventType, which becomes the key for its checked state.
            for (SettingItem i : (List<SettingItem>)items) {
                controller.eventSettings.put((EventType)i.value, i.checked);
            }

            // After saving, the fragment is flagged, shows its refresh indicator, scrolls to the
            // top and schedules pendingToken with 100.
            controller.pendingResult = true;
            controller.refreshLayout.setRefreshing(true);
            controller.listView.setSelection(0);
            controller.dirty = true;
            controller.lastState = true;
            controller.schedule(controller.pendingToken, 100);
            this.dismiss();
        } else if (view == this.cancelButton) {
            this.cancel();
        }
    }
}
