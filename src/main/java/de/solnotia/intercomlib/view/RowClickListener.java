package de.solnotia.intercomlib.view;

import android.view.View;

/**
 * Click on a day header of the timetable decoration: selects every slot of that day.
 */
public final class RowClickListener implements View.OnClickListener {
	/**
	 * Click on a day header of the timetable: position is the day column.
	 */
	public final TimetableDecoration host;
	public final int position;

	public RowClickListener(final TimetableDecoration host, int position) {
		this.host = host;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// A day header selects every slot of that day.
		host.adapter.timetable.setDaySlots(position, true);
		host.adapter.notifyDataSetChanged();
	}
}
