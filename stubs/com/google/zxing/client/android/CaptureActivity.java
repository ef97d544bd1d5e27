/*
 * Stand-in for the barcode scanner screen com.google.zxing.client.android.CaptureActivity (a
 * customised build of the zxing "Barcode Scanner" app that the project used and that no registry
 * serves). It has only the members that QRScan uses. It opens no camera and decodes nothing: the
 * screen shows the subclass's layout, keeps the scan settings, and Back closes it with
 * RESULT_CANCELED. A decoder that finds a code calls handleDecode, which the subclass overrides to
 * return the text.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.Result;

public class CaptureActivity extends Activity {

    /** Scan settings, as the subclass sets them from its extras. */
    protected boolean urc;
    protected int cameraId = -1;
    protected boolean barcodeMode;
    protected boolean relativePreview;
    protected boolean maxSquarePreview;
    protected boolean enableTorchOnScan;
    protected long autoFocusIntervalMs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
    }

    /**
     * Called with a decoded code, the frame it was found in (may be null) and the frame's scale.
     * The default closes the screen with the text as "SCAN_RESULT", as the scanner app does.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        setResult(RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", rawResult.getText()));
        finish();
    }

    public void setUrc(boolean urc) {
        this.urc = urc;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setBarcodeMode(boolean barcodeMode) {
        this.barcodeMode = barcodeMode;
    }

    public void setRelativePreview(boolean relativePreview) {
        this.relativePreview = relativePreview;
    }

    public void setMaxSquarePreview(boolean maxSquarePreview) {
        this.maxSquarePreview = maxSquarePreview;
    }

    public void setEnableTorchOnScan(boolean enableTorchOnScan) {
        this.enableTorchOnScan = enableTorchOnScan;
    }

    public void setAutoFocusIntervalMs(long autoFocusIntervalMs) {
        this.autoFocusIntervalMs = autoFocusIntervalMs;
    }
}
