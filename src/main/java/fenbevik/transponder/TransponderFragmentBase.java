/*
 * Builds the shared form for adding and editing a transponder. The first onCreateView opens the
 * transponder's settings through navigator, fills the id label and name field, and attaches input
 * filtering; later calls return the existing rootView. Subclasses call validateAndFill on confirm
 * to copy the trimmed name and its text direction into a fresh Transponder. The validity section's
 * callback is taken from resultListener just before bindViews, so resultListener has to be set
 * before the view is first created.
 */
package fenbevik.transponder;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbevik.fenbevik.R;

import app.filter.FilterConstants;
import app.admin2.InputChangeWatcher;
import app.admin2.TimeBasedActionFragmentBase;
import app.admin2.ValidityChangeListener;
import app.util.AppUtils;
import app.util.DialogUtils;

import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

/**
 * Shared base for the create and edit screens. Both credentialType and transponder must be set
 * before the view is created.
 */
public abstract class TransponderFragmentBase extends
        TimeBasedActionFragmentBase
{
    /**
     * Makes the setup in onCreateView run once per instance. nameEdit is assigned only during that
     * run, so validateAndFill needs the view to have been created.
     */
    public boolean initialized;
    public Transponder transponder;
    public CredentialType credentialType;
    public EditText nameEdit;
    /** Whether the transponder is being added rather than changed. */
    public boolean creating;
    /** Told about validity changes; becomes the callback of the validity section. */
    public ValidityChangeListener resultListener;
    
    @Override
    public String getTitleText()
    {
        return getString(R.string.admin_transponder_title);
    }
    
    public final String getKind()
    {
        return "relay";
    }
    
    @Override
    public final String getSourceKey()
    {
        return credentialType.label;
    }
    
    @Override
    public final String getSubtitle()
    {
        return transponder.id;
    }
    
    public final boolean validateAndFill(Transponder newTransponder)
    {
        // saveState runs before the name check, so it happens even when the name is rejected.
        saveState();
        // Surrounding whitespace is dropped, so "  Front door " becomes "Front door" and a name of
        // only spaces is rejected.
        String name = nameEdit.getText().toString().trim();
        if(name.length()>0)
        {
            newTransponder.name = name;
            newTransponder.nameIsRightToLeft = AppUtils
                    .isRtlText(nameEdit);
            return true;
        }
        DialogUtils.makeToast(getActivity(), getActivity().getString(
            R.string.admin_transponder_empty_name_error),
            Toast.LENGTH_LONG);
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        if(!initialized)
        {
            View rootView = this.rootView;
            initialized = true;
            
            navigator.tryOpen(credentialType.label, transponder.id, null, null);
            if(!controller.hasNotifySupport())
                navigator.removeGroup("notify");
            
            TextView txtId = (TextView) rootView
                    .findViewById(R.id.fragment_admin_transponder_detail_id_tv);
            nameEdit = (EditText) rootView
                    .findViewById(R.id.fragment_admin_transponder_detail_name_et);
            
            InputChangeWatcher textChangedHandler = new InputChangeWatcher(this, 11);
            
            txtId.setText(String.format(
                getString(R.string.admin_transponder_detail_id),
                transponder.id));
            // UTF16FontHandler is initialised before building the span for a stored name; a null
            // name shows an empty field.
            if(transponder.name != null)
            {
                UTF16FontHandler.init(getActivity());
                nameEdit.setText(UTF16FontHandler
                        .createFallbackSpan(transponder.name));
            }
            else
                nameEdit.setText("");
            
            getActivity();
            InputFilter[] filter = {
                    FilterConstants.NAME_FILTER };
            InputFilter[] filterFor2byte = {
                    new InputFilter.LengthFilter(30) };
            // The watcher gets NAME_FILTER, a 30-character LengthFilter and the message for the
            // 2-byte limit. It is added before the change watcher, and TextView calls watchers in
            // the order they were added.
            nameEdit.addTextChangedListener(new FilteredTextWatcher(
                filter, filterFor2byte,
                R.string.common_invalid_input_2byte_limit, null,
                getActivity()));
            nameEdit.addTextChangedListener(textChangedHandler);
            
            // A null resultListener leaves the inherited callback as it was.
            if (resultListener != null)
                callback = resultListener;
            super.bindViews(rootView);
        }
        return this.rootView;
    }
}
