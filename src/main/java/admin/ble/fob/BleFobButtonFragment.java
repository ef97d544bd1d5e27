/*
 * Edits the schedule of one fob button inside the shared time-based action screen, keyed by source
 * "ble", the button's code and param "relay". Its edits are not saved on their own. Instead,
 * canSave copies the working config back into the owning BleFobDetailFragment2 through
 * optionCallback, marks that screen as changed and stores a copy per button index. The title and
 * subtitle come from the fob and the button.
 */
package admin.ble.fob;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.SwipeDeleteAdapter;
import app.admin2.TimeBasedActionFragmentBase;
import app.fenbevik.core.TimetableEditor;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class BleFobButtonFragment extends TimeBasedActionFragmentBase {
    public final BleFob fob;
    public final JSONObject buttonSettings;
    /**
     * Set by the list before init, and passed to openSchedule as the label.
     */
    public String buttonLabel;
    public final BleFob.BleKeyFobButton button;
    /**
     * Guards bindViews so that it runs on the first resume only.
     */
    public boolean attached;
    public FragmentCallback optionCallback;

    public BleFobButtonFragment(BleFob fob, BleFob.BleKeyFobButton button) {
        this.fob = fob;
        this.button = button;
        // Holds the details object the button had at construction. A later reassignment of
        // button.details in canSave does not change this field.
        this.buttonSettings = button.details;
    }

    @Override
    public final String getSourceKey() {
        return "ble";
    }

    @Override
    public final boolean hasChanges() {
        return false;
    }

    @Override
    public final String getTitleText() {
        // Without a fob only the base title shows. Otherwise the display name and the
        // button-number text follow, with buttonIndex filled in as the number.
        return getString(R.string.admin_configure_doorcom_ble_detail_title) +
                (fob != null ? ": " + fob.getDisplayName() + " " + this.getString(R.string.admin_configure_doorcom_ble_detail_button_title, String.valueOf(this.button.buttonIndex)) : "");
    }

    @Override
    public final String getParamKey() {
        return "relay";
    }

    @Override
    public final String getSubtitle() {
        return this.button.getCode();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutId = R.layout.fragment_admin_ble_fob_button_management_detail_basics;
        // This runs before super.onCreateView, so the schedule is opened with this button's code,
        // label and settings before the base view is built.
        this.navigator.openSchedule("ble", this.button.getCode(), "relay", this.buttonLabel, -1, this.buttonSettings);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resume can happen many times, so the flag limits binding to the first one.
        if (!this.attached) {
            this.attached = true;
            super.bindViews(this.rootView);
        }
    }

    @Override
    public final boolean canSave() {
        this.saveState();
        FragmentCallback callback = this.optionCallback;
        if (callback != null) {
            JSONObject options;
            if ((options = this.navigator.workingConfig) != null) {
                // optionCallback must be a FragmentHolder, the type ButtonListCallback sets. Any
                // other FragmentCallback would fail this cast.
                BleFobDetailFragment2 detail = ((FragmentHolder) callback).fragment;
                detail.setChanges(true);
                // Order matters here. The detail screen is marked changed, its working config is
                // trimmed by keepScheduledOutputs and becomes the button's details, and then the
                // button's row is redrawn.
                TimetableEditor.keepScheduledOutputs(detail.navigator.workingConfig);
                this.button.details = detail.navigator.workingConfig;
                SwipeDeleteAdapter adapter = detail.buttonAdapter;
                adapter.notifyItemChanged(adapter.items.indexOf(this.button));
                if (detail.options == null) {
                    detail.options = new HashMap<>();
                }
                try {
                    // Stores a deep copy made by a string round trip, keyed by button index, so
                    // later edits to the working config do not alter it. A parse failure only logs
                    // and skips that entry.
                    detail.options.put(this.button.buttonIndex, new JSONObject(options.toString()));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Always false. The edits reach the detail screen through the side effects above instead.
        return false;
    }
}
