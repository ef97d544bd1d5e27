/*
 * Hosts three tab fragments (live view, archive, settings) in one container, switches between them
 * through selectTab, and ties app-lock authentication into the activity lifecycle. onCreate turns
 * a deep link into one of three IntentLauncher modes, picks the theme and builds the tabs. For the
 * main brand it also starts the news feed downloads, a version check and the rate prompt. onPause
 * records in static flags whether the pause comes from a configuration change or a requested
 * restart; the next onResume reads them to show the fragments, hide them or start an
 * authentication dialog, then clears them. Static fields such as tabFragments, selectedTab,
 * newsFeeds and the restore flags outlive the instance, so a recreated activity reuses them.
 */
package de.solnotia.intercomlib.activities;

import app.ui.ActivityFragmentManagerProvider;
import app.ui.ArchiveFragment;
import app.ui.BackgroundTask3;
import app.ui.CameraTask;
import app.ui.ChoiceClickListener;
import app.ui.IntentLauncher;
import app.ui.ListItemActionListener;
import app.ui.LiveViewFragment;
import app.ui.MainTab;
import app.ui.SettingsFragment;
import app.ui.SettingsListener;
import app.ui.WatchdogThread;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.admin.BaseFragment;

import app.player.PlayerFragment;

import app.util.AppUtils;
import app.util.DialogClickListener;
import app.util.FenbevikUtils;

import app.dialog.RateCancelListener;
import app.dialog.RateDismissListener;
import app.dialog.RateOptOutListener;
import app.dialog.RatePrefs;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import app.device.DemoAccountManager;
import app.device.NewsFeed;
import app.device.NewsItem2;
import app.device.NewsType;

import app.model.IntercomRegistry;

import app.enroll.VersionCheckTask;

