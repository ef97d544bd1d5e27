/*
 * One click handler shared by several screens: action picks the branch, and each branch casts
 * target to the fragment type it expects, so a mismatched pair fails with ClassCastException.
 * Actions 0 and 1 confirm the create and edit screens, 2 opens the picker for unregistered
 * transponders, and 3 starts a speed test. Action 4 submits a factory reset email, and any other
 * value starts the factory reset task.
 */
package fenbevik.transponder;

import app.action.TypedHolder;
import app.adapter.ChooserAdapter;
import app.adapter.LinkListItem;
import app.admin.BaseFragment2;
import app.settings.factoryreset.FactoryResetFinishFragment;
import app.settings.factoryreset.FactoryResetProceedFragment;
import settings.IntercomSelectionFragment;
import app.ui.BaseDeviceFragment;
import app.ui.FeedbackFragment;
import app.ui.MultiTask;
import app.util.DialogUtils;

import android.os.AsyncTask;
import android.util.Patterns;
import android.view.View;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class TransponderClickListener implements View.OnClickListener
{
    /**
     * Fixed at construction; it also fixes which subtype target must be.
     */
    public final int action;
    
    public final BaseFragment2 target;
    
    public TransponderClickListener(BaseFragment2 fragment, int ownAction)
    {
        action = ownAction;
        target = fragment;
    }
    
    @Override
    public final void onClick(View v)
    {
        switch(action)
        {
        case 0:
            ((TransponderCreateFragment)target).confirmSelection();
            return;
        case 1:
            ((TransponderEditFragment)target).confirmSelection();
            return;
        case 2:
        {
            NetworkListScreen screen = (NetworkListScreen)target;
            // A new transponder is one the device has read but that has no name yet, so adding
            // starts from the list of those tags; picking one opens it.
            UnregisteredTransponderFragment picker = new UnregisteredTransponderFragment();
            // The picker lists tags of the same credential type as the list screen.
            picker.credentialType = screen.credentialType;
            screen.controller.connectPeripheral(picker, null);
            return;
        }
        case 3:
        {
            IntercomSelectionFragment fragment = (IntercomSelectionFragment)target;
            TypedHolder callback = fragment.intercomStore;
            // Without an intercomStore the click does nothing.
            if(callback != null)
            {
                ChooserAdapter adapter = fragment.adapter;
                ArrayList selected = new ArrayList<>();
                // Collects the items whose checked state is true, using each key as an index into
                // adapter.items.
                for(Map.Entry entry : (Set<Map.Entry>) adapter.checkedStates.entrySet())
                {
                    if((Boolean) entry.getValue())
                    {
                        int position = (Integer) entry.getKey();
                        selected.add((LinkListItem) adapter.items.get(position));
                    }
                }
                int size = selected.size();
                FeedbackFragment receiver = (FeedbackFragment) callback.target;
                // An empty selection runs the test without stations instead of passing an empty
                // list.
                if(size > 0)
                    receiver.showSpeedTestConfirm(selected);
                else
                    FeedbackFragment.startSpeedTest(receiver, false);
            }
            return;
        }
        case 4:
        {
            FactoryResetFinishFragment fragment = (FactoryResetFinishFragment)target;
            String email = fragment.emailAddress;
            // A non-empty emailAddress already stored wins. Otherwise the field's text is taken
            // only if it matches Patterns.EMAIL_ADDRESS, so text without an at-sign leaves
            // emailAddress empty and the invalid-email message is shown.
            if((email == null || email.length() == 0)
                    && Patterns.EMAIL_ADDRESS.matcher(fragment.emailField.getText().toString()).matches())
                fragment.emailAddress = fragment.emailField.getText().toString();
            String enteredEmail = fragment.emailAddress;
            if(enteredEmail != null && enteredEmail.length() > 0)
                new MultiTask(fragment, 12).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            else
                DialogUtils.showMessage(fragment.getActivity(), R.string.common_invalid_email);
            return;
        }
        default:
        {
            FactoryResetProceedFragment fragment = (FactoryResetProceedFragment)target;
            MultiTask task = new MultiTask(fragment, 13);
            // The task is stored on the fragment before it starts, so the fragment holds it while
            // it runs.
            fragment.resetTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        }
    }
}
