/*
 * Shows one transponder's id, name and last-read date, with a single action button whose label and
 * target depend on whether the transponder is new. The caller sets credentialType, transponder,
 * creating and resultListener before the view is built, because onCreateView reads them. A tap
 * goes through DetailActionListener to openAction. For a new transponder, openAction builds a
 * create screen that carries the same fields. Otherwise it asks the admin controller to open the
 * edit screen.
 */
package fenbevik.transponder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.admin2.AdminBaseFragment;
import app.admin2.ValidityChangeListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

/**
 * One transponder as the device has seen it: its id, its name and when it was last read. A
 * transponder without a name (a tag read by the device but not registered) can be added from
 * here; a registered one can be edited.
 */
public class TransponderDetailFragment extends AdminBaseFragment {

    public CredentialType credentialType;
    public Transponder transponder;
    /** Whether the transponder is new, so the screen offers adding it. */
    public boolean creating;
    /** Handed on to the add or edit screen. */
    public ValidityChangeListener resultListener;

    @Override
    public String getTitleText() {
        return getString(R.string.admin_transponder_title);
    }

    /** A transponder without a name is not registered yet. */
    public final boolean isNew() {
        // Either condition is enough. A named transponder still counts as new when creating is
        // set: name "Front" with creating true shows Add.
        return creating || transponder.name == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId is assigned before the base call, and findViewById2 and rootView are used only
        // after it.
        layoutId = R.layout.fragment_admin_transponder_detail;
        super.onCreateView(inflater, container, savedInstanceState);

        ((TextView) findViewById2(R.id.fragment_admin_transponder_detail_id_tv))
                .setText(getString(R.string.admin_transponder_detail_id, transponder.id));
        // transponder must be non-null by now because it is dereferenced without a check. A
        // missing name or date hides its row rather than leaving it blank.
        TextView nameText = (TextView) findViewById2(R.id.fragment_admin_transponder_detail_name_tv);
        if (transponder.name != null) {
            // The font handler is set up with the activity before the name span is built from it.
            UTF16FontHandler.init(getActivity());
            nameText.setText(UTF16FontHandler.createFallbackSpan(transponder.name));
        } else {
            nameText.setVisibility(View.GONE);
        }
        TextView dateText = (TextView) findViewById2(R.id.fragment_admin_transponder_detail_date_tv);
        String date = transponder.getFormattedDate();
        if (date != null) {
            dateText.setText(date);
        } else {
            dateText.setVisibility(View.GONE);
        }

        Button actionButton = (Button) findViewById2(R.id.fragment_admin_transponder_detail_action_btn);
        // The label follows isNew(), so it always matches the branch openAction takes on a tap.
        actionButton.setText(isNew() ? R.string.add : R.string.common_edit);
        actionButton.setOnClickListener(new DetailActionListener(this));
        return rootView;
    }

    /**
     * Opens the screen that adds the transponder (new) or changes it (registered).
     */
    public final void openAction() {
        if (isNew()) {
            TransponderCreateFragment fragment = new TransponderCreateFragment();
            fragment.credentialType = credentialType;
            fragment.transponder = transponder;
            // creating is set to true here even when the transponder counted as new only because
            // its name is null.
            fragment.creating = true;
            fragment.resultListener = resultListener;
            // Only the add path hands on resultListener; the edit path passes just the type and
            // the transponder.
            controller.connectPeripheral(fragment, null);
        } else {
            controller.openTransponderEdit(credentialType, transponder);
        }
    }

    /** The action button of {@link TransponderDetailFragment}. */
    public static final class DetailActionListener implements View.OnClickListener {
        public final TransponderDetailFragment fragment;

        public DetailActionListener(TransponderDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openAction();
        }
    }
}
