/*
 * Holds a counter and, depending on mode, either gates incoming video frames or fans color changes
 * out to observers. In mode 0, submit and markFrameTime decide through isAllowed whether a frame
 * reaches IntercomFragment.videoStream; in other list modes, submit feeds LiveFragment.callState.
 * Allowed frames are reported as PLAYING, counted, and mark the active device updated, while
 * refused ones are reported as BLOCKED. In mode 1, subscribe, unsubscribe and setState treat
 * target as the observer list, and setState stores its value in the same counter that getColor
 * returns.
 */
package app.ui;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

import app.admin2.TimeBasedActionsFragment;
import app.camera.CameraStatus;
import app.camera.DecoderSink;
import app.camera.JpegDecoder;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fragments.LiveFragment;
import app.messaging.Logger;
import color.ColorChangeObserver;
import color.ResponseListener;
import app.status.ResponseParser;
import app.util.AppUtils;

/**
 * Shared callback whose meaning of target depends on mode: IntercomFragment for mode 0,
 * LiveFragment for other IntercomListFragment modes, a TimeBasedActionsFragment for mode 3, and an
 * ArrayList of observers for mode 1.
 */
public final class CallbackHolder implements DecoderSink, ResponseListener {

  public final Object target;
  /**
   * Holds the number of frames passed on in the frame modes, or the last value given to setState
   * in mode 1; getCount and getColor both return it.
   */
  public int count;
  public final int mode;

  private void handleBitmap(Bitmap bitmap) {}

  @Override
  public void increment() {
    switch (mode) {
      case 0:
        count++;
        return;
      default:
        count++;
        return;
    }
  }

  @Override
  public void subscribe(ColorChangeObserver observer) {
    // Null observers are dropped. The cast needs the mode 1 list, and duplicates are not checked,
    // so an observer added twice is notified twice.
    if (observer == null) {
      return;
    }

    ((ArrayList) target).add(observer);
  }

  @Override
  public int getCount() {
    switch (mode) {
      case 0:
        return count;
      default:
        return count;
    }
  }

  @Override
  public void submit(byte[] input) {
    boolean isCaller = false;
    switch (mode) {
      case 0:
        if (input != null && input.length != 0) {
          ResponseParser responseParser = new ResponseParser();
          // Unless parse replaces it, this placeholder stays as the trigger, and it does not
          // contain IO0:1, so the frame is treated as not caller-triggered; an IOException from
          // parse is ignored.
          responseParser.trigger = "noTriggerData";

          try {
            responseParser.parse(input);
          } catch (IOException ioex) {
          }

          IntercomFragment intercomFragment = (IntercomFragment) target;
          IntercomInfo intercomInfo = intercomFragment.registry.getActiveDevice(true);
          Logger.log(2);
          int intercomTypeId = intercomInfo.intercomTypeId;
          String trigger = (String) responseParser.trigger;
          if (trigger != null && trigger.contains("IO0:1")) {
            isCaller = true;
          }

          IntercomDevice peripheral = intercomFragment.registry.getActivePeripheral();
          boolean allowed = isAllowed(isCaller, intercomInfo, peripheral);

          if (allowed) {
            CameraStatus cam = intercomFragment.state;

            // Even allowed frames are dropped silently while the state is TIMEOUT or NFR.
            if (cam != CameraStatus.TIMEOUT && cam != CameraStatus.NFR) {
              IntercomFragment.videoStream.submit(input);
              intercomFragment.statusListenerRef.onStatus(CameraStatus.PLAYING, intercomFragment.registry.getActiveDevice(true).getDeviceSecret());
              increment();
              IntercomInfo active = intercomFragment.registry.getActiveDevice(true);
              active.markUpdated();
            }
          } else {
            // A refused frame pushes null into the stream before the BLOCKED status is reported.
            IntercomFragment.videoStream.submit(null);
            intercomFragment.statusListenerRef.onStatus(CameraStatus.BLOCKED, intercomFragment.registry.getActiveDevice(true).getDeviceSecret());
          }
        } else {
          Logger.log(2);
        }
        return;
      default:
        // Same parse step as mode 0; this branch then uses LiveFragment and applies the allow
        // rules inline, without the primary-brand firmware rule of isAllowed.
        if (input != null && input.length != 0) {
          ResponseParser responseParser = new ResponseParser();
          responseParser.trigger = "noTriggerData";

          try {
            responseParser.parse(input);
          } catch (IOException ioex) {
          }

          LiveFragment liveFragment = (LiveFragment) target;
          JpegDecoder jpgCallState = LiveFragment.callState;

          IntercomInfo intercomInfo = liveFragment.registry.getActiveDevice(true);
          IntercomDevice peripheral = liveFragment.registry.getActivePeripheral();

          int intercomTypeId = intercomInfo.intercomTypeId;
          String trigger = (String) responseParser.trigger;
          checks: {
            // A door trigger on these intercom types always lets the frame through
            if (trigger != null && trigger.contains("IO0:1")) {
              int typeId = intercomInfo.intercomTypeId;
              if (typeId == 1 || typeId == 11) {
                break checks;
              }
            }

            if (!peripheral.allowWatch && !intercomInfo.isTalking && !intercomInfo.isTalking()) {
              LiveFragment.callState.submit(null);
              LiveFragment blockedFragment = (LiveFragment) target;
              blockedFragment.statusListener.onStatus(CameraStatus.BLOCKED, blockedFragment.registry.getActiveDevice(true).getDeviceSecret());
              return;
            }
          }

          LiveFragment liveFragment2 = (LiveFragment) target;
          CameraStatus state2 = liveFragment2.state;

          if (state2 != CameraStatus.TIMEOUT && state2 != CameraStatus.NFR) {
            boolean isVisible;
            // A frame is passed on only while visible is set, and setVisible(false) right
            // afterwards drops later frames until visible is set again; the read holds the
            // fragment's lock.
            synchronized (liveFragment2) {
              isVisible = liveFragment2.visible;
            }

            if (isVisible) {
              LiveFragment.callState.submit(input);
              LiveFragment liveFragment3 = (LiveFragment) target;
              liveFragment3.statusListener.onStatus(CameraStatus.PLAYING, liveFragment3.registry.getActiveDevice(true).getDeviceSecret());
              ((LiveFragment) target).setVisible(false);
              increment();
              ((LiveFragment) target).registry.getActiveDevice(true).markUpdated();
            }
          }
        }
        return;
    }
  }

