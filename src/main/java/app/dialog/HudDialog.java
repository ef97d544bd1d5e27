/*
 * Plain Dialog built with the given theme; HudManager fills in its content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

public final class HudDialog extends Dialog {
    public HudDialog(Context context, int theme) {
        super(context, theme);
    }
}
