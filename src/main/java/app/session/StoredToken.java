/*
 * Holds an immutable stored token. A plain string is read as a bare token with no app version and
 * timestamp 0, while a value starting with "{" must be JSON carrying token, appVersion and
 * timestamp.
 */
package app.session;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoredToken {
    public static final int NO_VERSION = 0;
    public static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(7);

    public final String token;
    public final String appVersion;
    public final long timestamp;

    public StoredToken(String token, String appVersion, long timestamp) {
        this.token = token;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    /**
     * Returns null for null or empty input, and for JSON that fails to parse or lacks any of the
     * three fields.
     */
    public static StoredToken parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (!value.startsWith("{")) {
            return new StoredToken(value, null, 0);
        }
        try {
            JSONObject json = new JSONObject(value);
            return new StoredToken(json.getString("token"), json.getString("appVersion"), json.getLong("timestamp"));
        } catch (JSONException e) {
            return null;
        }
    }
}
