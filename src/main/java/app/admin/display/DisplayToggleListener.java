/*
 * Switch listener for three options of AdminDisplayFragment2, chosen by field: 0 sets
 * skipWelcomeScreen, 1 sets twoLines and any other value sets showCode.
 */
package app.admin.display;

import android.content.Context;
import android.widget.CompoundButton;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

public final class DisplayToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int field;
    public final AdminDisplayFragment2 fragmentSettings;

    public DisplayToggleListener(AdminDisplayFragment2 fragmentSettings, int field) {
        this.field = field;
        this.fragmentSettings = fragmentSettings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (field) {
            case 0:
                this.fragmentSettings.skipWelcomeScreen = isChecked;
                return;
            case 1:
                this.fragmentSettings.twoLines = isChecked;
                return;
            default: {
                AdminDisplayFragment2 instance = this.fragmentSettings;
                // Show the codes hint only when the option is newly switched on
                if (instance.showCode != isChecked && isChecked) {
                    Context context = instance.context;
                    // The hint depends on the font size: index 1 gets the plain hint and every
                    // other index the medium/big version.
                    DialogUtils.showInfo(instance.fontSizeIndex == 1 ? R.string.admin_display_show_codes_info
                            : R.string.admin_display_show_codes_info_medium_big, context);
                }
                instance.showCode = isChecked;
                return;
            }
        }
    }
}
