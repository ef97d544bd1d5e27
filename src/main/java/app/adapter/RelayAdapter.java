/*
 * Builds the admin rows for a peripheral's relays and its digital inputs. createAdapter wraps the
 * relay list in the adapter and inflates every row at once into a LinearLayout, each followed by a
 * divider, instead of binding it to a ListView. getView fills one row from a RelayModel and wires
 * up the name watchers, the position and toggle dialogs, the duration seek bar, the buzzer switch
 * and the timetable link, all acting on that row's model object. The name watcher and seek bar
 * listener set the shared changed flag. fillInputs builds one inflated view per input in the same
 * way.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.admin2.AdminBaseFragment;
import app.fenbevik.core.TimetableEditor;
import app.filter.FilterConstants;
import app.ui.ActionClickListener3;
import app.ui.BaseDeviceFragment;
import app.ui.CheckedChangeDispatcher;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.LatchingType;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RelayAdapter extends ArrayAdapter<RelayModel> {
    public final BaseDeviceFragment app;
    /**
     * Set by the name watcher and seek bar listener when the user edits a relay; nothing in this
     * class clears it.
     */
    public boolean changed = false;
    /**
     * Null when the adapter is not editable (see createAdapter); getView then hides every row's
     * timetable section and update skips the peripheral.
     */
    public final TimetableEditor controller;
    public final boolean editable;
    /**
     * One filtering watcher, built with the modeSix filter and a 16-character length filter,
     * shared by every relay name field.
     */
    public final FilteredTextWatcher inputWatcher;
    public final int itemLayoutRes = R.layout.listview_relay_element;
    public final boolean selectable;
    /**
     * The same list that is handed to the superclass, read by position in getView.
     */
    public final List<RelayModel> visibleObjects;

    public static void fillInputs(FragmentActivity activity, AdminBaseFragment f, LinearLayout inputsList, List<Input> inputs, TimetableEditor controller, String triggerAction, String triggeredParam, TriggerCallback action) {
        LayoutInflater lif = activity.getLayoutInflater();
        // Old rows are removed first so the method can be called again to refresh the list; with
        // null inputs the list is simply left empty.
        inputsList.removeAllViews();
        // A single watcher instance is added to every name field created below.
        FilteredTextWatcher inputWatcher = new FilteredTextWatcher(new InputFilter[] { FilterConstants.modeSix }, new InputFilter[] { new InputFilter.LengthFilter(16) }, R.string.common_invalid_input_2byte_limit, null, f.getActivity());
        if (inputs != null) {
            Iterator<Input> iter = inputs.iterator();

            while (iter.hasNext()) {
                Input input = iter.next();
                View view = lif.inflate(R.layout.digital_input_element, null);

                ((TextView) view.findViewById(R.id.digital_input_element_title_tv)).setText(f.getString(R.string.common_input) + " " + input.getId());
                EditText name = (EditText) view.findViewById(R.id.digital_input_element_name_et);

                // The generic title is the hint and the user-set name is the text, so an empty
                // field shows the default name.
                name.setHint(input.getTitle());
                name.setText(input.getRealName());
                name.addTextChangedListener(new InputNameWatcher(input, name, f));
                name.addTextChangedListener(inputWatcher);

                final View validationLink = view.findViewById(R.id.digital_input_element_validation_link);
                TextView validationHeader = (TextView) validationLink.findViewById(R.id.listview_1line_link_element_header_tv);
                validationHeader.setText(f.getString(R.string.timetable_schedule_actions_PeripheralIODoorController_title));
                // The schedule link is made visible and clickable only when an editor is given;
                // otherwise its visibility stays as inflated.
                if (controller != null) {
                    validationLink.setVisibility(View.VISIBLE);
                    validationLink.setOnClickListener(new InputTriggerClickListener(input, controller, action, triggerAction, triggeredParam));
                }

                inputsList.addView(view);
            }
        }
    }

    public static RelayAdapter createAdapter(FragmentActivity activity, BaseDeviceFragment app, PeripheralIODoorController oem, TimetableEditor controller, LinearLayout list, boolean editable) {
        // The editor is passed only for editable lists, so read-only lists get no timetable
        // section; selectable is always true here.
        RelayAdapter a = new RelayAdapter(activity, oem.relays, app, editable, editable ? controller : null, true);

        list.removeAllViews();
        // Every row is built at once with no view to reuse, so each one is inflated fresh. A
        // divider follows every row, the last one included.
        for (int i = 0; i < a.getCount(); i++) {
            list.addView(a.getView(i, null, list));
            list.addView(activity.getLayoutInflater().inflate(R.layout.listview_divider, null));
        }

        return a;
    }

    public RelayAdapter(Context context, List<RelayModel> objects, BaseDeviceFragment app, boolean editable, TimetableEditor controller, boolean selectable) {
        super(context, R.layout.listview_relay_element, objects);
        this.visibleObjects = objects;
        this.app = app;
        this.editable = editable;
        this.controller = controller;
        this.selectable = selectable;

        inputWatcher = new FilteredTextWatcher(new InputFilter[] { FilterConstants.modeSix }, new InputFilter[] { new InputFilter.LengthFilter(16) }, R.string.common_invalid_input_2byte_limit, null, app.getActivity());
    }

    /**
     * Called once the schedule of input/param has been stored in the editor. For the relays of a
     * peripheral the pair is queued on the peripheral, which uploads that timetable entry when it
     * is saved (as for its inputs); the rows are then drawn again.
     */
    public final void update(String input, String param) {
        if (controller != null && controller.peripheral != null) {
            controller.peripheral.addAttribute(input, param);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the default-position row only for a non-toggle two-wire latching relay, and hides the
     * duration row in toggle mode; 8 is View.GONE and 0 is View.VISIBLE. For example, a two-wire
     * relay with isToggle false gets both rows shown, while any relay with isToggle true gets both
     * hidden.
     */
    public static void updateVisibility(boolean isToggle, RelativeLayout relayPositionLayout, LinearLayout durationLayout, RelayModel rm) {
        relayPositionLayout.setVisibility((isToggle || rm == null || rm.getRelayType() != LatchingType.LATCHING_2_WIRE) ? 8 : 0);
        durationLayout.setVisibility(isToggle ? 8 : 0);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final TimetableEditor scheduleController = this.controller;
        final Context context = getContext();
        View view = convertView;
        // The row layout is inflated only when no view is passed in, and the context must be an
        // Activity for the cast to succeed.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(this.itemLayoutRes, parent, false);
        }

        // Relay views
        TextView relayTitleTV = (TextView) view.findViewById(R.id.listview_relay_element_title_tv);
        RelativeLayout nameLayout = (RelativeLayout) view.findViewById(R.id.listview_relay_element_name_rl);
        EditText nameET = (EditText) view.findViewById(R.id.listview_relay_element_name_et);
        final TextView relayTimeTV = (TextView) view.findViewById(R.id.listview_relay_element_duration_tv);
        final TextView relayPositionTV = (TextView) view.findViewById(R.id.listview_relay_element_position_tv);
        final SeekBar relayTimeSB = (SeekBar) view.findViewById(R.id.listview_relay_element_duration_seekbar);
        final RelativeLayout relayPositionLayout = (RelativeLayout) view.findViewById(R.id.listview_relay_element_position_rl);
        final RelativeLayout relayToggleLayout = (RelativeLayout) view.findViewById(R.id.listview_relay_element_toggle_rl);
        final LinearLayout durationLayout = (LinearLayout) view.findViewById(R.id.listview_relay_element_duration_ll);
        final TextView relayToggleModeTV = (TextView) view.findViewById(R.id.listview_relay_element_toggle_tv);
        RelativeLayout buzzerLayout = (RelativeLayout) view.findViewById(R.id.listview_relay_element_buzzer_sound_rl);
        Switch buzzerSS = (Switch) view.findViewById(R.id.listview_relay_element_buzzer_sound_sw);
        LinearLayout scheduleLayout = (LinearLayout) view.findViewById(R.id.listview_relay_element_timetable_ll);
        final View scheduleTV = view.findViewById(R.id.listview_relay_element_timetable_link);
        final View scheduleDivider = view.findViewById(R.id.listview_relay_element_timetable_divider);
        RelayModel relayModel = this.visibleObjects.get(position);

        // Relay views init
        relayTitleTV.setText(relayModel.getTitle());
        if (this.editable) {
            nameET.setHint(relayModel.getTitle());
            // The field takes the relay id as its view id, which InputNameWatcher compares before
            // it writes the name.
            nameET.setId(relayModel.getId());
            nameET.setText(relayModel.getRealName());
            nameET.addTextChangedListener(new InputNameWatcher(this, relayModel, nameET));
            nameET.addTextChangedListener(this.inputWatcher);
        } else {
            nameLayout.setVisibility(View.GONE);
        }

        relayTimeTV.setText(RelayModel.getDurationText(context, relayModel.getDuration()));
        final String closedText = context.getString(R.string.common_closed);
        final String openText = context.getString(R.string.common_open);
        final String defaultModeText = context.getString(R.string.admin_relay_toggle_mode_default);
        final String toggleModeText = context.getString(R.string.admin_relay_toggle_mode_toggle);
        if (relayModel.isOpen()) {
            relayPositionTV.setText(openText);
        } else {
            relayPositionTV.setText(closedText);
        }

        if (!relayModel.isToggle()) {
            relayToggleModeTV.setText(defaultModeText);
        } else {
            relayToggleModeTV.setText(toggleModeText);
        }

        // Each dialog listener holds this row's model and the views it was given, together with
        // the strings offered as choices.
        relayPositionLayout.setOnClickListener(new RelayPositionClickListener(this, 
                    closedText, openText, context, relayModel, relayPositionTV));
        relayToggleLayout.setOnClickListener(new RelayToggleClickListener(this, 
                    defaultModeText, toggleModeText, context, relayModel, relayToggleModeTV, relayPositionLayout, durationLayout));

        // The seek bar runs from 0 to 59, one below the 60 maximum, and shows the duration minus
        // one. A duration of 10 puts the thumb at 9, and DurationSeekBarListener adds the one
        // back.
        HashMap<Integer, Integer> durationList = new HashMap<>();
        durationList.put(0, 60);
        relayTimeSB.setMax(durationList.get(0) - 1);
        relayTimeSB.setProgress(relayModel.getDuration() - 1);
        relayTimeSB.setOnSeekBarChangeListener(new DurationSeekBarListener(this, relayModel, relayTimeTV, context));

        buzzerSS.setChecked(relayModel.isBuzzerSoundEnabled());
        buzzerSS.setOnCheckedChangeListener(new CheckedChangeDispatcher(relayModel, 2));

        final TextView relayTimingText = (TextView) scheduleTV.findViewById(R.id.listview_1line_link_element_header_tv);
        relayTimingText.setText(R.string.timetable_schedule_timetable_relay_title);
        scheduleTV.setOnClickListener(new ActionClickListener3(this, relayModel, 8));

        // Relay visibility
        if (relayModel.getRelayType() == LatchingType.LATCHING_2_WIRE) {
            relayPositionLayout.setVisibility(View.VISIBLE);
            relayToggleLayout.setVisibility(View.VISIBLE);
            updateVisibility(relayModel.isToggle(), relayPositionLayout, durationLayout, relayModel);
        } else if (relayModel.getRelayType() == LatchingType.LATCHING_3_WIRE) {
            relayPositionLayout.setVisibility(View.GONE);
            relayToggleLayout.setVisibility(View.VISIBLE);
            updateVisibility(relayModel.isToggle(), relayPositionLayout, durationLayout, relayModel);
        } else {
            relayPositionLayout.setVisibility(View.GONE);
            relayToggleLayout.setVisibility(View.GONE);
        }
        // Overrides the duration visibility set by updateVisibility. The row is hidden when the
        // relay has no trigger-time support, or when a latching relay is in toggle mode, and shown
        // otherwise. For example, a non-latching relay with support keeps it even if isToggle is
        // true.
        if ((!relayModel.isTriggerTimeSupport()) || (relayModel.getRelayType() != LatchingType.NONE_LATCHING && relayModel.isToggle())) {
            durationLayout.setVisibility(View.GONE);
        } else {
            durationLayout.setVisibility(View.VISIBLE);
        }
        relayModel.getBuzzerSound();
        // The buzzer row is always hidden, whatever the switch state.
        buzzerLayout.setVisibility(View.GONE);
        scheduleLayout.setVisibility((scheduleController != null) ? View.VISIBLE : View.GONE);
        return view;
    }
}
