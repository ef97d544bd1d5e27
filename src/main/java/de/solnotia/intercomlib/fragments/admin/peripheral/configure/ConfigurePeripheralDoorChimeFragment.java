/*
 * Edits a door chime peripheral: a volume slider with a test-sound button, an optional timetable
 * link, and a list of config entries that link this intercom's doorbell numbers or key codes to
 * the chime. The field peripheral is the working copy; setChanges(false) re-reads it from
 * editedPeripheral, and confirmSelection and runSave write it back before the base class acts.
 * populateConfigList splits the entries into linked and still-available ones, sets the add
 * button's visibility and redraws the list, and onPreSave runs it again before saving. When the
 * peripheral has no configs, only a not-connected alert is shown.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral.configure;

import app.ui.ChoiceClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.adapter.LinkItemAdapter;

import app.model.ItemComparator;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralDoorChime;
import de.solnotia.intercomlib.view.SeekBarListener;

import app.result.ResultCode;

import config.ConfigEntry;

import peripheral.DoorChimeClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ConfigurePeripheralDoorChimeFragment extends PeripheralEditUserPwdFragment
{
    /**
     * Candidate entries for this intercom that are not linked yet; rebuilt on every
     * populateConfigList call.
     */
    public ArrayList availableItems;
    /** Short id of this intercom; the chime's entries that link its doorbells carry it. */
    public String peripheralKey;
    /**
     * Entries from peripheral.configs whose peripheralKey equals this intercom's key; rebuilt with
     * availableItems.
     */
    public ArrayList linkedItems;
    public PeripheralDoorChime peripheral;
    public LinkItemAdapter adapter;
    /**
     * After populateConfigList, this is the same list object as peripheral.configs, sorted in
     * place.
     */
    public ArrayList entries;
    public LinearLayout configContainer;
    public TextView volumeText;
    public SeekBar volumeSeekBar;
    public Button testSoundButton;
    /**
     * Assigned only when the peripheral has configs, since updateVolumeText is called only in that
     * case.
     */
    public String volumeLabel;
    public Button addButton;

    @Override
    public final void setChanges(boolean changed)
    {
        // The base call runs first so that, on a reset to unchanged, the working copy is re-read
        // from editedPeripheral afterwards.
        super.setChanges(changed);
        if(!changed){
            peripheral= (PeripheralDoorChime)editedPeripheral;
        }
    }

    @Override
    public final void confirmSelection()
    {
        // The selection is confirmed on the working copy, so it is written back into
        // editedPeripheral first.
        editedPeripheral=peripheral;
        super.confirmSelection();
    }

    @Override
    public final void onPreSave() {
        populateConfigList();
    }

    @Override
    public final ResultCode runSave() throws IOException {
        // The superclass saves editedPeripheral, so the edited peripheral must be put there first.
        editedPeripheral=peripheral;
        return super.runSave();
    }

    public final void updateVolumeText()
    {
        // With label L and slider progress 40, the text reads "L: 40%".
        volumeText.setText(volumeLabel+": "+volumeSeekBar.getProgress()+"%");
    }


    public final void populateConfigList()
    {
        //collect the links that belong to this peripheral
        linkedItems= new ArrayList();
        // The double cast lets the raw configs list be iterated as ConfigEntry; an element of
        // another type throws ClassCastException.
        for (ConfigEntry entry : (ArrayList<ConfigEntry>) (ArrayList) peripheral.configs) {
            if (peripheralKey.equals(entry.peripheralKey)) {
                linkedItems.add(entry);
            }
        }
        availableItems= new ArrayList();
        AccessItem keyItem;
        ConfigEntry linkConfig;

        //find items that are not linked yet
        if (accessItems != null && controller.usesKeycodes()) {
            // Key-code mode: one candidate per access item, taken from the copyList result sorted
            // with comparator 10.
            ArrayList tmpItems= AccessItem.copyList(accessItems);
            Collections.sort(tmpItems,new ItemComparator(10));
            for(int i = 0; i < tmpItems.size(); i++) {
                keyItem= (AccessItem) tmpItems.get(i);
                linkConfig=new ConfigEntry();
                linkConfig.peripheralKey= peripheralKey;
                linkConfig.code= keyItem.getCode();
                // contains() relies on ConfigEntry equality, since each candidate is a fresh
                // object compared against existing entries.
                if (!linkedItems.contains(linkConfig)) {
                    availableItems.add(linkConfig);
                }
            }
        }
        else {
            // Doorbell mode: candidate codes run from "1" to numDoorbells, so 3 doorbells give
            // "1", "2", "3" and 0 doorbells give none.
            for (int i = 1; i <= controller.info.numDoorbells; i++) {
                linkConfig = new ConfigEntry();
                linkConfig.peripheralKey = peripheralKey;
                linkConfig.code = String.valueOf(i);
                if (!linkedItems.contains(linkConfig)) {
                    availableItems.add(linkConfig);
                }
            }
        }
        // Because && binds tighter than ||, the button is hidden when the name is null, or when
        // nothing is available and either key-code mode is on or a link exists. In doorbell mode
        // with no links and no candidates, the first group is false, so the button stays visible.
        if(((accessItems != null && controller.usesKeycodes())||linkedItems.size()!=0)&& availableItems.size() <= 0 || editedPeripheral.name==null)
        {
            addButton.setVisibility(View.GONE);
        }
        else {
            addButton.setVisibility(View.VISIBLE);
        }

        // The sort is in place, so the row index given to each click listener below refers to this
        // sorted order of peripheral.configs.
        Collections.sort(peripheral.configs,new ItemComparator(12));
        entries= peripheral.configs;
        adapter= new LinkItemAdapter(getActivity(), entries);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        configContainer.removeAllViews();
        for(int i=0; i < adapter.getCount();i++){
            View outerView=adapter.getView(i,null,configContainer);
            outerView.setOnClickListener(new ChoiceClickListener(this, i, 8));
            configContainer.addView(outerView);
            // A divider follows every row, including the last one.
            configContainer.addView(getActivity().getLayoutInflater().inflate(R.layout.listview_divider,null));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);

        // Working reference to the peripheral; setChanges(false) re-reads it from editedPeripheral
        // later.
        peripheral= (PeripheralDoorChime)editedPeripheral;
        // Must be set before populateConfigList, which compares every entry against it.
        peripheralKey = controller.info.shortId;
        additionalConfigLayout.addView(inflater.inflate(R.layout.fragment_admin_peripheral_edit_doorchime,container,false));

        volumeText=(TextView)findViewById2(R.id.fragment_admin_peripheral_edit_doorchime_volume_tv);
        volumeSeekBar=(SeekBar)findViewById2(R.id.fragment_admin_peripheral_edit_doorchime_volume_sb);
        testSoundButton=(Button)findViewById2(R.id.fragment_admin_peripheral_edit_doorchime_test_sound_btn);
        configContainer=(LinearLayout)findViewById2(R.id.fragment_admin_peripheral_edit_doorchime_config_ll);
        addButton=(Button)findViewById2(R.id.fragment_admin_peripheral_edit_doorchime_config_add_btn);
        View validationActionsLink=findViewById2(R.id.fragment_admin_peripheral_edit_doorchime_validation_actions_link);

        if(peripheral.hasConfigs()) {

            ((TextView)validationActionsLink.findViewById(R.id.listview_1line_link_element_header_tv)).setText(this.getString(R.string.timetable_schedule_timetable_title));
            // The timetable link is wired only when a timetable exists; otherwise it is hidden.
            if(peripheral.timetable!=null){
                validationActionsLink.setOnClickListener(new DoorChimeClickListener(this, 0));
            }
            else{
                validationActionsLink.setVisibility(View.GONE);
            }
            // A range of 0 to 100 makes the progress read directly as the percentage shown by
            // updateVolumeText.
            volumeSeekBar.setMax(100);
            volumeLabel= getString(R.string.common_volume);
            int initialVolume=peripheral.volume;
            volumeSeekBar.setProgress(initialVolume);
            updateVolumeText();
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 5));

            testSoundButton.setOnClickListener(new DoorChimeClickListener(this, 1));
            populateConfigList();
            addButton.setOnClickListener(new DoorChimeClickListener(this, 2));
            // populateConfigList already hides the button for an unnamed peripheral; this also
            // removes the list's margins.
            if(editedPeripheral.name==null) {
                addButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams p= (LinearLayout.LayoutParams)configContainer.getLayoutParams();
                p.setMargins(0,0,0,0);
                configContainer.setLayoutParams(p);
            }
        }
        else {
            // No configs: the volume, test and list controls get no listeners or data, and only
            // the alert is shown.
            lightLayout.setVisibility(View.GONE);
            validationActionsLink.setVisibility(View.GONE);
            showAlert(getString(R.string.admin_peripheral_loading_error_not_connected),null);
        }
        return rootView;
    }
}
