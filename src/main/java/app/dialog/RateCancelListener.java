/*
 * When the dialog is cancelled, clears the stored install date and launch count in the RateThisApp
 * preferences and records the current time as the ask-later date.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class RateCancelListener implements DialogInterface.OnCancelListener {

    public final Context context;

    public RateCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Context context = this.context;
        // Mode 0 is MODE_PRIVATE. The two editors apply their changes in order to the same
        // preferences file.
        SharedPreferences.Editor editor = context.getSharedPreferences("RateThisApp", 0).edit();
        editor.remove("rta_install_date");
        editor.remove("rta_launch_times");
        editor.apply();
        SharedPreferences.Editor laterEditor = context.getSharedPreferences("RateThisApp", 0).edit();
        laterEditor.putLong("rta_ask_later_date", System.currentTimeMillis());
        laterEditor.apply();
    }
}
