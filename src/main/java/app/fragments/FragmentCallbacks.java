/*
 * Receives frame, value, failure and status events from the camera stream and forwards each one to
 * the host LiveFragment. Decoded bitmaps run on the UI thread through the host activity, values
 * and status changes are posted to the fragment handler, and a failure schedules the hide task.
 */
package app.fragments;

import app.ui.ActionRunnable;
import app.ui.CameraTask;
import app.ui.TaskRunnable2;

import android.graphics.Bitmap;

import app.camera.CameraStatus;
import app.camera.DecodeListener;
import app.camera.IntListener;
import app.camera.StatusListener;

/**
 * Stream callbacks of the live view, forwarded to the hosting LiveFragment.
 */
public final class FragmentCallbacks implements
		IntListener, DecodeListener, StatusListener {

	public final LiveFragment host;

	public FragmentCallbacks(LiveFragment host) {
		this.host = host;
	}

	@Override
	public void onDecoded(Bitmap bitmap) {
		// A detached fragment has no activity, so the frame is dropped.
		if (host.getActivity() != null) {
			host.getActivity().runOnUiThread(new TaskRunnable2(host, bitmap, 5));
		}
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onValue(int value) {
		host.handler.post(new ActionRunnable(this, 23));
	}

	@Override
	public void onFailed() {
		host.scheduleHideTask();
	}

	@Override
	public void onStatus(CameraStatus status, String id) {
		if (id != null) {
			// Only react to status changes of the currently selected device.
			if (id.equals(host.appState.getActiveDevice(true).getDeviceSecret())
					&& status != host.state) {
				// A status equal to host.state is skipped, so a repeated status posts no task.
				host.handler.post(new CameraTask(this, status, id, 6));
			}
		}
	}

}
