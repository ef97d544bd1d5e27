/*
 * Process-wide singleton that creates a demo intercom account with one preset device, registers it
 * in IntercomRegistry and keeps a list fragment in step with it. show2 records the hosting
 * fragment and flags and opens FirstLaunchDialog, whose demo row can lead to startDemo(true);
 * attach can supply the host instead. startDemo and refresh reach the fragment through the static
 * host field, so show2 or attach must run before them. pendingRefresh pairs startDemo or attach
 * with a later refresh: the first marks the list as needing a reload, and refresh performs it once
 * and clears the flag.
 */
package app.device;

import android.content.Context;
import android.widget.BaseAdapter;

import app.model.IntercomRegistry;
import app.ui.ArchiveFragment;
import app.ui.IntercomListFragment;
import app.util.AppUtils;

import java.util.Date;

import org.joda.time.LocalDateTime;

public final class DemoAccountManager {

    public IntercomInfo account;
    public IntercomDevice demoDevice;
    public static final String demoId;
    /**
     * True from the start of startDemo until the next refresh.
     */
    public boolean launched;
    /**
     * Set after the host has been told of a connection change. refresh then calls
     * onDeviceListChanged once and clears it, and attach skips its notice while it is set.
     */
    public boolean pendingRefresh;
    public static DemoAccountManager instance;
    public boolean forceShow;
    public boolean demoStarted;
    /**
     * Static, so every instance and FirstLaunchClickListener see the same fragment, even though
     * show2 and attach write it through an instance.
     */
    public static IntercomListFragment host;
    public FirstLaunchDialog firstLaunchDialog;

    /**
     * refresh acts without force only while this is 0.
     */
    public int launchState;

    static {
        demoId = "demoac0001";
    }

    /**
     * Creates the instance on the first call with every flag false and launchState 0, then keeps
     * returning that same object.
     */
    public static DemoAccountManager getInstance() {
        if (instance == null) {
            DemoAccountManager mgr = new DemoAccountManager();
            mgr.launched = false;
            mgr.pendingRefresh = false;
            mgr.forceShow = false;
            mgr.demoStarted = false;
            mgr.launchState = 0;
            instance = mgr;
        }
        return instance;
    }

    public final void show2(IntercomListFragment host, boolean forceShow, boolean demoStarted) {
        this.host = host;
        this.forceShow = forceShow;
        this.demoStarted = demoStarted;
        // Reuses an open first-launch dialog instead of stacking a second one. A failure while
        // building or showing the dialog is only printed, and host and flags stay set.
        if(this.firstLaunchDialog == null || !this.firstLaunchDialog.isShowing()) {
            try {
                this.firstLaunchDialog = new FirstLaunchDialog(this, host.context);
                this.firstLaunchDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    	}
    }

    public final void refresh(Context context, boolean force) {
        if (this.launchState == 0 || force) {
            this.launched = false;
            // The registry is handed a new device object carrying demoId, not the object that
            // startDemo created.
            IntercomRegistry.getInstance().removePeripheral(context, new IntercomDevice(demoId));
            if (AppUtils.isMainBrand()) {
                IntercomListFragment host = this.host;
                if (host != null) {
                    BaseAdapter adapter = host.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if (this.pendingRefresh) {
                this.host.onDeviceListChanged();
                this.pendingRefresh = false;
            }
        }
    }

    public final void startDemo(boolean createAccount) {
        this.launched = true;
        if (createAccount) {
            IntercomInfo info = new IntercomInfo("demoac");
            info.addDevice(new IntercomDevice(demoId), false);
            this.account = info;
            this.demoDevice = info.findDevice(demoId);
            this.demoDevice.password = "kvaaaaaaaa";
            this.demoDevice.localName = "DEMO";
            this.account.light = false;
            this.demoDevice.volume = 50;
            this.demoDevice.enabledPush = true;
            this.account.hasAudioSupport = true;
            this.demoDevice.enabledMotionPush = true;
            this.demoDevice.ringtone = "Ding Dong";
            this.demoDevice.ringtoneMotion = "Alarm 1";
            this.demoDevice.doorbell = "1";
            this.account.tokenHash = "demohash";
            // Cloud recording counts as paid for ten years from the moment the demo starts.
            this.account.cloudRecordingPayedUntil = new LocalDateTime(new Date()).plusYears(10).toDate();
            // The first brand check that matches picks the type id: partner 1, reseller 2, indoor
            // station 4, main 5 with its own ringtone, and any other 3.
            if (AppUtils.isPartnerBrand()) {
                this.account.intercomTypeId = 1;
            } else if (AppUtils.isResellerBrand()) {
                this.account.intercomTypeId = 2;
            } else if (AppUtils.isIndoorStationBrand()) {
                this.account.intercomTypeId = 4;
            } else if (AppUtils.isMainBrand()) {
                this.account.intercomTypeId = 5;
                this.demoDevice.ringtone = "FenbeVik";
            } else {
                this.account.intercomTypeId = 3;
            }
            // Needs host to be set already, because its context is used here.
            IntercomRegistry.getInstance().addDevice(this.host.context, info);
        }
        if (this.forceShow) {
            this.host.onConnectionChanged();
            if (DemoAccountManager.getInstance().launched) {
                this.host.setLoading(false);
            }
            this.pendingRefresh = true;
        }
        // The host must then be an ArchiveFragment, or the cast throws ClassCastException.
        if (this.demoStarted) {
            if (!AppUtils.isMainBrand()) {
                if (DemoAccountManager.getInstance().launched) {
                    ((ArchiveFragment)this.host).onResume();
                }
            } else if (DemoAccountManager.getInstance().launched) {
                ((ArchiveFragment)this.host).loadDemoItems();
            }
        }
        if (AppUtils.isMainBrand()) {
            BaseAdapter adapter = this.host.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            this.host.updateLayout();
        }
    }

    public final void attach(IntercomListFragment host) {
        // An earlier host, for example one set by show2, is kept; the argument only fills an empty
        // slot.
        if (this.host == null) {
            this.host = host;
        }

        if (!this.pendingRefresh && this.host != null) {
            this.host.onConnectionChanged();
            if (DemoAccountManager.getInstance().launched) {
                this.host.setLoading(false);
            }
            this.pendingRefresh = true;
        }
    }

}
