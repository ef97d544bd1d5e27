/*
 * One callback class serves AdminDisplayFragment in several roles, chosen by the type code given
 * at construction: picker results, popup menu picks, image save statuses and the settings update
 * result. Each save reply writes a status into the fragment's pendingResults and commits the new
 * value to settings only on success. It then calls checkResults so the save can finish or fail.
 * Picker results are decoded and passed to applyPickedBitmap, which uses the target stored by
 * pickImage.
 */
package app.admin.display;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;

import app.messaging.Logger;
import app.device2.KeypadResultListener;
import app.device2.StatusCallback;
import app.dialog.HudManager;

import com.fenbevik.fenbevik.R;

import java.util.concurrent.ConcurrentHashMap;

public final class ImageSettingsHandler implements ActivityResultCallback
        , StatusCallback, KeypadResultListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Role code: in onStatus, 1 is the background save and any other type the logo save; in
     * onMenuItemClick, 4 is the background menu and any other type the logo menu. onResult and
     * onActivityResult ignore it.
     */
    public final int type;
    public final AdminDisplayFragment fragment;

    public ImageSettingsHandler(AdminDisplayFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean success) {
        ConcurrentHashMap results = fragment.pendingResults;
        // Any failure is stored as 500, so checkResults sees a finished failure rather than the
        // pending -1.
        results.put("settings", success ? 200 : 500);
        if (success) {
            fragment.saveTexts();
        }
        fragment.checkResults(results);
    }

    @Override
    public void onStatus(int status) {
        switch (type) {
            case 1: {
                ConcurrentHashMap results = fragment.pendingResults;
                results.put("main_background", status);
                if (status == 200) {
                    // A successful background save is committed to settings.logoBitmap, and a logo
                    // save below to settings.screensaverBitmap, matching the pairing in
                    // loadSettings.
                    fragment.settings.logoBitmap = fragment.backgroundBitmap;
                }
                fragment.checkResults(results);
                return;
            }
            default: {
                ConcurrentHashMap results = fragment.pendingResults;
                results.put("logo", status);
                if (status == 200) {
                    fragment.settings.screensaverBitmap = fragment.logoBitmap;
                }
                fragment.checkResults(results);
                return;
            }
        }
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        // Only OK results are handled; a cancelled pick leaves pendingTarget set.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            try {
                Bitmap bitmap;
                // A content URI is decoded through the content resolver. Without a URI or an
                // activity, or without any intent data, Logger.loadCapturedBitmap supplies the
                // image.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null && fragment.getActivity() != null) {
                        bitmap = BitmapFactory.decodeStream(fragment.getActivity().getContentResolver().openInputStream(uri));
                    } else {
                        bitmap = Logger.loadCapturedBitmap(fragment.getActivity());
                    }
                    if (bitmap != null) {
                        fragment.applyPickedBitmap(bitmap);
                    } else {
                        HudManager.showErrorHud(fragment.context, fragment.getString(R.string.admin_display_image_not_decoded));
                    }
                } else {
                    bitmap = Logger.loadCapturedBitmap(fragment.getActivity());
                }
                if (bitmap != null) {
                    fragment.applyPickedBitmap(bitmap);
                } else {
                    HudManager.showErrorHud(fragment.context, fragment.getString(R.string.admin_display_image_not_decoded));
                }
            } catch (Exception e) {
                e.printStackTrace();
                HudManager.showErrorHud(fragment.context, fragment.getString(R.string.admin_display_image_not_decoded));
            } finally {
                // Cleared after every OK result, even after an error, so the next result succeeds
                // only after pickImage sets a new target.
                fragment.pendingTarget = null;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (type) {
            case 4: {
                int itemId = item.getItemId();
                boolean handled = true;
                if (itemId == R.id.upload) {
                    fragment.pickImage("main_background");
                } else if (itemId == R.id.delete) {
                    fragment.setChanges(true);
                    fragment.backgroundBitmap = null;
                    fragment.backgroundView.setImageBitmap(null);
                    fragment.updateLogoPreview();
                } else {
                    handled = false;
                }
                return handled;
            }
            default: {
                int itemId = item.getItemId();
                boolean handled = true;
                if (itemId == R.id.upload) {
                    fragment.pickImage("logo");
                } else if (itemId == R.id.delete) {
                    fragment.setChanges(true);
                    fragment.logoBitmap = null;
                    fragment.updateLogoPreview();
                } else {
                    handled = false;
                }
                return handled;
            }
        }
    }
}
