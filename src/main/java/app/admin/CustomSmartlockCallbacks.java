/*
 * Supplies the custom smartlock editor with its texts, input type, filter and limits, and carries
 * out its actions on the owning SmartlocksFragment's repository. save checks that both name and
 * value are present, picks an id of the form custom_<n> for a new entry, then inserts or replaces
 * the CustomSmartlock in the list. It then notifies the given callbacks and checks the item on
 * through onItemChecked. updateItems disables a custom smartlock and removes it by id, and
 * bindSaveButton wires an enable/disable toggle for saved entries. After a change the adapter is
 * refreshed and the owner's pendingTask, when present, is marked as changed.
 */
package app.admin;

import android.text.InputType;
import android.text.LoginFilter;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.admin2.AdminFavoriteModel;
import app.device.ListEntry;
import app.fenbevik.core.SmartlockCallback;
import app.fenbevik.core.SmartlockListController;
import app.enroll.ResultListener;
import app.filter.FilterConstants;
import app.intercom.model.IntercomEntry;
import app.ui.ActionClickListener3;
import app.ui.ResultCallback;
import app.util.DialogUtils;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.smartlocks.CustomSmartlock;

import java.util.ArrayList;
import java.util.Iterator;

public final class CustomSmartlockCallbacks implements AdminFavoriteModel, SmartlockCallback {
    public final SmartlocksFragment owner;


    public CustomSmartlockCallbacks(SmartlocksFragment context) {
        owner = context;
    }


    @Override
    public boolean isEditable() {
        return false;
    }


    @Override
    public void onFinished() {
        SmartlocksFragment parent = owner;
        if(parent.adapter != null) {
            parent.adapter.notifyDataSetChanged();
        }
        if(parent.pendingTask != null) {
            parent.pendingTask.setChanges(true);
        }
    }


    @Override
    public int getInputType() {
        return InputType.TYPE_TEXT_VARIATION_URI;
    }


