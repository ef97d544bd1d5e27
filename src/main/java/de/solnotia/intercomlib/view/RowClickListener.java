package de.solnotia.intercomlib.view;

import android.view.View;

/**
 * Forwards a click on a row together with its position.
 */
public final class RowClickListener implements View.OnClickListener {
	/**
	 * Click forwarder that reports its fixed row position to the host adapter's listener, always
	 * with true as the second argument.
	 */
	public final TimetableDecoration host;
	public final int position;

	public RowClickListener(final TimetableDecoration host, int position) {
		this.host = host;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		host.adapter.listener.onRowClicked(position, true);
	}
}
