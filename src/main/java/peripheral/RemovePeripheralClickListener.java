/*
 * Asks for confirmation before removing a peripheral from the detail screen. The dialog's No
 * button uses DismissClickListener code 28. Yes hands off to DialogClickListener3 code 26, which
 * holds this listener and through it the fragment.
 */
package peripheral;

import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralFragment;

public final class RemovePeripheralClickListener implements View.OnClickListener {
    public final ConfigureDetailPeripheralFragment fragment;

    public RemovePeripheralClickListener(ConfigureDetailPeripheralFragment configureDetailPeripheralFragment) {
        this.fragment = configureDetailPeripheralFragment;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.context);
        builder.setMessage(this.fragment.getText(R.string.admin_peripheral_his_settings_config_remove_dialog)).setNegativeButton(R.string.common_no, new DismissClickListener(28)).setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 26));
        // A new dialog is built and shown on each click.
        builder.create().show();
    }
}
