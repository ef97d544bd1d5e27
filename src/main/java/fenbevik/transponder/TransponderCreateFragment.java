/*
 * Screen for adding a transponder. It uses the create layout and wires its unlock button to
 * TransponderClickListener action 0. On confirm it sends a new Transponder through DeviceTask
 * action 5 once the name is non-empty.
 */
package fenbevik.transponder;

import app.ui.DeviceTask;
import app.util.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.Transponder;

public class TransponderCreateFragment extends TransponderFragmentBase
{
    // Lets helper tasks run the inherited confirmSelection.
    public static void finishAfterSave(TransponderCreateFragment fragment)
    {
        fragment.superConfirmSelection();
    }

    @Override
    public final String getTitleText()
    {
        return getString(R.string.admin_transponder_title);
    }
    
    @Override
    public final void refreshTitleBar()
    {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        layoutId = R.layout.fragment_admin_transponder_create;
        super.onCreateView(inflater, container, savedInstanceState);

        Button buttonActor = (Button) findViewById2(R.id.fragment_admin_transponder_create_unlock_btn);
        buttonActor.setOnClickListener(new TransponderClickListener(this,
            0));

        setActionText(getString(R.string.add));
        // In view-only mode the button is hidden, so confirmSelection cannot be triggered from it.
        if(AppUtils.isViewOnlyMode())
        {
            buttonActor.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public final void confirmSelection()
    {
        // The new object copies id and date from the shown transponder. validateAndFill then sets
        // the name; an empty name shows a toast and sends nothing.
        Transponder newTransponder = new Transponder(credentialType, transponder.id,
                transponder.date, getActivity());
        if(validateAndFill(newTransponder))
            new DeviceTask(this, newTransponder, 5).execute();
    }

    private void superConfirmSelection()
    {
        // TransponderFragmentBase does not override confirmSelection, so this reaches the
        // implementation further up, which the override above otherwise hides.
        super.confirmSelection();
    }
}
