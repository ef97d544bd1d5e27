package app.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A push registration waiting for the network: the receiver that watches connectivity hands it
 * on once the device is online (isRegistered), and then unregisters itself.
 */
public class PushRegistration {

    /** Holds the context the connectivity receiver is registered with. */
    public static final class Helper {
        public final Context context;

        public Helper(Context context) {
            this.context = context;
        }
    }

    public final Helper helper;

    public PushRegistration(Context context) {
        this.helper = new Helper(context.getApplicationContext());
    }

    /** True when the device has a network connection, so the registration can go ahead. */
    public boolean isRegistered() {
        ConnectivityManager cm = (ConnectivityManager) helper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
