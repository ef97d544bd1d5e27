package app.admin2;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.ScheduleEntry;

/**
 * Placeholder row that opens the dialog for a new date; the enabled flag marks it as not a real entry.
 */
public final class AddDateItem extends ScheduleEntry {

    public final TimeActionsFragment fragment;

    public AddDateItem(TimeActionsFragment detailFragment) {
        super(-1L);
        fragment = detailFragment;
        this.enabled = true;
    }

    @Override
    public final String getHeader() {

        TimeActionsFragment f = fragment;
        String text = null;
        // Returns null while the fragment is detached, since getString needs an attached activity.
        if (f.getActivity() != null)
            text = f.getString(R.string.admin_time_based_action_add_date);
        return text;
    }
}
