/*
 * Lets a tap anywhere on an action row toggle it by sending the opposite of the checkbox's current
 * state to AdminActionsFragment.setRelayState.
 */
package app.admin2;

import android.view.View;
import android.widget.CheckBox;

import app.fenbevik.core.ActionGroup;
import app.fenbevik.core.ActionItem;

public final class RowClickListener implements View.OnClickListener
{
    public RowClickListener(AdminActionsFragment fragment, ActionGroup group_, ActionItem action, CheckBox checkbox)
    {
        host = fragment;
        group = group_;
        item = action;
        this.checkbox = checkbox;
    }

    @Override
    public void onClick(View view)
    {
        if (!host.rebuilding)
        {
            // The checkbox itself is not changed here, and taps are ignored while host.rebuilding
            // is set.
            boolean isChecked = !checkbox.isChecked();
            host.setRelayState(group, item, null, isChecked, true);
        }
    }

    public final AdminActionsFragment host;
    public final ActionGroup group;
    public final ActionItem item;
    public final CheckBox checkbox;
}
