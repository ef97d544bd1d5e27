/*
 * Supplies a 64-character installation id, read from private shared preferences or, on first use,
 * built from telephony identifiers and random bytes and then stored there. getInstance lazily
 * creates the single shared instance.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.security.SecureRandom;
import java.util.Random;

import net.digest.Encoding;

public final class InstallationId
{
    public static InstallationId instance = null;
    /**
     * SecureRandom, so the random part cannot be predicted from earlier output.
     */
    public static final Random random = new SecureRandom();

    public String installationId = null;

    public String getInstallationId(Context context) {
        // A value already in the private preferences wins over the cached field; a newly generated
        // id is written back to them.
        this.installationId = context.getSharedPreferences(InstallationId.class.getName(), Context.MODE_PRIVATE).getString("installation", this.installationId);
        // The id is the SIM serial (or "NoImsi-"), then the device id (or "NoImei-"), then base64
        // of 48 random bytes. A part whose call throws is left out entirely.
        if (this.installationId == null) {
            StringBuilder sb = new StringBuilder();

            try {
                String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
                sb.append(deviceId != null ? deviceId + "-" : "NoImsi-");
            } catch (Exception e) {
                // ignore
            }

            try {
                String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                sb.append(deviceId != null ? deviceId + "-" : "NoImei-");
            } catch (Exception e) {
                // ignore
            }

            byte random_bytes[] = new byte[48];
            random.nextBytes(random_bytes);
            sb.append(Encoding.base64EncodeBytes(random_bytes));
            sb.setLength(64);
            this.installationId = sb.toString();
            // apply writes asynchronously; the field already holds the new id for the calls that
            // follow.
            context.getSharedPreferences(InstallationId.class.getName(), Context.MODE_PRIVATE).edit().putString("installation", this.installationId).apply();
        }
        return this.installationId;
    }

    public static InstallationId getInstance() {
        if (instance == null) {
            instance = new InstallationId();
            Resources res = IntercomApp.appContext.getResources();
            res.getString(R.string.sender_id);
            res.getBoolean(R.bool.has_relais);
        }
        return instance;
    }
}
