/*
 * Builds the requests that obtain tokens for a web-API smartlock and open it. The constructor
 * derives maker and the oauth flag from the type id, and every capability query reads that flag. A
 * browser login runs getAuthUrl, then buildTokenUrl with the returned code, then applyToken with
 * the response. Renewal goes through openRefreshConnection, sending either refreshToken or
 * username, password and domain. Once accessToken is set, openLockListConnection and parseLockList
 * list the locks to choose lockId from, and openUnlockConnection opens the chosen lock. The
 * returned connections are only prepared; callers read the responses.
 */
package de.solnotia.intercomlib.models.smartlocks;

import android.content.res.Resources;

import app.device.Version;
import app.intercom.model.IntercomEntry;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A smartlock opened through its maker's web API. The entry's name is the lock type id
 * ("fenbevik.api.lock." plus the maker). Tokens come either from an OAuth login in the browser,
 * exchanged and refreshed through the intercom cloud (which holds the client credentials), or from
 * a user name and password sent to the same cloud endpoint. The tokens can be stored encrypted on
 * the intercom (userconfig.cgi, category smartlocks) so that other phones import them with the sync
 * password. The maker's API base URL is the string resource "smartlock_api_url_" plus the maker.
 */
public class ApiSmartlock extends IntercomEntry {

    /**
     * Every accepted type id starts with this prefix. The rest of the id is the maker, which is
     * matched against OAUTH_TYPES and used to name the API URL resource.
     */
    public static final String TYPE_PREFIX = "fenbevik.api.lock.";

    /** Makers whose tokens come from an OAuth login and can be refreshed. */
    private static final String[] OAUTH_TYPES = {"weblock"};

    /** The lock type id, the same as the entry name. */
    public final String type;
    /** The key the intercom stores this lock's tokens under (the type id). */
    public final String id;
    /** The client key sent to the cloud for token requests and config lookups (the type id). */
    public final String clientId;

    /** The chosen lock of the account at the maker. */
    public String lockId;
    /**
     * Sent as the Bearer token on every maker API request; set by parseTokenResponse.
     */
    public String accessToken;
    /**
     * Sent by openRefreshConnection for OAuth locks; a token response without refresh_token keeps
     * the old value.
     */
    public String refreshToken;
    /** Password that encrypts the tokens stored on the intercom. */
    public String syncPassword;
    /** OAuth state of the login in progress; cleared once a response was matched. */
    public String state;
    /** Credentials for makers without an OAuth login. */
    public String username;
    /**
     * Sent with username and domain by openRefreshConnection when the maker is not in OAUTH_TYPES;
     * set through setCredentials.
     */
    public String password;
    /**
     * Optional, and added to the refresh form only when non-empty.
     */
    public String domain;

    public boolean dialogShown;

    /**
     * The part of the type id after TYPE_PREFIX, e.g. TYPE_PREFIX plus "acme" gives "acme".
     */
    private final String maker;
    /**
     * Fixed at construction. It drives isTokenRefreshable, requiresAccountLookup, isAuthRetryable
     * and needsSaving, drives isPollingRequired inverted, and chooses the form
     * openRefreshConnection sends.
     */
    private final boolean oauth;

    public ApiSmartlock(String typeId, String label) {
        // A null label falls back to the name from the resource arrays, which is "" when the id is
        // not listed.
        super(typeId, label != null ? label : lookupLabel(typeId));
        this.type = typeId;
        this.id = typeId;
        this.clientId = typeId;
        // typeId must start with TYPE_PREFIX, as createForType checks; an id shorter than the
        // prefix throws here.
        this.maker = typeId.substring(TYPE_PREFIX.length());
        boolean isOauth = false;
        // isOauth becomes true when maker equals any entry of OAUTH_TYPES, compared
        // case-sensitively.
        for (String t : OAUTH_TYPES) {
            if (t.equals(maker)) {
                isOauth = true;
            }
        }
        this.oauth = isOauth;
    }

    /**
     * Returns the lock for a type id, or null when the id is not an API lock type.
     */
    public static ApiSmartlock createForType(String typeId, String label) {
        // Rejects null, ids without the prefix, and the bare prefix, which would leave an empty
        // maker.
        if (typeId == null || !typeId.startsWith(TYPE_PREFIX) || typeId.length() == TYPE_PREFIX.length()) {
            return null;
        }
        return new ApiSmartlock(typeId, label);
    }

