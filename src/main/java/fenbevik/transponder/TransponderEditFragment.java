/*
 * Screen for changing a stored transponder. The save button goes through TransponderClickListener
 * action 1 to confirmSelection, which sends an updated Transponder through DeviceTask action 6.
 * The delete button asks for confirmation through RemoveClickListener.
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

public class TransponderEditFragment extends TransponderFragmentBase
{
    // Lets helper tasks run the inherited confirmSelection.
    public static void finishAfterSave(TransponderEditFragment fragment)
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
        layoutId = R.layout.fragment_admin_transponder_edit;
        super.onCreateView(inflater, container, savedInstanceState);
        
        Button removeBtn = (Button) findViewById2(R.id.fragment_admin_transponder_edit_delete_btn);
        
        Button confirmBtn = (Button) findViewById2(R.id.fragment_admin_transponder_edit_save_btn);
        confirmBtn.setOnClickListener(new TransponderClickListener
                (this, 1));
        // View-only mode hides only the save button; the delete button stays visible and wired.
        if(AppUtils.isViewOnlyMode())
            confirmBtn.setVisibility(View.GONE);
        
        removeBtn.setOnClickListener(new RemoveClickListener(this));
        
        return rootView;
    }

    @Override
    public final void confirmSelection()
    {
        // The updated object keeps the stored id and date; only the name and its text direction
        // come from the form, and a blank name stops the save with a toast.
        Transponder t = new Transponder(credentialType, transponder.id, transponder.date, getActivity());
        if(validateAndFill(t))
            new DeviceTask(this, t, 6).execute();
    }

    private void superConfirmSelection()
    {
        // Bypasses the override above to run the version inherited past TransponderFragmentBase.
        super.confirmSelection();
    }
}
