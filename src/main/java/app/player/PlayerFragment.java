/*
 * Lists the active intercom's cloud recordings. Loads run on the main-thread handler through
 * pendingToken. load checks the active intercom, its cloud permission and the filter, then creates
 * a CloudRecordingSession and registers this fragment with it, so that onRequest parses the
 * answer. showResult fills the shared adapter or shows a message. The filter dialog edits
 * eventSettings, and a tap opens the player with the credentials, the chosen recording and the
 * full list. pendingResult, dirty and lastState track the state of the load.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.GroupedHistoryAdapter;
import app.admin.BaseFragment;
import app.device.EventType;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.VideoRecording;
import app.dialog.SettingAdapter;
import app.dialog.SettingItem;
import app.dialog.SettingsDialog;
import app.model.IntercomRegistry;
import app.session.CloudRecordingSession;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.history.CloudRecordingPlayActivity;

import intercom.config.CloudRecordingItem;
import intercom.config.ScheduleRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud recordings of the active intercom (archive tab, cloud button): a list grouped by day,
 * pull to refresh, a filter by event type, and a tap plays the recording in
 * {@link CloudRecordingPlayActivity}. The list comes from the cloud schedule API ("archive"
 * action of {@link CloudRecordingSession}); only intercoms whose cloud recording is paid or still
 * valid are asked.
 */
public class PlayerFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, CloudRecordingItem {
    /** Recordings asked for per request. */
    public static final int PAGE_SIZE = 100;

