/*
 * Forwards a checkbox toggle for one action item in a group to AdminActionsFragment.setRelayState,
 * with no relay action and true as the last argument.
 */
package app.admin2;

import android.widget.CompoundButton;

import app.fenbevik.core.ActionGroup;
import app.fenbevik.core.ActionItem;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    public CheckChangeListener(AdminActionsFragment fragment, ActionGroup actionGroup, ActionItem data)
    {
        host = fragment;
        group = actionGroup;
        item = data;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked)
    {
        // Ignored while host.rebuilding is set, so check states applied during a rebuild are not
        // forwarded.
        if (!host.rebuilding)
            host.setRelayState(group, item, null, isChecked, true);
    }

    public final AdminActionsFragment host;
    public final ActionGroup group;
    public final ActionItem item;
}
