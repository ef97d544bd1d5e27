/*
 * Builds a screen of checkbox rows that edit one user's permissions: general feature flags, relays
 * and inputs. Rows are inflated on each onStart from the user info, the cloud settings and the
 * permissions object, and are removed again at view creation and on onStop, so repeated starts do
 * not stack rows. Relay and input checkboxes are kept in two lists so the tri-state select-all
 * boxes can set a whole group, while moveItems edits the permission lists. The ready flag stays
 * false while rows are built, and refreshCloud checks it before marking changes on the host.
 */
package app.admin2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.ui.ActionCallback;
import app.ui.ActionClickListener4;
import app.ui.CheckedChangeListener2;
import app.ui.ClickDispatcher;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;
import de.solnotia.intercomlib.view.CheckBoxTriStates;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import intercom.config.DeviceConfigSync;

public class UserPermissionsFragment extends AdminBaseFragment {

    /**
     * Holds the general permission rows; relaysLayout and inputsLayout hold the per-relay and
     * per-input rows.
     */
    public LinearLayout permissionsLayout;
    public LinearLayout relaysLayout;
    public LinearLayout inputsLayout;
    /**
     * Wraps the inputs section and is hidden when no input row is built.
     */
    public LinearLayout inputsContainer;
    public CheckBoxTriStates relaysCheckAll;
    public CheckBoxTriStates inputsCheckAll;
    public RelativeLayout relaysCheckAllLayout;
    /**
     * Filled by addCheckRow during onStart and emptied by clearViews; PermissionCheckListener
     * walks them to set every row of a group.
     */
    public final ArrayList relayCheckBoxes = new ArrayList();
    public final ArrayList inputCheckBoxes = new ArrayList();
    public DeviceModel cloudSettings;
    public DeviceConfigSync motionSettings;
    public IntercomInfo user;
    /**
     * Holds the permission lists that moveItems edits and is passed to isAllowed for every relay
     * and input check.
     */
    public IntercomDevice permissions;
    /**
     * False while onStart builds the rows and true afterwards; refreshCloud does nothing while it
     * is false.
     */
    public boolean ready;
    public ActionCallback host;

    public final void addCheckRow(LinearLayout container, LayoutInflater inflater, String title,
            boolean status, boolean disabled, String info, ArrayList checkboxes, CompoundButton.OnCheckedChangeListener listener) {

        // Inflated with attachToRoot false so the row can be set up before container.addView
        // attaches it.
        View row = inflater.inflate(R.layout.listview_checkbox_text_element, container, false);
        ((TextView)row.findViewById(R.id.listview_checkbox_text_element_tv)).setText(title);
        CheckBox cb = (CheckBox)row.findViewById(R.id.listview_checkbox_text_element_cb);
        // Passing null keeps the row out of every group, as the general permission rows do.
        if (checkboxes != null && !checkboxes.contains(cb))
            checkboxes.add(cb);
        if (disabled) {
            row.setEnabled(false);
            cb.setEnabled(false);
            // Disabled rows are dimmed to half opacity, and both the row and its checkbox are set
            // disabled.
            cb.setAlpha(0.5F);
        }
        if (info != null) {
            View infoImage = row.findViewById(R.id.listview_checkbox_info_element_iv);
            infoImage.setVisibility(View.VISIBLE);
            // The info icon is shown only when an info text is given, and it gets a listener
            // holding that text and the row title.
            infoImage.setOnClickListener(new ActionClickListener4(this, info, title));
        }
        // The listener is attached before setChecked, so setting the initial state can already
        // call it; this happens while ready is still false.
        cb.setOnCheckedChangeListener(listener);
        cb.setChecked(status);
        // A tap anywhere on the row is passed to the checkbox through ClickDispatcher.
        row.setOnClickListener(new ClickDispatcher(cb, 18));
        container.addView(row);
        // Every row is followed by a divider in the same container.
        container.addView(inflater.inflate(R.layout.listview_divider, null));
    }

    public final void clearViews() {

        // Both lists are emptied along with the layouts so they stay in step, and the next onStart
        // refills both.
        relayCheckBoxes.clear();
        inputCheckBoxes.clear();

        permissionsLayout.removeAllViews();
        relaysLayout.removeAllViews();
        inputsLayout.removeAllViews();
    }

    public final void updateRelaysCheckAll() {

        ArrayList<InputOutput> relays = new ArrayList<>();
        // Relays come from the device's own relay list plus the relays of every IO door controller
        // peripheral.
        if (user.relayElements != null)
            relays.addAll(user.relayElements);
        if (user.peripherals != null) {
            for (Peripheral peripheral: user.peripherals) {
                if (peripheral instanceof PeripheralIODoorController)
                    relays.addAll(((PeripheralIODoorController) peripheral).relays);
            }
        }
        updateCheckAllState(relaysCheckAll, relays);
    }