  /**
   * Mirror of subscribe; null is ignored and removing an absent observer changes nothing.
   */
  @Override
  public void unsubscribe(ColorChangeObserver observer) {
    if (observer == null) {
      return;
    }

    ((ArrayList) target).remove(observer);
  }

  @Override
  public void reset() {
    // Every mode resets the counter to zero the same way.
    switch (mode) {
      case 0:
        count = 0;
        return;
      default:
        count = 0;
        return;
    }
  }

  @Override
  public void markFrameTime(Bitmap bitmap) {
    CameraStatus cam;
    switch (mode) {
      // Only mode 0 acts, and other modes ignore the bitmap. isAllowed is asked with isCaller
      // true, so intercom types 1 and 11 always pass.
      case 0:
        IntercomFragment intercomFragment = (IntercomFragment) target;
        IntercomInfo intercomInfo = intercomFragment.registry.getActiveDevice(true);

        IntercomDevice peripheralDevice = intercomFragment.registry.getActivePeripheral();
        if (isAllowed(true, intercomInfo, peripheralDevice)) {
          cam = intercomFragment.state;
          if (cam != CameraStatus.TIMEOUT && cam != CameraStatus.NFR) {
            IntercomFragment.videoStream.markFrameTime(null);
            // An allowed bitmap goes to sessionCallback.onDecoded, while a refused one triggers
            // sessionCallback.onFailed before the BLOCKED status.
            intercomFragment.sessionCallback.onDecoded(bitmap);
            IntercomInfo activeDevice = intercomFragment.registry.getActiveDevice(true);
            activeDevice.markUpdated();
          }
        } else {
          intercomFragment.sessionCallback.onFailed();
          cam = CameraStatus.BLOCKED;
          intercomFragment.statusListenerRef.onStatus(cam, intercomFragment.registry.getActiveDevice(true).getDeviceSecret());
        }
        return;
      default:
        return;
    }
  }

  @Override
  public int getColor() {
    return count;
  }

  /**
   * Decides whether a frame may be shown, and needs target to be an IntercomFragment when the
   * firmware rule is reached. Example: isCaller true on type 1 returns true at once. On type 5,
   * with watching disallowed and no talk, a primary-brand device with firmware major 110 whose
   * ring has not timed out returns true, while major 100 returns false.
   */
  public boolean isAllowed(boolean isCaller, IntercomInfo info, IntercomDevice peripheral) {
    boolean result = true;
    if (isCaller) {
      int intercomTypeId = info.intercomTypeId;
      if (intercomTypeId == 1 || intercomTypeId == 11) {
        return result;
      }
    }

    if (peripheral.allowWatch || info.isTalking || info.isTalking()) {
      result = true;
    } else if (AppUtils.isPrimaryBrand() && info.getFirmwareVersion().isAtLeastMajor(108) && !((IntercomFragment) target).isRingTimedOut(peripheral, true)) {
      result = true;
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Stores the value in count, then notifies each observer in subscription order; target must be
   * the mode 1 list.
   */
  public void setState(int state, boolean isConnected, boolean error) {
    count = state;

    for (ColorChangeObserver listener : (ArrayList<ColorChangeObserver>) target) {
      listener.onColor(state, isConnected, error);
    }
  }

  /**
   * The mode is taken as given: 0 expects an IntercomFragment, and any other value makes submit
   * treat target as a LiveFragment.
   */
  public CallbackHolder(IntercomListFragment fragment, int mode) {
    this.mode = mode;
    this.target = fragment;
    this.count = 0;
  }

  /**
   * Unlike the other constructors, this one takes the starting count from the caller.
   */
  public CallbackHolder(TimeBasedActionsFragment timeBasedActionsFragment, int count) {
    this.mode = 3;
    this.target = timeBasedActionsFragment;
    this.count = count;
  }

  /**
   * Mode 1 starts with an empty observer list and a count of 0.
   */
  public CallbackHolder() {
    this.mode = 1;
    this.target = new ArrayList();
  }
}
