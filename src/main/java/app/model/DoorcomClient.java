/*
 * Sends requests to an intercom device, over its LAN address or the cloud, and maps the answers
 * onto the app's account, user, settings and access objects. A call goes from a feature method
 * through get, postJson, update or openConnection into connectTo. connectTo builds the URL with
 * resolveUrl, opens it with open (timeouts, User-Agent, certificate check, installation header),
 * writes any body with post and answers authentication. The feature method then reads the result
 * with readBody, readBytes or readJson, or maps the status with toResultCode or toCodeResult. The
 * shared instance also holds screen state: userList, guarded by its own lock and refreshed by
 * fetchUsers, the config map filled by loadParamValues, the edited user and a change callback.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenbevik.fenbevik.R;

import app.auth.Credentials;
import app.camera.StreamSession;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.Version;
import app.device2.DeviceModule;
import app.device2.DisplayModule;
import app.device2.ModulePort;
import app.errors.DeviceException;
import app.fenbevik.core.DeviceInfo;
import app.device.ListEntry;
import app.ui.DeviceManager;
import app.http.HttpResponse;
import app.messaging.Logger;
import app.result.ResultCode;
import app.result.ResultMapper;
import app.support.InstallationId;
import app.util.AppUtils;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.DtmfInput;
import de.solnotia.intercomlib.models.admin.EnumHelpers;
import de.solnotia.intercomlib.models.admin.Manufacturer;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import app.admin.keypad.CodeAddResult;
import app.action.ResultPair;

import net.digest.Encoding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app's HTTP client for the intercom device and its cloud. Requests name a route:
 * {@link #ROUTE_DEVICE} reaches the device of a user id on the LAN (its address found by
 * {@link AddressResolver} from the MAC the id encodes) and otherwise through the cloud proxy
 * ({@code /intercom/proxy/...}); {@link #ROUTE_LAN} goes to a given LAN host; {@link #ROUTE_SERVER}
 * goes to a cloud server host ({@link AppUtils#buildServerUrl}, so the test-server setting
 * applies). Credentials are answered with Basic or Digest authentication. The client also keeps
 * the state of the user-management screens (the loaded users and the selected one).
 */
public class DoorcomClient {

    /** The device of a user id: LAN address when known, else the cloud proxy. */
    public static final int ROUTE_DEVICE = 1;
    /** A host on the local network (an IP address or name). */
    public static final int ROUTE_LAN = 4;
    /** A cloud server host; with no host, the API host of the user's device. */
    public static final int ROUTE_SERVER = 5;

    /**
     * Prefix of the device CGI paths; resolvePath and most feature methods put it before a CGI
     * name, so "door.cgi" becomes "/local/Doorcom/door.cgi".
     */
    public static final String CGI = "/local/Doorcom/";
    /**
     * Path prefix of the cloud proxy. resolveUrl puts it before the device path when the device is
     * not found on the LAN, and open keys both the X-Installation header and the certificate
     * choice on a URL path that starts with it.
     */
    public static final String PROXY = "/intercom/proxy";

    /**
     * The one shared client. Static helpers such as checkOnline, getOrCreateAccount and
     * fetchOnlineStatus go through it, so the user list and config they see are the ones the
     * screens use.
     */
    public static final DoorcomClient instance = new DoorcomClient();
    /**
     * This and shared are further names for the same object as instance, so state set through any
     * of them is seen through the others.
     */
    public static final DoorcomClient defaultInstance = instance;
    public static final DoorcomClient shared = instance;

    /** Set in debug builds: more logging, and device certificates are checked against stored ones. */
    public static boolean debugMode;
    /** This installation's id, sent to the cloud with registrations and streams. */
    public static String installationId;

    /** The push (FCM) token of this installation. */
    public String pushKey;
    /** The user whose detail screen is open (the user account chosen for editing), or null for a new one. */
    public IntercomDevice session;
    /** The users of the intercom last loaded by {@link #fetchUsers}. */
    public final ArrayList<IntercomDevice> userList = new ArrayList<>();
    /** Orders users by their display name, then id. */
    public final Comparator<IntercomDevice> userComparator = new UserComparator();
    /** DTMF inputs of the intercom being edited. */
    public ArrayList<DtmfInput> dtmfInputs = new ArrayList<>();
    /** Camera parameters (name to value) last read with {@link #loadParamValues}. */
    public final HashMap<String, String> config = new HashMap<>();
    /** Runs after the user list changed; cleared when its screen goes away. */
    public Runnable callback;

    /**
     * Returns the same object as the instance field, so its state is shared with the static
     * helpers.
     */
    public static DoorcomClient getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------------------------------------
    // URLs and query strings

