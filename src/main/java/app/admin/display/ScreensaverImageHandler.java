/*
 * Handles the screensaver image picker and its upload/delete menu for ScreensaverFragment. A
 * picked image is decoded from its content URI, or taken from Logger.loadCapturedBitmap when there
 * is no URI, then fitted and shown. A decode failure or exception shows an error HUD and keeps the
 * current image.
 */
package app.admin.display;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;

import app.messaging.Logger;
import app.dialog.HudManager;
import app.device2.DisplayModule;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

public final class ScreensaverImageHandler implements ActivityResultCallback, PopupMenu.OnMenuItemClickListener {
    public final ScreensaverFragment fragment;

    public ScreensaverImageHandler(ScreensaverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        // A cancelled pick or a result without an intent is ignored, so no data here never reaches
        // loadCapturedBitmap.
        if (data == null) return;
        try {
            Uri uri = data.getData();
            Bitmap bitmap;
            if (uri != null && fragment.getActivity() != null) {
                bitmap = BitmapFactory.decodeStream(fragment.getActivity().getContentResolver().openInputStream(uri));
            } else {
                bitmap = Logger.loadCapturedBitmap(fragment.getActivity());
            }
            if (bitmap != null) {
                fragment.setChanges(true);
                // The size is always 800 by 480, whatever the module.
                fragment.screensaverBitmap = DisplayModule.fitBitmap(bitmap, 800, 480, true, Color.BLACK);
                fragment.backgroundView.setImageBitmap(fragment.screensaverBitmap);
            } else {
                HudManager.showErrorHud(fragment.context, fragment.getString(R.string.admin_display_image_not_decoded));
            }
        } catch (Exception e) {
            e.printStackTrace();
            HudManager.showErrorHud(fragment.context, fragment.getString(R.string.admin_display_image_not_decoded));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.upload) {
            // Upload launches the fragment's picker directly; the result comes back to the
            // ScreensaverImageHandler registered in onCreateView.
            fragment.imagePickerLauncher.launch(DialogUtils.createImageChooserIntent(fragment.getActivity()));
            return true;
        } else if (itemId == R.id.delete) {
            // Delete marks changes and clears the edit; the removal is sent on confirm.
            fragment.setChanges(true);
            fragment.screensaverBitmap = null;
            fragment.backgroundView.setImageBitmap(null);
            return true;
        }
        return false;
    }

}
