/*
 * Bundles three unrelated deferred jobs into one Runnable, and the constructor used fixes which
 * one run performs. Kind 0 shows a drawable as the live view preview and decides whether the
 * progress spinner appears. Kind 1 moves a bottom sheet to a state. Kind 2 sleeps three seconds on
 * the calling thread, then posts a reload to the dialog activity's UI thread. Kind 0 touches
 * views, so it needs the UI thread, while kind 2 would freeze the screen for its wait if run
 * there.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.fenbevik.fenbevik.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.device.DemoAccountManager;
import app.device.IntercomInfo;
import app.fingerprint.FingerprintEnrollDialog;
import app.installation.Action;
import app.model.IntercomRegistry;
import app.task.ReloadRunnable;
import app.util.AppUtils;
import app.util.DialogUtils;
import de.solnotia.intercomlib.view.ZoomableImageView;

public final class ImageLoadTask implements Runnable {
    public final int kind;

    public final Object target;
    /**
     * value holds the drawable resource id for kind 0, the target sheet state for kind 1, and the
     * sleep in milliseconds for kind 2. extra holds the status text, the view, or the Action.
     */
    public final int value;
    public final Object extra;

    /**
     * Kind 0: i is a drawable resource id, and text is an optional status line shown over the
     * preview.
     */
    public ImageLoadTask(LiveViewFragment target, int i, String text) {
        this.kind = 0;
        this.target = target;
        this.value = i;
        this.extra = text;
    }

    public ImageLoadTask(BottomSheetBehavior target, View view, int toState) {
        this.kind = 1;
        this.target = target;
        this.extra = view;
        this.value = toState;
    }

    public ImageLoadTask(FingerprintEnrollDialog target, Action action) {
        this.kind = 2;
        this.target = target;
        this.value = 3000;
        this.extra = action;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                LiveViewFragment _this = (LiveViewFragment) target;
                IntercomRegistry registry = _this.registry;
                boolean showProgress = true;
                IntercomInfo account = registry.getActiveDevice(true);
                // Change the preview image
                if (_this.imageView != null) {
                    // Only when this brand check passes is the bitmap decoded, cropped and handled
                    // below. Otherwise the resource is set directly and no spinner is shown.
                    if (AppUtils.isFenbevikBrand()) {
                        // Adjust preview image align
                        _this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        _this.opened = false;
                        String status;
                        Bitmap preview = BitmapFactory.decodeResource(_this.context.getResources(), this.value);
                        if (preview != null) {
                            // cropBitmap may hand back the same bitmap or a new copy; the identity
                            // test further down uses that to decide whether preview can be
                            // recycled.
                            Bitmap croppedBitmap = AppUtils.cropBitmap(preview, account, false);
                            LiveViewFragment.showFrame(_this, croppedBitmap);
                            status = (String) extra;
                            if (status != null) {
                                // Only show a text that is not blank
                                int p = 0;
                                int c;
                                int len = status.length();
                                // Walks code points rather than chars, so a supplementary
                                // character counts once. The first non-whitespace one shows the
                                // full text and stops, so an empty or all-whitespace text shows
                                // nothing.
                                while (p < len) {
                                    c = status.codePointAt(p);
                                    if (!Character.isWhitespace(c)) {
                                        _this.showInfoText(status);
                                        break;
                                    }
                                    p += Character.charCount(c);
                                }
                            }
                            // Free the source bitmap if a cropped copy was made
                            if (preview != croppedBitmap) {
                                // The isRecycled check and the swallowed exception stop a repeated
                                // recycle from breaking the preview update.
                                if (!preview.isRecycled()) {
                                    try {
                                        preview.recycle();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            int v = this.value;
                            // For these two drawables, while the fragment is still attached,
                            // ringing is cleared, the info text is replaced and the spinner stays
                            // hidden.
                            if ((v == R.drawable.app_poweroff
                                    || v == R.drawable.app_intercom_dark) && _this.getActivity() != null) {
                                // Reset ringing state
                                if (_this.ringing) {
                                    _this.ringing = false;
                                    _this.showNfrState();
                                }
                                if (account.videoSupport) {
                                    // Show watch always info text
                                    int info;
                                    if (account.watchAlwaysPermanentDisabled) {
                                        info = R.string.watch_always_permanent_info;
                                    } else {
                                        info = R.string.watch_always_info;
                                    }
                                    status = _this.getString(info);
                                    _this.showInfoText(status);
                                    // Alpha is 0.5 in dark mode and 0.2 otherwise; every other
                                    // drawable restores full opacity below.
                                    _this.imageView.setAlpha(DialogUtils.isDarkMode(_this.context) ? 0.5f : 0.2f);
                                } else {
                                    _this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    status = "";
                                    _this.showInfoText(status);
                                }
                                showProgress = false;
                            } else {
                                // Any other drawable shows the spinner unless there is no status
                                // view, a non-empty status text is already visible, or there is no
                                // registry or active device.
                                if (_this.statusTextView == null
                                        || _this.statusTextView.getVisibility() == View.VISIBLE && _this.statusTextView.getText().length() != 0
                                        || _this.registry == null || _this.registry.getActiveDevice(true) == null) {
                                    showProgress = false;
                                }
                                _this.imageView.setAlpha(1.0f);
                            }
                            // Reset zoom
                            ImageView imageView = _this.imageView;
                            if (imageView instanceof ZoomableImageView) {
                                ((ZoomableImageView) imageView).setOnTouchListener(null);
                                ((ZoomableImageView) _this.imageView).resetMatrix();
                            }
                        } else {
                            showProgress = false;
                        }
                    } else {
                        _this.imageView.setImageResource(this.value);
                        showProgress = false;
                    }
                } else {
                    showProgress = false;
                }
                if (_this.progressView != null) {
                    // Even when showProgress is still true, a launched demo or a demo account
                    // keeps the spinner hidden. INVISIBLE keeps its layout slot.
                    if (showProgress && !DemoAccountManager.getInstance().launched && !account.isDemoAccount()) {
                        // Show spinner
                        _this.progressView.setVisibility(View.VISIBLE);
                    } else {
                        _this.progressView.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }
            case 1: {
                BottomSheetBehavior behavior = (BottomSheetBehavior) target;
                View view = (View) extra;
                // Moves the sheet to state value.
                behavior.setState(value);
                return;
            }
            default: {
                try {
                    // Blocks the current thread for value milliseconds, 3000 from the constructor.
                    // An interrupt is only logged, and the code still goes on to the reload.
                    Thread.sleep(value);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                FingerprintEnrollDialog dialog = (FingerprintEnrollDialog) target;
                Activity activity = dialog.getActivity();
                // A detached dialog has no activity, so the reload is dropped rather than posted.
                if (activity != null) {
                    activity.runOnUiThread(new ReloadRunnable(this, 11));
                }
            }
        }
    }
}
