/*
 * Lazily reads this app's version code and name from the package manager in one lookup and caches
 * both. This class never reads or writes cachedVersionCode.
 */
package messaging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version facts sent with push (FCM) requests: this app's version code and name, and the cached
 * version code of Google Play services (0 until looked up).
 */
public final class Throttle {

    public final Context context;
    public int cachedVersionCode;
    private String appVersion;
    private String appVersionName;

    public Throttle(Context context) {
        this.context = context;
    }

    public synchronized String getAppVersion() {
        // Both getters lock the same object, so load never runs in two threads at once.
        if (appVersion == null) {
            load();
        }
        return appVersion;
    }

    public synchronized String getAppVersionName() {
        if (appVersionName == null) {
            load();
        }
        return appVersionName;
    }

    private void load() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = Integer.toString(info.versionCode);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
