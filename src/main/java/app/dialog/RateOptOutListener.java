/*
 * Records an opt-out on click, both in the RateThisApp preferences and in RatePrefs.optedOut,
 * whichever button was pressed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class RateOptOutListener implements DialogInterface.OnClickListener {

    public final Context context;

    public RateOptOutListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("RateThisApp", 0).edit();
        editor.putBoolean("rta_opt_out", true);
        editor.apply();
        // Setting the static flag keeps the in-memory state in line with the stored value without
        // rereading the preferences.
        RatePrefs.optedOut = true;
    }
}
