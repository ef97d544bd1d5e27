/*
 * Connects the user list adapter to UserManagementFragment. It updates a changed user in place, or
 * inserts a new one in sorted order. It also opens the detail view on tap, blocks swiping for
 * special ids and starts a background delete. After each update the fragment's refresh listener
 * runs and the current search query is reapplied, so the filtered view stays in step with the
 * list.
 */
package app.admin2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.DeviceItem;
import app.adapter.ItemActions;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.DoorcomClient;
import app.ui.AdminUserFragment;
import app.ui.BackgroundTaskThread;

public final class AdminItemListener implements ItemActions {
    
    public final UserManagementFragment owner;

    public AdminItemListener(final UserManagementFragment owner) {
        this.owner = owner;
    }

    public void onItemUpdated(final IntercomDevice device) {
    	
    	UserManagementFragment fragment = owner;
    	
        final int index = fragment.userList.indexOf(device);
        fragment.refreshUserDisplay(device);
        
        // A known user only needs a redraw at its current position. An unknown one is added, the
        // fragment list is sorted with the client's comparator and copied into the shared client
        // userList, and the fragment list is then refilled from getSortedUsers, so both agree
        // before the insert position is looked up.
        if (index >= 0) {
        	fragment.userAdapter.notifyItemChanged(index);
        } else {
            fragment.userList.add(device);
            
            List<IntercomDevice> list = fragment.userList;
            DoorcomClient db = DoorcomClient.instance;
            ArrayList<IntercomDevice> users = db.userList;
            users.clear();
            
            Collections.sort(list, db.userComparator);

            users.addAll(list);
            fragment.userList.clear();
            fragment.userList.addAll(db.getSortedUsers());
            
            int newIndex = fragment.userList.indexOf(device);
            fragment.userAdapter.notifyItemInserted(newIndex);
        }
        
        if (fragment.refreshListener != null) {
            fragment.refreshListener.refresh();
        }

        fragment.onQueryTextChange(fragment.searchView.getQuery().toString());
        
    }

    @Override
    public boolean isSwipeable(final int position) {
        // Rows whose device id is special cannot be swiped away.
        return !IntercomDevice.isSpecialId(((IntercomDevice) owner.userAdapter.getItem(position)).deviceId);
    }

    @Override
    public void selectItem(final int position) {
    	
    	UserManagementFragment fragment = owner;

        DeviceItem item = fragment.userAdapter.getItem(position);
        IntercomDevice device = null;

        // Only IntercomDevice rows open a detail screen; other item kinds are ignored.
        if (item instanceof IntercomDevice) {
            device = (IntercomDevice) item;
        }

        if(device!=null) {
            UserManagementFragment.showUserDetail(fragment, device);
        }
    }

    @Override
    public void deleteItem(final int position) {
    	
    	UserManagementFragment fragment = owner;
    	
        final IntercomDevice currentDevice = fragment.selectedUser;
        final IntercomDevice device = (IntercomDevice)fragment.userAdapter.getItem(position);
        final IntercomInfo deviceSettings = fragment.deviceState;
        final Context context = fragment.context;

        DoorcomClient dc = AdminUserFragment.deviceManager;
        
        // The delete runs on its own thread with the selected user, the row's device, the device
        // state and listener4. The adapter is not changed here.
        new BackgroundTaskThread(context, currentDevice, device, deviceSettings, fragment.listener4, null, null, null).start();
        
    }
}