import app.fenbevik.core.LockType;
import app.fenbevik.core.AppSecurityManager;
import app.fenbevik.core.SmartlockAction;
import app.fenbevik.core.SmartlockListController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class MainContainerActivity extends IntercomBaseActivity {
    public TextView titleView;
    /**
     * Read from the deep link extra "fullscreenenabled" before setContentView; when false, the
     * no-fullscreen theme is applied.
     */
    public boolean fullscreenEnabled = true;
    /**
     * Restored from saved state; onSaveInstanceState stores true when the launch intent carries no
     * "action" extra.
     */
    public boolean quickActionHandled;
    /**
     * Static per-tab counts read by updateBadges; a tab with no entry counts as 0, which hides its
     * badge.
     */
    public static final HashMap<MainTab, Integer> badgeCounts = new HashMap<>();
    /**
     * Set together with configurationChanging by markRestartPending. It makes onPause keep
     * configurationChanging instead of asking isChangingConfigurations, and onResume clears both.
     */
    public static boolean restartPending = false;
    /**
     * Static and filled once per process in onCreate, for the main brand only; selectTab reads the
     * product feed from it.
     */
    public static HashMap<NewsType, NewsFeed> newsFeeds;

    public ViewGroup tabBar;
    public View settingsDivider;
    /**
     * Only the settings tab gets a badge view.
     */
    public HashMap<MainTab, TextView> badgeViews;
    /**
     * Indexed like tabFragments: 0 is live, 1 is archive, 2 is settings.
     */
    public ArrayList<ImageButton> menuButtons;
    public ArrayList<View> menuBorders;
    public static boolean configurationChanging = false;

    /**
     * Stays -1 until the first selectTab. While it is negative, selectTab skips the announcement
     * check, and onResume asks for the settings lock only when it equals 2.
     */
    public static int selectedTab = -1;
    public boolean showingLive = true;

    /**
     * Written by onPause during a configuration change and read by onResume of the recreated
     * instance; pendingResumeTarget holds the lock type whose dialog must be shown again.
     */
    public static boolean fragmentRestorePending = false;
    public static boolean settingsRestorePending = false;
    public static LockType pendingResumeTarget = null;

    public VersionCheckTask versionCheckTask;
    /**
     * Null means the tabs must be built again. setupTabs creates them; resetIfEmptyFragment and
     * deep links set this back to null.
     */
    public static ArrayList<BaseFragment> tabFragments = null;
    /**
     * Holds a deep link, a notification action or a shared-text intent. setupTabs passes its
     * "intercom_id" extra to the first tab, and onStop clears it.
     */
    public Intent pendingIntent;
    /**
     * Consumed and cleared by onNewIntent when the smartlock target answers through a browsable
     * intent.
     */
    public SmartlockAction smartlockCallback;
    /**
     * At most one watchdog runs at a time: onResume interrupts the previous one before starting a
     * new one, and onStop interrupts it.
     */
    public WatchdogThread refreshThread;
    public ListItemActionListener menuNavigator;


    /**
     * Registered with AppSecurityManager in onResume, only when a current fragment exists, and
     * removed again in onPause.
     */
    public final SettingsListener sessionListener = new SettingsListener(this);

    /**
     * With both flags set, the next onPause neither hides the views nor resets the lock state, and
     * the next onResume restores the saved state instead of starting a new lock dialog.
     */
    public static void markRestartPending() {
        configurationChanging = true;
        restartPending = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores whether a quick action from the launch intent was already handled before
            // recreation.
            quickActionHandled = savedInstanceState.getBoolean("quickActionHandled");
        }

        // Handle deep links
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            pendingIntent = getIntent();
            // Clearing the static tab list makes setupTabs build fresh fragments and select tab 0
            // with this intent's "intercom_id".
            tabFragments = null;
            // A notification's or shortcut's action asks for its station, as in onNewIntent.
            if (pendingIntent.hasExtra("intercomUser") && pendingIntent.hasExtra("action")) {
                IntercomRegistry.getInstance().setRequestedId(this, pendingIntent.getStringExtra("intercomUser"));
            }

            // Routes are stored in lowercase and looked up lowercased, so "LIVE" and "live" reach
            // the same launcher.
            HashMap<String, IntentLauncher> launcherMap = new HashMap<>();
            IntentLauncher liveViewIntentLauncher = new IntentLauncher(this, 0);
            launcherMap.put("live".toLowerCase(), liveViewIntentLauncher);
            IntentLauncher nofullscreenIntentLauncher = new IntentLauncher(this, 1);
            launcherMap.put("nofullscreen".toLowerCase(), nofullscreenIntentLauncher);
            IntentLauncher smartlockIntentLauncher = new IntentLauncher(this, 2);
            launcherMap.put("smartlock".toLowerCase(), smartlockIntentLauncher);

            Uri uri = pendingIntent.getData();
            if (uri != null) {
                String[] uriParts = uri.toString().split("://");

                if (uriParts.length >= 2) {
                    String scheme = uriParts[0];

                    String[] schemeParts = uriParts[1].split("/", 2);
                    String route = schemeParts.length >= 1 ? schemeParts[0] : null;
                    String path = schemeParts.length >= 2 ? schemeParts[1] : null;

                    if (route != null) {

                        IntentLauncher launcher = launcherMap.get(route.toLowerCase());
                        if (launcher != null) {
                            launcher.launch(path);
                        }
                    }
                }
            }
        }

        if (pendingIntent != null) {
            // At this point pendingIntent can only come from the deep link above; the extra
            // defaults to true.
            fullscreenEnabled = pendingIntent.getBooleanExtra("fullscreenenabled", true);
        }

        if (!fullscreenEnabled) {
            // The theme has to be set before setContentView for it to take effect.
            setTheme(R.style.IntercomThemeNoFullscreen);
        }

        setContentView(R.layout.activity_main_container);
        setTitle(R.string.title_live);

        // Must be set before resetIfEmptyFragment, which looks up the fragment shown in this
        // container.
        containerId = R.id.activity_main_container_fragment_box_rl;

        // On a fresh start the container is empty, so the tab list is reset and setupTabs builds
        // new tabs. Otherwise setupTabs runs with the existing tabs; if the container is still
        // empty afterwards, everything is reset and set up once more.
        boolean fragmentReset = resetIfEmptyFragment();
        setupTabs();
        if (!fragmentReset) {
            if (resetIfEmptyFragment()) {
                // Reset container fragment was empty
                setupTabs();
            }
        }

        if (AppUtils.isFenbevikBrand()) {

            // Because newsFeeds is static, both feeds are created once per process and reused by
            // later instances.
            if (newsFeeds == null) {
                newsFeeds = new HashMap<>();

                newsFeeds.put(NewsType.FENBEVIK_NEWS, new NewsFeed(NewsType.FENBEVIK_NEWS,
                        "https://news.example/", getString(R.string.settings_news_blog_title)));
                newsFeeds.put(NewsType.PRODUCTION_NEWS, new NewsFeed(NewsType.PRODUCTION_NEWS,
                        getString(R.string.url_product_blog), getString(R.string.settings_product_news_title)));
            }

            // Starts one background download per feed, two in all.
            for (Map.Entry<NewsType, NewsFeed> entry : newsFeeds.entrySet()) {
                NewsFeed newsFeed = entry.getValue();

                // The news feed job of BackgroundTask3: arg1 the context, arg2 the feed, target
                // the provider whose activity gets the settings badge.
                BackgroundTask3 newsFeedTask = new BackgroundTask3();
                newsFeedTask.arg1 = this;
                newsFeedTask.arg2 = newsFeed;
                newsFeedTask.target = new ActivityFragmentManagerProvider(this);
                newsFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Runs once per instance; onDestroy cancels the task.
            if (!AppUtils.isUrcBrand(this) && versionCheckTask == null) {
                // Fallback used only when the package lookup fails.
                String versionName = "v1.1.218";
                try {
                    Context app = IntercomApp.appContext;
                    PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException nnfe) {
                    // Keep the default version name
                }

                String versionOutdatedText = getString(R.string.version_outdated);
                String versionOutdatedTitle = getString(R.string.version_outdated_dialog_title);
                versionCheckTask = new VersionCheckTask(versionName, versionOutdatedText, versionOutdatedTitle, this);
                versionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // The rate prompt: this launch is counted and the install date kept (the news feeds
            // read it too), then the prompt shows once RatePrefs.promptPolicy is met.
            SharedPreferences rate = getSharedPreferences("RateThisApp", 0);
            SharedPreferences.Editor rateEditor = rate.edit();
            // A stored 0 means the install date was never written, so the current time is stored
            // only on the first launch.
            if (rate.getLong("rta_install_date", 0) == 0) {
                rateEditor.putLong("rta_install_date", System.currentTimeMillis());
            }
            // The counter grows on every onCreate of the main brand, including recreations after a
            // configuration change.
            rateEditor.putInt("rta_launch_times", rate.getInt("rta_launch_times", 0) + 1).apply();
            RatePrefs.installDate = FenbevikUtils.getInstallDate(this);
            // apply() updates the in-memory preferences at once, so the count read here already
            // includes this launch.
            RatePrefs.launchCount = rate.getInt("rta_launch_times", 0);
            RatePrefs.optedOut = rate.getBoolean("rta_opt_out", false);
            // A stored 0 gives the epoch, so a prompt that was never deferred always passes the
            // ask-later time check.
            RatePrefs.askLaterDate = new Date(rate.getLong("rta_ask_later_date", 0));
            long promptAfter = TimeUnit.DAYS.toMillis(RatePrefs.promptPolicy.installDays);
            long now = System.currentTimeMillis();
            // && binds tighter than ||: the prompt shows when the user has not opted out and
            // either the launch count is reached or both the install age and the time since "ask
            // later" reach installDays. Example: with installDays 7, install 10 days ago and
            // ask-later 3 days ago, the time branch fails, but 10 launches against launchTimes 10
            // still show it.
            if (!RatePrefs.optedOut && (RatePrefs.launchCount >= RatePrefs.promptPolicy.launchTimes
                    || now - RatePrefs.installDate.getTime() >= promptAfter && now - RatePrefs.askLaterDate.getTime() >= promptAfter)) {
                // Rating opens the store listing and, like "no thanks", ends the prompt for good;
                // cancelling asks again later.
                AlertDialog rateDialog = new AlertDialog.Builder(this).setTitle(R.string.rate_dialog_title)
                        .setMessage(R.string.rate_dialog_message)
                        .setPositiveButton(R.string.rate_dialog_ok, (dialog, which) -> {
                            new DialogClickListener(this, 0).onClick(dialog, which);
                            new RateOptOutListener(this).onClick(dialog, which);
                        })
                        .setNegativeButton(R.string.rate_dialog_no, new RateOptOutListener(this))
                        .setOnCancelListener(new RateCancelListener(this))
                        .setOnDismissListener(new RateDismissListener())
                        .create();
                // A weak reference, so RatePrefs does not keep the dialog and its activity alive.
                RatePrefs.dialogRef = new WeakReference<>(rateDialog);
                rateDialog.show();
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // A notification action carries both the station id and the action.
            if (intent.hasExtra("intercomUser") && intent.hasExtra("action")) {

                // Action taken from notification; its station is asked for as a ring push does
                pendingIntent = intent;
                IntercomRegistry.getInstance().setRequestedId(this, intent.getStringExtra("intercomUser"));
                // Shows the live tab, where the requested station is handled.
                selectTab(0);

            } else if (intent.hasCategory(Intent.CATEGORY_BROWSABLE) && intent.getData() != null && "smartlock".equals(intent.getData().getAuthority())) {

                // Response from smartlock target
                if (smartlockCallback != null) {
                    Uri data = intent.getData();
                    ApiSmartlock smartlock = smartlockCallback.smartlock;
                    boolean allowed = smartlockCallback.allowed;
                    MainContainerActivity activity = smartlockCallback.activity;

                    SmartlockListController listController = smartlockCallback.controller;
                    try {
                        List<String> pathSegments = data.getPathSegments();
                        // Only a path of exactly two segments, "/authdata/<value>", is passed on;
                        // any other shape shows a connection error.
                        if (pathSegments.size() == 2 && "authdata".equals(pathSegments.get(0))) {
                            listController.handleAuthResponse(pathSegments.get(1), smartlock,
                                    new SmartlockAction(listController, smartlock, allowed, activity));
                        } else {
                            listController.showConnectionError(smartlock);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listController.showConnectionError(smartlock);
                    }

                    // Cleared on the activity stored in the callback, so a repeated answer with no
                    // pending request is ignored.
                    activity.smartlockCallback = null;
                }
            }
        }
    }

    @Override
    public final void onPause() {
        // Save configuration state before retrieving configurationChanging flag
        if (!restartPending) {
            configurationChanging = isChangingConfigurations();
        }

        AppSecurityManager securityManager = AppSecurityManager.getInstance();

        // Hide views on background to prevent display of live view before security dialog was initiated
        if (AppSecurityManager.isLockEnabled(LockType.APP, getApplicationContext())
                && !configurationChanging && !restartPending) {
            hideFragmentViews();
        }

        // Tear down unneeded callbacks
        securityManager.removeListener(sessionListener);
        // onResume sets both the listener and the provider again, but only when a current fragment
        // exists.
        securityManager.fragmentManagerProvider = null;

        // Only restartPending is cleared here; configurationChanging stays set for the next
        // onResume.
        restartPending = false;


        // Save lock state for later recreation
        if (configurationChanging && currentFragment != null) {
            // If the auth dialog is visible or shown, its lock type is saved to reopen it; if only
            // biometric authentication started, the settings restore flag is set; otherwise both
            // flags are cleared.
            Fragment dialogFragment = securityManager.dialog;
            if (dialogFragment != null && (dialogFragment.isVisible() || securityManager.dialog.shown)) {
                fragmentRestorePending = true;
                pendingResumeTarget = securityManager.dialog.lockType;
            } else if (securityManager.biometricStarted) {
                settingsRestorePending = true;
            } else {
                fragmentRestorePending = false;
                settingsRestorePending = false;
            }

            getResources().getConfiguration();
        }

        // In demo mode, leaving the app triggers a refresh unless the player fragment is on screen
        // or the pause is a configuration change.
        if (DemoAccountManager.getInstance().launched && !configurationChanging) {
            if (currentFragment == null || !(currentFragment instanceof PlayerFragment)) {
                DemoAccountManager.getInstance().refresh(this, true);
            }
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The container can be empty after returning, in which case the tabs are rebuilt.
        if (resetIfEmptyFragment()) {
            // Reset container fragment was empty
            setupTabs();
        }

        // Prevent multiple refresh thread instances
        if (refreshThread != null) {
            try {
                refreshThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        refreshThread = new WatchdogThread(this, 0);
        refreshThread.start();

        if (currentFragment != null) {
            if (configurationChanging) {
                // Passes the new configuration to the fragment that survived the change.
                currentFragment.onConfigChanged(getResources().getConfiguration());
            }

            AppSecurityManager securityManager = AppSecurityManager.getInstance();
            securityManager.addListener(sessionListener);
            securityManager.fragmentManagerProvider = new ActivityFragmentManagerProvider(this);

            // On a normal resume, an APP lock for which isUnlockValid returns true starts its
            // dialog. The settings lock is checked only while tab 2 is selected. In every other
            // case the views are shown.
            if (!configurationChanging && !restartPending) {
                if (securityManager.isUnlockValid(LockType.APP, getApplicationContext())) {
                    showPendingDialog(LockType.APP);
                } else if (securityManager.isUnlockValid(LockType.SETTINGS, getApplicationContext())
                        && selectedTab == 2) {
                    showPendingDialog(LockType.SETTINGS);
                } else {
                    showFragmentViews();
                }
            } else {
                // Restore views according to previous visibility
                if (fragmentRestorePending) {
                    showPendingDialog(pendingResumeTarget);
                } else if (settingsRestorePending && securityManager.lockType == LockType.APP) {
                    hideFragmentViews();
                } else {
                    showFragmentViews();
                }
            }
        } else {
            showFragmentViews();
        }

        // Resets both flags so the next pause starts from the normal state.
        configurationChanging = false;
        restartPending = false;
        updateBadges();
    }

    public final void showPendingDialog(LockType lockType) {
        // Only the app lock hides the content; a settings lock leaves the current tab visible
        // behind the dialog.
        if (lockType == LockType.APP) {
            hideFragmentViews();
        }

        AppSecurityManager securityManager = AppSecurityManager.getInstance();
        securityManager.authenticate(lockType, null, getApplicationContext(), getSupportFragmentManager());
    }

    @Override
    public final void onStop() {
        // Cancel refresh thread
        if (refreshThread != null) {
            try {
                refreshThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dropped so that a later setupTabs does not reuse an old "intercom_id" or an old shared
        // text.
        pendingIntent = null;

        super.onStop();
    }

    @Override
    public final void onDestroy() {
        if (versionCheckTask != null) {
            versionCheckTask.cancel(true);
        }

        super.onDestroy();
    }

    public final void setupTabs() {
        // Evaluate shared text
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A shared plain-text intent is kept as the pending intent for the first tab.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                pendingIntent = intent;
            }
        }

        tabBar = (ViewGroup) findViewById(R.id.activity_main_container_tab_bar_rl);
        settingsDivider = findViewById(R.id.activity_main_container_menu_settings_divider_v);

        menuButtons = new ArrayList<>();
        menuButtons.add((ImageButton) findViewById(R.id.activity_main_container_menu_live));
        menuButtons.add((ImageButton) findViewById(R.id.activity_main_container_menu_archive));
        menuButtons.add((ImageButton) findViewById(R.id.activity_main_container_menu_settings));

        menuBorders = new ArrayList<>();
        menuBorders.add(findViewById(R.id.activity_main_container_menu_bottom_border_live));
        menuBorders.add(findViewById(R.id.activity_main_container_menu_bottom_border_archive));
        menuBorders.add(findViewById(R.id.activity_main_container_menu_bottom_border_settings));

        badgeViews = new HashMap<>();
        badgeViews.put(MainTab.SETTINGS, (TextView) findViewById(R.id.activity_main_container_menu_settings_info_badged_tv));

        for (int i = 0; i < menuButtons.size(); i++) {
            // Each button gets its own tab index.
            menuButtons.get(i).setOnClickListener(new ChoiceClickListener(this, i, 2));
        }

        // Recorded before the list is created, so that a new list can be told apart from a reused
        // one.
        boolean tabsCreated = tabFragments == null;
        if (tabFragments == null) {
            tabFragments = new ArrayList<>();

            // These brands load a fragment class named "<package>.LiveView" by reflection; if that
            // fails, the stack trace is printed and no live fragment is added.
            if (AppUtils.isCustomBrand() || AppUtils.isIndoorStationBrand()) {
                try {
                    Class liveViewClass = Class.forName(getPackageName() + ".LiveView");
                    tabFragments.add((BaseFragment) liveViewClass.newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tabFragments.add(new LiveViewFragment());
            }

            tabFragments.add(new ArchiveFragment());
            tabFragments.add(new SettingsFragment());
        }

        // New tabs give the first tab an intent with the app version and the pending
        // "intercom_id". Reused tabs outside a configuration change clear currentFragment so that
        // selectTab(0) adds the live fragment again. After a configuration change the system has
        // already restored the fragments, so only the colours are refreshed.
        if (tabsCreated) {
            Intent launchIntent = new Intent();

            String versionName = null;

            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            launchIntent.putExtra("VERSION", versionName);

            if (pendingIntent != null) {
                launchIntent.putExtra("intercom_id", pendingIntent.getStringExtra("intercom_id"));
            }

            tabFragments.get(0).intent = launchIntent;
            selectTab(0);
        } else if (!configurationChanging) {
            currentFragment = null;
            selectTab(0);
        } else {
            // App recreation after configuration change
            updateTabColors();
        }
    }

    public final void hideFragmentViews() {
        // Covers every BaseFragment the manager holds, not only the current one.
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).rootView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void showFragmentViews() {
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateBadges() {
        for (Map.Entry<MainTab, TextView> entry : badgeViews.entrySet()) {
            MainTab tab = entry.getKey();

            int count = badgeCounts.containsKey(tab) ? badgeCounts.get(tab) : 0;
            entry.getValue().setText(String.valueOf(count));
            // A count of 0 uses GONE, so an empty badge takes up no space.
            entry.getValue().setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the title bar (View.VISIBLE, View.INVISIBLE or View.GONE).
     */
    public final void setTitleBarState(int state) {
        findViewById(R.id.activity_main_container_title_bar_rl).setVisibility(state);
    }

    public final void updateTabColors() {
        // The tab colours change only for the main brand. The selected button is tinted with the
        // ripple colour and its border takes the same colour; the other buttons lose their tint
        // and get the default border colour.
        if (AppUtils.isFenbevikBrand()) {
            for (int i = 0; i < menuButtons.size(); i++) {
                int borderResId = R.color.border_color;

                if (i == selectedTab) {
                    borderResId = R.color.ripple_color;
                } else {
                    menuButtons.get(i).clearColorFilter();
                }

                int borderColor = ContextCompat.getColor(this, borderResId);

                if (i == selectedTab) {
                    menuButtons.get(i).setColorFilter(borderColor);
                }

                menuBorders.get(i).setBackgroundColor(borderColor);
            }
        }
    }

    /**
     * Hides current view while entering security authentication and shows it again only after successful unlock
     *
     * @param index The requested fragment index
     */
    public final void selectTab(int index) {
        // The announcement check runs only outside demo mode, with at least one device, after a
        // first tab was already selected, and when isUrcBrand returns false.
        if (!DemoAccountManager.getInstance().launched && IntercomRegistry.getInstance().getDeviceCount() > 0
                && selectedTab >= 0 && !AppUtils.isUrcBrand(getApplicationContext())) {

            if (newsFeeds != null) {
                NewsFeed productNewsFeed = newsFeeds.get(NewsType.PRODUCTION_NEWS);
                // Both feeds are created together, so the product feed exists whenever the map
                // does.
                ArrayList<NewsItem2> newsItems = productNewsFeed.items;

                // Pick the newest matching entry that has not been shown yet
                NewsItem2 downloadAnnouncement = null;
                // An announcement is picked only if its date key is not in shownDates, no other
                // announcement is later, and no shown date is the same or later. Example: with
                // announcements on days 1 and 5 and day 3 shown, day 5 is picked; if day 6 were
                // shown, none would be.
                for (NewsItem2 newsItem : newsItems) {
                    if (NewsFeed.isAppAnnouncement((ArrayList) newsItem.tags)) {
                        Date itemDate = newsItem.date;
                        DateTimeFormatter formatter = NewsFeed.DATE_FORMATTER;
                        String itemDateKey = formatter.print(new DateTime(itemDate));
                        Set<String> shownDates = productNewsFeed.shownDates;
                        if (shownDates != null && shownDates.contains(itemDateKey)) {
                            continue;
                        }

                        boolean newest = true;
                        for (NewsItem2 otherItem : newsItems) {
                            if (NewsFeed.isAppAnnouncement((ArrayList) otherItem.tags) && itemDate.before(otherItem.date)) {
                                newest = false;
                                break;
                            }
                        }

                        if (newest && shownDates != null) {
                            for (String shownDate : shownDates) {
                                try {
                                    Date date = formatter.parseDateTime(shownDate).toDate();
                                    if (itemDate.before(date) || itemDate.equals(date)) {
                                        newest = false;
                                        break;
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (newest) {
                            downloadAnnouncement = newsItem;
                        }
                    }
                }

                if (downloadAnnouncement != null) {
                    // The chosen announcement is handled on a separate thread.
                    new Thread(new CameraTask(this, downloadAnnouncement, productNewsFeed, 3)).start();
                }
            }
        }

        // The current fragment can refuse to leave by returning false.
        if (currentFragment != null && !currentFragment.onKeyAction(index)) {
            return;
        }

        BaseFragment tabFragment = tabFragments.get(index);

        // For the main brand, moving to the settings tab while isUnlockValid returns true for
        // SETTINGS only starts the settings dialog; selectedTab stays unchanged.
        boolean fakeTabNavigation = AppUtils.isFenbevikBrand() && tabFragment instanceof SettingsFragment
                && index != selectedTab && AppSecurityManager.getInstance().isUnlockValid(LockType.SETTINGS, getApplicationContext());

        if (fakeTabNavigation) {
            showPendingDialog(LockType.SETTINGS);
            return;
        }

        selectedTab = index;
        updateTabColors();

        // Reset fragment if it is the current fragment so that it is completely recreated
        if (currentFragment == tabFragment) {
            try {
                tabFragments.set(index, tabFragment.getClass().newInstance());
                tabFragment = tabFragments.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For any non-negative index the back stack is popped down to zero entries; the loop stops
        // early as soon as navigateBack refuses.
        boolean rootClearNeeded = index >= 0;
        boolean navigationAllowed = true;

        final int MIN_BACKSTACK_COUNT = rootClearNeeded ? 0 : 1;

        while (fragmentManager.getBackStackEntryCount() > MIN_BACKSTACK_COUNT && navigationAllowed) {
            navigationAllowed = navigateBack(index);
        }

        if (!navigationAllowed) {
            return;
        }

        int container = containerId;

        // The replace is skipped only when a current fragment exists and its canGoBack() returns
        // false.
        if (!(currentFragment != null && tabFragment instanceof BaseFragment && !currentFragment.canGoBack())) {

            if (currentFragment != null) {
                currentFragment.hideKeyboard();
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (AppUtils.isFenbevikBrand()) {
                int orientation = getResources().getConfiguration().orientation;
            }

            transaction.replace(container, tabFragment);
            // Each tab change adds a back stack entry named after the fragment class; the loop
            // above pops these entries.
            transaction.addToBackStack(tabFragment.getClass().getSimpleName());
            // Allows the commit even after the state was saved, as can happen when this runs from
            // onNewIntent; the transaction may then be lost on recreation.
            transaction.commitAllowingStateLoss();
            currentFragment = tabFragment;
        }
    }

    public final boolean resetIfEmptyFragment() {
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // This local shadows the field; the static BaseActivity.currentFragment is cleared below
        // when the container is empty.
        Fragment currentFragment = fragmentManager.findFragmentById(containerId);
        String currentFragmentName = currentFragment != null ? currentFragment.getClass().getSimpleName() : "empty";

        if ("empty".equals(currentFragmentName)) {
            BaseActivity.currentFragment = null;
            tabFragments = null;
            return true;
        }

        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores true when the intent is missing or carries no "action" extra.
        outState.putBoolean("quickActionHandled", getIntent() == null || !getIntent().hasExtra("action"));
    }

    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);

        if (titleView == null) {
            // Looked up lazily, because the onCreate call comes after setContentView; a layout
            // without this view is simply skipped.
            titleView = (TextView) findViewById(R.id.activity_main_container_title);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
