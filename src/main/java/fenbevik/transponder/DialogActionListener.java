/*
 * Each dialog button gets its own instance with a fixed action. For a removal it reaches the edit
 * screen through the owner's target, and starts the delete with that screen's credential type,
 * activity, navigator, controller and transponder.
 */
package fenbevik.transponder;

import android.content.DialogInterface;

import de.solnotia.intercomlib.models.admin.Transponder;

/**
 * Buttons of the transponder screens' dialogs. Action 1 is the "yes" of the removal question of
 * {@link RemoveClickListener}: the transponder is deleted on the device; any other action only
 * closes the dialog.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final RemoveClickListener owner;
    public final int action;

    public DialogActionListener(RemoveClickListener owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 1) {
            TransponderEditFragment f = owner.target;
            Transponder transponder = f.transponder;
            // A single delete (no batch): the spinner shows while it runs, and the admin screen
            // reloads the list afterwards.
            new SaveTransponderTask(f.credentialType, f.getActivity(), f.navigator, f.controller, transponder,
                    true, null).execute(new Void[0]);
            // The changed mark is cleared and onFinishRequested runs right after the task starts,
            // without waiting for the delete to complete.
            f.setChanges(false);
            f.onFinishRequested();
        } else {
            dialog.dismiss();
        }
    }
}
