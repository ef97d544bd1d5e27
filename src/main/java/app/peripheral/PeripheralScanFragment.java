/*
 * Base screen for connecting a peripheral by an identifier. onCreateView looks up the shared
 * views, clears the extra-field container and lets the subclass add its fields through
 * setupFields. The QR icon opens the scanner, and onActivityResult hands the decoded text to
 * applyScan. Continue calls startScan, which copies the inputs into the peripheral with readInput
 * and then starts MultiTask kind 11. The subclasses' hooks share the peripheral and view fields
 * set up here.
 */
package app.peripheral;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.admin2.AdminBaseFragment;
import app.ui.ClickDispatcher;
import app.ui.FirewallSettingsCallbacks;
import app.ui.MultiTask;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

/**
 * Connects a new peripheral: the user types or scans (QR code) what identifies it, and continue
 * lets the device scan for it (MultiTask kind 11, which opens the editor on success). Subclasses
 * say which identifier the peripheral needs.
 */
public abstract class PeripheralScanFragment extends AdminBaseFragment {
    /** A copy of the listed peripheral; the scan result is parsed into it. */
    public Peripheral peripheral;
    public FirewallSettingsCallbacks callbacks;
    public LinearLayout additionalItems;
    public EditText identifierField;
    public ImageView infoIcon;
    public ImageView qrCodeIcon;

    /** ClickDispatcher kind that explains the identifier. */
    public abstract int getInfoKind();

    /** Adds the subclass's fields and sets the identifier hint. */
    public abstract void setupFields(LayoutInflater inflater);

    /** Copies the entered values into the peripheral. */
    public abstract void readInput();

    /** Fills the fields from a scanned QR code; false when the code does not fit. */
    public abstract boolean applyScan(String contents);

    @Override
    public final String getTitleText() {
        return peripheral.getDisplayName();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the super call, which builds the rootView that findViewById2 searches and
        // that is returned at the end.
        layoutId = R.layout.fragment_admin_peripheral_connect;
        super.onCreateView(inflater, container, savedInstanceState);
        additionalItems = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_connect_additional_items_ll);
        identifierField = (EditText) findViewById2(R.id.fragment_admin_peripheral_connect_identifier_et);
        infoIcon = (ImageView) findViewById2(R.id.fragment_admin_peripheral_connect_identifier_header_info_iv);
        qrCodeIcon = (ImageView) findViewById2(R.id.fragment_admin_peripheral_connect_qrcode_iv);
        TextView continueButton = (TextView) findViewById2(R.id.fragment_admin_peripheral_connect_continue_btn_tv);
        // Cleared so that a recreated view does not get the extra fields twice.
        additionalItems.removeAllViews();
        // Runs after the lookups and the clearing, because subclasses write into identifierField
        // and additionalItems.
        setupFields(inflater);
        infoIcon.setOnClickListener(new ClickDispatcher(this, getInfoKind()));
        // Kind 0 opens the QR scanner and kind 1 starts the device scan; ScanClickListener
        // branches on these values.
        qrCodeIcon.setOnClickListener(new ScanClickListener(this, 0));
        continueButton.setOnClickListener(new ScanClickListener(this, 1));
        return rootView;
    }

    /**
     * Starts the device scan when the entered values make the peripheral configurable; otherwise
     * asks to check the inputs.
     */
    public final void startScan() {
        // The inputs are copied first, so isConfigurable judges what is currently typed rather
        // than stale values.
        readInput();
        if (!peripheral.isConfigurable()) {
            DialogUtils.showShortToastRes(getActivity(), R.string.common_check_inputs);
            return;
        }
        // Runs only when the peripheral reports itself configurable; a failed check leaves the
        // task unstarted.
        new MultiTask(this, 11).execute(new Void[0]);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; QRScan returns the decoded text as "data".
        if (resultCode == -1 && data != null) {
            String contents = data.getStringExtra("data");
            // The text is trimmed before applyScan, so " 12345678 " passes an 8-character check. A
            // missing extra or a rejected code gives the wrong-QR toast. The request code is not
            // checked, so any OK result with data is handled as a scan.
            if (contents == null || !applyScan(contents.trim())) {
                DialogUtils.showShortToastRes(getActivity(), R.string.wrong_qr);
            }
        }
    }
}
