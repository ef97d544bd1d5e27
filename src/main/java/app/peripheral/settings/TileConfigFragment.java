/*
 * Edits one menu tile on a working copy and writes it back to the original only when the user
 * leaves with a complete tile. onCreateView keeps the passed tileConfig as tileConfigBackup and
 * swaps in a copy, so every listener edits the copy. onKeyAction either warns about an incomplete
 * tile or copies the fields back and refreshes the menu list. tileConfig and menuAdapter must be
 * set before these paths run.
 */
package app.peripheral.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.admin2.AdminBaseFragment;
import app.admin2.CallbackHandler;
import app.fenbevik.HisMenuTile;
import app.filter.FilterConstants;
import app.ui.DialogClickListener3;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

public class TileConfigFragment extends AdminBaseFragment {

    public CallbackHandler menuAdapter;
    public TextView actionLabel;
    /**
     * One-shot flag: when it is set, the next onKeyAction clears it and returns true without
     * validating or saving.
     */
    public boolean tileSaved;
    public HisMenuTile tileConfigBackup;
    public ImageView iconView;
    public ConfigurePeripheralHisMenuFragment menuFragment;
    public HisMenuTile tileConfig;

    @Override
    public final boolean onKeyAction(int action) {
        if (this.tileSaved) {
            this.tileSaved = false;
            return true;
        }
        // A tile is incomplete when it lacks a title, has neither a param nor a smartlock, lacks
        // an icon, or has iconId -1. For example, an empty param with a smartlock set passes that
        // part of the check.
        if (this.tileConfig.title == null || this.tileConfig.title.length() == 0 || (this.tileConfig.param == null || this.tileConfig.param.length() == 0) && this.tileConfig.smartlock == null || this.tileConfig.icon == null || this.tileConfig.iconId == -1) {
            DialogUtils.showConfirmDialog(this.context, this.getString(R.string.admin_peripheral_his_settings_tile_not_configured_msg), this.getString(R.string.admin_peripheral_his_configuration_tile_title), new DialogClickListener3(this, 29), new DismissDialogListener(1));
        } else {
            HisMenuTile backup = this.tileConfigBackup;
            backup.title = this.tileConfig.title;
            backup.usesCustomIcon = this.tileConfig.usesCustomIcon;
            // The icon goes through setIconId rather than a direct field copy.
            backup.setIconId(this.tileConfig.iconId);
            backup.hidden = this.tileConfig.hidden;
            backup.actionType = this.tileConfig.actionType;
            backup.param = this.tileConfig.param;
            backup.smartlock = this.tileConfig.smartlock;
            // hidden is forced to false after the copy, so a saved tile is visible whatever the
            // copy held.
            this.tileConfigBackup.hidden = false;
            ((ConfigurePeripheralHisMenuFragment) ((CallbackHandler) this.menuAdapter.target).target).adapter.notifyDataSetChanged();
            return super.onKeyAction(action);
        }
        return false;
    }

    @Override
    public final String getTitleText() {
        try {
            if (this.getActivity() != null) {
                // Prefers the activity title, and falls back to the base title when detached or
                // when reading the title throws.
                return this.getActivity().getTitle().toString();
            }
            return super.getTitleText();
        } catch (Exception e) {
            e.printStackTrace();
            return super.getTitleText();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutId = R.layout.fragment_admin_peripheral_configure_his_tile;
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        HisMenuTile original = this.tileConfig;
        // The original object is kept for the write-back and tileConfig becomes a copy, so edits
        // stay off the shown list until onKeyAction saves them.
        this.tileConfigBackup = original;
        this.tileConfig = new HisMenuTile(original);
        EditText nameField = (EditText) this.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_name_et);
        RelativeLayout iconRow = (RelativeLayout) this.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_icon_rl);
        this.iconView = (ImageView) this.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_icon_active_tv);
        RelativeLayout actionRow = (RelativeLayout) this.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_action_rl);
        this.actionLabel = (TextView) this.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_action_active_tv);
        Button deleteButton = (Button) this.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_delete_btn);
        this.getActivity();
        InputFilter[] nameFilters = new InputFilter[]{FilterConstants.modeSix};
        // The name watcher gets a character filter, a 60-character length filter, and a message
        // resource for invalid input.
        InputFilter[] lengthFilters = new InputFilter[]{new InputFilter.LengthFilter(60)};
        FragmentActivity activity = this.getActivity();
        FilteredTextWatcher text = new FilteredTextWatcher(nameFilters, lengthFilters, R.string.invalid_char2, null, activity);
        if (this.tileConfig.hidden) {
            // INVISIBLE keeps the button's space in the layout; a hidden tile gets no delete
            // listener here.
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            deleteButton.setOnClickListener(new TileClickListener(this, 0));
        }
        this.actionLabel.setText((CharSequence)PeripheralHisActionFragment.getActionTitle(this.tileConfig.actionType, this.context));
        actionRow.setOnClickListener(new TileClickListener(this, 1));
        // A hidden tile shows no icon.
        this.iconView.setImageDrawable(this.tileConfig.hidden ? null : this.tileConfig.icon);
        iconRow.setOnClickListener(new TileClickListener(this, 2));
        nameField.setText(this.tileConfig.title);
        nameField.addTextChangedListener(text);
        nameField.addTextChangedListener(new TileTextWatcher(this, 9));
        return this.rootView;
    }
}
