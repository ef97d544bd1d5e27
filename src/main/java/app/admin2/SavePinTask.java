package app.admin2;

import android.content.Context;

import app.enroll.ListenerTask;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;

/**
 * Saves a DTMF PIN for DtmfPinEditFragment in the background. doInBackground deletes the remote
 * entry under the old PIN when the PIN changed, then uploads the navigator's working config. On
 * HTTP 200 it stores that config, and after a rename it also removes the old entry and clears both
 * cached configs. onPostExecute copies the new PIN into the fragment's model or picks an error
 * message, then finishes through the base task.
 */
public final class SavePinTask extends ListenerTask {

    public int resultCode;
    public final DtmfPinEditFragment fragment;

    public SavePinTask(DtmfPinEditFragment fragment, ArrayList list, Context context) {
        super(list, context);
        this.fragment = fragment;
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        DtmfPinEditFragment fragment = this.fragment;

        // A rename needs an existing entry (originalPin set) whose PIN differs from the
        // navigator's current one; for example, 1234 changed to 5678 counts as a rename.
        boolean nameChanged = fragment.originalPin != null
                && !fragment.originalPin.equals(fragment.navigator.currentParam);
        // The default is true, so new or unchanged entries go straight to the upload.
        boolean successful = true;

        if (nameChanged) {
            // The PIN was changed: delete the entry stored under the old PIN first.
            successful = fragment.navigator.deleteRemote("dtmf", fragment.originalPin);
        }

        if (successful) {
            resultCode = fragment.navigator.upload(fragment.navigator.workingConfig);
            if (resultCode == 200) {
                fragment.navigator.storeEntry(fragment.navigator.workingConfig);
            }

            nameChanged = fragment.originalPin != null
                    && !fragment.originalPin.equals(fragment.navigator.currentParam);

            if (nameChanged) {
                fragment.navigator.removeEntry("dtmf", fragment.originalPin);
                fragment.navigator.originalConfig = null;
                fragment.navigator.workingConfig = null;
            }
        }
        // If the delete fails, no upload happens and resultCode keeps its default of 0, so the
        // task reports failure.
        return resultCode == 200;
    }

    @Override
    public final void onPostExecute(Boolean o) {
        boolean success = (Boolean) o;

        DtmfPinEditFragment fragment = this.fragment;
        if (success) {
            // On success, the model's id and its displayed name both become the new PIN.
            fragment.pinModel.id = fragment.navigator.currentParam;
            fragment.pinModel.fallbackName = fragment.navigator.currentParam;
        } else {
            // Code 420 selects the maximum-item-count message; any other failure, including the 0
            // left by a failed delete, selects the device error message.
            errorMessage = FenbevikUtils
                    .getAppString(resultCode == 420 ? R.string.common_max_item_count_reached :
                            R.string.common_device_error);
        }

        // Changes are cleared only on success, so a failed save still counts as unsaved.
        if (success) {
            fragment.setChanges(false);
        }
        super.finish(success);
    }
}