    public final void updateInputsCheckAll() {

        ArrayList<InputOutput> inputs = new ArrayList<>();
        // With no peripherals the inputs box keeps its current state.
        if (user.peripherals != null) {

            for (Peripheral peripheral: user.peripherals) {
                if (peripheral instanceof PeripheralIODoorController)
                    inputs.addAll(((PeripheralIODoorController) peripheral).inputs);
            }

            updateCheckAllState(inputsCheckAll, inputs);
        }
    }

    public final void updateCheckAllState(CheckBoxTriStates checkbox, ArrayList items) {

        int count = 0;
        for (Object item: items) {
            if (user.isAllowed((InputOutput) item, permissions))
                count++;
        }

        // Example: 3 items with 2 allowed give -1, all 3 give 1 and none give 0; an empty list
        // also gives 0.
        if (count == 0)
            checkbox.setState(0);
        else
            checkbox.setState(count != items.size()? -1: 1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutId = R.layout.fragment_user_permissions;
        super.onCreateView(inflater, container, savedInstanceState);

        permissionsLayout = (LinearLayout) findViewById2(R.id.fragment_user_permissions_ll);
        relaysLayout = (LinearLayout) findViewById2(R.id.fragment_user_permissions_relays_ll);
        inputsLayout = (LinearLayout) findViewById2(R.id.fragment_user_permissions_inputs_ll);
        inputsContainer = (LinearLayout) findViewById2(R.id.fragment_user_permissions_inputs_container_ll);
        relaysCheckAll = (CheckBoxTriStates) findViewById2(R.id.fragment_user_permissions_relays_check_all_cb);
        inputsCheckAll = (CheckBoxTriStates) findViewById2(R.id.fragment_user_permissions_inputs_check_all_cb);
        relaysCheckAllLayout = (RelativeLayout) findViewById2(R.id.fragment_user_permissions_relays_check_all_rl);
        View inputsCheckAllLayout = findViewById2(R.id.fragment_user_permissions_inputs_check_all_rl);

        // user and permissions must already be set here, because both update calls below read
        // them.
        relaysCheckAll.setOnTriCheckChangedListener(new PermissionCheckListener(this, 0));
        inputsCheckAll.setOnTriCheckChangedListener(new PermissionCheckListener(this, 1));
        relaysCheckAllLayout.setOnClickListener(new CheckAllClickListener(this, 0));
        inputsCheckAllLayout.setOnClickListener(new CheckAllClickListener(this, 1));
        updateRelaysCheckAll();
        updateInputsCheckAll();
        clearViews();

        return rootView;
    }

    @Override
    public final void onStart() {

        super.onStart();

        ready = false;
        Activity activity = getActivity();
        boolean inputs = false;
        boolean relays = false;
        String text = null;
        boolean disabled = false;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean videoSupport;
        // With cloud support and loaded cloud settings the video flag comes from the cloud
        // settings; otherwise it comes from the user info.
        if (user.welveVelSupport && cloudSettings != null)
            videoSupport = cloudSettings.videoSupport;
        else
            videoSupport = user.videoSupport;
        if (videoSupport && user.unlocked && !user.isTypeSix()) {

            // A permanently disabled watch permission shows as unchecked and disabled, with an
            // info text, whatever allowWatch holds.
            if (user.watchAlwaysPermanentDisabled) {
                text = getResources().getString(R.string.admin_permission_watch_always_permanent_info);
                disabled = true;
            }

            addCheckRow(permissionsLayout, inflater, getString(R.string.cfg_lbl_plive),
                    permissions.allowWatch && !user.watchAlwaysPermanentDisabled,
                    disabled, text, null, new FlagToggleListener(this, 1));
            // Reset so the rows that follow are not built disabled or with this info text.
            text = null;
            disabled = false;
        }
        if (user.getFirmwareVersion().supports(9999)) {

            addCheckRow(permissionsLayout, inflater, getString(R.string.timetable_doorautomatic_title),
                    permissions.allowDelete, false, null, null, new FlagToggleListener(this, 2));
        }
        if (user.hasGlobalPermissions()) {

            // Follows the same pattern as the watch row, with the same info string.
            if (user.historyPermanentlyDisabled) {
                text = getResources().getString(R.string.admin_permission_watch_always_permanent_info);
                disabled = true;
            }

            addCheckRow(permissionsLayout, inflater, getString(R.string.title_recordings),
                    permissions.allowArchive && !user.historyPermanentlyDisabled, disabled, text, null,
                    new FlagToggleListener(this, 3));
        }

        boolean bool;
        // The motion row takes its flag from the cloud settings when cloud is supported and
        // loaded, and is otherwise shown only once motionSettings reports motionLoaded.
        if (user.welveVelSupport && cloudSettings != null)
            bool = cloudSettings.motionSensorSupport;
        else if (motionSettings != null && motionSettings.motionLoaded)
            bool = true;
        else
            bool = false;
        if (bool) {
            addCheckRow(permissionsLayout, inflater, getString(R.string.admin_configure_doorcom_cloudrecording_motion),
                    permissions.allowMotion, false, null, null, new FlagToggleListener(this, 4));
        }

        if (user.getFirmwareVersion().supports(113)) {
            addCheckRow(permissionsLayout, inflater, getString(R.string.geofencing_title),
                    permissions.hasPermission(user.getFirmwareVersion()), false,
                    null, null, new FlagToggleListener(this, 5));
        }

        if (user.vandalismSupport) {
            addCheckRow(permissionsLayout, inflater, getString(R.string.push_manipulation_alert_title),
                    permissions.allowVandalism, false, null, null, new FlagToggleListener(this, 0));
        }

        // The operator row is always added and uses its own listener.
        addCheckRow(permissionsLayout, inflater, getString(R.string.admin_user_permission_operator),
                permissions.allowOperator, false, null, null, new OperatorPermissionListener(this));

        if (user.relayElements != null) {

            // relays becomes true as soon as any relay list, built in or from a peripheral, is
            // non-empty.
            relays = !user.relayElements.isEmpty();
            for (RelayModel relay: (List<RelayModel>) user.relayElements)
                addCheckRow(relaysLayout, inflater, relay.getName(), user.isAllowed(relay, permissions),
                        false, null, relayCheckBoxes, new ItemCheckedListener(this, relay, 0));
        }

        if (user.peripherals != null) {

            for (Peripheral p: user.peripherals) {

                if (p instanceof PeripheralIODoorController) {

                    PeripheralIODoorController ioController = (PeripheralIODoorController) p;
                    relays = relays || !ioController.relays.isEmpty();
                    for (RelayModel relay: (List<RelayModel>) ioController.relays 
                    )
                        addCheckRow(relaysLayout, inflater, p.name + ": "+ relay.getName(),
                                user.isAllowed(relay, permissions),
                                false, null, relayCheckBoxes, new ItemCheckedListener(this, relay, 1));
                    
                    // Input rows need supports(110) and a non-null inputs list; inputs becomes
                    // true only when at least one row is added.
                    if (user.getFirmwareVersion().supports(110) && ioController.inputs != null) {
                        for (Input in: ioController.inputs) {
                            
                            addCheckRow(inputsLayout, inflater, p.name +": "+ in.getName(),
                                    user.isAllowed(in, permissions),
                                    false, null, inputCheckBoxes, new CheckedChangeListener2(this, in, 2));
                            inputs = true;
                        }
                    }
                }
            }
        }

        // Sections with no rows are hidden: the inputs container when no input row was made, and
        // the relays select-all row when every relay list was empty or null.
        if (!inputs)
            inputsContainer.setVisibility(View.GONE);
        if (!relays)
            relaysCheckAllLayout.setVisibility(View.GONE);

        // Set only after every row exists.
        ready = true;
    }

    @Override
    public final void onStop() {

        // Rows are removed before the base onStop so the next onStart rebuilds them from current
        // data.
        clearViews();
        super.onStop();
    }

    // moves all items of the given type from doByIdInv to doById, then adds those from src whose
    // current permission differs from the requested one
    public static void moveItems(UserPermissionsFragment container, List doById, List doByIdInv, ArrayList src,
            boolean yes, Class type) {

        InputOutput item;
        // A ListIterator lets items be removed during the loop without a
        // ConcurrentModificationException.
        for (ListIterator iter = doByIdInv.listIterator(); iter.hasNext(); ) {

            item = (InputOutput) iter.next();
            // isAssignableFrom also matches subclasses of the given type.
            if (type.isAssignableFrom(item.getClass())) {
                doById.add(item);
                iter.remove();
            }
        }

        // Example with yes set to true: an allowed relay in src has isAllowed equal to yes and is
        // skipped, while a denied one is appended to doById.
        for (InputOutput input: (ArrayList<InputOutput>) src) {
            if (type.isAssignableFrom(input.getClass())) {
                if (container.user.isAllowed(input, container.permissions) != yes) {
                    doById.add(input);
                }
            }
        }
    }

    public static void refreshCloud(UserPermissionsFragment fragment) {

        // Until onStart has finished, nothing is flagged as changed.
        if (fragment.ready)
            fragment.host.owner.setChanges(true);
    }
}
