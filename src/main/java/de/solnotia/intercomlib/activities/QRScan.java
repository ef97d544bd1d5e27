/*
 * Wraps the ZXing CaptureActivity: the scanner is configured from intent extras and brand checks,
 * and the decoded text is returned to the caller. The layout is replaced after super.onCreate.
 * Each option comes from an extra; camera id -1, false and 0 are used when an extra is absent. On
 * a decode the activity returns the result and finishes.
 */
package de.solnotia.intercomlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.util.AppUtils;

import com.fenbevik.fenbevik.R;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

import de.solnotia.intercomlib.app.IntercomApp;

public class QRScan extends CaptureActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set a custom view
        setContentView(R.layout.activity_qrscan);

        // Evaluate parameters for custom configuration.
        Bundle extras = getIntent().getExtras();
        // Applied even when the intent has no extras.
        setUrc(AppUtils.isUrcBrand(this));

        if (extras != null) {
            String owner = extras.getString("owner");
            // -1 when no camera was requested.
            setCameraId(extras.getInt("extra_camera_id", -1));
            setBarcodeMode(extras.getBoolean("extra_barcode_mode"));
            setRelativePreview(extras.getBoolean("extra_relative_preview"));
            setMaxSquarePreview(extras.getBoolean("extra_max_square_preview"));
            setEnableTorchOnScan(extras.getBoolean("extra_torch_on_scan"));
            setAutoFocusIntervalMs(extras.getLong("extra_auto_focus_interval"));
        }

        // Outside the main brand, and unless the door-station app name matches one fixed name
        // (case-insensitive), tablets follow the sensor while phones are fixed to portrait.
        if (!AppUtils.isFenbevikBrand()) {
            if (!"BHA-Management".equalsIgnoreCase(IntercomApp.appContext.getResources().getString(R.string.app_name_doorstation))) {
                if (AppUtils.isTablet()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    // Phones stay in portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    @Override
    public final void handleDecode(Result rawResult, Bitmap scaleBitmap, float scaleFactor) {

        rawResult.getText();
        Intent intent = new Intent();
        intent.toString();
        // The caller reads the decoded text from "data" and, when known, the ZXing format enum
        // from "barcode_format".
        intent.putExtra("data", rawResult.getText());

        if (rawResult.getBarcodeFormat() != null) {
            intent.putExtra("barcode_format", rawResult.getBarcodeFormat());
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
