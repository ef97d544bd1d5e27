/*
 * Handles a click in the share dialog of the QR code edit screen. Mode 0 shares the saved token's
 * name and content through showShareDialog. Any other mode renders the current code field as a QR
 * image and exports it, with name and content lines, to a PDF. It keeps that file in the
 * fragment's qrFile and opens it in a PDF viewer, falling back to showShareDialog on any
 * exception.
 */
package app.qrcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import app.util.AppUtils;
import app.util.FenbevikUtils;
import app.widget.TextViewUtils;

import com.fenbevik.fenbevik.R;
import com.google.zxing.BarcodeFormat;

public final class ShareQrClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final QrCodeEditFragment fragment;

    public ShareQrClickListener(QrCodeEditFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                QrCodeEditFragment qrCodeEditFragment = fragment;
                // Uses the token's stored values, so unsaved edits in the fields are not shared
                // here.
                qrCodeEditFragment.showShareDialog(qrCodeEditFragment.getString(R.string.common_displayname) + ": " + qrCodeEditFragment.token.getDisplayName(), qrCodeEditFragment.getString(R.string.admin_qr_codes_content) + ": " + qrCodeEditFragment.token.token);
                return;
            default:
                QrCodeEditFragment qrCodeEditFragment2 = fragment;
                String string = qrCodeEditFragment2.getString(R.string.common_displayname);
                String str = ": ";
                StringBuilder sb = new StringBuilder();
                sb.append(string);
                sb.append(str);
                // Unlike mode 0, this reads the current field texts, which may not be saved yet.
                sb.append(TextViewUtils.getTrimmedText(qrCodeEditFragment2.displayNameEdit));
                String sb2 = sb.toString();
                StringBuilder sb3 = new StringBuilder();
                sb3.append(qrCodeEditFragment2.getString(R.string.admin_qr_codes_content));
                sb3.append(str);
                sb3.append(TextViewUtils.getTrimmedText(qrCodeEditFragment2.codeEdit));
                String sb4 = sb3.toString();
                String trimmedText = TextViewUtils.getTrimmedText(qrCodeEditFragment2.codeEdit);
                try {
                    // Draws a 350 by 350 QR code of the trimmed content. A null bitmap ends the
                    // click with no output and no fallback.
                    Bitmap qrCode = AppUtils.encodeBarcode(trimmedText, BarcodeFormat.QR_CODE, 350, 350);
                    if (qrCode != null) {
                        qrCodeEditFragment2.qrFile = FenbevikUtils.exportDoorPdf(sb2, sb4, qrCode, qrCodeEditFragment2.context);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The read grant lets the viewer open the FileProvider URI. setDataAndType
                        // then sets data and type together, replacing the type set just before.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("application/pdf");
                        intent.setDataAndType(FileProvider.getUriForFile(qrCodeEditFragment2.context, "com.fenbevik.fenbevik.provider", qrCodeEditFragment2.qrFile), "application/pdf");
                        // The intent is started only while the fragment is attached to an
                        // activity.
                        if (qrCodeEditFragment2.getActivity() != null) {
                            qrCodeEditFragment2.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    qrCodeEditFragment2.showShareDialog(sb2, sb4);
                }
                return;
        }
    }
}
