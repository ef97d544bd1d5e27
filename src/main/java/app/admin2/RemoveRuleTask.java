/*
 * Deletes a firewall rule in the background through the IntercomClient singleton. On success it
 * removes the rule from the session's rule list and returns the removed position, or -1.
 */
package app.admin2;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import app.enroll.BaseDeleteTask;
import app.fenbevik.core.DeviceInfo;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.IntercomClient;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.app.IntercomApp;

import app.session.CloudRecordingSession;

import java.util.ArrayList;

// Deletes a firewall rule on the device and drops it from the shared rule list.
public final class RemoveRuleTask
        extends BaseDeleteTask {
    public final DeviceInfo rule;
    public final CloudRecordingSession ruleList;

    public RemoveRuleTask(DeviceInfo rule, CloudRecordingSession ruleList, boolean dirty, ArrayList items, Context ctx) {
        super(ctx, items, dirty);
        this.rule = rule;
        this.ruleList = ruleList;
        FenbevikUtils.getAppString(R.string.firewall_detail_delete_error);
    }

    @Override
    public final Integer doInBackground(Void... params) {
        CloudRecordingSession info = this.ruleList;
        DeviceInfo device = this.rule;
        int index;
        // The session lock is held across both the delete and the list removal. Other code locked
        // on the same session therefore never sees the rule gone on the device but still listed.
        synchronized (info) {
            IntercomClient client = IntercomClient.instance;
            if (client.deleteFirewallRule(device, (IntercomDevice) info.device, (IntercomInfo) info.info, IntercomApp.appContext)) {
                // The result is -1 both when the delete fails and when a deleted rule is missing
                // from the list.
                index = ((ArrayList) info.rules).indexOf(device);
                if (index >= 0 && index < ((ArrayList) info.rules).size()) {
                    ((ArrayList) info.rules).remove(index);
                }
            } else {
                index = -1;
            }
        }
        return index;
    }
}
