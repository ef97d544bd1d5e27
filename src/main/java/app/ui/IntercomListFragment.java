/*
 * Base class for screens that list intercom devices from the shared IntercomRegistry and show a
 * panel of door, light and call buttons. onCreateView wires the buttons and clears listSetUp.
 * refreshTitleBar then builds the list through setupList, registers the monitor receiver and hides
 * the list, while hideKeyboard marks the fragment paused and unregisters the receiver. onResume
 * starts a single scheduler that runs refreshTask every five seconds, and onStop ends it. On the
 * branded build in landscape the list slides in and out under a header with a rotating arrow, and
 * updateSignalIcons gives each device an icon from its monitor and ring state.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import app.model.MonitorRegistry;
import app.util.AppUtils;
import app.util.StringUtils;
import de.solnotia.intercomlib.app.IntercomApp;

import java.util.Objects;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint({"ClickableViewAccessibility"})
public abstract class IntercomListFragment extends BaseFragment {
    public LinearLayout headerLayout;
    public ImageView arrowView;
    public ListCellAdapter adapter;
    public boolean listAnimating;
    public boolean arrowAnimating;
    public final IntercomRegistry appState = IntercomRegistry.getInstance();
    public Handler handler;
    public boolean imageMode;
    public boolean initialized;
    public ListView listView;
    public boolean listSetUp;
    public boolean paused;
    // Runs on the scheduler's own thread, not the UI thread, for as long as the scheduler started
    // in onResume is alive.
    public final DeferredUiTask refreshTask;
    // Registered in refreshTitleBar and unregistered in hideKeyboard, so the same instance must
    // serve both calls.
    public final MultiModeReceiver monitorReceiver;
    public final AudioFocusListener refreshLock;
    public long lastUpdate;
    // Index of the active peripheral in the list; it stays at its previous value (0 at first) when
    // no peripheral matches.
    public int selectedIndex;
    public ScheduledExecutorService scheduler;
    public int scrollPosition;
    public TextView titleView;

    /** Enables or disables a button of the live view; a disabled one is drawn half transparent. */
    public static void setEnabledWithAlpha(View button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public abstract void onConnectionChanged();

    public abstract void onDeviceListChanged();

    public void onViewClicked(View view) {
    }

    public abstract void onEntrySelected(IntercomDevice intercomDevice);

    public abstract void onCallStarted();

    public abstract void onCallEnded();

    public abstract void onRefresh();

    public abstract void setLoading(boolean z);

    public IntercomListFragment() {
        this.initialized = false;
        this.listAnimating = false;
        this.arrowAnimating = false;
        this.selectedIndex = 0;
        this.refreshTask = new DeferredUiTask(this, 1);
        this.monitorReceiver = new MultiModeReceiver(this, 1);
        this.lastUpdate = 0;
        this.refreshLock = new AudioFocusListener();
        this.imageMode = false;
    }

    // Unlike setEnabledWithAlpha, this tolerates a null view and picks the disabled alpha by
    // brand: 0.5 on the branded build, 0.3 otherwise.
    public static void setEnabled(View view, boolean z) {
        if (view != null) {
            view.setEnabled(z);
            view.setAlpha(z ? 1.0f : AppUtils.isFenbevikBrand() ? 0.5f : 0.3f);
        }
    }

    // z true shows the list and starts the arrow rotation at 0 degrees; z false hides the list and
    // starts the arrow at 360 degrees. Both animations use the same duration resource. The target
    // visibility i is 0 (VISIBLE) when showing and 4 (INVISIBLE) when hiding.
    public final void animateList(boolean z) {
        int width = this.listView.getWidth();
        int i = z ? 0 : 4;
        float f = 0.0f;
        try {
            Animation slideAnimation = new SlideAnimation(this, (z ? -1 : 1) * width, z, width, i);
            slideAnimation.setDuration(getResources().getInteger(R.integer.intercom_list_fade_animation_duration));
            slideAnimation.setAnimationListener(new AnimationEndHandler(this, 0));
            // The busy flags are cleared just before each animation starts; AnimationEndHandler
            // mode 0 receives the end of the list slide and mode 1 the end of the arrow rotation.
            this.listAnimating = false;
            if (z) {
                // When showing, the list first sits one full width to the side, so it starts out
                // of sight.
                this.listView.setTranslationX(width);
            }
            this.listView.setVisibility(View.VISIBLE);
            this.listView.startAnimation(slideAnimation);
            slideAnimation = new ExpandRotateAnimation(this, z ? 0.0f : 360.0f, z);
            slideAnimation.setDuration(getResources().getInteger(R.integer.intercom_list_fade_animation_duration));
            slideAnimation.setInterpolator(new LinearInterpolator());
            slideAnimation.setAnimationListener(new AnimationEndHandler(this, 1));
            this.arrowAnimating = false;
            this.arrowView.startAnimation(slideAnimation);
        } catch (Exception e) {
            // If either animation cannot be built or started, the list jumps straight to its end
            // state: shifted one width and hidden, or at 0 and visible.
            this.listView.setTranslationX(!z ? width : f);
            this.listView.setVisibility(i);
            e.printStackTrace();
        }
    }

    public final void setupList() {
        int i;
        this.listView = (ListView) findViewById(R.id.list);
        // The adapter is created once, over the registry's own peripheral list, with a cell layout
        // chosen by imageMode. Later calls only notify it of changes, so changing imageMode
        // afterwards does not change the layout.
        if (this.adapter == null) {
            if (this.imageMode) {
                i = R.layout.image_with_title;
            } else {
                i = R.layout.intercom_list_cell;
            }
            this.adapter = new ListCellAdapter(this, this.context, i, this.appState.getPeripherals());
        } else {
            this.adapter.notifyDataSetChanged();
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener(this, 0));
        if (!(this.appState == null || this.appState.getActivePeripheral() == null || this.appState.getPeripherals() == null)) {
            // The loop has no break, so if several peripherals match the active deviceId (compared
            // ignoring case), the last one becomes selected.
            for (i = 0; i < this.appState.getPeripherals().size(); i++) {
                if (((IntercomDevice) this.appState.getPeripherals().get(i)).deviceId.equalsIgnoreCase(this.appState.getActivePeripheral().deviceId)) {
                    this.selectedIndex = i;
                }
            }
            this.appState.getDeviceCount();
            Objects.toString(this.appState.getActivePeripheral());
        }
        this.listView.setSelection(this.selectedIndex);
        // Only the first call after onCreateView starts a CameraTask thread for the selected
        // device, and never while a demo is launched or for a demo account.
        if (!this.listSetUp) {
            ArrayList deviceList;
            // The list reference is read under the registry's lock, and only the size check below
            // uses it.
            synchronized (this.appState) {
                deviceList = (ArrayList) this.appState.deviceList;
            }
            if (this.selectedIndex < deviceList.size()) {
                IntercomDevice activePeripheral = (IntercomDevice) this.appState.getPeripherals().get(this.selectedIndex);
                IntercomInfo deviceFor = this.appState.getDeviceFor(activePeripheral);
                if (!DemoAccountManager.getInstance().launched && !deviceFor.isDemoAccount()) {
                    new Thread(new CameraTask(this, activePeripheral, deviceFor, 0)).start();
                }
            }
        }
        this.listSetUp = true;
        if (AppUtils.isFenbevikBrand() && !this.imageMode) {
            updateLayout();
        }
    }

    public void onDataReady() {
    }

    public final void updateLayout() {
        try {
            // Orientation 2 is landscape and 1 is portrait. Landscape sets the title to the local
            // name of the demo device or the active peripheral, finds the arrow and makes the
            // header toggle the list. Portrait drops the header reference. Any exception is
            // printed and ignored.
            int i = this.context.getResources().getConfiguration().orientation;
            if (i == 2) {
                if (DemoAccountManager.getInstance().launched) {
                    if (DemoAccountManager.getInstance().account != null) {
                        this.titleView.setText(DemoAccountManager.getInstance().demoDevice.localName);
                        // In demo mode with an account the icons are refreshed here and again
                        // after the branch.
                        updateSignalIcons();
                    }
                } else if (this.appState.getActiveDevice(true) != null && this.titleView != null) {
                    this.titleView.setText(this.appState.getActivePeripheral().localName);
                }
                this.arrowView = (ImageView) findViewById(R.id.intercom_list_arrow_iv);
                if (this.headerLayout != null) {
                    this.headerLayout.setOnClickListener(new ToggleClickListener(this, 2));
                }
            } else if (i == 1) {
                this.headerLayout = null;
            }
            updateSignalIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateListVisibility(boolean z) {
        // Acts only on the branded build, with a list present and outside image mode. In
        // landscape, z true hides the list with the slide animation and z false hides it at once;
        // in portrait the list is always made visible.
        if (AppUtils.isFenbevikBrand() && this.listView != null && !this.imageMode) {
            if (this.context.getResources().getConfiguration().orientation == 2) {
                if (!(this.titleView == null || this.appState == null || this.appState.getActivePeripheral() == null)) {
                    this.titleView.setText(this.appState.getActivePeripheral().localName);
                }
                if (z) {
                    animateList(false);
                } else {
                    this.listView.setVisibility(View.INVISIBLE);
                }
            } else {
                this.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateSignalIcons() {
        // Sets an icon on every device of every entry returned by getDeviceList(false). The green
        // signal is the default. In demo mode the branded list layout swaps in a fixed icon.
        // Otherwise the branded list layout chooses among fixed icons by monitor activity and by
        // whether a ring is found, using the storey-call ring while one is pending and the last
        // ring otherwise. Image mode uses the _2 green or red icons, and the plain list turns red
        // when the device is inactive.
        Iterator it = this.appState.getDeviceList(false).iterator();
        while (it.hasNext()) {
            Iterator it2 = ((IntercomInfo) it.next()).devices.iterator();
            while (it2.hasNext()) {
                IntercomDevice intercomDevice = (IntercomDevice) it2.next();
                boolean launched = DemoAccountManager.getInstance().launched;
                int i = R.drawable.ios7greensignal;
                int signalIcon = 2131231349;
                if (launched) {
                    if (AppUtils.isFenbevikBrand() && !this.imageMode) {
                        i = 2131231349;
                    }
                } else {
                    if (AppUtils.isFenbevikBrand() && !this.imageMode) {
                        boolean active = MonitorRegistry.getInstance().isActive(intercomDevice);
                        if (!active) {
                            signalIcon = 2131231348;
                        }
                        // A pending ring switches to the ring icons
                        if (StringUtils.lookup(this.context, intercomDevice.isStoreyCallPending() ? intercomDevice.lastStoreyCallRing : intercomDevice.lastRing) != null) {
                            signalIcon = active ? intercomDevice.isStoreyCallPending() ? 2131231109 : 2131231099 : intercomDevice.isStoreyCallPending() ? 2131231110 : 2131231100;
                        }
                        i = signalIcon;
                    } else if (this.imageMode) {
                        i = MonitorRegistry.getInstance().isActive(intercomDevice) ? R.drawable.ios7greensignal_2 : R.drawable.ios7redsignal_2;
                    } else if (!MonitorRegistry.getInstance().isActive(intercomDevice)) {
                        i = R.drawable.ios7redsignal;
                    }
                    // Outside the brand, an open connection overrides every other choice with the
                    // phone icon.
                    if (!AppUtils.isFenbevikBrand() && MonitorRegistry.getInstance().isConnected(intercomDevice)) {
                        i = R.drawable.phone_icon;
                    }
                }
                try {
                    // If the drawable cannot be loaded, the device keeps its previous icon.
                    intercomDevice.icon = ResourcesCompat.getDrawable(getResources(), i, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.paused = false;
        this.handler = new Handler();
        // Each button is wired only if the layout contains it, so a layout may leave some out. The
        // door, light and call buttons share one ToggleClickListener in mode 1, while the image
        // container gets mode 0.
        if (findViewById(R.id.imageContainer) != null) {
            findViewById(R.id.imageContainer).setOnClickListener(new ToggleClickListener(this, 0));
        }
        ToggleClickListener toggleClickListener = new ToggleClickListener(this, 1);
        if (findViewById(R.id.open1) != null) {
            findViewById(R.id.open1).setOnClickListener(toggleClickListener);
        }
        if (findViewById(R.id.open5) != null) {
            findViewById(R.id.open5).setOnClickListener(toggleClickListener);
        }
        if (findViewById(R.id.light) != null) {
            findViewById(R.id.light).setOnClickListener(toggleClickListener);
        }
        if (findViewById(R.id.open2) != null) {
            findViewById(R.id.open2).setOnClickListener(toggleClickListener);
        }
        if (findViewById(R.id.open3) != null) {
            findViewById(R.id.open3).setOnClickListener(toggleClickListener);
        }
        if (findViewById(R.id.open4) != null) {
            findViewById(R.id.open4).setOnClickListener(toggleClickListener);
        }
        if (findViewById(R.id.pickup) != null) {
            findViewById(R.id.pickup).setOnClickListener(toggleClickListener);
        }
        if (findViewById(R.id.hangup) != null) {
            findViewById(R.id.hangup).setOnClickListener(toggleClickListener);
        }
        // Cleared so that the next setupList starts the camera for the selected device again.
        this.listSetUp = false;
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            this.paused = false;
            // Any previous scheduler is shut down first, so resuming twice never leaves two
            // refresh loops running.
            if (this.scheduler != null) {
                this.scheduler.shutdownNow();
            }
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run comes after 2 seconds, then one every 5 seconds.
            this.scheduler.scheduleAtFixedRate(this.refreshTask, 2, 5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // With debug logging on, the scheduler is left running past onStop.
        if (!IntercomApp.debugLogging && this.scheduler != null) {
            this.scheduler.shutdownNow();
        }
        super.onStop();
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        this.paused = true;
        // Skipped when no activity is attached, which leaves the receiver registered.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.monitorReceiver);
        }
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
        if (this.logo != null) {
            this.logo.setVisibility(View.VISIBLE);
        }
        if (AppUtils.isFenbevikBrand() && this.titleText != null) {
            this.titleText.setVisibility(View.GONE);
        }
        setupList();
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.monitorReceiver, new IntentFilter("IntercomMonitorService"));
        // Passing false hides the list in landscape without animation.
        updateListVisibility(false);
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        // A rotation reruns updateLayout so the header, title and arrow match the new orientation.
        if (AppUtils.isFenbevikBrand() && !this.imageMode) {
            updateLayout();
        }
    }
}
