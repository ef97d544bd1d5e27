/*
 * Uploads one image to the device, or deletes the remote file of that name when no bitmap is
 * given, then reports the resulting status code to a callback. compute encodes the bitmap as PNG
 * or JPEG at quality 100 and calls DoorcomClient.instance.uploadImage with the matching MIME type;
 * otherwise it calls deleteRemoteFile. deliver takes the Integer that compute returns and
 * dismisses the HUD on status 200. onError shows a spinner HUD with the save-pending text.
 */
package app.device2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.device.IntercomInfo;

import app.dialog.HudManager;

import app.enroll.BackgroundTask;

import app.model.DoorcomClient;

import app.util.FenbevikUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SaveImageTask extends BackgroundTask {

    public final IntercomInfo session;
    public final IntercomDevice device;
    public final StatusCallback callback;
	public final String fileName;
	public final Bitmap bitmap;



    public SaveImageTask(IntercomDevice device, IntercomInfo session, String fileName, Bitmap bitmap, Context context, StatusCallback callback) {
        super(context);
        this.session = session;
        this.device = device;
		this.fileName = fileName;
		this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public Object compute() {

        Integer result = null;

		String imageName = fileName;
		
		try {
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				CompressFormat imgFormat;
				// PNG is chosen for a bitmap with alpha unless its name ends with "_background",
				// and for any name made of "code_" plus 4 to 8 digits; everything else is JPEG.
				// Example: "logo" with alpha gives PNG, "main_background" with alpha gives JPEG,
				// and "code_1234" gives PNG even without alpha.
				if ((bitmap.hasAlpha() && !imageName.endsWith("_background")) || (imageName != null && imageName.matches("code_\\d{4,8}$"))) {
					imgFormat = CompressFormat.PNG;
				} else {
					imgFormat = CompressFormat.JPEG;
				}

				// If compress returns false, the stream is left open and its bytes, possibly none,
				// are still uploaded.
				if (bitmap.compress(imgFormat, 100, out)) {
					out.flush();
					out.close();
				}

				result = DoorcomClient.instance.uploadImage(device, session, fileName, out.toByteArray(), imgFormat == CompressFormat.JPEG ? "image/jpeg" : "image/png", getContext());
			} else {
				result = DoorcomClient.instance.deleteRemoteFile(getContext(), session, device, fileName);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}


        return result;
    }

    @Override
    public void deliver(Object result) {
        Integer statusCode = (Integer) result;
		
		// Only an exact 200 dismisses the spinner. A null result, left when an IOException is
		// caught in compute, reaches the callback as status 0, a failure.
		int status = statusCode != null ? statusCode : 0;
		if (status == 200) {
			HudManager.dismissHud();
		}
		
        if (callback != null) {
            callback.onStatus(status);
        }
    }

    @Override
    public void onError() {
        HudManager.showSpinnerHud(getContext(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
    }


}
