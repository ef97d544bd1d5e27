/*
 * Runs one of two deletions, chosen by the constructor that ran. Mode 0 deletes a DTMF entry on
 * the remote side and, on success, removes it locally; mode 1 removes one output from
 * controller.workingConfig and either saves the trimmed config or, if no outputs remain, deletes
 * the whole remote entry. doInBackground returns index on success, and -1 (mode 0) or null (mode
 * 1) otherwise. onPostExecute hands that value to onResult, which prunes DTMF entries or refreshes
 * the adapter before passing on to the base task.
 */
package app.enroll;

import android.content.Context;

import app.adapter.SwipeDeleteAdapter;
import app.fenbevik.core.ActionItem;
import app.fenbevik.core.TimetableEditor;
import app.dialog.HudManager;

import de.solnotia.intercomlib.models.admin.DtmfInput;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that either deletes a DTMF entry, or deletes the output at the specified index in the
 * timetable config. If deleting the output would leave no outputs then the entire entry is deleted instead.
 */
public final class DeleteOutputTask extends BaseDeleteTask
{
    /**
     * Shared editor; the task reads and resets its workingConfig and originalConfig.
     */
    public final TimetableEditor controller;
    
    /**
     * A DtmfInput in mode 0 or a SwipeDeleteAdapter in mode 1, depending on which constructor ran.
     */
    public final Object target;
    /**
     * 0 from the DTMF constructor and 1 from the timetable-output constructor; every switch sends
     * 0 to its default branch.
     */
    public final int mode;

    /**
     * Returned as the result on success; in mode 1 it is also the position of the output removed.
     */
    public final int index;

    /**
     * Create the task that deletes a DTMF entry.
     *
     * @param dtmf The dtmf input to delete.
     * @param index The index returned on success.
     * @param controller The editor holding the entries.
     * @param weekly Flag passed to the base task.
     * @param services The list passed to the base task.
     * @param context The app context.
     */
    public DeleteOutputTask(final DtmfInput dtmf, final int index, final TimetableEditor controller,
        final boolean weekly, final ArrayList services, final Context context)
    {
        super(context, services, weekly);
        mode = 0;
        this.controller = controller;
        this.target = dtmf;
        this.index = index;
    }
    
    public DeleteOutputTask(final TimetableEditor controller, final int index,
        final boolean weekly, final List services, final SwipeDeleteAdapter adapter,
        final Context context)
    {
        super(context, services, weekly);
        mode = 1;
        this.controller = controller;
        this.index = index;
        this.target = adapter;
        
        // Runs on the thread that builds the task, before doInBackground reads
        // controller.workingConfig.
        controller.openSchedule("time", "", null, null, index, null);
    }    
    
    @Override
    public final Integer doInBackground(final Void... params)
    {
        Integer result = null;
        switch (mode)
        {
            case 1:
                if (controller.workingConfig != null)
                {
                    try
                    {
                        JSONArray output = controller.workingConfig.getJSONArray("output");
                        // An out-of-range index leaves the result null.
                        if (index >= 0 && index < output.length())
                        {
                            output.remove(index);
                            controller.workingConfig.put("output", output);
                            // Rebuilds workingConfig from its own JSON text.
                            controller.workingConfig = new JSONObject(controller.workingConfig.toString());
                            // Stays -1 if re-reading fails, so only an exact count of 0 deletes
                            // the whole entry.
                            int newCount = -1;
                            try
                            {
                                newCount = controller.workingConfig.getJSONArray("output").length();
                            }
                            catch (JSONException ex)
                            {
                                ex.printStackTrace();
                            }
                            boolean isEntireFileDeleted = newCount == 0;
                            boolean success = false;
                            if (isEntireFileDeleted)
                            {
                                try
                                {
                                    // Example: removing index 0 from a one-output config leaves 0
                                    // outputs, so the remote entry named by its input and param
                                    // values is deleted and both configs are cleared.
                                    final String tableName = controller.workingConfig.getString("input");
                                    final String paramValue = controller.workingConfig.getString("param");
                                    success = controller.deleteRemote(tableName, paramValue);
                                    if (success)
                                    {
                                        controller.removeEntry(tableName, paramValue);
                                        controller.originalConfig = null;
                                        controller.workingConfig = null;
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                // With outputs left, the trimmed config is saved instead.
                                success = controller.save();
                            }
                            if (success)
                            {
                                result = index;
                            }
                        }
                    }
                    catch (final JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                final String paramValue = ((DtmfInput) target).id;
                final TimetableEditor controller = this.controller;
                final boolean isEntireFileDeleted = controller.deleteRemote("dtmf", paramValue);
                if (isEntireFileDeleted)
                {
                    controller.removeEntry("dtmf", paramValue);
                    controller.originalConfig = null;
                    controller.workingConfig = null;
                }
                
                // Mode 0 signals failure with -1 and mode 1 with null; onResult checks each
                // accordingly.
                result = isEntireFileDeleted ? index : -1;                
                break;
        }
        
        return result;
    }

    @Override
    public final void onResult(final Integer index)
    {
        switch (mode)
        {
            case 1:
                super.onResult(index);
                // On failure the adapter is told to rebind its rows.
                if (index == null)
                {
                    ((SwipeDeleteAdapter) target).notifyDataSetChanged();
                }
                HudManager.dismissHud();
                break;
            default:
                final Integer result = index;
                // Entries for this DTMF id are pruned only when the remote delete succeeded.
                if (result != -1)
                {
                    controller.pruneEntries(new ActionItem("dtmf", ((DtmfInput) target).id));
                }
                super.onResult(result);
                break;
        }
    }

    @Override
    public final void onPostExecute(Integer index)
    {
        // Both modes forward to onResult, which does the per-mode handling.
        switch (mode)
        {
            case 1:
                onResult((Integer) index);
                break;
            default:
                onResult((Integer) index);
                break;
        }
    }
}
