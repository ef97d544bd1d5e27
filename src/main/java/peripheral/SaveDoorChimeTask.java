/*
 * Plays a sound on the intercom device as an AsyncTask. onPreExecute disables the trigger button.
 * doInBackground sends the ringtone name, volume, duration and peripheral to the server API along
 * with the device's id and password. onPostExecute then decides whether to enable the button
 * again.
 */
package peripheral;

import app.admin2.CallbackHandler;
import app.device.IntercomDevice;
import app.model.ServerApi;
import app.ui.BaseDeviceFragment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.io.IOException;

public final class SaveDoorChimeTask extends AsyncTask<Void, Void, Boolean> {
    public final CallbackHandler callback;
    public final Context context;
    public final int duration;
    public final BaseDeviceFragment fragment;
    public final String name;
    public final Peripheral peripheral;
    public final Button button;
    public final int volume;

    public SaveDoorChimeTask(CallbackHandler statusCallback, FragmentActivity fragmentActivity, BaseDeviceFragment appContext, Peripheral peripheral, String str, int i, int i2, Button button) {
        this.callback = statusCallback;
        this.context = fragmentActivity;
        this.fragment = appContext;
        this.peripheral = peripheral;
        this.name = str;
        this.volume = i;
        this.duration = i2;
        this.button = button;
    }

    @Override
    public final Boolean doInBackground(Void... voidArr) {
        Boolean z;
        try {
            IntercomDevice device = this.fragment.device;
            // The cloud-recording permission from the fragment's info is sent along with the
            // request.
            z = ServerApi.instance.playSound(this.context, device.deviceId, device.password, this.name, this.volume, this.duration, this.peripheral, this.fragment.info.isCloudRecordingAllowed());
        } catch (IOException e) {
            // Any IOException becomes false instead of escaping the background thread.
            z = Boolean.valueOf(false);
        }
        return z;
    }


    @Override
    public final void onPostExecute(Boolean bool) {
		Boolean bool2 = bool;
		CallbackHandler statusCallback = this.callback;
		// The button is re-enabled only when there is no callback, or when the callback's
		// door-chime detail fragment has ring set. A callback whose target is not a
		// DoorChimeDetailClickListener fails this cast.
		if (statusCallback == null || !!((DoorChimeDetailClickListener) statusCallback.target).fragment.config2.ring) {
			this.button.setEnabled(true);
		}
		bool2.booleanValue();
    }

    @Override
    public final void onPreExecute() {
        this.button.setEnabled(false);
    }
}
