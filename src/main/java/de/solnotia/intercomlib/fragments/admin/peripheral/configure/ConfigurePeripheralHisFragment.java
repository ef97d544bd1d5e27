/*
 * Edits a HIS peripheral whose configs link station entries, each naming a user. It shows one row
 * per entry, and the add button appears only when some user account is still unlinked. The field
 * peripheral is the working copy, kept in step with editedPeripheral as in the other peripheral
 * editors. For each row, an entry whose user belongs to this intercom is checked right away
 * against the controller's user list, while any other entry is handed to a CameraTask on its own
 * thread. runSave registers changed SIP settings before the base save and reports a failed
 * registration in place of the base result.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral.configure;

import app.ui.BaseDeviceFragment;
import app.ui.CameraTask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.ItemComparator;
import app.fenbevik.FenbevikStation;
import app.ui.ActionClickListener3;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;

import app.device.IntercomInfo;
import app.device.IntercomDevice;

import app.device.NameValuePair;
import app.result.ResultCode;

import config.Peripheral2;

import peripheral.HisMenuClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConfigurePeripheralHisFragment extends PeripheralEditUserPwdFragment {

    public PeripheralHis peripheral;
    public ArrayList matchingItems;
    public LinearLayout intercomsContainer;
    /**
     * Maps each entry of this intercom whose password matched to the controller's IntercomInfo;
     * filled by refreshIntercomList.
     */
    public HashMap resolvedKeys;
    public Button addButton;
    public View settingsLink;

    @Override
    public final void setChanges(boolean changed)
    {
        super.setChanges(changed);
        if(!changed){
            // A reset to unchanged also rebuilds the list, so the rows match the re-read
            // peripheral.
            peripheral= (PeripheralHis)editedPeripheral;
            refreshIntercomList();
        }
    }

    @Override
    public final void confirmSelection()
    {
        editedPeripheral=peripheral;
        super.confirmSelection();
    }

    @Override
    public final void onPreSave() {
        refreshIntercomList();
    }


    /**
     * Returns the accounts that are neither special ids nor already linked by a station entry,
     * plus the account equal to user, so an edited link can keep its own account. If configs link
     * "A" and the accounts are A and B, user null gives [B] and user "A" gives [A, B]. A null
     * appContext or user list gives an empty list.
     */
    public static ArrayList findAvailableUsers(BaseDeviceFragment appContext, PeripheralHis his, String user){
        ArrayList matchingItems = new ArrayList();
        if(appContext != null) {
            List accounts = appContext.getUsers();
            if (accounts != null) {
                ArrayList connected = his.configs;
                ArrayList linked=new ArrayList();
                for(Peripheral2 p: (ArrayList<Peripheral2>) connected){
                    if(p instanceof FenbevikStation) {
                        linked.add(((FenbevikStation) p).user);
                    }
                }
                for (IntercomDevice account : (List<IntercomDevice>) accounts) {
                    String shortId = account.deviceId;
                    if(IntercomDevice.isSpecialId(shortId)){
                        continue;
                    }
                    if (!linked.contains(shortId) || (user != null && user.equals(shortId))) {
                        // Sets the display name on each account object that getUsers returned.
                        account.customName = account.adminName;
                        matchingItems.add(account);
                    }
                }
            }
        }
        return matchingItems;
    }


    public static void setErrorText(TextView tv, String text) {
        tv.setText(text);
        // The color is resolved through the application context, so this static helper needs no
        // fragment.
        tv.setTextColor( ContextCompat.getColor(IntercomApp.appContext,R.color.red));
    }

    @Override
    public final ResultCode runSave() throws IOException {
        ResultCode returnVal = ResultCode.OK;
        // SIP registration runs only for non-null settings that differ from those of
        // savedPeripheral.
        if(peripheral.sipSettings!=null && !peripheral.sipSettings.equals(((PeripheralHis) savedPeripheral).sipSettings)){
            ArrayList<NameValuePair> address = new ArrayList<>();
            address.add(new NameValuePair("address", peripheral.getAddressKey()));
            boolean registered=model.registerSip(controller.device, controller.info, context,peripheral.sipSettings, address)!=null;
            if(!registered){
                returnVal=ResultCode.ServerError;
            }
        }
        // The base save runs even after a failed registration. Its result is returned only when
        // registration did not fail; otherwise ServerError is returned.
        ResultCode result=super.runSave();
        if(returnVal==ResultCode.OK){
            return result;
        }
        return returnVal;
    }

    public final void refreshIntercomList() {
        try {
            // A null user excludes every linked account, so the add button reflects only truly
            // free accounts.
            matchingItems = findAvailableUsers(controller, peripheral, null);
            // The null check lets setChanges run this before the HIS layout has been inflated.
            if (addButton!=null) {
                if (peripheral.name == null || matchingItems.size() <= 0) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (intercomsContainer == null) {
                // Without the container, for example when onCreateView took the no-configs branch,
                // only the add-button state is updated.
                return;
            }
            this.intercomsContainer.removeAllViews();
            IntercomDevice device;

            Collections.sort(peripheral.configs, new ItemComparator(13));
            for (Peripheral2 p : peripheral.configs) {
                // Every config entry is cast to FenbevikStation; any other entry type throws and is
                // caught below, which stops the rest of the list.
                FenbevikStation his = (FenbevikStation) p;
                View linkView = inflater.inflate(R.layout.listview_3line_link_element, null);
                ((TextView) linkView.findViewById(R.id.listview_3line_link_element_header_tv)).setText(his.user);
                ((TextView) linkView.findViewById(R.id.listview_3line_link_element_link_tv)).setText("");
                TextView found = ((TextView) linkView.findViewById(R.id.listview_3line_link_element_subtitle_tv));
                found.setText("");

                linkView.setOnClickListener(new ActionClickListener3(this, his, 12));
                intercomsContainer.addView(linkView);
                intercomsContainer.addView(getActivity().getLayoutInflater().inflate(R.layout.listview_divider, null));
                // The entry belongs to this intercom when the short id of its user equals the
                // controller's own.
                if (IntercomInfo.shortIdOf(his.user).equals(controller.info.shortId)) {
                    try {
                        List myDevices = controller.getUsers();
                        // The lookup relies on IntercomDevice equality with a device built from
                        // just the user id.
                        int idx = myDevices.indexOf(new IntercomDevice(his.user));
                        if (idx != -1) {
                            device = (IntercomDevice) myDevices.get(idx);
                            IntercomInfo info = controller.info;
                            // A null or mismatched password and an unknown device both show the
                            // same red wrong-password text.
                            if (his.password == null || !his.password.equals(device.password)) {
                                setErrorText(found, getString(R.string.common_wrong_password));
                            }
                            else{
                                resolvedKeys.put(his, info);
                                found.setText(device.adminName);
                            }
                        }
                        else {
                            setErrorText(found, getString(R.string.common_wrong_password));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // One new thread per foreign entry; the task receives the subtitle view to
                    // report into.
                    Thread th = new Thread(new CameraTask(this, his, found, 9));
                    th.start();
                }
            }
        }
        catch(Exception e){
            // Any failure is only logged, so the list can be left partly built.
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        peripheral = (PeripheralHis) editedPeripheral;
        // Created before refreshIntercomList, which stores matching entries in it.
        resolvedKeys=new HashMap();
        if (peripheral.hasConfigs()) {
            additionalConfigLayout.addView(inflater.inflate(R.layout.fragment_admin_peripheral_edit_his, container, false));

            settingsLink=findViewById2(R.id.fragment_admin_peripheral_edit_his_settings_link);
            intercomsContainer=(LinearLayout)findViewById2(R.id.fragment_admin_peripheral_edit_his_settings_intercoms_ll);
            addButton=(Button)findViewById2(R.id.fragment_admin_peripheral_edit_his_settings_config_add_btn);

            // The light controls are hidden in both branches.
            lightLayout.setVisibility(View.GONE);
            refreshIntercomList();
            addButton.setOnClickListener(new HisMenuClickListener(this, 0));
            ((TextView)settingsLink.findViewById(R.id.listview_1line_link_element_header_tv)).setText(R.string.admin_peripheral_his_settings_global_settings_title);
            settingsLink.setOnClickListener(new HisMenuClickListener(this, 1));
        } else {
            lightLayout.setVisibility(View.GONE);
            showAlert(getString(R.string.admin_peripheral_loading_error_not_connected), null);
        }
        return rootView;
    }
}