    /**
     * Reads the form written by HisMenuTile.toJson: type, accessToken, refreshToken, lockId and
     * syncPwd. Empty strings count as missing.
     */
    public static ApiSmartlock fromJson(JSONObject json) {
        // A missing or unknown type makes createForType return null, so nothing else is read and
        // null is returned.
        ApiSmartlock lock = createForType(json.optString("type", null), null);
        if (lock != null) {
            // Empty strings become null, so isConfigured and the token checks treat them as unset.
            lock.accessToken = emptyToNull(json.optString("accessToken", null));
            lock.refreshToken = emptyToNull(json.optString("refreshToken", null));
            lock.lockId = emptyToNull(json.optString("lockId", null));
            lock.syncPassword = emptyToNull(json.optString("syncPwd", null));
        }
        return lock;
    }

    private static String emptyToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    /**
     * The label of the type in R.array.smartlock_names, at the index of the id in smartlock_ids.
     */
    private static String lookupLabel(String typeId) {
        try {
            Resources res = IntercomApp.appContext.getResources();
            String[] ids = res.getStringArray(R.array.smartlock_ids);
            String[] names = res.getStringArray(R.array.smartlock_names);
            // The two arrays are matched by index, and only indexes present in both are checked.
            // An unmatched id, or any resource failure caught below, gives "".
            for (int i = 0; i < ids.length && i < names.length; i++) {
                if (ids[i].equals(typeId)) {
                    return names[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getDisplayName() {
        String d = getDescription();
        // Falls back to the maker part of the type id when the description is null or empty.
        return d != null && d.length() > 0 ? d : maker;
    }

    /** OAuth locks renew their tokens with the refresh token; the others log in again. */
    public boolean isTokenRefreshable() {
        return oauth;
    }

    /**
     * OAuth locks keep their tokens on the intercom too, so they are looked up there before a new
     * browser login.
     */
    public boolean requiresAccountLookup() {
        return oauth;
    }

    /** Logins with user and password also need the domain (server) of the account. */
    public boolean isPollingRequired() {
        return !oauth;
    }

    /** A failed lock can be logged in again from the list only when it has a browser login. */
    public boolean isAuthRetryable() {
        return oauth;
    }

    public boolean isConfigured() {
        // A token without a chosen lockId still counts as not configured.
        return accessToken != null && accessToken.length() > 0 && lockId != null && lockId.length() > 0;
    }

    /** Tokens of looked-up locks are written back to the intercom after a login. */
    public boolean needsSaving() {
        return requiresAccountLookup();
    }

    public boolean isSuccessStatusCode(int code) {
        // Any 2xx code counts, e.g. 204 is success and 302 is not.
        return code >= 200 && code < 300;
    }

    /**
     * The lowest indoor-station firmware that can open this lock type; API locks need no more than
     * the firmware that has smartlock tiles.
     */
    public Version getRequestConfig() {
        return Version.EMPTY;
    }

    /**
     * Only openRefreshConnection reads these, and only when the lock is not OAuth.
     */
    public void setCredentials(String user, String password, String domain) {
        this.username = user;
        this.password = password;
        this.domain = domain;
    }

    /**
     * Starts a browser login: a new state is kept to match the response that comes back through
     * the app link.
     */
    public String getAuthUrl() {
        // A new random UUID is made on every call, so only the latest login's response can match
        // state.
        state = UUID.randomUUID().toString();
        // cloudUrl already ends in a "?type=" query, so state is appended with "&".
        return cloudUrl("authorize") + "&state=" + encode(state);
    }

    /** The cloud URL that exchanges the code of a browser login for tokens. */
    public String buildTokenUrl(String code) {
        // The code is URL-encoded, e.g. a space becomes "+".
        return cloudUrl("token") + "&grant_type=authorization_code&code=" + encode(code);
    }

    /** Takes the token response of a login; false when it holds no access token. */
    public boolean applyToken(String body) {
        return parseTokenResponse(body);
    }

    /**
     * Reads access_token, and refresh_token when present, from a token response.
     */
    public boolean parseTokenResponse(String body) {
        try {
            // trim drops surrounding whitespace; a null body throws NullPointerException, which is
            // caught below and gives false.
            JSONObject json = new JSONObject(body.trim());
            String access = json.optString("access_token", "");
            // A missing or empty access_token leaves both tokens unchanged.
            if (access.length() == 0) {
                return false;
            }
            accessToken = access;
            String refresh = json.optString("refresh_token", "");
            // An absent refresh_token keeps the previous refresh token.
            if (refresh.length() > 0) {
                refreshToken = refresh;
            }
            return true;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requests new tokens from the cloud: with the refresh token for OAuth locks, with the user
     * name and password otherwise.
     */
    public HttpURLConnection openRefreshConnection() throws IOException {
        StringBuilder form = new StringBuilder();
        if (oauth) {
            // A null refreshToken is sent as an empty value, because encode turns null into "".
            form.append("grant_type=refresh_token&refresh_token=").append(encode(refreshToken));
        } else {
            // For example, user "a b", password "p" and domain "d" give
            // grant_type=password&username=a+b&password=p&domain=d.
            form.append("grant_type=password&username=").append(encode(username))
                    .append("&password=").append(encode(password));
            if (domain != null && domain.length() > 0) {
                form.append("&domain=").append(encode(domain));
            }
        }
        // The form goes to the same cloud token endpoint that buildTokenUrl uses for the browser
        // code exchange.
        HttpURLConnection connection = (HttpURLConnection) new URL(cloudUrl("token")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body sends the request; the finally block closes the stream even when the
        // write fails, and the caller then reads status and body.
        OutputStream out = connection.getOutputStream();
        try {
            out.write(form.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return connection;
    }

    /** Lists the locks of the account at the maker. */
    public HttpURLConnection openLockListConnection() throws IOException {
        HttpURLConnection connection = openApiConnection("/smartlock");
        connection.setRequestMethod("GET");
        return connection;
    }

    /** Sends the unlock action for the chosen lock. */
    public HttpURLConnection openUnlockConnection() throws IOException {
        // lockId is URL-encoded so it stays a single path segment.
        HttpURLConnection connection = openApiConnection("/smartlock/" + encode(lockId) + "/action/unlock");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Opening and closing the output stream sends the POST with an empty body.
        connection.getOutputStream().close();
        return connection;
    }

    /**
     * Reads the lock list: an array of objects with smartlockId (or id) and name. Returns the ids
     * mapped to the names, in list order.
     */
    public Map<String, String> parseLockList(String body) {
        // LinkedHashMap keeps list order; a repeated id keeps its first position but takes the
        // later name.
        LinkedHashMap<String, String> locks = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(body.trim());
            for (int i = 0; i < array.length(); i++) {
                JSONObject lock = array.getJSONObject(i);
                // smartlockId is preferred over id. An element with neither is skipped, and a
                // missing name falls back to the id.
                String lid = lock.has("smartlockId") ? lock.getString("smartlockId") : lock.optString("id", null);
                if (lid != null) {
                    locks.put(lid, lock.optString("name", lid));
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            // Malformed JSON, a non-object element or a null body give null, which callers can
            // tell apart from the empty map an empty array gives.
            return null;
        }
        return locks;
    }

    private HttpURLConnection openApiConnection(String path) throws IOException {
        // The base URL resource is found by name from the maker at run time. getIdentifier returns
        // 0 when no such resource exists, and getString then throws Resources.NotFoundException.
        String base = IntercomApp.appContext.getString(IntercomApp.appContext.getResources()
                .getIdentifier("smartlock_api_url_" + maker, "string", IntercomApp.appContext.getPackageName()));
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Each maker API call carries the current accessToken, read when the connection is opened.
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    /** A cloud smartlock endpoint with the type of this lock, e.g. ".../smartlock/token?type=...". */
    private String cloudUrl(String action) {
        // The type is URL-encoded into the query, so action must be a plain path segment such as
        // "token" or "authorize".
        return AppUtils.buildServerUrl(IntercomApp.appContext.getString(R.string.live_intercom_server_path),
                "/smartlock/" + action + "?type=" + encode(type)).toString();
    }

    private static String encode(String s) {
        try {
            // null is encoded as an empty string; every Java platform supports UTF-8, so the catch
            // is not expected to run.
            return URLEncoder.encode(s != null ? s : "", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
