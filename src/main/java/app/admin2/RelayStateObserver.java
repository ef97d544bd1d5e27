/*
 * Reacts to a relay action string chosen for one action item. It optionally applies the relay
 * state at once and shows the choice in a text view. When host.host is set (it is cast to
 * TimeActionsFragment), it also turns the choice into an action type, a state extra and the item's
 * options. The action list is rebuilt at the end of every update.
 */
package app.admin2;

import android.widget.TextView;

import app.device.NameValuePair;
import app.dialog.ListDialog;
import app.fenbevik.core.ActionItem;
import app.transport.IntArrays;

import de.solnotia.intercomlib.models.admin.TimetableAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public final class RelayStateObserver implements Observer
{
    public RelayStateObserver(AdminActionsFragment fragment, boolean operateImmediately, ActionItem checked, ListDialog listDialog, TextView textView)
    {
        host = fragment;
        baseOperateImmediately = operateImmediately;
        baseChecked = checked;
        statusCode = listDialog;
        statusView = textView;
    }

    @Override
    public void update(Observable observable, Object obj)
    {
        // The notified object must be a String; anything else fails the cast.
        String relayAction = (String) obj;

        if (baseOperateImmediately)
            host.setRelayState(null, baseChecked, relayAction, statusCode.selectedIndex != 0, false);

        statusView.setText(relayAction);

        if (host.host != null)
        {
            TimeActionsFragment frag = (TimeActionsFragment) host.host;
            int relayActionIndex = IntArrays.minusOne(TimetableAction.parseRelayOption(frag.context, relayAction));
            String actionType = null;

            NameValuePair nvp = null;
            // Indexes 1 to 3 all map to the relay type, with no state, open and closed
            // respectively; any other index clears the type. Example: index 2 puts state=open into
            // extras and makes options a one-element list.
            switch (relayActionIndex)
            {
                case 1:
                    actionType = "relay";
                    nvp = null;
                    break;
                case 2:
                    actionType = "relay";
                    nvp = new NameValuePair("state", "open");
                    break;
                case 3:
                    actionType = "relay";
                    nvp = new NameValuePair("state", "closed");
                    break;

                default:
                    actionType = null;
                    nvp = null;
                    break;
            }
            HashMap extras = frag.extras;
            if (nvp != null)
            {
                extras.put(nvp.name, nvp.value);
            }
            else
            {
                // Without a state pair, any earlier state entry is removed so it does not linger.
                extras.remove("state");
            }

            frag.startValue = actionType;
            frag.endValue = baseChecked.param;

            if (nvp != null)
                baseChecked.options = Collections.singletonList(nvp);
            else
                baseChecked.options = null;
        }
        host.rebuildItems();
    }

    public final ActionItem baseChecked;
    public final boolean baseOperateImmediately;
    public final ListDialog statusCode;
    public final TextView statusView;
    public final AdminActionsFragment host;
}
