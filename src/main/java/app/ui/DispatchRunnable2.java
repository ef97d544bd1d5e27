/*
 * Runs one of four jobs chosen by kind, casting its three untyped arguments by that kind. The jobs
 * are opening device settings (0), saving a fob through SaveFobTask (1), handling a messaging
 * intent and completing its task (2), or ending a BLE pairing attempt (any other value).
 */
package app.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import app.admin2.CallbackHandler;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fenbevik.core.BluetoothPairing;
import app.fenbevik.core.FobListener;
import app.util.AppUtils;
import app.util.BleFobController;
import app.util.FobPairingHandler;
import admin.ble.fob.SaveFobTask;

public final class DispatchRunnable2 implements Runnable {
   
    /**
     * Sets the meaning of arg1 to arg3: 0 takes info, device and activity; 1 takes controller, fob
     * and CallbackHandler; 2 takes service, intent and TaskCompletionSource; other values take
     * pairing, scanner and GATT.
     */
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
   
   public DispatchRunnable2(Object arg1, Object arg2, Object arg3, int kind) {
      this.kind = kind;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;
   }

   @Override
   public final void run() {
      Object third = arg3;
      Object second = arg2;
      Object first = arg1;
      switch(kind) {
      case 0:
         FragmentActivity activity = (FragmentActivity) third;
         AppUtils.openDeviceSettings((IntercomInfo) first, (IntercomDevice) second, true, activity);
         return;
      case 1:
            BleFobController controller = (BleFobController) first;
            BleFob fob = (BleFob) second;
        // The FobPairingHandler, built from the controller, fob and handler, is the task's
        // callback. The task also gets the controller's info, device, timetable and context.
        FobPairingHandler callback = new FobPairingHandler(controller, fob, (CallbackHandler) third);
        SaveFobTask task = new SaveFobTask(
                controller.info,
                controller.device,
                fob,
                true,
                controller.timetable,
                controller.context,
                callback);
        // The task shares the controller's options map (timetable entries per button), so changes made through one are seen
        // through the other.
        task.extra = controller.options;
        task.execute(new Void[0]);
        return;
      case 2:
         Intent intent = (Intent) second;
         TaskCompletionSource taskCompletionSource = (TaskCompletionSource) third;

         EnhancedIntentService service = (EnhancedIntentService) first;
         try {
            // The task completes whether handleIntent throws or not, so whoever waits on it is
            // always released.
            service.handleIntent(intent);
         } finally {
            taskCompletionSource.setResult(null);
         }
         return;
      default:
         BluetoothPairing pairing = (BluetoothPairing) first;

         // The scanner is only tested for null, and the scan itself is stopped through
         // pairing.stopScan.
         if((BluetoothLeScanner) second != null) {
            pairing.stopScan();
         }

         if((BluetoothGatt) third != null) {
            BluetoothPairing.closeGatt((BluetoothGatt) third);
         }

         // The listener is cleared before onTimeout runs, so a second run of this job finds it
         // null and does not call it again.
         FobListener listener = pairing.timeoutListener;
         if(listener != null) {
            pairing.timeoutListener = null;
            listener.onTimeout();
         }

         return;
      }
   }
}
