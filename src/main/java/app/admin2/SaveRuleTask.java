/*
 * Saves one firewall rule in the background and reports the result to the FirewallFragment. Under
 * a lock on the shared session it sends the rule with addFirewallRule; a rule with a negative id
 * takes the id returned in the reply and is put back into the session's rule list, which is then
 * sorted. On success the UI thread calls onSaved and copies the fragment's pending fields into the
 * rule before finish reports the outcome.
 */
package app.admin2;

import android.content.Context;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fenbevik.core.DeviceInfo;
import app.enroll.ListenerTask;
import app.model.DoorcomClient;
import app.session.CloudRecordingSession;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveRuleTask extends ListenerTask {

    public final FirewallFragment parent;
    public final DeviceInfo rule;
    public final CloudRecordingSession store;

    public SaveRuleTask(FirewallFragment fragment, List list, DeviceInfo rule, CloudRecordingSession session, Context context) {

        super(list, context);
        this.parent = fragment;
        this.rule = rule;
        this.store = session;
        // Assigned before any attempt, so the message is already in place whatever the outcome.
        this.errorMessage = FenbevikUtils.getAppString(R.string.firewall_detail_save_error);
    }

    @Override
    public final Boolean doInBackground(Void... params) {

        boolean success = false;
        CloudRecordingSession session = store;
        DeviceInfo newRule = rule;

        // Other code that synchronizes on the same session cannot change or sort session.rules
        // while this block runs.
        synchronized(session) {

            // a negative id marks a rule that the device has not stored yet
            if (newRule.id < 0) {

                int newId = -1;
                HttpURLConnection response = DoorcomClient.instance.addFirewallRule(newRule,
                        (IntercomDevice) session.device, (IntercomInfo) session.info, IntercomApp.appContext);
                if (response != null) {
                    try {
                        if (response.getResponseCode() == 200) {
                            // Example: a 200 reply with body {"data":{"id":"12"}} gives newId 12.
                            // A missing data object, an empty id, a non-numeric id, a non-200 code
                            // or an I/O or JSON error all leave newId at -1, so the save counts as
                            // failed.
                            JSONObject json = new JSONObject(DoorcomClient.readBody(response));
                            json = json.optJSONObject("data");
                            if (json != null) {
                                String id = json.optString("id");
                                if (id.length() > 0) {
                                    try {
                                        newId = Integer.parseInt(id);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                success = (newId >= 0);
                if (success) {

                    newRule.id = newId;
                    ((List) session.rules).remove(newRule);
                    ((List) session.rules).add(newRule);
                }
            }
            else {
                HttpURLConnection response = DoorcomClient.instance.addFirewallRule(newRule,
                        (IntercomDevice) session.device, (IntercomInfo) session.info, IntercomApp.appContext);
                if (response != null) {
                    try {
                        int errorCode = response.getResponseCode();
                        // An existing rule needs only a 200 reply; the body is not read.
                        if (errorCode == 200) {
                            success = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sorting uses the rules' natural order and runs after either branch, whether the save
            // worked or not.
            Collections.sort((ArrayList<DeviceInfo>) session.rules);
        }

        return success;
    }

    @Override
    public final void onPostExecute(Boolean success) {

        if (success) {

            parent.onSaved();
            // The pending values are copied only on success and only after onSaved has run; a
            // failed save leaves the rule's fields as they were.
            rule.name = parent.pendingName;
            rule.alias = parent.pendingAlias;
            rule.description = parent.pendingDescription;
            rule.serial = parent.pendingSerial;
        }

        finish(success);
    }
}
