/*
 * Counts down for a LiveFragment and acts only when it finishes, with kind choosing the branch.
 * Kind 0 shows the pickup icons and hangs up, and kind 1 resets the callback. Any other kind shows
 * the pickup icons and, for a non-LAN session, cancels the timeout timer and reports TIMEOUT for
 * the active device.
 */
package app.fragments;

import android.os.CountDownTimer;

import app.camera.CameraStatus;
import app.camera.JpegDecoder;
import app.camera.TransportType;

/**
 * Countdown timer of the live view; the kind selects whether it hangs up,
 * resets the callback or reports a call timeout when it finishes.
 */
public final class PollTimer extends CountDownTimer {

    public final int kind;
    public final LiveFragment owner;

	/**
	 * Uses the durations the caller chooses and always kind 2, the timeout branch.
	 */
	public PollTimer(LiveFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		kind = 2;
		owner = fragment;
	}

	public PollTimer(LiveFragment fragment, int kind) {
		// Kind 1 lasts 3 s (3000 ms) and any other kind 3 min (180000 ms), with the interval equal
		// to the duration.
		super((kind == 1)?3L*1000L:3L*60L*1000L, (kind == 1)?3L*1000L:3L*60L*1000L);
		this.kind = kind;
		owner = fragment;
	}

	@Override
	public void onFinish() {
		JpegDecoder callState;
		switch (kind) {
		case 0:
			// hangup
			callState = LiveFragment.callState;
			owner.showPickupIcons();
			owner.onHangup(null);
			break;
		case 1:
			callState = LiveFragment.callState;
			owner.resetCallback();
			break;
		default:
			callState = LiveFragment.callState;
			owner.showPickupIcons();
			// A null session skips the timeout report.
			if (owner.session != null && owner.session.getTransport() != TransportType.LAN) {
				owner.cancelTimeoutTimer();
				owner.progressCallback.onStatus(CameraStatus.TIMEOUT, owner.appState.getActiveDevice(true).getDeviceSecret());
			}
			break;
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		int currentKind = kind;
	}

	private void onHangupTick(long millisUntilFinished) {
	}

	private void onResetTick(long millisUntilFinished) {
	}

	private void onTimeoutTick(long millisUntilFinished) {
	}

}
