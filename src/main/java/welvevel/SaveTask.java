/*
 * An AsyncTask whose three phases run in order. onPreExecute shows a spinner on the UI thread.
 * doInBackground builds the welvevel.cgi query for the page index fixed at construction and
 * fetches it. onPostExecute hides the spinner and either advances the fragment's slider or shows a
 * connection-failed dialog. Success only means the fetch returned non-null text; the content of
 * the answer is never inspected.
 */
package welvevel;

import android.os.AsyncTask;

import app.device.NameValuePair;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.SliderPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the request of a setup page to the intercom (welvevel.cgi with the page's api action and
 * the chosen manufacturer and model) and moves the slider on once the device has answered.
 */
public final class SaveTask extends AsyncTask<Void, Void, Boolean> {

    /** Timeout when the page gives none. */
    public static final int DEFAULT_TIMEOUT_MS = 10000;

    public final WelveVelSliderFragment fragment;
    public final int page;

    public SaveTask(WelveVelSliderFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    /** The message shown while the request of the current page runs. */
    public static String pendingMessage(WelveVelSliderFragment fragment) {
        // Reads the page the pager shows now, not a task's page field, so SliderRunnable can call
        // it before any task exists. A null or empty requestMsg falls back to the generic loading
        // text.
        SliderPage current = fragment.intercomModels[fragment.pager.getCurrentItem()];
        if (current.requestMsg != null && current.requestMsg.length() > 0) {
            return current.requestMsg;
        }
        return FenbevikUtils.getAppString(R.string.common_process_load_pending);
    }

    @Override
    public void onPreExecute() {
        HudManager.showSpinnerHud(fragment.context, pendingMessage(fragment));
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        SliderPage sliderPage = fragment.intercomModels[page];
        // The page's timeout is given in seconds; -1 means none.
        int timeout = sliderPage.timeout > 0 ? sliderPage.timeout * 1000 : DEFAULT_TIMEOUT_MS;
        List<NameValuePair> query = new ArrayList<>();
        query.add(new NameValuePair("action", sliderPage.apiAction));
        // Manufacturer and model are each sent only once the user has picked them. With neither
        // picked, the query carries just the action.
        if (fragment.selectedModel != null) {
            query.add(new NameValuePair("manufacturer", fragment.selectedModel.manufacturerId));
        }
        if (fragment.selectedType != null) {
            query.add(new NameValuePair("model", fragment.selectedType.modelId));
        }
        try {
            String answer = DoorcomClient.instance.fetchText(
                    DoorcomClient.appendQuery("/local/Doorcom/welvevel.cgi", query),
                    fragment.adminSettings, fragment.deviceInfo, timeout, fragment.context);
            // A null answer counts as failure, the same as an exception.
            return answer != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        HudManager.dismissHud();
        // The spinner is dismissed even when the fragment has lost its activity meanwhile; after
        // that, nothing else is shown.
        if (fragment.getActivity() == null) {
            return;
        }
        if (success) {
            // advancePage gets the page index this task was built with.
            fragment.advancePage(page);
        } else {
            // The failure title is a format string, filled in with the external intercom title.
            String title = String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title),
                    FenbevikUtils.getAppString(R.string.admin_external_intercom_title));
            DialogUtils.showConfirmDialog(fragment.context,
                    FenbevikUtils.getAppString(R.string.data_connection_failed_message), title, null, null);
        }
    }
}