    @Override
    public String getValueHint() {
        return owner.activity.getString(R.string.cfg_sec_httpurl);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void save(String name, String value, ListEntry extra, String extraValue, ArrayList callbacks, boolean secondaryAction) {
        SmartlocksFragment parent = this.owner;
        FragmentActivity activity;
        String checkVal;

        // The value is checked first, so when both fields are empty the toast names the value
        // field rather than the name.
        if(value != null && value.length() != 0) {
            if(name != null && name.length() != 0) {
                // A non-empty id means an existing entry is being edited; extra must not be null.
                checkVal = extra.id;
                if(checkVal == null || checkVal.length() == 0) {
                    // next free id follows the highest existing "custom_<n>"
                    int highest = -1;
                    String lastId = null;

                    for (IntercomEntry smartLock : (ArrayList<IntercomEntry>) parent.repository.setAddButtonVisible(true)) {
                        if(smartLock instanceof CustomSmartlock) {
                            lastId = ((CustomSmartlock)smartLock).name;
                            int number = Integer.parseInt(lastId.replaceFirst("custom_", ""));
                            if(number > highest) {
                                highest = number;
                            }
                        }
                    }

                    if(lastId == null) {
                        checkVal = "custom_1";
                    } else {
                        checkVal = "custom_" + (highest + 1);
                    }
                }

                CustomSmartlock model = new CustomSmartlock(checkVal, name, value, true);
                ArrayList items = parent.repository.items;
                // An entry that matches by equals is replaced in place. Otherwise the new one goes
                // just before the final element, which therefore stays last; an empty list would
                // give index -1 and throw.
                if(items.contains(model)) {
                    items.set(items.indexOf(model), model);
                } else {
                    items.add(items.size() - 1, model);
                }

                // The position is read after insertion so onItemChecked gets the entry's current
                // index.
                int index = items.indexOf(model);

                for (ResultCallback callback : (ArrayList<ResultCallback>) callbacks) {
                    callback.onResult(true);
                }

                // Checking the entry on goes through the fragment's normal check path, which sets
                // enabled and refreshes the enabled list.
                parent.onItemChecked(index, true, model);
                parent.adapter.notifyDataSetChanged();
                if(parent.pendingTask != null) {
                    parent.pendingTask.setChanges(true);
                }
                return;

            }
            // Here the value is present but the name is empty, so the localized word for "name" is
            // inserted into the "no value" message.
            activity = parent.getActivity();
            checkVal = String.format(parent.getActivity().getString(R.string.favorites_detail_save_no_value), new Object[]{parent.activity.getString(R.string.common_name)});
        } else {
            activity = parent.getActivity();
            checkVal = String.format(parent.getActivity().getString(R.string.favorites_detail_save_no_value), new Object[]{StringUtils.getStringByName(IntercomApp.appContext, "favorites_detail_value_http")});
        }
        DialogUtils.makeToast(activity, checkVal, 0);
    }


    @Override
    public String getTitle() {
        return owner.activity.getString(R.string.smartlock_custom_title);
    }


    @Override
    public String getSubtitle() {
        return owner.activity.getString(R.string.common_name);
    }


    @Override
    public LoginFilter.UsernameFilterGeneric getFilter() {
        return FilterConstants.modeThree;
    }


    @Override
    public String getHint() {
        return owner.activity.getString(R.string.favorites_detail_value_hint_http);
    }


    @Override
    public void bindSaveButton(Button button, ListEntry entry) {
        // Only saved entries (with an id) get a configured button; for new entries the button is
        // left as it is.
        if(!(entry.id == null)) {
            ArrayList entries = owner.repository.setAddButtonVisible(true);
            CustomSmartlock placeholder = new CustomSmartlock(entry.id, entry.label);
            placeholder.fallbackName = entry.fallbackName;
            // The placeholder is built only to find the stored entry by equals. If no entry
            // matches, indexOf returns -1 and get throws.
            int idx = entries.indexOf(placeholder);
            final IntercomEntry smartLock = (IntercomEntry) owner.repository.setAddButtonVisible(true).get(idx);
            button.setOnClickListener(new ActionClickListener3(this, smartLock, 10));
            // The label offers the opposite of the current state: disable for an enabled lock,
            // enable otherwise.
            button.setText(smartLock.enabled ? R.string.common_disable : R.string.common_enable);
        }
    }


    @Override
    public String getSecondaryKey() {
        return owner.getString(R.string.smartlock_remove_custom);
    }


    @Override
    public int getMaxLength() {
        return 500;
    }


    @Override
    public String getKey() {
        return null;
    }


    @Override
    public boolean isSaved(ListEntry entry) {
        // An entry counts as saved once it has an id; entries coming from the add button have
        // none.
        return entry.id != null;
    }


    @Override
    public void updateItems(ListEntry entry, ArrayList owner) {
        SmartlocksFragment parent = this.owner;

        SmartlockListController repository = parent.repository;
        String itemId = entry.id;
        IntercomEntry itemRef = null;

        Iterator iterator = repository.items.iterator();
        while (iterator.hasNext()) {
            IntercomEntry other = (IntercomEntry) iterator.next();
            // Looks up the stored entry whose name equals the entry id; the first match wins.
            if (other.name.equals(itemId)) {
                itemRef = other;
                break;
            }
        }

        // Only a custom smartlock is removed; a match of another type, or no match at all, changes
        // nothing.
        if (itemRef instanceof CustomSmartlock) {
            itemRef.enabled = false;
            // The entry is reported as unchecked before it is removed, because onItemChecked reads
            // repository.items at that index and needs the entry still in place.
            parent.onItemChecked(parent.repository.setAddButtonVisible(true).indexOf(itemRef), false, itemRef);
            repository = parent.repository;
            CustomSmartlock toRemove = (CustomSmartlock) itemRef;
            if (repository.items != null) {
                repository.items.remove(toRemove);
            }
            ArrayList callbacks = owner;
            for (Object callback : callbacks) {
                ((ResultListener)callback).onResult(-1, true);
            }
            parent.adapter.notifyDataSetChanged();
        }
    }


}