    /** Which event types are shown; the filter dialog writes it. */
    public final LinkedHashMap<EventType, Boolean> eventSettings = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so pendingToken's load and the view updates it triggers run on the
     * UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Loads the list; {@link #schedule} posts it. */
    public final Runnable pendingToken = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public TextView infoView;
    public GroupedHistoryAdapter adapter;
    /** The cloud session of the last request. */
    public CloudRecordingSession session;
    /** A load was asked for and its answer has not been shown yet. */
    public volatile boolean pendingResult;
    /** The filter changed since the list was filled, so the next answer replaces it. */
    public boolean dirty;
    /** Whether the refresh spinner shows while loading. */
    public boolean lastState;

    /**
     * Every type in EventType.triggerOrder starts switched on. The LinkedHashMap keeps that order,
     * which is also the order of the filter dialog's rows.
     */
    public PlayerFragment() {
        this.layoutId = R.layout.fragment_cloud_recordings;
        for (EventType type : EventType.triggerOrder) {
            this.eventSettings.put(type, Boolean.TRUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        applyTitle(getString(R.string.history_cloud_events_title));
        this.refreshLayout = (SwipeRefreshLayout) findViewById2(R.id.cloud_recordings_refresh);
        this.listView = (ListView) findViewById2(R.id.cloud_recordings_list);
        this.infoView = (TextView) findViewById2(R.id.cloud_recordings_info);
        this.refreshLayout.setOnRefreshListener(this);
        // The adapter outlives view recreation, so the previous list stays visible while a new
        // load runs.
        if (this.adapter == null) {
            this.adapter = new GroupedHistoryAdapter(this.context, new ArrayList());
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        findViewById2(R.id.cloud_recordings_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the spinner and starts a load at once, so the list is refreshed on
        // each return to the screen.
        this.lastState = true;
        this.pendingResult = true;
        this.refreshLayout.setRefreshing(true);
        schedule(this.pendingToken, 0);
    }

    @Override
    public void onPause() {
        // A load still waiting in the handler is dropped. A request already sent may still answer;
        // showResult returns early when the view or activity is gone.
        this.handler.removeCallbacks(this.pendingToken);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        this.lastState = true;
        this.pendingResult = true;
        // Unlike onResume, a pull to refresh also marks the filter as changed.
        this.dirty = true;
        schedule(this.pendingToken, 0);
    }

    /** Runs task after delay ms, replacing a run of it that is still waiting. */
    public final void schedule(Runnable task, int delay) {
        // Removing first merges repeated calls: two quick refreshes give a single load.
        this.handler.removeCallbacks(task);
        this.handler.postDelayed(task, delay);
    }

    /** The event types switched on in the filter. */
    public final ArrayList<EventType> selectedTypes() {
        ArrayList<EventType> types = new ArrayList<>();
        for (Map.Entry<EventType, Boolean> entry : this.eventSettings.entrySet()) {
            // A null value in the map counts as switched off.
            if (Boolean.TRUE.equals(entry.getValue())) {
                types.add(entry.getKey());
            }
        }
        return types;
    }

    /**
     * Asks the cloud for the recordings of the active intercom; the answer comes back through
     * {@link #onRequest}.
     */
    public final void load() {
        final IntercomRegistry registry = IntercomRegistry.getInstance();
        final IntercomInfo info = registry.getActiveDevice(true);
        final IntercomDevice device = registry.getActivePeripheral();
        if (info == null || device == null) {
            // A null recording list leaves the adapter's current rows in place, and only the
            // message changes.
            showResult(null, getString(R.string.common_no_data_available));
            return;
        }
        // The cloud is asked only while the intercom's cloud recording is paid or still valid.
        if (!info.isCloudRecordingAllowed()) {
            showResult(null, getString(R.string.archive_no_permission_cloud));
            return;
        }
        ArrayList<EventType> types = selectedTypes();
        // With every type switched off no request is sent; an empty list is shown, and showResult
        // then shows the no-data text.
        if (types.isEmpty()) {
            showResult(new ArrayList<VideoRecording>(), null);
            return;
        }
        // A new session is built for each load from the peripheral's deviceId and password and the
        // intercom's tokenHash.
        CloudRecordingSession session = new CloudRecordingSession(device.deviceId, device.password, info.tokenHash);
        ((List) session.second).add(this);
        this.session = session;
        // One request for at most PAGE_SIZE (100) recordings of the selected types.
        session.sendArchiveRequest(null, types, null, PAGE_SIZE);
    }

    /** The session's request finished; a failed one leaves no archive list. */
    @Override
    public void onRequest(ScheduleRequest request) {
        // Other request kinds, and answers arriving while no session is stored, are ignored.
        if (request != ScheduleRequest.GET_ARCHIVELIST || this.session == null) {
            return;
        }
        JSONArray archive = this.session.archiveList;
        // A null archive list means the request failed: the error text is shown and the old rows
        // are kept. Otherwise the parsed list replaces them.
        showResult(archive == null ? null : parseArchive(archive), archive == null ? getString(R.string.common_error) : null);
    }

    /**
     * Reads the "archive" list of the answer: recordings with "id", "name", "size" (bytes),
     * "timestamp" (ms since 1970), "url" and "event" (the event type codes, comma separated).
     */
    public static ArrayList<VideoRecording> parseArchive(JSONArray items) {
        ArrayList<VideoRecording> recordings = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Entries that are not JSON objects are skipped.
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // A missing timestamp or url, or an invalid URI, throws; that entry is logged and
            // skipped and the rest are still read. id, name and event may be null, and size is
            // null when absent.
            try {
                VideoRecording recording = new VideoRecording();
                recording.id = item.optString("id", null);
                recording.name = item.optString("name", null);
                recording.size = item.has("size") ? item.getLong("size") : null;
                recording.timestamp = new Date(item.getLong("timestamp"));
                recording.url = new URI(item.getString("url"));
                recording.events = CloudRecordingSession.parseTypes(item.optString("event", null));
                recordings.add(recording);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recordings;
    }

    /** Fills the list, or shows message when there is nothing to list. */
    public final void showResult(ArrayList<VideoRecording> recordings, String message) {
        // Cleared before the view check, so the flag resets even when nothing can be drawn.
        this.pendingResult = false;
        // Nothing is drawn when the view is not built or the fragment has no activity.
        if (this.refreshLayout == null || getActivity() == null) {
            return;
        }
        this.refreshLayout.setRefreshing(false);
        if (recordings != null) {
            // A non-null list replaces all rows. With null, e.g. after an error, the previous
            // recordings stay visible under the message.
            this.adapter.clear();
            for (VideoRecording recording : recordings) {
                this.adapter.add(recording);
            }
            this.adapter.notifyDataSetChanged();
            // Reset only when a list was actually applied.
            this.dirty = false;
        }
        // With no message, an empty list still shows the no-data text. A non-empty list with no
        // message hides the info view.
        if (message == null && this.adapter.getCount() == 0) {
            message = getString(R.string.common_no_data_available);
        }
        this.infoView.setText(message);
        this.infoView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /** The event filter: one switch per event type; OK reloads the list. */
    public final void showFilter() {
        SettingsDialog dialog = new SettingsDialog(this.context);
        dialog.setContentView(R.layout.dialog_cloud_event_filter);
        dialog.setTitle(R.string.history_cloud_events_title);
        ArrayList<SettingItem> items = new ArrayList<>();
        for (Map.Entry<EventType, Boolean> entry : this.eventSettings.entrySet()) {
            SettingItem item = new SettingItem();
            item.value = entry.getKey();
            // Each row starts from the current map value and is labelled with the type's code.
            item.checked = entry.getValue();
            item.text = entry.getKey().code;
            item.iconRes = FenbevikUtils.getIconForType(entry.getKey());
            items.add(item);
        }
        dialog.items = items;
        // The dialog receives this fragment as controller; the filter dialog writes eventSettings
        // and OK reloads the list.
        dialog.controller = this;
        dialog.listView = (ListView) dialog.findViewById(R.id.cloud_filter_list);
        dialog.adapter = new SettingAdapter(this.context, R.layout.content_baselistview_extendeditem, items);
        dialog.listView.setAdapter(dialog.adapter);
        dialog.okButton = (Button) dialog.findViewById(R.id.cloud_filter_ok);
        dialog.cancelButton = (Button) dialog.findViewById(R.id.cloud_filter_cancel);
        // Both buttons are handled by the dialog itself.
        dialog.okButton.setOnClickListener(dialog);
        dialog.cancelButton.setOnClickListener(dialog);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = this.adapter.getItem(position);
        // Only rows holding a VideoRecording open the player; any other kind of row the adapter
        // holds is ignored.
        if (!(item instanceof VideoRecording)) {
            return;
        }
        IntercomRegistry registry = IntercomRegistry.getInstance();
        IntercomDevice device = registry.getActivePeripheral();
        IntercomInfo info = registry.getActiveDevice(true);
        Activity activity = getActivity();
        if (device == null || info == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CloudRecordingPlayActivity.class);
        intent.putExtra("du", device.deviceId);
        intent.putExtra("dp", device.password);
        intent.putExtra("dth", info.tokenHash);
        intent.putExtra("sr", (VideoRecording) item);
        // A copy of the adapter's whole history is passed under "rl", so the player can move
        // between the recordings of this list.
        intent.putExtra("rl", new ArrayList(this.adapter.history));
        startActivity(intent);
    }
}
