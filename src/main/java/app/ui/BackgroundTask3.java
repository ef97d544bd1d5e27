/*
 * Runs one of five background jobs chosen by taskType at construction: an admin login online check
 * (0), a live view paid-WAN check (1), loading a news feed (2), downloading fob firmware and
 * preparing its DFU update (3), or fetching connected devices (other values, 4 here). Each
 * constructor fills target, arg1 and arg2 with differently typed objects, and doInBackground and
 * onPostExecute cast them by the same taskType, so a constructor and its branches must change
 * together. doInBackground does the network work and returns a result or null, and onPostExecute
 * passes that result to the target on the main thread.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import app.admin.BaseFragment;
import app.camera.CameraConfig;
import app.camera.CameraStatus;
import app.camera.StreamSession;
import app.installation.Action;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NewsFeed;
import app.device.NewsItem2;
import app.device.NewsType;
import app.device.Version;
import app.dialog.HudManager;
import app.fenbevik.core.DeviceListCallback;
import app.fragments.LiveFragment;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.util.AppUtils;
import app.util.BleFobController;
import app.util.DfuWatchdogListener;
import app.util.FenbevikUtils;
import app.util.MenuActionHandler;
import app.util.StringUtils;
import admin.ble.fob.BleFobDetailFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class BackgroundTask3 extends AsyncTask {
    /**
     * Fixed per constructor and read by all three switches in the class; any value other than 0 to
     * 3 takes the device list branch.
     */
    public final int taskType;
    /**
     * Receiver of the result, typed by taskType: the login fragment, the live fragment, the feed
     * host, a Context for task 3 or a device list callback.
     */
    public Object target;
    /**
     * Per-task input: a serial prefix, the feed's Context, the firmware URL or a device. For task
     * 1, doInBackground replaces it with the device's IntercomInfo.
     */
    public Object arg1;
    /**
     * Per-task input: the second login argument, the NewsFeed, the result listener or an
     * IntercomInfo. For task 1, doInBackground replaces it with the IntercomDevice passed to
     * execute.
     */
    public Object arg2;
    /** The paid-WAN check's (1) live view session. */
    public StreamSession session;

    /**
     * Feed task (2). No field is set here. The feed branches read arg2 as the NewsFeed, arg1 as
     * the Context for storeFeedItems and target as an ActivityFragmentManagerProvider, and a null
     * target makes onPostExecute skip storing the items.
     */
    public BackgroundTask3() {
        this.taskType = 2;
    }

    /**
     * Paid-WAN check (1). The fragment's session is captured now so that onPostExecute can compare
     * it with the fragment's audioStateSession and act only while they are still the same object.
     */
    public BackgroundTask3(final LiveFragment liveFragment) {
        this.taskType = 1;
        this.target = liveFragment;
        this.session = liveFragment.session;
    }

    /**
     * Admin online check (0). The serial prefix is normalized in the background and passed with s2
     * to DoorcomClient.checkOnline.
     */
    public BackgroundTask3(final AdminLoginFragment adminLoginFragment, final String serialPrefix, final String s2) {
        this.taskType = 0;
        this.target = adminLoginFragment;
        this.arg1 = serialPrefix;
        this.arg2 = s2;
    }

    /**
     * Device list task (4, the default branch). onPostExecute reads the listener in target as a
     * DeviceListCallback.
     */
    public BackgroundTask3(final IntercomDevice deviceId, final IntercomInfo info, final MultiEventListener listener) {
        this.taskType = 4;
        this.arg1 = deviceId;
        this.arg2 = info;
        this.target = listener;
    }

    /**
     * Fob firmware task (3). target supplies the connect timeout and arg1 is the firmware URL.
     * arg2 is the listener whose instanceField1 is read as the BleFobDetailFragment and
     * instanceField2 as the Version.
     */
    public BackgroundTask3(final Context target, final String serialPrefix, final MultiEventListener listener) {
        this.taskType = 3;
        this.arg2 = listener;
        this.target = target;
        this.arg1 = serialPrefix;
    }

    /**
     * Turns fetched feed items into NewsItem2 entries on the NewsFeed in arg2 and returns how many
     * were added. An item counts when its formatted pubDate is not among the stored dates, is not
     * before any stored date, falls in a year after 2018 and lies after the app's install date.
     * Stored dates come from the package-named preferences under the type name plus "_dates". They
     * go to readDates as a copy, which is then cut to the ten newest, while the dates of accepted
     * items go to shownDates. The only write back to preferences is the removal of the old key.
     */
    public int storeFeedItems(Elements elements) {
        int n = 0;
        Date installDate = FenbevikUtils.getInstallDate((Context) this.arg1);
        NewsType type = ((NewsFeed) this.arg2).type;
        Context context = (Context) this.arg1;
        // Mode 0 is MODE_PRIVATE. The file is named after the package, and the key is e.g.
        // PRODUCTION_NEWS_dates for that type.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
        Set<String> stringSet = sharedPreferences.getStringSet(type.name() + "_dates", new HashSet<String>());
        if (type.equals(NewsType.FENBEVIK_NEWS)) {
            // For FENBEVIK_NEWS, dates kept under the "lastNewsblogEntry" key are merged in and
            // the key is removed, so this merge runs only once.
            Set<String> stringSet2 = sharedPreferences.getStringSet("lastNewsblogEntry", null);
            if (stringSet2 != null) {
                stringSet.addAll(stringSet2);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.remove("lastNewsblogEntry");
                edit.apply();
            }
        }
        ((NewsFeed) this.arg2).readDates = new HashSet<String>(stringSet);
        // Collects the dates of the items accepted in this call and replaces NewsFeed.shownDates
        // at the end.
        HashSet<String> shownDates = new HashSet<>();
        if (elements != null && elements.size() > 0) {
            Calendar instance = new GregorianCalendar();
            Iterator<Element> iterator = elements.iterator();
            Object o;
            DateTime time;
            while (iterator.hasNext()) {
                final Element element = iterator.next();
                final String published = element.getElementsByTag("pubDate").text();
                if (published != null && (o = NewsFeed.DATE_FORMATTER.parseDateTime(published)) != null) {
                    instance.setTime(((DateTime) o).toDate());
                    // Field 1 is Calendar.YEAR, so value is the item's year in the default time
                    // zone.
                    int value = instance.get(1);
                    final String print = NewsFeed.DATE_FORMATTER.print(new DateTime(o));
                    // An item whose date string, printed by DATE_FORMATTER, exactly matches a
                    // stored date is skipped before any other test.
                    if (!stringSet.contains(print)) {
                        final ArrayList<Object> list = new ArrayList<Object>();
                        boolean b = false;
                        // The stored dates are parsed again for every candidate item.
                        for (final String s : stringSet) {
                            list.add(NewsFeed.DATE_FORMATTER.parseDateTime(s));
                        }
                        Iterator<Object> iterator2 = list.iterator();
                        // skip entries older than any already known entry
                        while (true) {
                            b = false;
                            if (!iterator2.hasNext()) {
                                break;
                            }
                            time = (DateTime) iterator2.next();
                            // Example: with stored dates March 5 and March 8, an item from March 6
                            // is before March 8 and is skipped, while one from March 9 passes.
                            if (((AbstractInstant) o).isBefore(time)) {
                                b = true;
                                break;
                            }
                        }
                        if (!b) {
                            // Items from 2018 or earlier never count, even when they are newer
                            // than every stored date.
                            if (value > 2018) {
                                // Items published before the app's install date are not added as
                                // news.
                                if (installDate.before(((AbstractInstant) o).toDate())) {
                                    ArrayList<String> list2 = new ArrayList<String>();
                                    ++n;
                                    shownDates.add(print);
                                    // The body comes from content:encoded, and the categories come
                                    // from each category tag in document order.
                                    String string = element.getElementsByTag("content:encoded").text();
                                    for (final Element category : element.getElementsByTag("category")) {
                                        list2.add(category.text());
                                    }
                                    String title = element.getElementsByTag("title").text();
                                    ((NewsFeed) this.arg2).items.add(new NewsItem2(string, list2, ((AbstractInstant) o).toDate(), title));
                                }
                            }
                        }
                    }
                }
            }
        }
        // readDates still holds the same dates as stringSet here, since only the copy is trimmed.
        if (stringSet.size() > 10) {
            final Set<String> readDates2 = ((NewsFeed) this.arg2).readDates;
            if (readDates2 != null) {
                // keep only the ten newest dates
                while (readDates2.size() > 10) {
                    String s2 = null;
                    Date toDate = null;
                    for (final String s3 : readDates2) {
                        final Date toDate2 = NewsFeed.DATE_FORMATTER.parseDateTime(s3).toDate();
                        // Each pass removes the single oldest date. For example, 13 dates take
                        // three passes and leave the ten newest.
                        if (toDate == null || toDate2.before(toDate)) {
                            s2 = s3;
                            toDate = toDate2;
                        }
                    }
                    if (s2 != null) {
                        readDates2.remove(s2);
                    }
                }
            }
        }
        ((NewsFeed) this.arg2).shownDates = shownDates;
        // onPostExecute stores this count as the feed's unread number.
        return n;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        switch (this.taskType) {
            case 0: {
                final Context context = ((AdminLoginFragment) this.target).context;
                final String serialPrefix = StringUtils.normalize((String) this.arg1);
                return DoorcomClient.checkOnline(context, serialPrefix, (String) this.arg2);
            }
            case 1: {
                try {
                    // execute must be given the IntercomDevice as its first parameter. arg2 and
                    // arg1 are overwritten with that device and its registry IntercomInfo so that
                    // onPostExecute can read both.
                    this.arg2 = (IntercomDevice) array[0];
                    this.arg1 = IntercomRegistry.getInstance().getDeviceFor((IntercomDevice) this.arg2);
                    final String password = ((IntercomInfo) this.arg1).getDeviceSecret();
                    final BaseFragment fragment = (LiveFragment) this.target;
                    // The account URL is built with the device secret, and connect and read each
                    // time out after 5 seconds.
                    final HttpURLConnection httpURLConnection = (HttpURLConnection) ((IntercomDevice) this.arg2).buildAccountUrl(fragment.getAppContext(), password).openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    // The result is TRUE only for a 200 reply whose paidwan header equals "true"
                    // ignoring case, and FALSE for any other value or a missing header. A non-200
                    // reply or any exception gives null, which onPostExecute treats as no answer.
                    if (httpURLConnection.getResponseCode() == 200) {
                        if ("true".equalsIgnoreCase(httpURLConnection.getHeaderField("paidwan"))) {
                            httpURLConnection.getHeaderField("paiduntil");
                            return Boolean.TRUE;
                        }
                        return Boolean.FALSE;
                    }
                    else {
                        final int responseCode = httpURLConnection.getResponseCode();
                    }
                }
                catch (Exception e) {
                    return null;
                }
                return null;
            }
            case 2: {
                Elements value = null;
                try {
                    // Fetches NewsFeed.name with "feed" appended via jsoup and returns every item
                    // element. Any failure yields null, and onPostExecute then does nothing.
                    value = HttpConnection.connect(((NewsFeed) this.arg2).name + "feed").get().getElementsByTag("item");
                    return value;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return value;
                }
            }
            case 3: {
                Object entityBytes = null;
                try {
                    final DoorcomClient client = DoorcomClient.instance;
                    final Context target = (Context) this.target;
                    // Only the host and the path of the URL in arg1 go to
                    // openConnectionWithTimeout. A non-200 reply or any exception returns null.
                    final URL url = new URL((String) this.arg1);
                    final HttpURLConnection openConnectionWithTimeout = client.openConnectionWithTimeout(null, null, url.getPath(), AppUtils.getConnectTimeout(target), target, url.getHost(), 5, true);
                    if (openConnectionWithTimeout.getResponseCode() == 200) {
                        entityBytes = DoorcomClient.readBytes(openConnectionWithTimeout);
                    }
                    return entityBytes;
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                    return entityBytes;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return entityBytes;
                }
            }
            default: {
                // Uses the app-wide context and passes arg2 as the info and arg1 as the device.
                return DoorcomClient.instance.fetchConnectedDevices(IntercomApp.appContext, (IntercomInfo) this.arg2, (IntercomDevice) this.arg1);
            }
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        switch (this.taskType) {
            case 0: {
                // online is null when the check failed, and TaskRunnable2 receives it as is. Since
                // onPostExecute already runs on the main thread, runOnUiThread runs it right away,
                // and a detached fragment gets nothing.
                final Boolean online = (Boolean) o;
                final Fragment fragment = (AdminLoginFragment) this.target;
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new TaskRunnable2(this, online, 0));
                }
                break;
            }
            case 1: {
                final Boolean paidWan = (Boolean) o;
                // A cancelled task changes nothing. Live view is restarted only when the paid-WAN
                // state differs from the cached config, on the session checked while it is shown, by a live tab
                // that is still the one shown (resumed), and no one talks on it (the next connection takes the
                // stored state)
                if (!isCancelled()) {
                    final LiveFragment fragment = (LiveFragment) this.target;
                    final CameraConfig config = CameraConfig.getInstance(fragment.getAppContext(), ((IntercomDevice) this.arg2).deviceId, ((IntercomInfo) this.arg1).getDeviceSecret());
                    if (paidWan != null) {
                        if (paidWan.booleanValue() != config.paidWan && fragment.isResumed()
                                && fragment.audioStateSession == this.session && !((IntercomInfo) this.arg1).isTalking) {
                            fragment.stopLiveView();
                            fragment.startLiveView((IntercomDevice) this.arg2);
                        }
                        // Stored after the comparison above, so the restart decision is made
                        // against the old cached value.
                        config.paidWan = paidWan;
                    }
                    // a session that the check kept (a restart forgets the shown one) takes a pending Talk once
                    // it plays, here when it already does
                    if (fragment.isResumed() && fragment.audioStateSession == this.session) {
                        fragment.paidWanSession = this.session;
                        if (fragment.state == CameraStatus.PLAYING) {
                            fragment.talkIfPending();
                        }
                    }
                }
                break;
            }
            case 2: {
                final Elements elements = (Elements) o;
                try {
                    // Items are stored only when target is set and the fetch returned at least one
                    // item. An exception from storeFeedItems is caught below and only printed.
                    if ((ActivityFragmentManagerProvider) this.target != null && elements != null && elements.size() > 0) {
                        ((NewsFeed) this.arg2).unread = this.storeFeedItems(elements);
                        final ActivityFragmentManagerProvider newsFeedActivity = (ActivityFragmentManagerProvider) this.target;
                        final NewsFeed feed = (NewsFeed) this.arg2;
                        // The feed is registered in the static MainContainerActivity.newsFeeds
                        // map, keyed by its type.
                        MainContainerActivity.newsFeeds.put(feed.type, feed);
                        // Only production news sets the settings tab badge, and it sets it to the
                        // count of newly added items.
                        if (feed.type == NewsType.PRODUCTION_NEWS) {
                            final int unread = feed.unread;
                            final MainContainerActivity activity = newsFeedActivity.activity;
                            MainContainerActivity.badgeCounts.put(MainTab.SETTINGS, unread);
                            activity.updateBadges();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                final byte[] array = (byte[]) o;
                final MultiEventListener multiEventListener = (MultiEventListener) this.arg2;
                // Without a listener there is no fragment to report to, so nothing happens.
                if (multiEventListener == null) {
                    break;
                }
                // Bytes are non-null only after a 200 reply in doInBackground.
                final boolean downloaded = (array != null);
                final BleFobDetailFragment bleFobDetailFragment = (BleFobDetailFragment) multiEventListener.instanceField1;
                if (downloaded) {
                    HudManager.updateHudMessage(bleFobDetailFragment.context, bleFobDetailFragment.getString(R.string.admin_configure_doorcom_ble_fob_connecting));
                    final BleFobController firmwareUpdater = bleFobDetailFragment.firmwareUpdater;
                    final BleFob fob = bleFobDetailFragment.fob;
                    final Action callback = new Action(17, bleFobDetailFragment, (Version) multiEventListener.instanceField2, false);
                    final Context context = bleFobDetailFragment.context;
                    final Context context2 = firmwareUpdater.context;
                    final Handler mHandler = new Handler(Looper.getMainLooper());
                    // A delayed ErrorUiRunnable with code 7 is posted for 5 seconds later on the
                    // main looper. The same handler is passed to DfuWatchdogListener and
                    // MenuActionHandler below.
                    mHandler.postDelayed(new ErrorUiRunnable(firmwareUpdater, callback, 7), 5000L);
                    final String macAddress = StringUtils.toMac(fob.code);
                    String absolutePath;
                    try {
                        // The firmware goes to "tempFile" in the updater's cache directory,
                        // replacing its previous contents. An IOException leaves absolutePath
                        // null, so the DFU setup below is skipped.
                        absolutePath = context2.getCacheDir().getAbsolutePath();
                        final StringBuilder sb = new StringBuilder();
                        sb.append(absolutePath);
                        sb.append("/tempFile");
                        absolutePath = sb.toString();
                        final File file = new File(absolutePath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        new FileOutputStream(absolutePath).write(array);
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        absolutePath = null;
                    }
                    if (macAddress != null && absolutePath != null) {
                        // A MAC string without colons is run through toMac a second time.
                        final String s = macAddress.contains(":") ? macAddress : StringUtils.toMac(macAddress);
                        firmwareUpdater.scanHelper.prepare();
                        final DfuWatchdogListener dfuProgressListener = new DfuWatchdogListener(firmwareUpdater, mHandler, context, callback, absolutePath);
                        DfuServiceListenerHelper.registerProgressListener(context2, dfuProgressListener);
                        DfuServiceInitiator.createDfuNotificationChannel(context2);
                        // The initiator is set up with the zip file, no retries, a kept bond and
                        // no foreground service, but it is not started here. It is handed to the
                        // MenuActionHandler given to connectFob.
                        final DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(s);
                        dfuServiceInitiator.setDeviceName(fob.getDisplayName());
                        dfuServiceInitiator.setForeground(false);
                        dfuServiceInitiator.setZip(absolutePath);
                        dfuServiceInitiator.setNumberOfRetries(0);
                        dfuServiceInitiator.setKeepBond(true);
                        firmwareUpdater.connectFob(fob, true, false, false, new MenuActionHandler(firmwareUpdater, dfuServiceInitiator, mHandler, callback), null);
                    }
                    break;
                }
                // Reached only when the download returned no bytes.
                HudManager.showErrorHud(bleFobDetailFragment.context, bleFobDetailFragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_failed));
                break;
            }
            default: {
                // The list, possibly null, goes to the callback in target, and a null target drops
                // it.
                final List list = (List) o;
                super.onPostExecute(list);
                final DeviceListCallback deviceListCallback = (DeviceListCallback) this.target;
                if (deviceListCallback != null) {
                    deviceListCallback.onDevices(list);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onPreExecute() {
        switch (this.taskType) {
            case 3: {
                super.onPreExecute();
                break;
            }
            default: {
                super.onPreExecute();
                break;
            }
        }
    }
}
