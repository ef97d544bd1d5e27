/*
 * Lets the user choose which action a timetable entry triggers by drawing one row per action item
 * from the shared TimetableEditor's groups, then writing the choice back into the editor's working
 * configuration and into the host fragment's summary fields. onCreateView passes this fragment's
 * selection, index and schedule fields to the editor, and onStart draws the rows through
 * rebuildItems. setRelayState clears the enabled flag and options of the items in scope, enables
 * one item and calls applyAction. applyAction updates the editor's output for the current schedule
 * type and refreshes the host's startValue, endValue and link text. onStop empties mainLayout, so
 * the rows are drawn again on the next start.
 */
package app.admin2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.device.NameValuePair;
import app.dialog.ListDialog;
import app.fenbevik.core.ActionGroup;
import app.fenbevik.core.ActionItem;
import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;
import app.transport.IntArrays;
import app.ui.CheckedChangeListener2;
import app.util.DialogUtils;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.TimetableAction;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminActionsFragment extends TimetableActionsFragment
{
    /**
     * Set true when rebuildItems starts clearing and refilling the rows, and set false once a row
     * has been set up.
     */
    public boolean rebuilding;
    public LinearLayout mainLayout;
    /**
     * Maps the selectedEvent key to the latching items drawn while their group was collapsed;
     * cleared at the start of each rebuild.
     */
    public final HashMap items = new HashMap();
    /** The time-based action whose action is chosen here. */
    public TimeActionsFragment host;
    /**
     * Schedule position passed to reloadSchedule and removeMatchingOutputs; the host is updated
     * only when this is zero or more.
     */
    public int index;
    /**
     * When true, rebuildItems collapses every group before drawing, and setRelayState clears the
     * items of every group instead of only the given one.
     */
    public boolean switchAllSections;
    /** The event and parameter of the action chosen for the host. */
    public String selectedEvent;
    public String selectedParam;
    /** The dates of the host's at-single or at-weekly schedule. */
    public List items_backup;

    /**
     * Enabling writes the item into the editor according to scheduleType, and disabling removes
     * its matching outputs; in both cases the host's summary is refreshed afterwards.
     */
    public final void applyAction( ActionItem item, boolean enab )
    {
        String v = item.param;

        if( enab )
        {
            // ONCE and FROM_TO add the item as a new output and store the schedule times: oneTime
            // for ONCE, and start under "from" and end under "to" for FROM_TO.
            if( scheduleType == ScheduleType.ONCE )
            {
                editor.addOutput( item );
                editor.setOnce( oneTime );
            }
            else if( scheduleType == ScheduleType.FROM_TO )
            {
                editor.addOutput( item );
                editor.setFromTo( start, "from" );
                editor.setFromTo( end, "to" );
            }
            else if( scheduleType == ScheduleType.AT_SINGLE || scheduleType == ScheduleType.AT_WEEKLY )
            {
                // Only the first options entry becomes the JSON options, so [("state","open"), …]
                // gives {"state":"open"}; on a JSONException the options are dropped and stay
                // null.
                JSONObject jo_options = null;
                List<NameValuePair> entries = item.options;
                if( entries != null && entries.size() > 0 )
                {
                    NameValuePair nvp = entries.get(0);
                    if( nvp != null )
                    {
                        jo_options = new JSONObject();
                        try
                        {
                            jo_options.put( nvp.name, nvp.value );
                        } catch( JSONException e )
                        {
                            e.printStackTrace();
                            jo_options = null;
                        }
                    }
                }

                String key = item.action;

                selectedEvent = key;
                selectedParam = v;

                TimetableEditor editor = this.editor;
                try
                {
                    // The at-single and at-weekly path overwrites the existing output at
                    // editor.selectedIndex instead of adding a new one, so it does nothing when
                    // getOutputAt returns null.
                    Pair pair = editor.getOutputAt( editor.selectedIndex, true );
                    if( pair != null )
                    {
                        JSONObject jo_output = (JSONObject) pair.second;
                        // A null action marks the item disabled and leaves the stored output
                        // unchanged.
                        if( key != null )
                        {
                            // a relay output with an explicit open/closed state is stored as "set-relay"
                            String event = jo_options != null
                                    && ( jo_options.optString( "state" ).equals( "closed" )
                                    ||   jo_options.optString( "state" ).equals( "open" ) )
                                    && "relay".equals( key ) ? "set-relay" : key;
                            jo_output.put( "options", jo_options );
                            jo_output.put( "param", v );
                            jo_output.put( "event", event );
                            // Writing at the same index replaces the old output in the "output"
                            // array. For example, action "relay" with {"state":"closed"} is stored
                            // with event "set-relay", but "relay" without options keeps event
                            // "relay".
                            editor.workingConfig.getJSONArray( "output" ).put( editor.selectedIndex, jo_output );
                            item.enabled = true;
                        }
                        else
                        {
                            item.enabled = false;
                        }
                        // The editor mirrors the chosen event and parameter even when the action
                        // is null.
                        editor.selectedEvent = key;
                        editor.selectedParam = v;
                    }
                } catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Disabling uses the same routine for every schedule type and works directly on the
            // editor's working configuration.
            TimetableEditor.removeMatchingOutputs( item, editor.workingConfig, index );
        }

        // The host shows the item's action and param while it is enabled; both are null when it is
        // disabled, and the link text then reads the "off" string.
        if( index >= 0 && host != null )
        {
            ( (TimeActionsFragment) host ).selectedIndex4 = index;
            ( (TimeActionsFragment) host ).startValue = item.enabled ? item.action : null;
            ( (TimeActionsFragment) host ).endValue = item.enabled ? v : null;

            String peripheral_name = null;
            // A relay action is resolved from its id in endValue against all known relays, and the
            // owning peripheral's name, when one is found, is added to the label.
            if( "relay".equals(( (TimeActionsFragment) host ).startValue ))
            {
                ( (TimeActionsFragment) host ).action.relay = RelayModel.getRelayObjectFromId( ( (TimeActionsFragment) host ).endValue, (List) ( (TimeActionsFragment) host ).dataStore.getAllRelays() );
                Peripheral per = Peripheral.findByKey( ( (TimeActionsFragment) host ).action.relay.getPeripheral(), ( (TimeActionsFragment) host ).dataStore.peripherals );
                if( per != null )
                {
                    peripheral_name = per.name;
                }
            }

            ( (TimeActionsFragment) host ).linkText.setText( item.enabled
                    ? TimetableAction.buildLabel( ( (TimeActionsFragment) host ).startValue, ( (TimeActionsFragment) host ).endValue, ( (TimeActionsFragment) host ).action.relay, peripheral_name )
                    : ( (TimeActionsFragment) host ).getString( R.string.common_off )
            );
        }
    }

    /**
     * Rebuilds all rows from editor.groups; it must run after mainLayout is set in
     * onCreateView.
     */
    public final void rebuildItems()
    {
        // Needs an attached activity, because its inflater is used for every row.
        Activity activity   = getActivity();
        LayoutInflater li   = activity.getLayoutInflater();
        // Clearing the views, the latching map and the flag together keeps mainLayout and items in
        // step with editor.groups.
        mainLayout.removeAllViews();
        items.clear();
        rebuilding = true;

        // The copy is shallow, so setting collapsed below still changes the editor's own group
        // objects.
        List<ActionGroup> groups = switchAllSections ? new ArrayList<>(editor.groups) : editor.groups;

        if( switchAllSections )
        {
            for( ActionGroup group : groups )
            {
                group.collapsed = true;
            }
        }

        for( ActionGroup group : groups )
        {
            // Empty groups get neither a section divider nor rows.
            if( group.items.size() > 0 )
            {
                View divider_view = li.inflate( R.layout.section_divider, mainLayout, false );
                TextView tv = ( (TextView) divider_view.findViewById( R.id.section_title) );

                tv.setText( group.groupTitle );
                mainLayout.addView( divider_view );

                for( final ActionItem item : (List<ActionItem>) group.items )
                {
                    final View          inflated;
                    final TextView      description_tv;

                    // Latching items get a picker row, items of collapsed groups get a checkbox
                    // row, and all others get a switch row.
                    if( item.latching )
                    {
                        inflated    = li.inflate( R.layout.listview_1line_description_link_element, mainLayout, false );
                        description_tv = ( (TextView) inflated.findViewById( R.id.listview_1line_description_link_element_header_tv) );

                        String key             = selectedEvent;

                        // The group's collapsed flag is passed to the relay picker as its is_on
                        // value.
                        boolean is_on          = group.collapsed;

                        // The order is significant: index 0 off, 1 default, 2 open, 3 close, which
                        // matches the 2 and 3 cases in setRelayState.
                        String[ ] options   = new String[]{
                                ( (TimeActionsFragment) host ).getString( R.string.common_off ),
                                ( (TimeActionsFragment) host ).getString( R.string.admin_time_based_actions_relay_option_default ),
                                ( (TimeActionsFragment) host ).getString( R.string.admin_time_based_actions_relay_option_open ),
                                ( (TimeActionsFragment) host ).getString( R.string.admin_time_based_actions_relay_option_close )
                        };

                        TextView option_tv = ( (TextView) inflated.findViewById( R.id.listview_1line_description_link_element_description_tv ) );

                        TimeActionsFragment detail = (TimeActionsFragment) host;
                        String option;
                        // The row reads "off" unless the item is enabled and its action and param
                        // equal the host's current startValue and endValue.
                        if( !item.enabled || !item.action.equals( detail.startValue ) || !item.param.equals( detail.endValue ) )
                        {
                            option = detail.getString( R.string.common_off );
                        }
                        else if( "relay".equals( item.action ) && ( item.options == null || item.options.size() == 0 ) )
                        {
                            option = detail.getString( R.string.admin_time_based_actions_relay_option_default );
                        }
                        else
                        {
                            // the first "state" entry decides which relay option is shown
                            NameValuePair state = null;
                            for( Object entry : item.options )
                            {
                                NameValuePair nvp = (NameValuePair) entry;
                                if( nvp != null && nvp.name.equals( "state" ) )
                                {
                                    state = nvp;
                                    break;
                                }
                            }

                            // A state of "open" maps to the open label, "closed" to the close
                            // label and any other value to default; with no state entry the text
                            // stays null.
                            if( state != null )
                            {
                                try
                                {
                                    switch( state.value )
                                    {
                                        case "open":
                                            option = detail.getString( R.string.admin_time_based_actions_relay_option_open );
                                            break;

                                        case "closed":
                                            option = detail.getString( R.string.admin_time_based_actions_relay_option_close );
                                            break;

                                        default:
                                            option = detail.getString( R.string.admin_time_based_actions_relay_option_default );
                                            break;
                                    }
                                } catch( Exception e )
                                {
                                    e.printStackTrace();
                                    option = null;
                                }
                            }
                            else
                            {
                                option = null;
                            }
                        }

                        // The preselection is found by comparing labels. A "closed" state gives
                        // the close label and index 3, while a null or unmatched label leaves
                        // index 0 (off).
                        int option_index = 0;
                        for( int i=0; i<options.length; i++ )
                        {
                            if( options[i].equals( option ))
                            {
                                option_index = i;
                                break;
                            }
                        }

                        option_tv.setText( option );

                        // Only rows drawn while is_on is true are collected, grouped under the
                        // current selectedEvent.
                        if( is_on )
                        {
                            if( items.get( key ) == null )
                            {
                                items.put( key, new ArrayList() );
                            }

                            ( (List) items.get( key ) ).add( item );
                        }

                        // The dialog opens with the current option preselected, and its observer
                        // gets the item, the dialog and the option text view so a choice can
                        // update the row.
                        ListDialog dialog = new ListDialog();
                        dialog.title     = ( (TimeActionsFragment) host ).getString( R.string.admin_time_based_actions_relay_options_title );
                        dialog.items = options;
                        dialog.setSelectedIndex( option_index );

                        RelayStateObserver listener = new RelayStateObserver( this, is_on, item, dialog, option_tv );
                        dialog.addObserver( listener );
                        DialogUtils.bindSingleChoicePicker( inflated, dialog, getActivity().getFragmentManager() );
                    }
                    else if( group.collapsed )
                    {
                        inflated = li.inflate( R.layout.listview_checkbox_text_element, mainLayout, false );
                        description_tv = ( (TextView) inflated.findViewById( R.id.listview_checkbox_text_element_tv) );

                        CheckBox cb = ( (CheckBox) inflated.findViewById( R.id.listview_checkbox_text_element_cb ) );
                        cb.setChecked( item.enabled );

                        // The checkbox and a tap on the whole row both get the group, the item
                        // and, for the row, the checkbox.
                        cb.setOnCheckedChangeListener( new CheckChangeListener( this, group, item ) );
                        inflated.setOnClickListener( new RowClickListener( this, group, item, cb ) );
                    }
                    else
                    {
                        inflated = li.inflate( R.layout.listview_switch_element, mainLayout, false );
                        description_tv = ( (TextView) inflated.findViewById( R.id.listview_switch_element_tv) );

                        Switch sw = ( (Switch) inflated.findViewById( R.id.listview_switch_element_sw ) );
                        sw.setChecked( item.enabled );
                        sw.setOnCheckedChangeListener( new CheckedChangeListener2( this, item, 1 ) );
                    }

                    rebuilding = false;
                    description_tv.setText( item.title );
                    mainLayout.addView( inflated );

                    // A divider follows every row, including the last one of a section.
                    View divider = activity.getLayoutInflater().inflate( R.layout.listview_divider, null );
                    mainLayout.addView( divider );
                }
            }
        }
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // layoutId is set before the base onCreateView runs; findView and rootView are used only
        // after that call.
        layoutId = R.layout.fragment_admin_actions;
        super.onCreateView( inflater, container, savedInstanceState);

        mainLayout = (LinearLayout) findView( R.id.fragment_admin_actions_main_ll );

        // The editor has to know the selected event and parameter before reloadSchedule(index)
        // runs, which returns an output position.
        editor.selectedEvent = selectedEvent;
        editor.selectedParam = selectedParam;
        int sel = editor.reloadSchedule( index );

        // True only when selectedEvent equals "time"; a null event leaves editor.selectedIndex
        // unchanged.
        if( Collections.singletonList( "time" ).contains( selectedEvent ))
        {
            editor.selectedIndex = sel;
        }
        // The saved at-single or at-weekly dates are passed along with the other schedule fields.
        editor.setScheduleType( scheduleType, oneTime, start, end, (ArrayList) items_backup );

        return rootView;
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Rows are drawn again on every start, so changes made elsewhere in editor.groups show up.
        rebuildItems();
    }

    @Override
    public final void onStop()
    {
        // Removing the views here pairs with the rebuild in onStart.
        mainLayout.removeAllViews();

        super.onStop();
    }

    /**
     * Leaves at most one enabled item in scope: every item in the group, or in all groups when
     * switchAllSections is set, is disabled and loses its options before the given item is set.
     */
    public final void setRelayState( ActionGroup group, ActionItem item, String val, boolean enable, boolean reload )
    {
        if( switchAllSections )
        {
            for( final ActionGroup group2 : (List<ActionGroup>) editor.groups )
            {
                for( final ActionItem item_sub : (List<ActionItem>) group2.items )
                {
                    item_sub.enabled = false;
                    item_sub.options = null;
                }
            }
        }
        else {
            for( final ActionItem item_sub : (List<ActionItem>) group.items )
            {
                item_sub.enabled = false;
                item_sub.options = null;
            }
        }

        item.enabled = enable;

        // val is a label chosen from the relay options. An index of 2 gives state "open" and 3
        // gives "closed"; any other value leaves nvp null, so options becomes a one-element list
        // holding null, which applyAction treats as no options.
        if( val != null )
        {
            TimetableAction.parseRelayOption( context, val );
            int option_index = IntArrays.minusOne( TimetableAction.parseRelayOption( ( (TimeActionsFragment) host ).context, val ) );

            NameValuePair nvp = null;

            switch( option_index )
            {
                case 2: nvp = new NameValuePair( "state", "open" );
                        break;

                case 3: nvp = new NameValuePair( "state", "closed" );
                        break;
            }

            item.options = Collections.singletonList( nvp );
        }

        // Rows are rebuilt only on request, after the editor and host have been updated.
        applyAction( item, enable );

        if( reload )
        {
            rebuildItems();
        }
    }
}
