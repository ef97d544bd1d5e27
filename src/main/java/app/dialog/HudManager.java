/*
 * Shows progress, error or success HUDs one at a time, tracking them in static fields shared by
 * every caller. Each show method first dismisses the current HUD, then builds a new one with
 * createHud and shows it. createHud stores the context and the cancelable flag, and returns null
 * for a null context or a finishing Activity. dismissHud checks the stored context before
 * dismissing and always forgets the dialog. Error and success HUDs also start a TaskRunnable on a
 * new thread.
 */
package app.dialog;

import app.ui.TaskRunnable;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.util.DialogClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

public abstract class HudManager {
    public static HudDialog hud;
    public static final HudHandler handler = new HudHandler();
    /**
     * Context from the last createHud call. It is set even when that call returns null, and
     * dismissHud judges health by it.
     */
    public static Context context;
    /**
     * Mirrors whether the last HUD was built cancelable: spinners set it false, error and success
     * HUDs set it true.
     */
    public static boolean cancelable;

    public static void updateHudMessage(
            final Context context,
            final String message) {
        cancelable = false;

        try {
            // When the current HUD is showing, only its text is replaced and whatever icon it has
            // stays. Otherwise a new spinner is shown with the message.
            if (null != hud && hud.isShowing()) {
                // Set Title
                final TextView titleView = (TextView) hud.findViewById(R.id.simplehud_message);
                titleView.setTextColor(ContextCompat.getColor(IntercomApp.appContext, R.color.white));
                titleView.setText(message);
            } else {
                showSpinnerHud(context, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSpinnerHud(
            final Context ctx,
            final String message) {
        try {
            cancelable = false;

            // Dismissal runs before createHud replaces the stored context, so the old HUD is
            // judged by its own context.
            dismissHud();
            hud = createHud(ctx, message, R.drawable.simplehud_spinner, false);
            if (null != hud) {
                hud.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorHud(Context ctx, String message) {
        dismissHud();
        hud = createHud(ctx, message, R.drawable.simplehud_error, true);
        if (null != hud) {
            try {
                hud.show();
                new Thread(new TaskRunnable(2)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showSuccessHud(Context ctx, String message) {
        dismissHud();

        // The exact, case-sensitive string "Error" brings up a non-cancelable alert with the
        // login-or-connection message and an OK button instead. No HUD is kept, so hud stays null.
        if ("Error".equals(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(ctx.getResources().getString(R.string.err_login_or_connection))
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_ok, new DialogClickListener
                            (ctx, 1));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            hud = createHud(ctx, message, R.drawable.simplehud_success, true);
            if (null != hud) {
                try {
                    hud.show();
                    new Thread(new TaskRunnable(2)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static HudDialog createHud(Context ctx, String message, final int indicator, final boolean showDisappearCountdown) {
        Context context = ctx;
        HudManager.context = context;
        cancelable = showDisappearCountdown;
        // Healthy means non-null and, for an Activity, not finishing. Other Context types only
        // need to be non-null.
        final boolean contextHealthy = null != context && (!(context instanceof Activity) || !((Activity) context).isFinishing());

        if (!contextHealthy) {
            return null;
        }

        try {
            final HudDialog hud = new HudDialog(context, R.style.SimpleHUD);
            hud.setContentView(R.layout.simplehud);

            final WindowManager.LayoutParams wlp = hud.getWindow().getAttributes();
            wlp.gravity = Gravity.CENTER;

            // Set Title
            final TextView titleView = hud.findViewById(R.id.simplehud_message);
            titleView.setTextColor(ContextCompat.getColor(IntercomApp.appContext, R.color.white));
            titleView.setText(message);

            final ImageView image = hud.findViewById(R.id.simplehud_image);
            image.setImageResource(indicator);
            // The indicator resource id is stored as the image's tag, so the shown state can be
            // read back from the view.
            image.setTag(indicator);

            // Only the spinner indicator is animated, using the progressbar animation.
            if (indicator == R.drawable.simplehud_spinner) {
                final Animation animation = AnimationUtils.loadAnimation(
                        context,
                        R.anim.progressbar);
                animation.start();
                image.startAnimation(animation);
            }

            hud.setCanceledOnTouchOutside(false);
            // Touches outside never cancel the HUD. The back key cancels it only when
            // showDisappearCountdown is true.
            hud.setCancelable(showDisappearCountdown);

            return hud;
        } catch (Exception e) {
            // Any failure while inflating or configuring the dialog yields null, and callers check
            // for that before showing.
            e.printStackTrace();
        }

        return null;
    }

    public static void dismissHud() {
        try {
            final boolean contextHealthy = null != context && (!(context instanceof Activity) || !((Activity) context).isFinishing());
            // With an unhealthy context the dialog is not dismissed, but the reference is still
            // cleared.
            if (contextHealthy) {
                if (null != HudManager.hud && HudManager.hud.isShowing()) {
                    HudManager.hud.dismiss();
                }
            }

            HudManager.hud = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
