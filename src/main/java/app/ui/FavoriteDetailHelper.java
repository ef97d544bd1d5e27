/*
 * Supplies the favorite edit screen with texts, input limits and save logic for one favorite type.
 * Every method casts the holder to an Action whose first value is the type string and whose second
 * value is the owning AdminSettingsFragment. Resource names are built from the type string. Saving
 * and refreshing start tasks with the owner's current station and context.
 */
package app.ui;

import android.content.Context;
import android.text.LoginFilter;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import app.admin2.AdminFavoriteModel;
import app.device.ListEntry;
import app.fenbevik.core.DeviceTask;
import app.fenbevik.core.FavoriteSaveTask;
import app.fenbevik.core.TimetableEditor;
import app.filter.FilterConstants;
import app.installation.Action;
import app.util.DialogUtils;
import app.util.StringUtils;
import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;

/**
 * Favorites editing model backed by an {@link Action} holder whose type selects the
 * input constraints and texts.
 */
public final class FavoriteDetailHelper implements AdminFavoriteModel {
    /**
     * Returned as is by isEditable; nothing else in this class reads it.
     */
    public final boolean enabled;
    public final Object holder;

    public FavoriteDetailHelper(Object actionHolder, boolean editable) {
        this.holder = actionHolder;
        this.enabled = editable;
    }

    @Override
    public boolean isEditable() {
        return enabled;
    }

    @Override
    public int getInputType() {
        Action action = (Action) holder;
        String actionType = (String) action.first;
        // Only "sip" and "http" get the URI variation; any other type returns 0.
        if (actionType.equals("sip")) return 16; // InputType.TYPE_TEXT_VARIATION_URI
        if (((String) action.first).equals("http")) return 16;
        return 0;
    }

    @Override
    public String getValueHint() {
        Action action = (Action) holder;
        String res_suffix = (String) action.first;
        // Looks up a string resource by a built name; for example, type "sip" gives
        // favorites_detail_value_sip.
        return StringUtils.getResourceString(IntercomApp.appContext, "favorites_detail_value_" + res_suffix);
    }

    /**
     * Saves a favorite entry. New entries get the "@_foncloud_" suffix on the address,
     * otherwise the suffix is stripped from address and name.
     * An empty address only shows a "no value" toast.
     */
    @Override
    public void save(String name, String address, ListEntry entry,
                     String username, ArrayList itemList, boolean isNew) {
        String savedAddress = address;
        Action action = (Action) holder;

        // A null or empty address stops here. The toast names the missing value, using the
        // username argument as the resource suffix.
        if (address == null || address.length() <= 0) {
            DialogUtils.makeToast(((AdminSettingsFragment) action.second).getActivity(),
                    String.format(((AdminSettingsFragment) action.second).getActivity().getString(R.string.favorites_detail_save_no_value),
                        StringUtils.getResourceString(IntercomApp.appContext, "favorites_detail_value_" + username)),
                    0);
            return;
        }

        // Example: a new entry "door1" is saved as "door1@_foncloud_", while an edited
        // "door1@_foncloud_" is saved as "door1". A new address that already has the suffix keeps
        // it once.
        boolean alreadyHasUserId = address.contains("@_foncloud_");
        if (isNew) {
            if (!alreadyHasUserId) {
                savedAddress = address.concat("@_foncloud_");
            }
        } else {
            if (alreadyHasUserId) {
                savedAddress = address.replace("@_foncloud_", "");
            }
            // For edits, name must be non-null, and the suffix is removed from it as well.
            if (name.contains("@_foncloud_")) {
                name = name.replace("@_foncloud_", "");
            }
        }

        AdminSettingsFragment owner = (AdminSettingsFragment) action.second;
        DeviceManager deviceManager = owner.currentStation;
        Context context = owner.context;
        // Saving runs asynchronously; itemList and entry are handed to the task with the owner's
        // station and context.
        new FavoriteSaveTask(itemList, context, deviceManager, username, entry, name, savedAddress)
                .execute(new Void[0]);
    }

    @Override
    public String getTitle() {
        Action action = (Action) holder;
        String res_suffix = (String) action.first;
        return StringUtils.getResourceString(IntercomApp.appContext, "favorites_" + res_suffix + "_title");
    }

    @Override
    public String getSubtitle() {
        Action action = (Action) holder;
        String res_suffix = (String) action.first;
        return StringUtils.getResourceString(IntercomApp.appContext, "favorites_detail_title_" + res_suffix);
    }

    @Override
    public LoginFilter.UsernameFilterGeneric getFilter() {
        Action action = (Action) holder;
        String actionType = (String) action.first;
        if (actionType.equals("sip")) return FilterConstants.modeZero;
        if (((String) action.first).equals("http")) return FilterConstants.modeThree;
        return FilterConstants.modeSix;
    }

    @Override
    public String getHint() {
        Action action = (Action) holder;
        String res_suffix = (String) action.first;
        return StringUtils.getResourceString(IntercomApp.appContext, "favorites_detail_value_hint_" + res_suffix);
    }

    @Override
    public void bindSaveButton(Button btn, ListEntry entry) {
        // No save button binding for favorites
    }

    @Override
    public String getSecondaryKey() {
        Action action = (Action) holder;
        AdminSettingsFragment owner = (AdminSettingsFragment) action.second;
        // Returns the owner's delete confirmation question text.
        return owner.getString(R.string.favorites_detail_delete_question);
    }

    @Override
    public int getMaxLength() {
        // SIP addresses limited to 255, other inputs to 500
        Action action = (Action) holder;
        String actionType = (String) action.first;
        return actionType.equals("sip") ? 255 : 500;
    }

    @Override
    public String getKey() {
        // SIP favorites use the "@_foncloud_" suffix; other types have none
        Action action = (Action) holder;
        String actionType = (String) action.first;
        return actionType.equals("sip") ? "@_foncloud_" : null;
    }

    @Override
    public boolean isSaved(ListEntry entry) {
        // Always false, so this model never reports an entry as saved.
        return false;
    }

    @Override
    public void updateItems(ListEntry entry, ArrayList entries) {
        Action action = (Action) holder;
        AdminSettingsFragment owner = (AdminSettingsFragment) action.second;
        DeviceManager deviceManager = owner.currentStation;
        FragmentActivity activity = owner.getActivity();
        String actionType = (String) action.first;
        // The refresh task gets the owner's station, activity and current door editor, the type
        // string and true, along with the entry and list to update.
        TimetableEditor timetableEditor = ((AdminSettingsFragment) action.second).currentDoor;
        new DeviceTask(deviceManager, activity, entry, actionType, true, timetableEditor, entries)
                .execute(new Void[0]);
    }
}
