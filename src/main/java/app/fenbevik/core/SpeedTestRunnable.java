/*
 * Runs one speed-test download chosen by mode and reports the result through SpeedCallback. Modes
 * 0 and 1 open a video stream from the owner's client, with 3 or 4 as the last argument. Any other
 * mode fetches /speedtest/5miobytes.db from the API host found for the owner's device secret. Each
 * connection goes to SpeedTest.runTransfer with a limit argument, and a failure to open reports 0.
 */
package app.fenbevik.core;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.DoorcomClient;
import app.ui.DeviceManager;
import app.util.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SpeedTestRunnable implements Runnable {
   public final int mode;
   public final SpeedTest owner;
   public final SpeedCallback callback;

   public SpeedTestRunnable(SpeedTest owner, SpeedCallback callback, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch (this.mode) {
      case 0:
         SpeedTest test = this.owner;
         DoorcomClient client = test.client;
         Context context = test.context;
         IntercomDevice device = test.device;
         IntercomInfo info = test.info;
         try {
            // The owner's context must be a FragmentActivity for this cast.
            HttpURLConnection connection = client.openVideoStream((FragmentActivity)context, device, info, 3);
            SpeedTest.runTransfer(test, connection, -1L, this.callback);
         } catch (IOException e) {
            // Only IOException is caught here, so other exceptions leave run without reporting a
            // result.
            this.callback.onSpeedResult(0L);
         }
         break;
      case 1:
         test = this.owner;
         client = test.client;
         context = test.context;
         device = test.device;
         info = test.info;
         try {
            HttpURLConnection connection = client.openVideoStream((FragmentActivity)context, device, info, 4);
            SpeedTest.runTransfer(test, connection, -1L, this.callback);
         } catch (IOException e) {
            this.callback.onSpeedResult(0L);
         }
         break;
      default:
         SpeedCallback resultCallback = this.callback;
         SpeedTest speedTest = this.owner;

         try {
            // DeviceManager.instance must be set; any exception while building or opening the URL
            // reports 0.
            String host = DeviceManager.instance.getApiHost(speedTest.info.getDeviceSecret());
            URL url = AppUtils.buildServerUrl(host, "/speedtest/5miobytes.db");
            SpeedTest.runTransfer(speedTest, (HttpURLConnection)url.openConnection(), 4568L, resultCallback);
         } catch (Exception e) {
            resultCallback.onSpeedResult(0L);
         }
      }

   }
}
