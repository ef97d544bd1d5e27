/*
 * Edits one QR code access token on top of the inherited access-code detail screen. onCreateView
 * decides whether the token is new or existing. onResume adapts the inherited views for QR content
 * and wires the share and delete buttons. confirmSelection copies the fields into the token and
 * starts an AccessSaveTask in its QR code mode. A PDF exported for sharing is kept in qrFile and
 * deleted when the title bar is refreshed.
 */
package app.qrcode;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.admin.keypad.AccessKeycodeDetailFragment;
import app.ui.BaseDeviceFragment;
import app.ui.ClickDispatcher2;
import app.ui.MultiCallbackHandler;
import app.ui.TextChangeWatcher;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.widget.TextViewUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessToken;

import net.digest.Encoding;

import java.io.File;

public class QrCodeEditFragment extends AccessKeycodeDetailFragment {

    /**
     * The item as it was when the screen opened. It stays null for a new token and is passed to
     * the save task as the item being replaced.
     */
    public AccessItem originalItem;
    /**
     * True when no item was supplied. It hides the delete button and makes onResume fill in a
     * random token.
     */
    public boolean isNew;
    public File qrFile;
    public AccessToken token;

    /**
     * Both fields must be non-empty before saving; otherwise a toast explains why and nothing is
     * sent. The state is saved before the trimmed texts are copied into the token that the task
     * sends.
     */
    @Override
    public final void confirmSelection() {
        if (this.codeEdit.getText() != null && this.codeEdit.getText().length() != 0 && this.displayNameEdit.getText() != null && this.displayNameEdit.getText().length() != 0) {
            AccessToken accessToken = this.token;
            saveState();
            accessToken.token = TextViewUtils.getTrimmedText(this.codeEdit);
            accessToken.name = TextViewUtils.getTrimmedText(this.displayNameEdit);
            BaseDeviceFragment baseDeviceFragment = this.controller;
            new AccessSaveTask(this.token, this.originalItem, baseDeviceFragment.device, baseDeviceFragment.info, this.editor, new MultiCallbackHandler(this, 20), this.context).execute(new Void[0]);
        } else if (getActivity() != null) {
            DialogUtils.makeToast(getActivity(), getActivity().getString(R.string.admin_qr_codes_content_or_name_empty), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_qr_code);
    }

    public final String getTypeKey() {
        return "qrcode";
    }

    @Override
    public final boolean isButtonCode() {
        return false;
    }

    public final void showShareDialog(String subject, String text) {
        FenbevikUtils.shareQrCodeByEmail(subject, text, getString(R.string.common_displayname) + ": ", getString(R.string.admin_qr_codes_content) + ": ", token.token, null, getContext());
    }

    /**
     * Clears the initialized flag. token is replaced only when the new item is an AccessToken;
     * otherwise it keeps its previous value.
     */
    public final void setItem(AccessItem accessItem) {
        this.accessItem = accessItem;
        this.initialized = false;
        if (this.accessItem instanceof AccessToken) {
            this.token = (AccessToken) this.accessItem;
        }
    }

    /** A scanned QR code becomes the content of the token. */
    public final void onScanResult(String content) {
        if (content != null && this.codeEdit != null) {
            this.codeEdit.setText(content);
            setChanges(true);
        }
    }

    /**
     * Both trimmed texts must be non-null and non-empty, so a field holding only whitespace counts
     * as empty.
     */
    public final boolean isInputComplete() {
        String trimmedText = TextViewUtils.getTrimmedText(this.displayNameEdit);
        String trimmedText2 = TextViewUtils.getTrimmedText(this.codeEdit);
        return trimmedText != null && !trimmedText.isEmpty() && trimmedText2 != null && !trimmedText2.isEmpty();
    }

    /**
     * The layout and the item are settled here, before the inherited onCreateView runs. With no
     * item, a fresh AccessToken is created and marked new; otherwise the given item is remembered
     * as the original.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.layoutId = R.layout.fragment_admin_access_item_management_edit;
        this.displayNameWatcher = null;
        if (this.accessItem == null) {
            this.isNew = true;
            this.accessItem = new AccessToken();
            this.token = (AccessToken) this.accessItem;
        } else {
            this.originalItem = this.accessItem;
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * The code field is limited to 60 characters. An existing token's content is reloaded only
     * while there are no unsaved changes, so edits survive a resume. The save button and the
     * visible row are hidden.
     */
    @Override
    public final void onResume() {
        this.codeWatcher = null;
        super.onResume();
        Button deleteBtn = (Button) findViewById2(R.id.fragment_admin_access_module_management_edit_delete_btn);
        Button qrShareBtn = (Button) findViewById2(R.id.fragment_admin_access_module_management_detail_basics_share_qr_code_btn);
        qrShareBtn.setVisibility(View.VISIBLE);
        qrShareBtn.setOnClickListener(new ClickDispatcher2(this, 12));
        // Sharing needs both a name and content. The watcher added below receives the same button.
        qrShareBtn.setEnabled(isInputComplete());

        this.codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        // A new QR code starts with a random 32-character token.
        if (this.isNew) {
            // This runs on every resume, so only an empty field gets a token and entered or
            // scanned content is kept when the screen comes back.
            if (this.codeEdit.length() == 0) {
                this.codeEdit.setText(Encoding.randomString(32, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
            }
        } else if (!hasChanges()) {
            this.codeEdit.setText(this.token.token);
        }
        this.codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        this.codeEdit.setHint("");
        this.visibleRow.setVisibility(View.GONE);
        this.codeLabel.setText(R.string.admin_qr_codes_content);

        Button saveBtn = (Button) findViewById2(R.id.fragment_admin_access_module_management_edit_save_btn);
        saveBtn.setVisibility(View.GONE);

        this.displayNameEdit.removeTextChangedListener(this.displayNameWatcher);
        InputFilter quoteFilter = new QuoteFilter(this);
        this.displayNameEdit.setFilters(new InputFilter[]{quoteFilter});
        TextChangeWatcher textChangeWatcher = new TextChangeWatcher(this, qrShareBtn, 4);
        this.displayNameEdit.addTextChangedListener(textChangeWatcher);
        this.codeEdit.addTextChangedListener(textChangeWatcher);
        // A new token has nothing on the device to remove, so its delete button is hidden.
        if (this.isNew) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setOnClickListener(new RemoveQrClickListener(this));
        }
    }

    /**
     * qrFile keeps its reference after the delete, so a later refresh calls delete again on a
     * missing file, which just returns false.
     */
    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
        File file = this.qrFile;
        if (file != null) {
            file.delete();
        }
    }
}
