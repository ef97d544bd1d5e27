/*
 * Opens a date picker for one end of a validity range when its row is tapped. The owning validity
 * screen supplies the activity, the range type and the dates to preselect. A tag of 0 picks the
 * start date and any other tag picks the end date. Each picker reports back through a
 * MultiCallbackHandler with its own code: 18 for the start and 19 for the end.
 */
package app.admin2;

import android.view.View;

import app.fenbevik.core.ScheduleType;
import app.dialog.DateDialog;
import app.ui.MultiCallbackHandler;

import com.fenbevik.fenbevik.R;

import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
    public final TimeBasedActionFragmentBase kind;
    public final Calendar owner;
    public final int tag;

    public DatePickerClickListener(TimeBasedActionFragmentBase plugin, Calendar provider, int token) {
        super();
        this.tag = token;
        this.kind = plugin;
        this.owner = provider;
    }

    @Override
    public final void onClick(View view) {
        DateDialog other;
        TimeBasedActionFragmentBase origin;
        MultiCallbackHandler callback;

        switch (this.tag) {
            case 0:
                origin = this.kind;
                callback = new MultiCallbackHandler(this, 18);
                // The calendar's time is passed as the dialog's second argument; bindViews gives
                // both rows one calendar set ten years after the moment the views were bound.
                other = new DateDialog(origin.getActivity(), this.owner.getTimeInMillis(), callback);
                other.autoDismiss = true;
                other.setTitle(R.string.admin_configure_doorcom_keypadsettings_validfrom);

                // Only a from-to range has a stored start date to preselect, so other types leave
                // the dialog on its default date.
                if (origin.validityType == ScheduleType.FROM_TO)
                    other.setDate(origin.fromDate);

                other.show();
                // This runs after show(). The value -2 is the wrap-content size for both width and
                // height, and only the start dialog is resized this way.
                other.getWindow().setLayout(-2, -2);
                return;

            default:
                origin = this.kind;
                callback = new MultiCallbackHandler(this, 19);
                other = new DateDialog(origin.getActivity(), this.owner.getTimeInMillis(), callback);
                other.setTitle(R.string.admin_configure_doorcom_keypadsettings_validto);
                other.autoDismiss = true;

                if (origin.validityType == ScheduleType.FROM_TO)
                    other.setDate(origin.toDate);

                other.show();
                return;
        }
    }
}
