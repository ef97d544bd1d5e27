/*
 * Shows a retained, non-cancelable dialog that guides the user through fingerprint enrollment. The
 * dialog is passed to a FingerprintEnrollTask as its FingerprintListener. getStepMessage turns a
 * step status into a prompt, swaps the fingerprint icon and posts nextStepRunnable one second
 * later. getResultMessage maps a final code to a success, already-known or generic error text.
 * onCreateDialog builds the view and the toolbar close menu, and onResume sizes the window to the
 * screen.
 */
package app.fingerprint;

import app.enroll.FingerprintEnrollTask;
import app.enroll.FingerprintListener;
import app.installation.Action;
import app.task.ReloadRunnable;
import app.transport.IntArrays;
import app.ui.ImageLoadTask;
import app.ui.MultiEventListener;
import app.util.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenbevik.fenbevik.R;

/**
 * The fingerprint enrollment dialog
 * <p/>
 */
public class FingerprintEnrollDialog
        extends DialogFragment
        implements FingerprintListener {

    /**
     * The current status
     */
    public int state;

    /**
     * The enrollment task
     */
    public FingerprintEnrollTask enrollTask;

    public TextView detailView;
    public TextView stepCountView;

    public ImageView fingerprintImage;
    public Toolbar toolbar;

    /**
     * Bound to the looper of the thread that constructs the dialog. getStepMessage posts the
     * delayed next-step runnable on it.
     */
    public final Handler handler = new Handler();

    /**
     * The place, enroll and remove icons are loaded in onCreateDialog and stay null until then.
     */
    public Drawable placeIcon;
    public Drawable enrollIcon;
    public Drawable removeIcon;

    /**
     * The icon chosen for the following step, set by getStepMessage just before it schedules
     * nextStepRunnable.
     */
    public Drawable currentIcon;

    /**
     * Reference to the fragment
     */
    public FragmentRef listener;
    /**
     * Fragment manager of the editing fragment, assigned by DialogClickListener before the task
     * starts.
     */
    public FragmentManager manager;

    /**
     * Creates the dialog
     */
    public FingerprintEnrollDialog() {

        // keep this instance across configuration changes:
        this.setRetainInstance(true);
    }

    /**
     * Clears the toolbar menu listener and runs the action on a new thread
     *
     * @param action the action to start
     */
    public final void startEnrollThread(final Action action) {
        // Clearing the menu listener first means close-menu clicks are no longer handled while the
        // action runs.
        if (this.toolbar != null) {
            toolbar.setOnMenuItemClickListener(null);
        }

        // The action runs off the calling thread, inside an ImageLoadTask bound to this dialog.
        final Thread thread = new Thread(new ImageLoadTask(this, action));
        thread.start();
    }

    /**
     * Gets the prompt for an enrollment step and updates the fingerprint icon
     *
     * @param status The index of the step
     * @return The prompt to display, or null if no prompt
     */
    public final String getStepMessage(final int status) {
        String str = null;

        // The raw status is used as an index into IntArrays.values(3) and converted to an ordinal.
        // An index out of range throws ArrayIndexOutOfBoundsException.
        int state = IntArrays.ordinal(IntArrays.values(3)[status]);

        Drawable nextIcon = null;
        // Ordinal 0 prompts to place the finger and ordinal 1 to remove it, and both schedule
        // nextStepRunnable. Ordinal 2 returns the bad-capture text without touching icons or
        // scheduling anything. Any other ordinal returns null.
        switch (state) {
            case 0:
                str = getString(R.string.admin_configure_doorcom_enroll_message_place_finger);
                // The image shown now and the next icon differ: the enroll icon is displayed
                // immediately, while placeIcon is kept in currentIcon for the delayed step.
                fingerprintImage.setImageDrawable(enrollIcon);

                nextIcon = placeIcon;

                break;
            case 1:
                str = getString(R.string.admin_configure_doorcom_enroll_message_remove_finger);
                nextIcon = removeIcon;

                fingerprintImage.setImageDrawable(placeIcon);

                break;
            case 2:
                return getString(R.string.admin_configure_doorcom_enroll_message_bad_capture);
            default:
                return null;
        }
        currentIcon = nextIcon;
        handler.postDelayed(nextStepRunnable, 1000);
        return str;
    }

    /**
     * This is an instance field initializer, so it runs during construction and the runnable
     * exists before getStepMessage can post it.
     */
    public final ReloadRunnable nextStepRunnable = new ReloadRunnable(this, 10);

    /**
     * returns the result message from the fingerprintCodes
     *
     * @param fingerprintCode the code that was passed on and should be read
     * @return string of the message
     */
    public final String getResultMessage(final int fingerprintCode) {
        int stringResId = 0;
        // The code is indexed into IntArrays.values(13) and converted to an ordinal, in the same
        // way as in getStepMessage.
        int result = IntArrays.ordinal(IntArrays.values(13)[fingerprintCode]);

        // Ordinal 0 gives success. Ordinal 4 gives the already-known text only while state is 2;
        // otherwise it falls through to default and returns the generic error, as every other
        // ordinal does. For example, ordinal 4 with state 1 yields the generic error. stringResId
        // is therefore always set before getString is called.
        switch (result) {
            case 4:
                if (state == 2) {
                    stringResId = R.string.admin_configure_doorcom_fingerprint_known;
                    break;
                }
            default:
                return getString(R.string.admin_configure_doorcom_enroll_error_generic);
            case 0:
                stringResId = R.string.admin_configure_doorcom_enroll_success;
        }
        return getString(stringResId);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View inflated = inflater.inflate(R.layout.dialog_enroll_fingerprint, null);

        stepCountView = (TextView) inflated.findViewById(R.id.dialog_enroll_fingerprint_step_count_tv);
        detailView = (TextView) inflated.findViewById(R.id.dialog_enroll_fingerprint_detail_tv);

        fingerprintImage = (ImageView) inflated.findViewById(R.id.dialog_enroll_fingerprint_iv);

        placeIcon = getContext().getResources().getDrawable(2131230958);
        enrollIcon = getContext().getResources().getDrawable(2131230956);
        removeIcon = getContext().getResources().getDrawable(2131230957);
        currentIcon = enrollIcon;

        Context ctx = getContext();

        // In dark mode the fingerprint image is tinted with the black icon tint color.
        if (ctx != null && DialogUtils.isDarkMode(ctx)) {
            fingerprintImage.setColorFilter(ctx.getResources().getColor(R.color.black_icon_tint_color));
        }

        // non-dismissible:
        this.setCancelable(false);

        // Starts at step 1 with the place-finger prompt, matching currentIcon being set to
        // enrollIcon above.
        stepCountView.setText(getString(R.string.common_step, String.valueOf(1)));
        detailView.setText(getString(R.string.admin_configure_doorcom_enroll_message_place_finger));

        // Set the layout for the dialog
        builder.setView(inflated);

        // The dialog is created before the toolbar is set up because the close menu listener needs
        // a reference to it.
        final Dialog dialog = builder.create();

        /**
         * The fake action bar on which we place the close button
         */
        toolbar = (Toolbar) inflated.findViewById(R.id.fake_action_bar);

        toolbar.inflateMenu(R.menu.close_menu);

        //add the menu click listener
        MultiEventListener cancelListener = new MultiEventListener(this, dialog, 16);

        toolbar.setOnMenuItemClickListener(cancelListener);

        // transparent window background:
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = getDialog();

        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is destroyed, for example on rotation.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }


    @Override
    public final void onResume() {
        super.onResume();

        final Window window = getDialog().getWindow();
        final Activity activity = getActivity();

        if (window == null || activity == null) {
            return;
        }

        final WindowManager.LayoutParams params = window.getAttributes();
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = activity.getWindowManager();

        wm.getDefaultDisplay().getMetrics(metrics);

        int desiredHeight;

        // Landscape uses nine tenths of the screen height, and portrait uses the height divided by
        // 1.75. For example, 1920 px in portrait gives 1097 px, and 1080 px in landscape gives 972
        // px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            desiredHeight = metrics.heightPixels - metrics.heightPixels / 10;
        } else {
            desiredHeight = (int) (metrics.heightPixels / 1.75);
        }

        // Width is 90% of the screen width, so 1080 px gives 972 px.
        int desiredWidth = (int) (metrics.widthPixels * 0.9);

        if (getContext() != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(new int[]{R.attr.actionBarSize});

            // The action bar height is added on top of this. If the attribute is missing, -1 is
            // added.
            desiredHeight += styledAttributes.getDimensionPixelSize(0, -1);

            styledAttributes.recycle();
        }

        // The sum is capped at the screen height. For example, 972 + 168 = 1140 on a 1080 px
        // landscape screen becomes 1080.
        params.height = desiredHeight <= metrics.heightPixels
                ? desiredHeight
                : metrics.heightPixels;

        params.width = desiredWidth;

        window.setAttributes(params);
    }

}
