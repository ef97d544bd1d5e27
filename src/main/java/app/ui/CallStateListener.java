/*
 * Adapts four listener interfaces onto one IntercomFragment, turning decoder and call events into
 * changes of the fragment's connecting, retrying, state and status fields. Work that touches views
 * is posted to the fragment's handler or run on the activity's UI thread rather than done in the
 * callback. Decoded frames are gated on brand, the stopping flag and licensing, and status reports
 * act only for the active device.
 */
package app.ui;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentManager;

import com.fenbevik.fenbevik.R;

import app.camera.CameraStatus;
import app.camera.DecodeListener;
import app.camera.IntListener;
import app.camera.StatusListener;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import app.fenbevik.core.FragmentManagerProvider;
import app.transport.IntArrays;
import app.util.AppUtils;
import ui.ConnectionRunnable;

public final class CallStateListener implements StatusListener, FragmentManagerProvider, IntListener, DecodeListener {
  public final IntercomFragment owner;

  public CallStateListener(IntercomFragment intercomFragment) {
    this.owner = intercomFragment;
  }

  @Override
  public void onDecoded(Bitmap frame) {
    // The shared stream counter is bumped for every decoded frame, including frames that are
    // dropped below.
    IntercomFragment.videoStream.increment();
    IntercomFragment intercomFragment = this.owner;
    // A frame has arrived, so the connect attempt is over.
    intercomFragment.connecting = false;
    IntercomInfo intercomInfo = intercomFragment.registry.getActiveDevice(true);

    // The primary brand passes frames even while stopping; other brands drop them once stopping is
    // set.
    if (AppUtils.isPrimaryBrand() || !intercomFragment.stopping) {
      if (intercomInfo == null || intercomInfo.isLicensed()) {
        if (intercomFragment.retrying) {
          intercomFragment.retrying = false;
          intercomFragment.showNfrState();
        }

        if (intercomFragment.getActivity() != null) {
          intercomFragment.getActivity().runOnUiThread(new ConnectionRunnable(intercomFragment, frame, intercomInfo, 2));
        }
      } else {
        // An unlicensed active device reports NOT_PAID instead of showing the frame; intercomInfo
        // is non-null here because the null case takes the branch above.
        intercomFragment.statusListener.onStatus(CameraStatus.NOT_PAID, intercomInfo.getDeviceSecret());
      }
    }
  }

  @Override
  public void onStarted() {
  }

  @Override
  public FragmentManager getFragmentManager() {
    return this.owner.getFragmentManager();
  }

  @Override
  public void onValue(int errorCode) {
    int callResult;

    // Any nonzero result from IntArrays.minusOne selects talk_error and zero selects talk_busy;
    // the chosen string and the raw code are handed to a DeviceActionRunnable on the fragment's
    // handler.
    if (IntArrays.minusOne(errorCode) != 0) {
      callResult = R.string.talk_error;
    } else {
      callResult = R.string.talk_busy;
    }

    int finalCallResult = callResult;
    DeviceActionRunnable fieldUpdate = new DeviceActionRunnable(this, errorCode, finalCallResult);

    this.owner.handler.post(fieldUpdate);
  }

  @Override
  public void onFailed() {
    IntercomRegistry registry = this.owner.registry;
    if (registry != null) {
      IntercomInfo info = registry.getActiveDevice(true);
      IntercomDevice peripheral = this.owner.registry.getActivePeripheral();
      IntercomFragment intercomFragment;
      int resourceId;

      // The first resource is shown only on the primary brand when the ring has timed out on a
      // video device whose peripheral disallows watching; any other video device gets the second,
      // and devices without video show nothing.
      if (info != null && AppUtils.isPrimaryBrand() && this.owner.isRingTimedOut(peripheral, true) && info.videoSupport && !peripheral.allowWatch) {
        intercomFragment = this.owner;
        resourceId = 2131231381;
        intercomFragment.showStatus(resourceId, null);
      } else if (info != null && info.videoSupport) {
        intercomFragment = this.owner;
        resourceId = 2131231186;
        intercomFragment.showStatus(resourceId, null);
      } else {
        return;
      }
    }
  }

  @Override
  public void onStatus(CameraStatus status, String url) {
    IntercomFragment intercomFragment = this.owner;
    // pendingState and lastStatus are recorded on every call, before the filters below.
    intercomFragment.pendingState = status;
    intercomFragment.lastStatus = url;
    // Statuses for any device other than the active one stop here, after being recorded.
    if (status != null && url != null && url.equals(intercomFragment.registry.getActiveDevice(true).getDeviceSecret())) {
      CameraStatus streamState = intercomFragment.state;
      // A repeat of the current state is skipped, except for BLOCKED and AUDIO_BLOCKED, which are
      // passed on each time.
      if (status != streamState || status == CameraStatus.BLOCKED || status == CameraStatus.AUDIO_BLOCKED) {
        // While stopping, only NFR gets through; a BLOCKED status then just sets
        // micPermissionDenied.
        if (intercomFragment.stopping && status != CameraStatus.NFR) {
          if (status == CameraStatus.BLOCKED) {
            intercomFragment.micPermissionDenied = true;
          }
        } else {
          // LANTAKEN is posted to the UI but not stored as the state.
          if (status != CameraStatus.LANTAKEN) {
            intercomFragment.state = status;
          }

          ConnectionRunnable fieldUpdate = new ConnectionRunnable(this, status, url, 1);

          intercomFragment.handler.post(fieldUpdate);
        }
      }
    }
  }
}
