/*
 * Shows one smart lock's sync password both as a 500 by 500 QR code and as text, with buttons that
 * SmartlockClickListener handles by code. The static updateSmartlock changes the lock's local
 * state, starts a LoginTask for it in the background and closes the screen without waiting. api
 * and smartlock must be set before the view is created.
 */
package settings;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.admin.BaseFragment2;
import app.fenbevik.core.SmartlockListController;
import app.enroll.LoginTask;
import app.installation.Action;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

public class SmartlockOauthDetailFragment extends BaseFragment2 {
    public SmartlockListController api;
    public ApiSmartlock smartlock;

    public static void updateSmartlock(SmartlockOauthDetailFragment fragment, boolean disabled, Action action) {
        ApiSmartlock smartlock = fragment.smartlock;
        // The sync password is cleared and enabled is set to the inverse of disabled before the
        // task starts, so passing false leaves the lock enabled.
        smartlock.syncPassword = null;
        smartlock.enabled = !disabled;
        SmartlockListController controller = fragment.api;
        String lockId = smartlock.id;
        // getClass() throws NullPointerException here when api is null, before any task is
        // created.
        controller.getClass();
        LoginTask task = new LoginTask(controller);
        // Mode 2 of LoginTask: context the user, target the intercom, data the lock, extra the
        // follow-up action.
        task.data = lockId;
        task.extra = action;
        task.context = controller.userProfile;
        task.target = controller.account;
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // The list is refreshed and the screen closed right away, without waiting for the task's
        // result.
        fragment.api.refreshEnabledItems();
        fragment.onFinishRequested();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_settings2_smartlocks_oauth_detail;
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        ImageView imageView = (ImageView) findViewById2(R.id.fragment_settings2_smartlocks_oauth_detail_qr_code_iv);
        TextView textView = (TextView) findViewById2(R.id.fragment_settings2_smartlocks_oauth_detail_pin_tv);
        Button b1 = (Button) findViewById2(R.id.fragment_settings2_smartlocks_oauth_detail_new_configuration_btn);
        Button b2 = (Button) findViewById2(R.id.fragment_settings2_smartlocks_oauth_detail_deactivate_btn);
        Button b3 = (Button) findViewById2(R.id.fragment_settings2_smartlocks_oauth_detail_delete_data_btn);
        ((Button) findViewById2(R.id.fragment_settings2_smartlocks_oauth_detail_send_btn)).setOnClickListener(new SmartlockClickListener(this, 0));
        b2.setOnClickListener(new SmartlockClickListener(this, 1));
        b3.setOnClickListener(new SmartlockClickListener(this, 2));
        b1.setOnClickListener(new SmartlockClickListener(this, 3));

        Bitmap bitmap = null;
        try {
            bitmap = AppUtils.encodeBarcode(this.smartlock.syncPassword, BarcodeFormat.QR_CODE, 500, 500);
        } catch (WriterException ignore) {
        }
        // After an encoding failure the bitmap is still null, so the image view shows nothing
        // rather than the screen failing.
        imageView.setImageBitmap(bitmap);
        textView.setText(getString(R.string.smartlock_sync_pwd) + ": " + smartlock.syncPassword);
        applyTitle(smartlock.getDisplayName());
        return rootView;
    }
}
