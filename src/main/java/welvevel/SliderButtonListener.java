/*
 * One instance exists per button, told apart by mode. Back moves the pager one page left and
 * refreshes the navigation button and click listener, or calls onFinishRequested on page 0.
 * Forward checks the current page's flags in a fixed order: takePhoto first (camera or permission
 * request), then needsRequest (a SaveTask on the thread pool), and otherwise advancePage at once.
 */
package welvevel;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.solnotia.intercomlib.models.admin.SliderPage;

/**
 * Buttons below the external intercom setup slider. Mode 0 goes back one page (and leaves the
 * setup from the first page); mode 1 finishes the current page: it takes the photo the page asks
 * for, sends the page's request to the device, or just moves on.
 */
public final class SliderButtonListener implements View.OnClickListener {

    /** Request code of the camera permission, answered in onRequestPermissionsResult. */
    public static final int CAMERA_PERMISSION_REQUEST = 1653;

    public final WelveVelSliderFragment fragment;
    public final int mode;

    public SliderButtonListener(WelveVelSliderFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        WelveVelSliderFragment f = fragment;
        int current = f.pager.getCurrentItem();
        if (mode == 0) {
            if (current > 0) {
                f.pager.setCurrentItem(current - 1);
                f.updateNavigationButton();
                f.attachClickListener();
            } else {
                f.onFinishRequested();
            }
            return;
        }
        SliderPage page = f.intercomModels[current];
        // A page with both takePhoto and needsRequest only takes the photo on this click; its
        // request is not sent.
        if (page.takePhoto) {
            if (ContextCompat.checkSelfPermission(f.context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                WelveVelSliderFragment.startCamera(f);
            } else {
                // This click does not open the camera; that has to wait for the permission answer.
                f.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
        } else if (page.needsRequest) {
            // A request still running is not sent twice.
            if (f.saveTask == null || f.saveTask.getStatus() == android.os.AsyncTask.Status.FINISHED) {
                // A finished earlier task is replaced, so saveTask always points at the latest
                // one.
                f.saveTask = new SaveTask(f, current);
                // THREAD_POOL_EXECUTOR lets the request run beside other AsyncTasks instead of
                // queuing on the default serial executor.
                f.saveTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            f.advancePage(current);
        }
    }
}