    /** Appends the pairs to the path as a URL-encoded query. */
    public static String appendQuery(String path, List<NameValuePair> params) {
        // A null or empty list leaves the path untouched, with no trailing '?'.
        if (params == null || params.isEmpty()) {
            return path;
        }
        StringBuilder sb = new StringBuilder(path);
        // A path that already has a query gets its first pair after '&' instead of a second '?'.
        // For "/a?x=1" with the pair b="c d" the result is "/a?x=1&b=c+d", since URLEncoder writes
        // a space as '+'.
        char sep = path.indexOf('?') >= 0 ? '&' : '?';
        for (NameValuePair pair : params) {
            // Pairs without a name are dropped. A pair with a null value still yields "name=", so
            // the parameter arrives present but empty.
            if (pair == null || pair.name == null) {
                continue;
            }
            sb.append(sep).append(urlEncode(pair.name)).append('=');
            if (pair.value != null) {
                sb.append(urlEncode(pair.value));
            }
            // Only a written pair reaches this line, so skipped pairs never change the separator
            // and every pair after the first written one is joined with '&'.
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * Gives the same result as appendQuery.
     */
    public static String buildUrl(String path, List<NameValuePair> params) {
        return appendQuery(path, params);
    }

    /** The entries of a map as name/value pairs. */
    public static ArrayList<NameValuePair> toParams(Map<String, ?> map) {
        // Keys become names and values their String.valueOf text, so an Integer 5 becomes "5". A
        // null value stays null, and appendQuery writes it as "name=". A null map gives an empty
        // list, and the order follows the map's iteration order.
        ArrayList<NameValuePair> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                list.add(new NameValuePair(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue())));
            }
        }
        return list;
    }

    /**
     * Gives the same list as toParams.
     */
    public static ArrayList<NameValuePair> buildParameters(Map<String, ?> map) {
        return toParams(map);
    }

    public static ArrayList<NameValuePair> buildParams(Map<String, ?> map) {
        return toParams(map);
    }

    public static ArrayList<NameValuePair> toNameValuePairs(Map<String, ?> map) {
        return toParams(map);
    }

    /** Adds the pairs of extra whose names params does not hold yet. */
    public static void addMissingParams(List<NameValuePair> params, List<NameValuePair> extra) {
        // The check runs against params as it grows. When extra holds one name twice and params
        // lacks it, only the first pair is added. A pair whose name is null never matches and is
        // always added. Each lookup scans params, so the cost grows with the product of both
        // sizes.
        for (NameValuePair pair : extra) {
            boolean present = false;
            for (NameValuePair p : params) {
                if (p.name != null && p.name.equals(pair.name)) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                params.add(pair);
            }
        }
    }

    /** The CGI that manages the peripherals of the device of the given user. */
    public static String peripheralsPath(String deviceId) {
        return CGI + "peripherals.cgi";
    }

    public static String peripheralPath(String deviceId) {
        return peripheralsPath(deviceId);
    }

    public static String buildPeripheralPath(String deviceId) {
        return peripheralsPath(deviceId);
    }

    /** Completes a CGI name ("light.cgi?...") to its path on the device. */
    public final String resolvePath(String cgi) {
        // A leading '/' marks a full path, which is kept as is; anything else is taken as relative
        // to CGI, so "light.cgi?x=1" becomes "/local/Doorcom/light.cgi?x=1".
        return cgi.startsWith("/") ? cgi : CGI + cgi;
    }

    public static String urlEncode(String s) {
        // Every Java platform supports UTF-8, so the catch only satisfies the checked exception;
        // if it ran, the text would be returned unencoded.
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The MAC address (bare hex) of the device that a user or device id belongs to. */
    public static String macOf(String userId) {
        if (userId == null) {
            return null;
        }
        // A registry entry found by the id's short prefix wins when it carries a value. Otherwise
        // the MAC is derived from the id by FenbevikUtils.userToMac. A null id gives null.
        IntercomInfo info = IntercomRegistry.getInstance().getDeviceByPrefix(IntercomInfo.shortIdOf(userId));
        if (info != null && info.getDeviceSecret() != null) {
            return info.getDeviceSecret();
        }
        return FenbevikUtils.userToMac(userId);
    }

    /**
     * The URL of a request on the given route. Throws an IOException when the device can't be
     * reached: not on the LAN while the app is set to LAN only.
     */
    public URL resolveUrl(Context context, String user, String path, String host, int route, boolean https, int port)
            throws IOException {
        // The leading slash is added here so callers may pass "local/..." or "/local/..." alike;
        // URL's constructor needs it to join host and path.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        switch (route) {
            case ROUTE_LAN:
                // A port of zero or below becomes -1, which URL reads as the scheme's default port
                // (80 for http, 443 for https).
                return new URL(https ? "https" : "http", host, port > 0 ? port : -1, path);
            case ROUTE_SERVER: {
                // With a host, the cloud server URL comes from AppUtils.buildServerUrl. Without
                // one, it is the API host of the device whose MAC the user id maps to. A null URL
                // from either becomes an IOException, so callers handle it as a connection
                // failure.
                URL url = host != null ? AppUtils.buildServerUrl(host, path) : AppUtils.buildIntercomUrl(macOf(user), path);
                if (url == null) {
                    throw new IOException("No server URL for " + host);
                }
                return url;
            }
            // Every route value other than ROUTE_LAN and ROUTE_SERVER takes this branch,
            // ROUTE_DEVICE included.
            default: {
                String mac = macOf(user);
                // An explicit host bypasses address resolution and the proxy, so the request goes
                // straight to that host.
                if (host != null) {
                    return new URL(https ? "https" : "http", host, port > 0 ? port : -1, path);
                }
                // The device's LAN address is looked up by its MAC. With no MAC there is nothing
                // to look up, and the request goes to the cloud or fails.
                InetAddress address = mac == null ? null
                        : AddressResolver.getInstance().resolveAddress(context, user, mac, true);
                if (address != null) {
                    return new URL(https ? "https" : "http", address.getHostAddress(), port > 0 ? port : -1, path);
                }
                // When the device isn't found locally and the app is set to LAN only, the request
                // fails here instead of falling back to the proxy.
                if (isLanOnly(context)) {
                    throw new IOException("Device " + mac + " not found on the local network");
                }
                // The device path is placed under the proxy prefix on the device's cloud host, so
                // "/local/Doorcom/door.cgi" becomes "/intercom/proxy/local/Doorcom/door.cgi".
                URL url = AppUtils.buildIntercomUrl(mac, PROXY + path);
                if (url == null) {
                    throw new IOException("No cloud URL for " + mac);
                }
                return url;
            }
        }
    }

    public static boolean isLanOnly(Context context) {
        // Without a context the application context is used, and with neither, LAN only counts as
        // off. The flag comes from the preferences file named after the package, key "lanonly",
        // default false.
        Context c = context != null ? context : IntercomApp.appContext;
        return c != null && c.getSharedPreferences(c.getPackageName(), 0).getBoolean("lanonly", false);
    }

    // ---------------------------------------------------------------------------------------------
    // Connections

    /**
     * Opens a request. query is a Map of name to value or a ready query string; body (with its
     * content type) makes it a POST. The device's 401 challenge is answered once with the
     * credentials. port -1 keeps the scheme's port.
     */
    public HttpURLConnection connectTo(String user, String password, String path, Object query, int connectTimeout,
                                       int readTimeout, Context context, String host, int route, boolean https,
                                       byte[] body, String contentType, boolean chunked, boolean keepAlive, int port)
            throws IOException {
        // A Map query is encoded pair by pair. A non-empty String is appended verbatim after '?'
        // or '&', so it must already be URL-encoded. Any other type, or null, adds nothing.
        if (query instanceof Map) {
            path = appendQuery(path, toParams((Map<String, ?>) query));
        } else if (query instanceof String && ((String) query).length() > 0) {
            path = path + (path.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        // The URL is fixed before anything is opened, so a resolution failure (LAN only, no cloud
        // URL) throws before a connection exists.
        URL url = resolveUrl(context, user, path, host, route, https, port);
        String mac = macOf(user);
        // The MAC is looked up again here for the certificate check in open and for the cloud
        // checks below.
        HttpURLConnection connection = open(url, context, mac, route, connectTimeout, readTimeout, keepAlive);
        // Credentials exist only when both user and password are given; startRtp passes a null
        // password and so sends none.
        Credentials credentials = user != null && password != null ? new Credentials(user, password) : null;
        if (body != null) {
            if (credentials != null) {
                // A body is sent once, so a POST offers Basic credentials up front and answers a
                // Digest challenge with a second POST.
                connection.setRequestProperty("Authorization", "Basic " + Encoding.base64EncodeUtf8(user + ":" + password));
            }
            // Writing the body sends the request; getResponseCode below then waits for the
            // device's answer.
            post(connection, body, contentType, chunked);
            // Only a 401 whose challenge names Digest gets the second POST. A Basic-only
            // challenge, or one that can't be turned into an authorization, leaves the 401
            // connection for the caller to read.
            if (credentials != null && connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String challenge = connection.getHeaderField("WWW-Authenticate");
                if (challenge != null && challenge.contains("Digest")) {
                    String authorization;
                    try {
                        // The Digest header is computed for the POST method and the full URL,
                        // since Digest hashes both. A URL that isn't a valid URI skips the retry.
                        authorization = Logger.buildAuthorizationHeader(credentials, challenge, url.toURI(), "POST");
                    } catch (java.net.URISyntaxException e) {
                        authorization = null;
                    }
                    if (authorization != null) {
                        // A new connection is opened because an HttpURLConnection whose body has
                        // already been sent can't be written again.
                        connection = open(url, context, mac, route, connectTimeout, readTimeout, keepAlive);
                        connection.setRequestProperty("Authorization", authorization);
                        post(connection, body, contentType, chunked);
                    }
                }
            }
        } else if (credentials != null) {
            // GETs leave authentication to Logger.applyAuthentication. It may return a different
            // connection object, hence the reassignment.
            connection = Logger.applyAuthentication(connection, credentials);
        }
        // Only answers that may have come through the cloud are checked. LAN routes, and URLs
        // whose host is the device's known LAN address, skip the check.
        if (route != ROUTE_LAN && !isLocal(url, mac, context) && DeviceManager.instance != null) {
            // A cloud answer may move the device to another API host (410 Gone: ask the default
            // host again) and reports the device's certificate fingerprint.
            if (DeviceManager.instance.handleGoneResponse(mac, connection) && body == null) {
                return connectTo(user, password, path, null, connectTimeout, readTimeout, context, host, route, https,
                        null, contentType, chunked, keepAlive, port);
            }
        }
        // The caller owns the returned connection and must read or close it.
        return connection;
    }

    private static boolean isLocal(URL url, String mac, Context context) {
        // Without a MAC no LAN address can be known, so the URL counts as not local.
        if (mac == null) {
            return false;
        }
        InetAddress address = AddressResolver.getInstance().resolveAddress(context, null, mac, false);
        // Local means the URL's host equals the textual address the resolver returns for the MAC;
        // a host name that resolves to the same address doesn't count.
        return address != null && address.getHostAddress().equals(url.getHost());
    }

    private static HttpURLConnection open(URL url, Context context, String mac, int route, int connectTimeout,
                                          int readTimeout, boolean keepAlive) throws IOException {
        // openConnection does not connect yet, so every setting below must be applied before the
        // first request goes out.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // HttpURLConnection follows redirects only within the same protocol, so an http to https
        // redirect is handed back to the caller.
        connection.setInstanceFollowRedirects(true);
        // Caches are off so every call reaches the device and status answers are never served
        // stale.
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", StreamSession.userAgent);
        // keepAlive false, which every caller in this class passes, asks the server to close the
        // connection after this answer.
        connection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
        if (connection instanceof HttpsURLConnection) {
            // The last argument selects the device certificate check: true for direct device
            // connections, false for cloud servers and proxy URLs.
            CertificateManager.getInstance().secure((HttpsURLConnection) connection, context, mac,
                    route != ROUTE_SERVER && !url.getPath().startsWith(PROXY));
        }
        // The installation id is sent only on proxy paths, and only once initInstallation has set
        // it.
        if (url.getPath().startsWith(PROXY) && installationId != null) {
            connection.setRequestProperty("X-Installation", installationId);
        }
        return connection;
    }

    private static void post(HttpURLConnection connection, byte[] body, String contentType, boolean chunked)
            throws IOException {
        // The method and setDoOutput must be set before getOutputStream, which makes the
        // connection.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        // Chunked mode (0 picks the default chunk size) doesn't need the length. Otherwise the
        // exact body length is announced, and writing more or fewer bytes makes the stream fail.
        if (chunked) {
            connection.setChunkedStreamingMode(0);
        } else {
            connection.setFixedLengthStreamingMode(body.length);
        }
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    public HttpURLConnection openConnection(String user, String password, String path, int connectTimeout, int readTimeout,
                                            Context context, String host, int route, boolean https, byte[] body)
            throws IOException {
        // A body is sent as JSON; without one the request is a GET. The port stays the scheme's
        // default.
        return connectTo(user, password, path, null, connectTimeout, readTimeout, context, host, route, https, body,
                body != null ? "application/json" : null, false, false, -1);
    }

    public HttpURLConnection openConnection(String user, String password, String path, int timeout, Context context,
                                            String host, int route, boolean https) throws IOException {
        // One timeout is used for both connecting and reading, and no body is sent.
        return openConnection(user, password, path, timeout, timeout, context, host, route, https, null);
    }

    public HttpURLConnection openConnectionWithTimeout(String user, String password, String path, int timeout,
                                                       Context context, String host, int route, boolean https)
            throws IOException {
        // Same request as the eight-argument openConnection: one timeout for connect and read.
        return openConnection(user, password, path, timeout, timeout, context, host, route, https, null);
    }

    public HttpURLConnection openConnectionWithTimeouts(String user, String password, String path, int connectTimeout,
                                                        int readTimeout, Context context, String host, int route,
                                                        boolean https, byte[] body) throws IOException {
        // Passes both timeouts and the body through to openConnection unchanged.
        return openConnection(user, password, path, connectTimeout, readTimeout, context, host, route, https, body);
    }

    public HttpURLConnection openRequest(String user, String password, String path, int connectTimeout, int readTimeout,
                                         Context context, String host, int route, boolean https, byte[] body)
            throws IOException {
        // Passes everything through to openConnection unchanged.
        return openConnection(user, password, path, connectTimeout, readTimeout, context, host, route, https, body);
    }

    /** Like openConnection, to a named host; falls back to nothing: the caller tries another host. */
    public HttpURLConnection connectWithHost(String user, String password, String path, int connectTimeout,
                                             int readTimeout, Context context, String host, int route, boolean https,
                                             byte[] body) throws IOException {
        return openConnection(user, password, path, connectTimeout, readTimeout, context, host, route, https, body);
    }

    /** POSTs a JSON body. */
    public HttpURLConnection postRequest(String user, String password, String path, int connectTimeout, int readTimeout,
                                         Context context, String host, int route, boolean https, byte[] body)
            throws IOException {
        // Unlike openConnection, the content type is always JSON. connectTo sends it only with a
        // body, so a null body still makes a plain GET.
        return connectTo(user, password, path, null, connectTimeout, readTimeout, context, host, route, https, body,
                "application/json", false, false, -1);
    }

    /** A GET with the app's default timeout. */
    public HttpURLConnection openSimpleConnection(int route, Context context, String user, String password, String path,
                                                  boolean https) throws IOException {
        // The read timeout is the connect timeout but at least 10 s: a configured 5000 ms connect
        // timeout reads for up to 10000 ms, while 15000 reads for 15000.
        int timeout = AppUtils.getConnectTimeout(context);
        return openConnection(user, password, path, timeout, Math.max(timeout, 10000), context, null, route, https, null);
    }

    /** A GET to the device of the user. */
    public HttpURLConnection openConnection2(Context context, String user, String password, String path, boolean https)
            throws IOException {
        // A bare CGI name is expanded through resolvePath before the GET.
        return openSimpleConnection(ROUTE_DEVICE, context, user, password, resolvePath(path), https);
    }

    /** A GET to the device at address (its LAN address), or through the cloud when that is null. */
    public HttpURLConnection request(Context context, String user, String password, String path, String address)
            throws IOException {
        int timeout = AppUtils.getConnectTimeout(context);
        // An address selects ROUTE_LAN straight to it; a null address lets resolveUrl choose LAN
        // or cloud. These requests use plain HTTP and a fixed 10 s read timeout.
        return openConnection(user, password, path, timeout, 10000, context, address,
                address != null ? ROUTE_LAN : ROUTE_DEVICE, false, null);
    }

    private HttpURLConnection get(String path, IntercomDevice device, IntercomInfo info, int timeout, Context context)
            throws IOException {
        // The device's own id and password authenticate. HTTPS is used exactly when info is
        // present and reports cloud recording allowed, otherwise HTTP. The read timeout is
        // timeout, but no less than 10 s.
        return openConnection(device.deviceId, device.password, path, timeout, Math.max(timeout, 10000), context, null,
                ROUTE_DEVICE, info != null && info.isCloudRecordingAllowed(), null);
    }

    private HttpURLConnection postJson(String path, IntercomDevice device, IntercomInfo info, Context context, JSONObject json)
            throws IOException {
        // The JSON text is sent as UTF-8 bytes with a fixed length and a 20 s read timeout; HTTPS
        // follows the same rule as in get.
        int timeout = AppUtils.getConnectTimeout(context);
        return connectTo(device.deviceId, device.password, path, null, timeout, 20000, context, null, ROUTE_DEVICE,
                info != null && info.isCloudRecordingAllowed(), json.toString().getBytes("UTF-8"), "application/json",
                false, false, -1);
    }

    // ---------------------------------------------------------------------------------------------
    // Reading responses

    public static byte[] readBytes(HttpURLConnection connection) throws IOException {
        // HttpURLConnection throws from getInputStream on an error status, so reading the error
        // stream instead returns that body. Only when there is no error body either does the first
        // exception propagate.
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
            if (in == null) {
                throw e;
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KiB blocks until end of stream and keeps the whole body in memory.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the stream even if a read fails.
            in.close();
        }
    }

    /** The body as text, in the charset the response names (UTF-8 otherwise). */
    public static String readBody(HttpURLConnection connection) throws IOException {
        byte[] bytes = readBytes(connection);
        // UTF-8 is used when the Content-Type names no charset or is missing.
        String charset = "UTF-8";
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                // The parameter name is matched without regard to case, and quotes are dropped, so
                // "text/plain; Charset=\"ISO-8859-1\"" yields ISO-8859-1. A later charset part
                // overrides an earlier one.
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    charset = part.substring(8).replace("\"", "").trim();
                }
            }
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, "UTF-8");
        }
    }

    public static String readResponse(HttpURLConnection connection) throws IOException {
        return readBody(connection);
    }

    private static JSONObject readJson(HttpURLConnection connection) throws IOException {
        // Any status but 200, and an empty body, both give null without an exception. Only a
        // non-empty body that isn't a JSON object throws.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        String body = readBody(connection).trim();
        if (body.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            // Malformed JSON becomes an IOException that keeps the parse error as its cause, so
            // callers handle it together with network failures.
            throw new IOException("Malformed JSON answer", e);
        }
    }

    /** Maps an HTTP status to the result of an operation. */
    public static ResultCode toResultCode(int status) {
        // For example, 204 gives OK, 423 RelaysBusy, 504 TimeOutError, 502 ServerError through the
        // 500-and-above rule, and 302 or 418 UndefinedError. 404 is read as the peripheral not
        // being reachable.
        switch (status) {
            case 200:
            case 204:
                return ResultCode.OK;
            case 401:
            case 403:
                return ResultCode.AccessDeniedError;
            case 404:
                return ResultCode.PeripheralNotReachable;
            case 408:
            case 504:
                return ResultCode.TimeOutError;
            case 409:
                return ResultCode.AlreadyConnectedError;
            case 423:
                return ResultCode.RelaysBusy;
            default:
                return status >= 500 ? ResultCode.ServerError : ResultCode.UndefinedError;
        }
    }

    /**
     * Takes over what a cloud answer reports in headers: the device's API host and certificate
     * fingerprint (DeviceManager), and the cloud recording dates, whether the subscription is
     * valid and whether a trial may be requested.
     */
    public static void applyResponseHeaders(HttpURLConnection connection, IntercomInfo info) {
        // info must not be null: its stored device value keys the header parse in DeviceManager,
        // and that parse runs only when a manager exists.
        if (DeviceManager.instance != null) {
            DeviceManager.instance.parseHeaders(info.getDeviceSecret(), connection);
        }
        // Each header is applied only when present, so an answer lacking one keeps the earlier
        // value. Dates go through parseDate and become null when unreadable.
        String payedUntil = connection.getHeaderField("cloudrecording-payed-until");
        if (payedUntil != null) {
            info.cloudRecordingPayedUntil = parseDate(payedUntil);
        }
        String validUntil = connection.getHeaderField("cloudrecording-valid-until");
        if (validUntil != null) {
            info.cloudRecordingValidUntil = parseDate(validUntil);
        }
        String valid = connection.getHeaderField("cloudrecording-valid");
        if (valid != null) {
            // Boolean.parseBoolean reads "true" in any letter case as true and every other text as
            // false.
            info.cloudRecordingValid = Boolean.parseBoolean(valid.trim());
        }
        String demoAllowed = connection.getHeaderField("cloudrecording-demo-allowed");
        if (demoAllowed != null) {
            info.cloudRecordingDemoAllowed = Boolean.parseBoolean(demoAllowed.trim());
        }
    }

    /** The last ring times that the cloud answer carries, on the device. */
    public static void updateRingTimes(IntercomDevice device, IntercomInfo info, HttpResponse response) {
        // The headers hold seconds since 1970, multiplied by 1000 for Date. A number that fails to
        // parse stops the rest: if lastring parsed but laststoreycall didn't, only the first is
        // set. markUpdated runs whether or not the parse succeeded.
        String lastRing = response.getHeader("lastring");
        String lastStoreyCall = response.getHeader("laststoreycall");
        try {
            if (lastRing != null) {
                device.lastRing = new Date(Long.parseLong(lastRing.trim()) * 1000L);
            }
            if (lastStoreyCall != null) {
                device.lastStoreyCallRing = new Date(Long.parseLong(lastStoreyCall.trim()) * 1000L);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        info.markUpdated();
    }

    // ---------------------------------------------------------------------------------------------
    // Reachability

    /** True when the device of the user answers on the local network. */
    public static boolean checkOnline(Context context, String user, String password) {
        // The MAC comes straight from the user id here, not from the registry as in macOf. Only
        // the LAN is tried, so no address, or any failure, counts as offline.
        String mac = FenbevikUtils.userToMac(user);
        if (mac == null) {
            return false;
        }
        InetAddress address = AddressResolver.getInstance().resolveAddress(context, user, mac, false);
        if (address == null) {
            return false;
        }
        try {
            // The request goes over ROUTE_LAN to the resolved address with plain HTTP; only a 200
            // from public.cgi counts as online.
            HttpURLConnection c = instance.openConnection(user, password, CGI + "public.cgi",
                    AppUtils.getConnectTimeout(context), context, address.getHostAddress(), ROUTE_LAN, false);
            return c.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    /** Requests the URL once, so a cloud host learns about this client; the answer is not used. */
    public static int checkUrlReachable(Context context, URL url, boolean https, boolean followRedirects) {
        try {
            // The connection is set up by hand, without credentials or installation header, and
            // follows redirects only when asked.
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(AppUtils.getConnectTimeout(context));
            c.setReadTimeout(10000);
            c.setInstanceFollowRedirects(followRedirects);
            c.setRequestProperty("User-Agent", StreamSession.userAgent);
            if (c instanceof HttpsURLConnection) {
                // No MAC and false are passed, as open does for cloud servers.
                CertificateManager.getInstance().secure((HttpsURLConnection) c, context, null, false);
            }
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (IOException e) {
            e.printStackTrace();
            // Returns the status code, or -1 when the request failed before a status was read.
            return -1;
        }
    }

    /** The headers of the device's public page (firmware version, serial), or null when unreachable. */
    public java.util.Map<String, List<String>> fetchHeaders(Context context, String user, String password, boolean https) {
        try {
            // The request goes through ROUTE_DEVICE, so the headers come from the LAN or the
            // proxy, whichever resolveUrl picks. Non-200 answers and failures both give null.
            HttpURLConnection c = openConnection(user, password, CGI + "public.cgi", AppUtils.getConnectTimeout(context),
                    context, null, ROUTE_DEVICE, https);
            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return c.getHeaderFields();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Installation and push

    /** Loads (or creates) this installation's id. */
    public final void initInstallation(Context context) {
        // Each value is loaded only while still null. Repeated calls cost nothing after the first
        // and don't override a token already set by saveInstallationId.
        if (installationId == null) {
            installationId = InstallationId.getInstance().getInstallationId(context);
        }
        if (pushKey == null) {
            // The token lives in the preferences file named after this class, under "pushKey",
            // where saveInstallationId writes it.
            pushKey = context.getSharedPreferences(DoorcomClient.class.getName(), 0).getString("pushKey", null);
        }
    }

    /** Stores the push token of this installation. */
    public final void saveInstallationId(Context context, String token) {
        pushKey = token;
        // The field is set first so the new token is used at once; apply writes the preference in
        // the background.
        context.getSharedPreferences(DoorcomClient.class.getName(), 0).edit().putString("pushKey", token).apply();
    }

    // ---------------------------------------------------------------------------------------------
    // Users and accounts

    /**
     * Reads the account of a user from its device. Throws DeviceException when the device refuses
     * the credentials; an app below the device's minimum version throws (unchecked)
     * AppVersionTooLowException.
     */
    public IntercomInfo fetchUser(String user, String password, IntercomInfo existing, boolean https,
                                  boolean ignoreCached, Context context) throws IOException {
        // The credentials go both in the query (u, p) and in the HTTP authentication.
        String path = appendQuery(CGI + "getuser.cgi", pairs("u", user, "p", password));
        HttpURLConnection c = openConnection(user, password, path, AppUtils.getConnectTimeout(context), 15000, context,
                null, ROUTE_DEVICE, https, null);
        int status = c.getResponseCode();
        // 401 and 403 become DeviceException, so callers can tell refused credentials from other
        // failures, which are IOExceptions.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new DeviceException("Access denied for " + user);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("getuser: HTTP " + status);
        }
        JSONObject root;
        try {
            // A body that isn't a JSON object becomes an IOException with the parse error as its
            // cause.
            root = new JSONObject(readBody(c).trim());
        } catch (JSONException e) {
            throw new IOException("getuser: malformed answer", e);
        }
        IntercomInfo info = IntercomInfo.parseFromJson(user, root, ignoreCached);
        if (info == null) {
            throw new DeviceException("No account for " + user);
        }
        // When parsing produced a new info object, the static address and mock-up mode of the old
        // one are carried over.
        if (existing != null && existing != info) {
            info.staticAddress = existing.staticAddress;
            info.mockUpMode = existing.mockUpMode;
        }
        // The order matters: account values, then device values, then headers, each overwriting
        // only what its own source carries.
        applyAccountValues(context, info, root);
        applyDeviceValues(c, info, root);
        applyResponseHeaders(c, info);
        return info;
    }

    /** Licence date and minimum app version of the account answer. */
    private static void applyAccountValues(Context context, IntercomInfo info, JSONObject root) {
        JSONObject user = root.optJSONObject("user");
        // A top-level app-licensed-until wins over the one nested under "user". When both are
        // missing the value is "", which parseDate turns into null.
        String licensed = root.optString("app-licensed-until", user != null ? user.optString("app-licensed-until", "") : "");
        info.appLicensedUntil = parseDate(licensed);
        String minVersion = root.optString("minappversion", null);
        // Only a non-empty minimum version is passed to setMinAppVersion; otherwise the stored one
        // stays.
        if (minVersion != null && minVersion.length() > 0) {
            info.setMinAppVersion(context, minVersion, true);
        }
    }

    /**
     * What the device reports of itself with the account, under the names the registry saves it
     * as: the firmware version (the header public.cgi also sends), type, doorbells, relays, module
     * ports, SIP account, external intercom, motion sensor, WLAN reconnect and audio. A value the answer
     * lacks stays as it was.
     */
    private static void applyDeviceValues(HttpURLConnection c, IntercomInfo info, JSONObject root) {
        // The firmware version comes from the response header, not the JSON body, and is kept when
        // the header is missing.
        String firmware = c.getHeaderField("firmware-version");
        if (firmware != null) {
            info.firmwareVersion = Version.parse(firmware);
        }
        info.intercomTypeId = root.optInt("typeid", info.intercomTypeId);
        info.numDoorbells = root.optInt("numdoorbells", info.numDoorbells);
        info.relais = root.optInt("relais", info.relais);
        JSONObject relays = root.optJSONObject("relays");
        if (relays != null) {
            // The relay JSON becomes a map, and the relay count is added under "relais" so
            // RelayModel.newFromHeaderData gets the same keys it reads from headers. The previous
            // relay elements are passed in too.
            HashMap<String, Object> lists = AppUtils.toMap(relays);
            lists.put("relais", String.valueOf(info.relais));
            info.relayElements = RelayModel.newFromHeaderData(lists, info.relayElements);
        }
        JSONObject ports = root.optJSONObject("moduleport");
        if (ports != null) {
            ArrayList<ModulePort> modules = new ArrayList<>();
            // Ports are looked up by each module kind's name. A port's index is the kind's
            // position in EnumHelpers._values(), not its place in the answer, and kinds the answer
            // lacks are skipped. A present "moduleport" object replaces the whole list, so an
            // empty object clears it.
            for (int i = 0; i < EnumHelpers._values().length; i++) {
                String id = ports.optString(EnumHelpers.moduleName(EnumHelpers._values()[i]), null);
                if (id != null) {
                    modules.add(IntercomInfo.newModulePort(EnumHelpers._values()[i], id, i));
                }
            }
            info.modulePorts = modules;
        }
        // Each opt call falls back to the current field, so a missing key keeps the earlier value.
        info.isSip = root.optBoolean("issip", info.isSip);
        info.sipUser = root.optString("sipuser", info.sipUser);
        info.sipPass = root.optString("sippass", info.sipPass);
        info.setSipDomain(root.optString("sipdomain", info.sipDomain));
        info.sipPort = root.optString("sipport", info.sipPort);
        info.welveVelSupport = root.optBoolean("external-intercom-support", info.welveVelSupport);
        info.welveVelManufacturer = root.optString("external-intercom-manufacturer", info.welveVelManufacturer);
        info.welveVelModel = root.optString("external-intercom-model", info.welveVelModel);
        // The motion-support flag is stored in permissionsOverride.
        info.permissionsOverride = root.optBoolean("motion-support", info.permissionsOverride);
        info.autoReconnect = root.optBoolean("autoreconnect", info.autoReconnect);
        info.hasAudioSupport = root.optBoolean("audiosupport", info.hasAudioSupport);
    }

    /** A date as seconds since 1970 or as yyyy-MM-dd; null when empty or unreadable. */
    public static Date parseDate(String value) {
        // Null or blank text gives null.
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        value = value.trim();
        // Digits are read as seconds and multiplied by 1000. Anything else is tried as yyyy-MM-dd
        // in the default time zone. A new SimpleDateFormat is made on each call, since that class
        // is not thread-safe.
        try {
            return new Date(Long.parseLong(value) * 1000L);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /** Loads all users of the intercom with its admin credentials. */
    public IntercomInfo fetchUsers(Context context, String adminUser, String adminPassword, boolean https)
            throws IOException {
        // The admin credentials list every account in one answer, read with a 20 s timeout.
        HttpURLConnection c = openConnection(adminUser, adminPassword, CGI + "userconfig.cgi?action=list",
                AppUtils.getConnectTimeout(context), 20000, context, null, ROUTE_DEVICE, https, null);
        int status = c.getResponseCode();
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new DeviceException("Access denied for " + adminUser);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            String message = readBody(c);
            // A non-200 answer other than 401 or 403 becomes a ServerException carrying the
            // device's text, or "HTTP <status>" when the body is empty.
            throw new errors.ServerException(message.length() > 0 ? message : "HTTP " + status);
        }
        JSONObject root;
        try {
            root = new JSONObject(readBody(c).trim());
        } catch (JSONException e) {
            throw new IOException("userconfig: malformed answer", e);
        }
        IntercomInfo info = IntercomInfo.parseFromJson(adminUser, root, true);
        if (info == null) {
            throw new DeviceException("No users for " + adminUser);
        }
        applyAccountValues(context, info, root);
        applyDeviceValues(c, info, root);
        applyResponseHeaders(c, info);
        // The list is replaced and sorted under its lock, so loadUsers never sees a half-filled
        // list.
        synchronized (userList) {
            userList.clear();
            userList.addAll(info.devices);
            Collections.sort(userList, userComparator);
        }
        // The callback runs on the thread that called fetchUsers, after the lock is released.
        if (callback != null) {
            callback.run();
        }
        return info;
    }

    /** A copy of the loaded users. */
    public ArrayList<IntercomDevice> loadUsers() {
        synchronized (userList) {
            // The copy is taken under the lock, so callers can iterate it while fetchUsers or
            // createOrUpdateUser change the list.
            return new ArrayList<>(userList);
        }
    }

    /** The loaded users in display order. */
    public ArrayList<IntercomDevice> getSortedUsers() {
        ArrayList<IntercomDevice> list = loadUsers();
        // loadUsers already returns a copy, so sorting here leaves userList untouched. The sort
        // matters because createOrUpdateUser appends without sorting.
        Collections.sort(list, userComparator);
        return list;
    }

    /** The loaded user of this name, or a new user account under it. */
    public static IntercomDevice getOrCreateAccount(String username) {
        // Matching is by exact deviceId. A new account is not added to userList here;
        // createOrUpdateUser adds it once saved.
        synchronized (instance.userList) {
            for (IntercomDevice d : instance.userList) {
                if (username.equals(d.deviceId)) {
                    return d;
                }
            }
        }
        return new IntercomDevice(username);
    }

    /** Saves a user account (new or changed) on the intercom. */
    public boolean createOrUpdateUser(Context context, String adminUser, String adminPassword, IntercomDevice user,
                                      IntercomInfo info) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // One request with action=update serves both a new and a changed account.
        params.add(new NameValuePair("action", "update"));
        params.add(new NameValuePair("user", user.deviceId));
        params.add(new NameValuePair("password", user.password));
        params.add(new NameValuePair("comment", user.adminName));
        params.add(new NameValuePair("doorbell", user.doorbell));
        // Booleans are sent as "1" or "0".
        params.add(new NameValuePair("watch", user.allowWatch ? "1" : "0"));
        // getInputParams picks the relays and getRelayParams the inputs, as IntercomRegistry pairs them
        params.add(new NameValuePair("relays", user.getInputParams(false)));
        params.add(new NameValuePair("inputs", user.getRelayParams(false)));
        // The settings go as query parameters of a GET to userconfig.cgi. HTTPS follows
        // info.isCloudRecordingAllowed(), so info must not be null here.
        HttpURLConnection c = openConnection(adminUser, adminPassword, appendQuery(CGI + "userconfig.cgi", params),
                AppUtils.getConnectTimeout(context), 20000, context, null, ROUTE_DEVICE, info.isCloudRecordingAllowed(), null);
        int status = c.getResponseCode();
        // Any non-200 throws, and the local list is then left as it was.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("userconfig update: HTTP " + status);
        }
        // Remove then add moves the saved account to the end and replaces an equal entry if there
        // was one. The list stays unsorted until the next fetchUsers, while getSortedUsers sorts
        // its own copy.
        synchronized (userList) {
            userList.remove(user);
            userList.add(user);
        }
        return true;
    }

    /** Removes a user account from the intercom. */
    public void deleteUser(Context context, String adminUser, String adminPassword, IntercomDevice user, IntercomInfo info)
            throws IOException {
        // Unlike createOrUpdateUser, a null info is accepted here and means plain HTTP.
        HttpURLConnection c = openConnection(adminUser, adminPassword,
                appendQuery(CGI + "userconfig.cgi", pairs("action", "delete", "user", user.deviceId)),
                AppUtils.getConnectTimeout(context), 20000, context, null, ROUTE_DEVICE,
                info != null && info.isCloudRecordingAllowed(), null);
        int status = c.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("userconfig delete: HTTP " + status);
        }
        // The local list changes only after the device confirmed the deletion with a 200.
        synchronized (userList) {
            userList.remove(user);
        }
    }

    /** Switches the ring event of a doorbell of the user on (locked false) or off. */
    public boolean enableEvent(Context context, IntercomDevice device, IntercomInfo info, String doorbell, boolean locked)
            throws IOException {
        // The parameter is "enabled", so locked true sends "0" and false sends "1". The request
        // uses the user's own credentials, not admin ones.
        ArrayList<NameValuePair> params = pairs("action", "update", "doorbell", doorbell, "enabled", locked ? "0" : "1");
        return get(appendQuery(CGI + "userconfig.cgi", params), device, info, AppUtils.getConnectTimeout(context), context)
                .getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    // ---------------------------------------------------------------------------------------------
    // Doors, relays, sounds

    /** Triggers a relay of the device (peripheral null) or of a peripheral. */
    public ResultCode triggerRelay(Context context, String user, String password, Peripheral peripheral, String relay,
                                   List<NameValuePair> extra, boolean https) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        String path;
        // Without a peripheral, the device's door.cgi takes the relay as r. With one, the
        // peripheral CGI gets action=trigger, the peripheral's address key and r.
        if (peripheral == null) {
            path = CGI + "door.cgi";
            params.add(new NameValuePair("r", relay));
        } else {
            path = peripheralsPath(user);
            params.add(new NameValuePair("action", "trigger"));
            params.add(new NameValuePair("address", peripheral.getAddressKey()));
            params.add(new NameValuePair("r", relay));
        }
        // Extra pairs are appended after the built ones without a duplicate check, so a repeated
        // name appears twice in the query.
        if (extra != null) {
            params.addAll(extra);
        }
        HttpURLConnection c = openConnection(user, password, appendQuery(path, params), AppUtils.getConnectTimeout(context),
                15000, context, null, ROUTE_DEVICE, https, null);
        // The status is mapped by toResultCode; for example, 423 reports the relays as busy.
        return toResultCode(c.getResponseCode());
    }

    /** Opens the door behind a relay of the user's device; true on success. */
    public boolean accessDoor(Context context, String user, String password, String relay, boolean https)
            throws IOException {
        // Any result other than OK, busy and timeouts included, counts as failure.
        return triggerRelay(context, user, password, null, relay, null, https) == ResultCode.OK;
    }

    /** Plays a sound on the device or on a peripheral (a door chime). volume/duration -1 keep the default. */
    public boolean playSound(Context context, String user, String password, String sound, int volume, int duration,
                             Peripheral peripheral, boolean https) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        String path;
        // The device plays through customsound.cgi with action=play; a peripheral gets
        // action=playsound on the peripheral CGI with its address key.
        if (peripheral == null) {
            path = CGI + "customsound.cgi";
            params.add(new NameValuePair("action", "play"));
        } else {
            path = peripheralsPath(user);
            params.add(new NameValuePair("action", "playsound"));
            params.add(new NameValuePair("address", peripheral.getAddressKey()));
        }
        params.add(new NameValuePair("sound", sound));
        // Any negative volume or duration is left out; 0 is sent.
        if (volume >= 0) {
            params.add(new NameValuePair("volume", String.valueOf(volume)));
        }
        if (duration >= 0) {
            params.add(new NameValuePair("duration", String.valueOf(duration)));
        }
        return openConnection(user, password, appendQuery(path, params), AppUtils.getConnectTimeout(context), 15000,
                context, null, ROUTE_DEVICE, https, null).getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    /** Restarts the device, or a peripheral of it. */
    public Boolean restartDevice(String user, String password, Peripheral peripheral, Context context, boolean https)
            throws IOException {
        // The device itself restarts through its Axis restart CGI, a peripheral through
        // action=reboot with its address key.
        String path = peripheral == null ? "/axis-cgi/admin/restart.cgi"
                : appendQuery(peripheralsPath(user), pairs("action", "reboot", "address", peripheral.getAddressKey()));
        int status = openConnection(user, password, path, AppUtils.getConnectTimeout(context), 15000, context, null,
                ROUTE_DEVICE, https, null).getResponseCode();
        // Both 200 and 204 mean the restart was accepted; the Boolean returned is never null.
        return status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT;
    }

    /** The doors (relays) of the device with their names. */
    public JSONObject fetchDoorList(Context context, String user, String password, boolean https) throws IOException {
        // r=all asks for every relay; non-200 or empty answers give null through readJson.
        return readJson(openConnection(user, password, CGI + "getRelaisPin.cgi?r=all", AppUtils.getConnectTimeout(context),
                10000, context, null, ROUTE_DEVICE, https, null));
    }

    // ---------------------------------------------------------------------------------------------
    // Device configuration

    /** The text of a CGI of the device, or null when it does not answer 200. */
    public String fetchText(String path, IntercomDevice device, IntercomInfo info, int timeout, Context context)
            throws IOException {
        // The body is read only on a 200; any other status gives null without reading it.
        HttpURLConnection c = get(path, device, info, timeout, context);
        return c.getResponseCode() == HttpURLConnection.HTTP_OK ? readBody(c) : null;
    }

    public String getCgiResponse(String path, IntercomDevice device, IntercomInfo info, int timeout, Context context)
            throws IOException {
        // Same result as fetchText.
        return fetchText(path, device, info, timeout, context);
    }

    /** The device's parameter list (config.cgi) as name/value pairs. */
    private HashMap<String, String> fetchConfig(Context context, IntercomDevice device, IntercomInfo info, String group)
            throws IOException {
        // A group narrows the list: "doorcontroller" gives
        // "...config.cgi?action=list&group=doorcontroller", with the name URL-encoded.
        String path = CGI + "config.cgi?action=list" + (group != null ? "&group=" + urlEncode(group) : "");
        String text = fetchText(path, device, info, AppUtils.getConnectTimeout(context), context);
        // A failed list throws, so callers such as fetchOwnerEmail get an IOException rather than
        // an empty map.
        if (text == null) {
            throw new IOException("config.cgi list failed");
        }
        return parseParams(text);
    }

    /** "name=value" (param.cgi) or "name:value" (config.cgi) lines, or a JSON object, as a map. */
    public static HashMap<String, String> parseParams(String text) {
        HashMap<String, String> map = new HashMap<>();
        String t = text.trim();
        // Text starting with '{' is tried as JSON first, with values read by optString, so numbers
        // and booleans become text. If the JSON doesn't parse, the text is read as lines instead.
        if (t.startsWith("{")) {
            try {
                JSONObject o = new JSONObject(t);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    map.put(k, o.optString(k));
                }
                return map;
            } catch (JSONException e) {
                // read as lines
            }
        }
        // Both \n and \r\n line ends are handled.
        for (String line : t.split("\r?\n")) {
            int eq = line.indexOf('=');
            int colon = line.indexOf(':');
            // Whichever of ':' and '=' comes first splits the line: "network-mode: wlan" splits at
            // ':'; "a=b:c" splits at '=' (key a, value "b:c"); "url:x=1" splits at ':' (key url,
            // value "x=1"). Lines with no separator, or one at the start, are skipped, and a later
            // duplicate key replaces the earlier.
            if (colon > 0 && (eq < 0 || colon < eq)) {
                eq = colon;
            }
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private boolean update(Context context, IntercomDevice device, IntercomInfo info, String cgi, List<NameValuePair> params)
            throws IOException {
        ArrayList<NameValuePair> all = new ArrayList<>();
        // action=update comes first, before the caller's pairs; a caller pair also named action
        // would follow it in the query.
        all.add(new NameValuePair("action", "update"));
        all.addAll(params);
        // Only a 200 counts as success.
        return get(appendQuery(CGI + cgi, all), device, info, AppUtils.getConnectTimeout(context), context)
                .getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    /** Reads the camera parameters of the device into {@link #config}. */
    public void loadParamValues(Context context, String user, String password, boolean https) throws IOException {
        HttpURLConnection c = openConnection(user, password, CGI + "param.cgi?action=list",
                AppUtils.getConnectTimeout(context), 15000, context, null, ROUTE_DEVICE, https, null);
        // HttpURLConnection caches the response code, so the second call for the message doesn't
        // send the request again.
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("param.cgi: HTTP " + c.getResponseCode());
        }
        HashMap<String, String> values = parseParams(readBody(c));
        synchronized (config) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                // A "root." prefix is stripped, so "root.Image.Resolution" is stored as
                // "Image.Resolution". Entries are merged without clearing config, so keys the
                // device no longer lists keep their old values.
                String key = e.getKey().startsWith("root.") ? e.getKey().substring(5) : e.getKey();
                config.put(key, e.getValue());
            }
        }
    }

    /** The network mode the device runs in ("wlan", "lan", "lte"), or its address, as it reports it. */
    public String fetchNetworkMode(Context context, String user, String password, boolean https) throws IOException {
        HttpURLConnection c = openConnection(user, password, CGI + "config.cgi?action=list&group=network",
                AppUtils.getConnectTimeout(context), 10000, context, null, ROUTE_DEVICE, https, null);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        HashMap<String, String> values = parseParams(readBody(c));
        String mode = values.get("network-mode");
        // Without a network-mode entry the network-ip value is returned; with neither, null.
        return mode != null ? mode : values.get("network-ip");
    }

    /** Reads (and with params, changes) the mobile network settings: SIM state, PIN. */
    public SimInfo fetchNetworkSettings(IntercomDevice device, IntercomInfo info, Context context, SimInfo sim,
                                        List<NameValuePair> params) {
        try {
            // The params decide the action; with none, the request is a plain config.cgi GET. The
            // read timeout is 20 s.
            HttpURLConnection c = get(appendQuery(CGI + "config.cgi", params), device, info, 20000, context);
            JSONObject json = readJson(c);
            if (json == null) {
                return null;
            }
            // An existing SimInfo is updated in place and returned; null creates a new one.
            SimInfo result = sim != null ? sim : new SimInfo();
            // Values are read from an "lte" object when present, otherwise from the top level.
            JSONObject lte = json.optJSONObject("lte") != null ? json.optJSONObject("lte") : json;
            result.updateFromJson(lte);
            // the values updateFromJson leaves to its caller
            result.enabled = lte.optBoolean("enabled", result.enabled);
            result.roamingEnabled = lte.optBoolean("roamingEnabled", result.roamingEnabled);
            result.imei = lte.optString("imei", result.imei);
            result.ready = lte.optBoolean("ready", result.ready);
            result.simSerial = lte.optString("simSerial", result.simSerial);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public SimInfo getNetworkSettings(IntercomDevice device, IntercomInfo info, Context context, SimInfo sim,
                                      List<NameValuePair> params) {
        return fetchNetworkSettings(device, info, context, sim, params);
    }

    /** The wireless networks the device sees, as it answers them (JSON), or null. */
    public JSONObject scanNetwork(Context context, String user, String password, boolean https) throws IOException {
        // A 30 s read timeout; non-200 or empty answers give null.
        return readJson(openConnection(user, password, CGI + "config.cgi?action=scanwlan",
                AppUtils.getConnectTimeout(context), 30000, context, null, ROUTE_DEVICE, https, null));
    }

    /** Joins the device to a wireless network; true when it accepted the credentials. */
    public boolean updateNetwork(Context context, String user, String password, String ssid, String passphrase,
                                 boolean https) throws IOException {
        byte[] body;
        try {
            // The network name and passphrase go as a JSON POST body, not in the query.
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            json.put("passphrase", passphrase);
            body = json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return connectTo(user, password, CGI + "config.cgi?action=updatewlan", null, AppUtils.getConnectTimeout(context),
                30000, context, null, ROUTE_DEVICE, https, body, "application/json", false, false, -1)
                .getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    /** The SIP settings in a sip.cgi answer. */
    public static SipSettings parseSipConfig(String text) throws JSONException {
        // The settings may be nested under "SIP" or sit at the top level; text that isn't a JSON
        // object throws JSONException.
        JSONObject root = new JSONObject(text.trim());
        JSONObject sip = root.optJSONObject("SIP");
        return new SipSettings(sip != null ? sip : root);
    }

    /** Saves the SIP settings and reads them back. */
    public SipSettings registerSip(IntercomDevice device, IntercomInfo info, Context context, SipSettings settings,
                                   List<NameValuePair> extra) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("action", "update"));
        // Flags go as "1" or "0". putIf leaves out null text fields entirely, while an empty
        // string is still sent, as an empty value.
        params.add(new NameValuePair("enable", settings.enabled ? "1" : "0"));
        putIf(params, "registerurl", settings.registerUrl);
        putIf(params, "registeruser", settings.registerUser);
        putIf(params, "registerpassword", settings.registerPassword);
        putIf(params, "registerauthid", settings.registerAuthId);
        putIf(params, "registerdisplayname", settings.registerDisplayName);
        putIf(params, "stunserver", settings.stunServer);
        params.add(new NameValuePair("dtmf", settings.dtmfEnabled ? "1" : "0"));
        // The light passcode is sent only while it is enabled.
        if (settings.lightPasscodeEnabled) {
            putIf(params, "LIGHT_PASSCODE", settings.lightPasscode);
        }
        // Relay numbers are 1-based: the first list entry goes as "relais:1". Each entry is cast
        // to String, so the list must hold strings.
        for (int i = 0; i < settings.relays.size(); i++) {
            putIf(params, "relais:" + (i + 1), (String) settings.relays.get(i));
        }
        params.add(new NameValuePair("anc", settings.ancEnabled ? "1" : "0"));
        params.add(new NameValuePair("incomingcallenable", settings.incomingCallEnabled ? "1" : "0"));
        putIf(params, "incomingcalluser", settings.incomingCallUser);
        params.add(new NameValuePair("hangupbuttonpress", settings.hangupOnButtonPress ? "1" : "0"));
        // Both time limits and both volumes are sent as decimal text on every save.
        params.add(new NameValuePair("ringtimelimit", String.valueOf(settings.ringTimeLimit2)));
        params.add(new NameValuePair("calltimelimit", String.valueOf(settings.callTimeLimit2)));
        params.add(new NameValuePair("micvolume", String.valueOf(settings.micVolume)));
        params.add(new NameValuePair("spkvolume", String.valueOf(settings.speakerVolume)));
        if (extra != null) {
            params.addAll(extra);
        }
        // The change is a GET with a 20 s read timeout; a non-200 gives null without reading back.
        HttpURLConnection c = get(appendQuery(CGI + "sip.cgi", params), device, info, 20000, context);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        // After a successful save the settings are read back with a 10 s timeout, so the result is
        // what the device reports now. A failed read gives null.
        String text = fetchText(CGI + "sip.cgi", device, info, 10000, context);
        try {
            return text == null ? null : parseSipConfig(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Sets the SIP number that switches relay n. */
    public boolean setSipRelay(int n, Context context, String number, String user, String password, String address)
            throws IOException {
        // The relay number is used as given, so n is 1-based as in registerSip. An address sends
        // the request over the LAN to it.
        String path = appendQuery(CGI + "sip.cgi", pairs("action", "update", "relais:" + n, number));
        return request(context, user, password, path, address).getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    /** Sets which users the archive pictures stay private to. */
    public boolean setPrivacy(Context context, IntercomDevice device, IntercomInfo info, ArrayList users)
            throws IOException {
        // Items are joined with commas: a device with id "a" and the string "b" give "a,b". An
        // empty list sends an empty value.
        StringBuilder sb = new StringBuilder();
        for (Object o : users) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(o instanceof IntercomDevice ? ((IntercomDevice) o).deviceId : String.valueOf(o));
        }
        return update(context, device, info, "config.cgi", pairs("archive-privacy", sb.toString()));
    }

    /** The users the archive is private to, or null when the device doesn't tell. */
    public ArrayList<String> fetchArchivePrivacy(Context context, IntercomInfo info, IntercomDevice device)
            throws IOException {
        // The whole config list is read and one key picked; a missing key gives null, not an empty
        // list.
        String value = fetchConfig(context, device, info, null).get("archive-privacy");
        if (value == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        // Blank items and surrounding spaces are dropped: "a, ,b" gives [a, b].
        for (String s : value.split(",")) {
            if (s.trim().length() > 0) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** Switches the light on when it rings. */
    public boolean setLightOnRing(Context context, IntercomDevice device, IntercomInfo info, boolean on)
            throws IOException {
        return update(context, device, info, "config.cgi", pairs("autolight", on ? "1" : "0"));
    }

    /** Saves the motion sensor settings of the info. */
    public boolean saveMotionSettings(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        // The relaxation time goes as pirinterval, the trigger time as pirdelay.
        return update(context, device, info, "motion.cgi", pairs(
                "pirinterval", String.valueOf(info.pirRelaxationTime),
                "pirdelay", String.valueOf(info.pirTriggerTime)));
    }

    /** Saves the external (Axis) camera link of the info. */
    public boolean saveAxisSettings(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        // A null MAC is sent as an empty value.
        return update(context, device, info, "config.cgi", pairs(
                "axis-enabled", info.axisEnabled ? "1" : "0",
                "axis-mac", info.axisMac == null ? "" : info.axisMac));
    }

    /** The e-mail address of the owner stored on the device. */
    public String fetchOwnerEmail(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        return fetchConfig(context, device, info, null).get("owner-email");
    }

    /** Saves the owner's e-mail address; returns the device's status (400: address refused). */
    public int saveOwnerEmail(Context context, IntercomInfo info, IntercomDevice device, String email)
            throws IOException {
        // The raw status is returned so the caller can tell a refused address (400) from other
        // failures.
        ArrayList<NameValuePair> params = pairs("action", "update", "owner-email", email);
        return get(appendQuery(CGI + "config.cgi", params), device, info, AppUtils.getConnectTimeout(context), context)
                .getResponseCode();
    }

    /** Reads the door controller values of the device into the info. */
    public boolean fetchDoorControllerSettings(Context context, IntercomInfo info, IntercomDevice device)
            throws IOException {
        // A missing controller key sets its field to null. The method returns true after any
        // successful read, and failures throw from fetchConfig.
        HashMap<String, String> values = fetchConfig(context, device, info, "doorcontroller");
        info.firstControllerValue = values.get("doorcontroller-1");
        info.secondControllerValue = values.get("doorcontroller-2");
        info.thirdControllerValue = values.get("doorcontroller-3");
        info.fourthControllerValue = values.get("doorcontroller-4");
        info.fifthControllerValue = values.get("doorcontroller-5");
        return true;
    }

    /** Reads the cloud recording state of the device into the info. */
    public boolean fetchCloudRecording(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        // The cloud URL is built only for its host and path. url.getFile() holds path and query
        // together, and with the host it goes through ROUTE_SERVER, so resolveUrl rebuilds the URL
        // with AppUtils.buildServerUrl.
        URL url = AppUtils.buildIntercomUrl(info.getDeviceSecret(),
                appendQuery("/accountinfo/cloudrecording", pairs("user", device.deviceId)));
        if (url == null) {
            throw new IOException("No cloud URL");
        }
        HttpURLConnection c = openConnection(device.deviceId, device.password, url.getFile(),
                AppUtils.getConnectTimeout(context), 15000, context, url.getHost(), ROUTE_SERVER, true, null);
        JSONObject json = readJson(c);
        // A non-200 or empty answer marks the cloud state as failed and returns false; a
        // successful read clears the flag.
        if (json == null) {
            info.cloudRecordingFailed = true;
            return false;
        }
        info.cloudRecordingFailed = false;
        // Fields missing from the answer become null or false instead of keeping old values.
        info.cloudSubscription = json.optString("subscription", null);
        info.cloudSubscriptionActive = json.optBoolean("active", false);
        info.cloudRecordingPayedUntil = parseDate(json.optString("payeduntil", null));
        info.cloudRecordingValidUntil = parseDate(json.optString("validuntil", null));
        return true;
    }

    /** The keypad settings of the device. */
    public JSONObject fetchKeypadSettings(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        // A non-200 or empty answer gives null through readJson.
        return readJson(get(CGI + "keypad.cgi?action=list", device, info, AppUtils.getConnectTimeout(context), context));
    }

    /** The favourites (quick actions) of the device. */
    public JSONObject fetchFavorites(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        // A non-200 or empty answer gives null through readJson.
        return readJson(get(CGI + "favorites.cgi", device, info, AppUtils.getConnectTimeout(context), context));
    }

    /** The devices the device's firewall lets through, as it lists them. */
    public JSONArray fetchConnectedDevices(Context context, IntercomInfo info, IntercomDevice device) {
        try {
            HttpURLConnection c = get(CGI + "firewall.cgi?request=forwarded-devices", device, info,
                    AppUtils.getConnectTimeout(context), context);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String body = readBody(c).trim();
            // The device may answer with a bare array or with an object holding a "devices" array.
            // A non-200, or anything that doesn't parse, gives null.
            if (body.startsWith("[")) {
                return new JSONArray(body);
            }
            JSONObject o = new JSONObject(body);
            return o.optJSONArray("devices");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds (or, with an id, changes) a firewall rule. */
    public HttpURLConnection addFirewallRule(DeviceInfo rule, IntercomDevice device, IntercomInfo info, Context context) {
        try {
            JSONObject json = new JSONObject();
            // A negative id means a new rule: action add, with no id sent. An id of zero or more
            // updates that rule.
            json.put("action", rule.id < 0 ? "add" : "update");
            JSONObject data = new JSONObject();
            if (rule.id >= 0) {
                data.put("id", rule.id);
            }
            data.put("serial", rule.serial);
            data.put("name", rule.name);
            data.put("alias", rule.alias);
            // titles are kept as Base64 of UTF-16, as DeviceConfigSync reads them back
            data.put("description", Encoding.base64EncodeUtf16(rule.description));
            json.put("data", data);
            // The request is a JSON POST. The caller gets the connection and reads the status
            // itself; an error while building or sending gives null.
            return postJson(CGI + "firewall.cgi", device, info, context, json);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the smart-home (WelveVel) manufacturer and model the device talks to. */
    public Boolean saveWelveVel(Context context, IntercomDevice device, IntercomInfo info, Manufacturer manufacturer,
                                DeviceModel model) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // A null manufacturer or model is sent as an empty value.
        params.add(new NameValuePair("manufacturer", manufacturer != null ? manufacturer.manufacturerId : ""));
        params.add(new NameValuePair("model", model != null ? model.modelId : ""));
        return update(context, device, info, "welvevel.cgi", params);
    }

    /** Saves the access rules of the peripherals. */
    public void saveAccessRules(List rules, List peripherals, IntercomDevice device, IntercomInfo info, Context context)
            throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "updaterules");
            JSONArray array = new JSONArray();
            // Rules that are JSONObjects stay nested objects; anything else is sent as its text.
            for (Object rule : rules) {
                array.put(rule instanceof JSONObject ? rule : String.valueOf(rule));
            }
            json.put("rules", array);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Only a 200 counts; anything else throws with the status.
        int status = postJson(peripheralsPath(device.deviceId), device, info, context, json).getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("access rules: HTTP " + status);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Peripherals

    /** Sends a peripheral command (params carry the action) to the device. */
    public ResultCode sendPeripheralRequest(IntercomDevice device, IntercomInfo info, Context context,
                                            List<NameValuePair> params, String address) throws IOException {
        int timeout = AppUtils.getConnectTimeout(context);
        // The read timeout is 35 s. An address sends the command straight to that LAN host;
        // otherwise resolveUrl chooses. info must not be null.
        HttpURLConnection c = openConnection(device.deviceId, device.password, appendQuery(peripheralsPath(device.deviceId), params),
                timeout, 35000, context, address, address != null ? ROUTE_LAN : ROUTE_DEVICE,
                info.isCloudRecordingAllowed(), null);
        return toResultCode(c.getResponseCode());
    }

    public ResultCode sendRequest(IntercomDevice device, IntercomInfo info, Context context, List<NameValuePair> params,
                                  String address) throws IOException {
        return sendPeripheralRequest(device, info, context, params, address);
    }

    public ResultCode sendRequestWithResult(IntercomDevice device, IntercomInfo info, Context context,
                                            List<NameValuePair> params, String address) throws IOException {
        return sendPeripheralRequest(device, info, context, params, address);
    }

    /** Reads the peripherals of the device (all, or the one of address). */
    public ResultMapper fetchPeripherals(Context context, IntercomInfo info, IntercomDevice device, String address) {
        // Each outcome sets result.code; values and peripheralDevices are set only on OK.
        ResultMapper result = new ResultMapper();
        try {
            ArrayList<NameValuePair> params = pairs("action", "list");
            // An address limits the list to that one peripheral.
            if (address != null) {
                params.add(new NameValuePair("address", address));
            }
            HttpURLConnection c = get(appendQuery(peripheralsPath(device.deviceId), params), device, info, 15000, context);
            result.code = toResultCode(c.getResponseCode());
            if (result.code == ResultCode.OK) {
                // The body is read only on OK: "Peripherals" fills values, "SupportedPeripherals"
                // fills peripheralDevices, and a missing array leaves its list empty.
                JSONObject json = new JSONObject(readBody(c).trim());
                ArrayList<Peripheral> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("Peripherals");
                if (array != null) {
                    Peripheral.parsePeripherals(list, array);
                }
                result.values = list;
                ArrayList<Peripheral> supported = new ArrayList<>();
                JSONArray types = json.optJSONArray("SupportedPeripherals");
                if (types != null) {
                    Peripheral.parsePeripherals(supported, types);
                }
                result.peripheralDevices = supported;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result.code = ResultCode.PeripheralNotReachable;
        } catch (JSONException e) {
            e.printStackTrace();
            result.code = ResultCode.UndefinedError;
        }
        return result;
    }

    public ResultMapper getPeripherals(Context context, IntercomInfo info, IntercomDevice device, String address) {
        return fetchPeripherals(context, info, device, address);
    }

    // ---------------------------------------------------------------------------------------------
    // Access means: keypad codes, transponders, fingerprints, QR codes, BLE fobs

    /** The JSON that adds (no code yet) or changes an access item on its CGI. */
    public static String buildAccessItemJson(AccessItem item) {
        try {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            // An item without a code is new and gets action add with no id. With a code it is
            // updated, and the code serves as its id.
            boolean add = item.code == null || item.code.length() == 0;
            if (!add) {
                data.put("id", item.code);
            }
            // Names are sent as Base64 of UTF-16, with null sent as the encoding of "".
            data.put("name", Encoding.base64EncodeUtf16(item.name == null ? "" : item.name));
            // Button and validity go only when positive, so 0 leaves them out.
            if (item.buttonNumber > 0) {
                data.put("button", item.buttonNumber);
            }
            if (item.validity > 0) {
                data.put("validity", item.validity);
            }
            json.put("action", add ? "add" : "update");
            json.put("data", data);
            return json.toString();
        } catch (JSONException e) {
            // A JSONException gives null, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }

    private static CodeAddResult toCodeResult(int status) {
        // For example, 409 means the code already exists, 507 that no more codes fit and 429 the
        // ring limit. Any status not listed, 401 and 500 included, becomes a device error.
        switch (status) {
            case 200:
                return CodeAddResult.OK;
            case 409:
                return CodeAddResult.CODE_NOT_UNIQUE;
            case 404:
                return CodeAddResult.CODE_NOT_FOUND;
            case 400:
                return CodeAddResult.WRONG_INPUT;
            case 507:
                return CodeAddResult.MAX_REACHED_CODES;
            case 429:
                return CodeAddResult.MAX_REACHED_RING;
            default:
                return CodeAddResult.DEVICE_ERROR;
        }
    }

    /** Sends a keypad code command (params carry the action and code). */
    public CodeAddResult sendKeypadRequest(IntercomDevice device, IntercomInfo info, Context context, Keycode code,
                                           List<NameValuePair> params) throws IOException {
        // A copy is extended, so the caller's list stays unchanged.
        ArrayList<NameValuePair> all = new ArrayList<>(params);
        // The code's name goes Base64-encoded as n, and its button as b when positive; a null code
        // adds nothing.
        if (code != null && code.name != null) {
            all.add(new NameValuePair("n", Encoding.base64EncodeUtf16(code.name)));
        }
        if (code != null && code.buttonNumber > 0) {
            all.add(new NameValuePair("b", String.valueOf(code.buttonNumber)));
        }
        // 20 s read timeout; the status is mapped by toCodeResult.
        return toCodeResult(get(appendQuery(CGI + "keypad.cgi", all), device, info, 20000, context).getResponseCode());
    }

    /**
     * Saves the hub's keypad and info panel settings (config.cgi) under the keys that DeviceConfigSync reads back:
     * the keypad sound, the keypad light and the info panel's LED mode (levels as FenbevikUtils maps them; 0, never
     * loaded, is left out), the info panel's brightness (only with an info panel) and a lockable keypad's default
     * code ("" for none; null leaves it). The display module's own settings go with DisplayModule.buildSettingsParams.
     */
    public CodeAddResult sendKeypadSettings(DisplayModule display, boolean keypadSound, int keypadLight, int infoPanelLedMode,
                                            int infoPanelBrightness, String defaultCode, IntercomDevice device,
                                            IntercomInfo info, Context context) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("action", "update"));
        params.add(new NameValuePair("keypad-sound", keypadSound ? "1" : "0"));
        if (keypadLight != 0) {
            params.add(new NameValuePair("keypad-backlight", String.valueOf(FenbevikUtils.mapModeToInteger(keypadLight))));
        }
        if (info.hasInfoPanel()) {
            if (infoPanelLedMode != 0) {
                params.add(new NameValuePair("infopanelledmode", String.valueOf(FenbevikUtils.mapModeToInteger(infoPanelLedMode))));
            }
            params.add(new NameValuePair("infopanelbrightness", String.valueOf(infoPanelBrightness)));
        }
        if (defaultCode != null) {
            params.add(new NameValuePair("keypad-default-code", defaultCode));
        }
        // The status is mapped by toCodeResult, so a refused value shows as WRONG_INPUT (400).
        return toCodeResult(get(appendQuery(CGI + "config.cgi", params), device, info, 20000, context).getResponseCode());
    }

    private static ArrayList<NameValuePair> transponderParams(String action, CredentialType type, Transponder t) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("action", action));
        // The type travels as its label and the name as Base64 of UTF-16, with null sent as "".
        params.add(new NameValuePair("type", type.label));
        params.add(new NameValuePair("id", t.id));
        params.add(new NameValuePair("name", Encoding.base64EncodeUtf16(t.name == null ? "" : t.name)));
        return params;
    }

    /** Adds a transponder; the device's status (507: no room left). */
    public int addKeypadUser(CredentialType type, Transponder transponder, IntercomDevice device, IntercomInfo info,
                             Context context) throws IOException {
        // The raw status is returned; 200 means the transponder was added.
        return get(appendQuery(CGI + "keypad.cgi", transponderParams("adduser", type, transponder)), device, info, 20000,
                context).getResponseCode();
    }

    /** Renames a transponder. */
    public boolean editKeypadUser(CredentialType type, Transponder transponder, IntercomDevice device, IntercomInfo info,
                                  Context context) throws IOException {
        // Same parameters as adding, with action updateuser; only a 200 is success.
        return get(appendQuery(CGI + "keypad.cgi", transponderParams("updateuser", type, transponder)), device, info,
                20000, context).getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    /** The transponders of a type stored on the device. */
    public ArrayList<Transponder> fetchFobLog(CredentialType type, IntercomDevice device, IntercomInfo info,
                                              Context context) throws IOException {
        // The type's label is both the query value and the name of the JSON array the list is read
        // from. A non-200 or empty answer gives null.
        JSONObject json = readJson(get(appendQuery(CGI + "keypad.cgi", pairs("action", "listusers", "type", type.label)),
                device, info, 20000, context));
        if (json == null) {
            return null;
        }
        ArrayList<Transponder> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(type.label);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                Transponder t = new Transponder();
                // Each transponder keeps the type and the context it was read with.
                t.type = type;
                t.id = o.optString("id");
                // a tag the device has read but nobody registered has no name
                t.name = Encoding.decodeBase64Utf16(o.optString("name", null));
                // The date goes through parseDate, so an unreadable or missing date gives null.
                t.date = parseDate(o.optString("date", null));
                t.context = context;
                list.add(t);
            }
        }
        return list;
    }

    public ArrayList<Transponder> fetchKeypadUsers(CredentialType type, IntercomDevice device, IntercomInfo info,
                                                   Context context) throws IOException {
        return fetchFobLog(type, device, info, context);
    }

    /** The keypad codes of the device and the device's message about them. */
    public ResultPair getKeycodes(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        // A non-200 or empty answer gives null; a missing "codes" array gives an empty list.
        JSONObject json = readJson(get(CGI + "keypad.cgi?action=list", device, info, 10000, context));
        if (json == null) {
            return null;
        }
        ArrayList<Keycode> codes = new ArrayList<>();
        JSONArray array = json.optJSONArray("codes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    Keycode k = new Keycode(o.optString("code"));
                    k.name = Encoding.decodeBase64Utf16(o.optString("name"));
                    k.buttonNumber = o.optInt("button");
                    // Codes without an enabled flag count as enabled, and a missing button gives
                    // 0.
                    k.enabled = o.optBoolean("enabled", true);
                    codes.add(k);
                }
            }
        }
        // The pair holds the code list and the device's message, which is null when absent.
        return new ResultPair(codes, json.optString("message", null));
    }

    /** The BLE fobs section of the device. */
    public JSONObject getBleFobs(Context context, IntercomInfo info, IntercomDevice device) throws IOException {
        return readJson(get(CGI + "ble.cgi?action=list", device, info, 10000, context));
    }

    /** The access log of a module (who used which means when). */
    public ArrayList<AccessItem> getAccessLog(IntercomDevice device, IntercomInfo info, DeviceModule module,
                                              Context context) throws IOException {
        JSONObject json = readJson(get(appendQuery(CGI + "userconfig.cgi",
                pairs("action", "accesslog", "module", String.valueOf(module.portIndex))), device, info, 10000, context));
        if (json == null) {
            return null;
        }
        ArrayList<AccessItem> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("log");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    // Each entry's date goes through parseDate, and its name is decoded from
                    // Base64 of UTF-16; a missing button or validity gives 0.
                    AccessItem item = new AccessItem(o.optString("code"), parseDate(o.optString("date", null)),
                            Encoding.decodeBase64Utf16(o.optString("name")), o.optInt("button"), o.optInt("validity"));
                    list.add(item);
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Pictures and files

    /** The current picture of the device's camera. */
    public Bitmap fetchImage(IntercomDevice device, IntercomInfo info) throws IOException {
        // No context is passed in, so the application context supplies the timeout and the
        // connection settings.
        Context context = IntercomApp.appContext;
        HttpURLConnection c = get("/axis-cgi/jpg/image.cgi", device, info, AppUtils.getConnectTimeout(context), context);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        byte[] bytes = readBytes(c);
        // decodeByteArray returns null for bytes that aren't an image, so callers must handle null
        // even after a 200.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The events of one kind ("ring" or "motion") whose pictures the device keeps for the account,
     * newest first: history.cgi answers {"events":[{"id":"…","timestamp":ms}, …]}. Null when the
     * device keeps no archive (404); a DeviceException when the account may not see it (401, 403).
     */
    public JSONArray fetchEventList(Context context, IntercomDevice device, IntercomInfo info, String event)
            throws IOException {
        HttpURLConnection c = get(CGI + "history.cgi?action=list&event=" + urlEncode(event), device, info,
                AppUtils.getConnectTimeout(context), context);
        int status = c.getResponseCode();
        // 404 is checked first, then 401 and 403. Any other status reaches readJson, which gives
        // null for it and leads to the IOException below; a 200 with an empty body throws the same
        // way.
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            return null;
        }
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new DeviceException("history.cgi: HTTP " + status);
        }
        JSONObject json = readJson(c);
        if (json == null) {
            throw new IOException("history.cgi: HTTP " + status);
        }
        JSONArray events = json.optJSONArray("events");
        // An answer without "events" gives an empty array, so callers can iterate without a null
        // check.
        return events != null ? events : new JSONArray();
    }

    /** The JPEG picture of one event of {@link #fetchEventList}, or null when the device no longer has it. */
    public byte[] fetchEventPicture(Context context, IntercomDevice device, IntercomInfo info, String id)
            throws IOException {
        // The event id is URL-encoded into the query; a non-200 gives null without reading the
        // body.
        HttpURLConnection c = get(CGI + "history.cgi?action=picture&id=" + urlEncode(id), device, info,
                AppUtils.getConnectTimeout(context), context);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        return readBytes(c);
    }

    /** Uploads an image for the device's display; returns the status. */
    public Integer uploadImage(IntercomDevice device, IntercomInfo info, String fileName, byte[] data, String mimeType,
                               Context context) throws IOException {
        // The file data is the POST body, sent with the given MIME type and a fixed length, with a
        // 60 s read timeout. info must not be null.
        return connectTo(device.deviceId, device.password,
                appendQuery(CGI + "remotedisplay.cgi", pairs("action", "upload", "file", fileName)), null,
                AppUtils.getConnectTimeout(context), 60000, context, null, ROUTE_DEVICE, info.isCloudRecordingAllowed(),
                data, mimeType, false, false, -1).getResponseCode();
    }

    /** Deletes an uploaded display image; returns the status. */
    public Integer deleteRemoteFile(Context context, IntercomInfo info, IntercomDevice device, String fileName)
            throws IOException {
        // The raw status is returned.
        return get(appendQuery(CGI + "remotedisplay.cgi", pairs("action", "delete", "file", fileName)), device, info,
                20000, context).getResponseCode();
    }

    /** The device's MJPEG stream (quality 3: 640x480, else full size), for the speed test. */
    public HttpURLConnection openVideoStream(Context context, IntercomDevice device, IntercomInfo info, int quality)
            throws IOException {
        // Quality 3 or lower adds resolution=640x480; a higher value leaves the size to the
        // device. Quality 2 gives "/axis-cgi/mjpg/video.cgi?resolution=640x480&fps=8&appid=<id>",
        // with an empty appid while the installation id isn't loaded.
        String path = "/axis-cgi/mjpg/video.cgi?" + (quality <= 3 ? "resolution=640x480&" : "") + "fps=8&appid="
                + urlEncode(installationId == null ? "" : installationId);
        // The connection is returned unread, so the caller consumes the stream.
        return openConnection(device.deviceId, device.password, path, AppUtils.getConnectTimeout(context), 20000,
                context, null, ROUTE_DEVICE, info.isCloudRecordingAllowed(), null);
    }

    // ---------------------------------------------------------------------------------------------
    // Live sessions (encrypted streams)

    /** Opens a stream session on the device at host; the answer carries SESSIONID and keys. */
    public JSONObject requestSession(Context context, IntercomDevice device, String host, boolean https,
                                     boolean secureSession) throws IOException {
        // secure is sent as "1" or "0". The request goes over ROUTE_LAN straight to host, and a
        // non-200 or empty answer gives null.
        String path = appendQuery(CGI + "session.cgi", pairs("action", "create", "secure", secureSession ? "1" : "0"));
        return readJson(openConnection(device.deviceId, device.password, path, AppUtils.getConnectTimeout(context), 10000,
                context, host, ROUTE_LAN, https, null));
    }

    public JSONObject fetchBhaSettings(Context context, IntercomDevice device, String host, boolean https,
                                       boolean secureSession) throws IOException {
        // Same request and result as requestSession.
        return requestSession(context, device, host, https, secureSession);
    }

    public JSONObject fetchDeviceInfo(Context context, IntercomDevice device, String host, boolean https,
                                      boolean secureSession) throws IOException {
        return requestSession(context, device, host, https, secureSession);
    }

    /** Keeps an open stream session alive; null when the device can't be reached. */
    public HttpURLConnection openSession(Context context, IntercomDevice device, String host, boolean https,
                                         boolean secureSession, String sessionId) {
        // The session id travels in the query with action=refresh.
        String path = appendQuery(CGI + "session.cgi", pairs("action", "refresh", "sessionid", sessionId,
                "secure", secureSession ? "1" : "0"));
        try {
            HttpURLConnection c = openConnection(device.deviceId, device.password, path,
                    AppUtils.getConnectTimeout(context), 10000, context, host, ROUTE_LAN, https, null);
            // getResponseCode sends the request and waits for the answer; the caller gets the
            // connection to read the status or body.
            c.getResponseCode();
            return c;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Asks the device at host to start its encrypted RTP stream; 204 when it runs. */
    public int startRtp(String user, String sessionId, String host, Context context, Map ports, int width, int height) {
        // The stream port goes as 8881, and width and height as decimal text.
        ArrayList<NameValuePair> params = pairs("port", "8881", "sessionid", sessionId);
        params.add(new NameValuePair("width", String.valueOf(width)));
        params.add(new NameValuePair("height", String.valueOf(height)));
        // The request's port is the ports entry under the Integer key 554 when that entry is an
        // Integer; otherwise the scheme's default.
        Object port = ports != null ? ports.get(554) : null;
        try {
            int timeout = AppUtils.getConnectTimeout(context);
            // No password is passed, so connectTo sends no credentials. The same timeout serves
            // connect and read, and -1 is returned on failure.
            return connectTo(user, null, appendQuery("/rtp", params), null, timeout, timeout, context, host, ROUTE_LAN,
                    false, null, null, false, false, port instanceof Integer ? (Integer) port : -1).getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Deletes a firewall rule; true when the device removed it. */
    public boolean deleteFirewallRule(DeviceInfo rule, IntercomDevice device, IntercomInfo info, Context context) {
        try {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            // Only the rule's id goes in the data object.
            data.put("id", rule.id);
            json.put("action", "delete");
            json.put("data", data);
            return postJson(CGI + "firewall.cgi", device, info, context, json).getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Removes a favourite (quick action) of the device. */
    public boolean removeFavorite(Context context, IntercomDevice device, IntercomInfo info, String type, ListEntry favorite) {
        // A favourite without an id is counted as removed, and no request is sent.
        if (favorite.id == null || favorite.id.length() == 0) {
            return true;
        }
        try {
            return get(appendQuery(CGI + "favorites.cgi", pairs("action", "delete", "type", type, "id", favorite.id)),
                    device, info, AppUtils.getConnectTimeout(context), context).getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes a transponder with the admin credentials. */
    public boolean deleteKeypadUser(CredentialType type, Transponder transponder, String adminUser, String adminPassword,
                                    Context context) throws IOException {
        // The admin credentials are used, over plain HTTP whatever the device's settings.
        String path = appendQuery(CGI + "keypad.cgi", pairs("action", "deleteuser", "type", type.label, "id", transponder.id));
        return openConnection(adminUser, adminPassword, path, AppUtils.getConnectTimeout(context), 20000, context, null,
                ROUTE_DEVICE, false, null).getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    /** The text a device CGI answers (200), else null. */
    public String requestString(String path, IntercomDevice device, IntercomInfo info, int timeout, Context context)
            throws IOException {
        return fetchText(path, device, info, timeout, context);
    }

    public HttpURLConnection openTimedConnection(String user, String password, String path, int timeout, Context context,
                                                 String host, int route, boolean https) throws IOException {
        return openConnection(user, password, path, timeout, context, host, route, https);
    }

    /** The cloud's view of whether the device of the user is connected (JSON with "connected"). */
    public static String fetchOnlineStatus(Context context, String user, String password) {
        try {
            // ROUTE_SERVER with no host sends the path to the API host of the device the user id
            // maps to, over HTTPS.
            String path = appendQuery("/intercom/online", pairs("user", user));
            HttpURLConnection c = instance.openConnection(user, password, path, AppUtils.getConnectTimeout(context), 15000,
                    context, null, ROUTE_SERVER, true, null);
            // The body text is returned as is, leaving "connected" to the caller; non-200 answers
            // and failures give null.
            return c.getResponseCode() == HttpURLConnection.HTTP_OK ? readBody(c) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Smartlocks

    /** The encrypted smartlock keys the device keeps for a lock. */
    public byte[] fetchSmartLockConfig(Context context, IntercomInfo info, IntercomDevice device, String lockId)
            throws IOException {
        // Smartlocks are addressed with category=smartlocks, and the lock id goes as type.
        HttpURLConnection c = get(appendQuery(CGI + "userconfig.cgi",
                pairs("category", "smartlocks", "action", "get", "type", lockId)), device, info, 20000, context);
        // The answer is returned as raw bytes, undecoded; a non-200 gives null.
        return c.getResponseCode() == HttpURLConnection.HTTP_OK ? readBytes(c) : null;
    }

    // ---------------------------------------------------------------------------------------------

    private static void putIf(List<NameValuePair> params, String name, String value) {
        // Null values are left out, while an empty string is still added.
        if (value != null) {
            params.add(new NameValuePair(name, value));
        }
    }

    /** Pairs from alternating names and values. */
    public static ArrayList<NameValuePair> pairs(String... namesAndValues) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        // Walks the arguments in name/value steps; an odd trailing name is dropped, so
        // pairs("a","1","b") gives only a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            list.add(new NameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return list;
    }

    /** Orders users by display name, then id. */
    static final class UserComparator implements Comparator<IntercomDevice> {
        @Override
        public int compare(IntercomDevice a, IntercomDevice b) {
            // Null names sort as "" and so come first. Names compare without regard to case, so
            // "anna" and "Anna" tie and fall through to the id.
            String na = a.getDisplayName() == null ? "" : a.getDisplayName();
            String nb = b.getDisplayName() == null ? "" : b.getDisplayName();
            int c = na.compareToIgnoreCase(nb);
            if (c != 0) {
                return c;
            }
            String ia = a.deviceId == null ? "" : a.deviceId;
            String ib = b.deviceId == null ? "" : b.deviceId;
            // Ids compare case-sensitively, which gives a fixed order even when names are equal.
            return ia.compareTo(ib);
        }
    }
}
