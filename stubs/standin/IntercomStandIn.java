// Stand-in for the intercom device and its cloud server, which this machine lacks (see the class comment).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the intercom device and its cloud server, which this machine lacks: a plain HTTP
 * stand-in (not a rebuilt server) that lets the app's own request and parsing code run in tests.
 * It listens on 127.0.0.1, on the ports of the app's test-server setting (values_generated.xml:
 * testserver_enabled, failover_intercom_server_path 127.0.0.1, aws_non_monitor_server_port 8080,
 * aws_monitor_server_port 8081 for monitor.cgi), and on the device's port 80, where
 * the app's LAN route reaches a device whose static address (LAN-only mode) is this machine, and on its
 * HTTPS port 443 (a self-signed certificate, for the factory reset). Device CGIs
 * arrive directly or through the cloud proxy path /intercom/proxy/local/Doorcom/..., which DoorcomClient
 * uses when no LAN address is known.
 * <p>
 * It keeps a small in-memory device state (config, motion and camera parameters, users, relays,
 * light, timetable, favourites, keypad codes and transponders, fingerprints, QR codes and BLE key
 * fobs, display images, SIP, firewall rules, peripherals,
 * SIM state, external intercoms, custom sound,
 * event history, cloud recording schedules and archive), answers each path in the format that the
 * app's parser of that answer reads, changes the state on updates, and records every request in
 * {@link #requests}. With a user and password, device paths need Basic or Digest authentication with
 * them (or with a user of the state). Licence, internet and cloud subscription data stay absent or
 * expired unless a test sets them. A path the stand-in doesn't serve answers 404 (as a device
 * without that module).
 */
public final class IntercomStandIn {

    public static final int DEFAULT_PORT = 8080;
    public static final int MONITOR_PORT = 8081;
    /** The device's own HTTP port, which the app's LAN route uses (DoorcomClient.resolveUrl, CameraConfig). */
    public static final int LAN_PORT = 80;
    /** The device's HTTPS port on the LAN, where the app asks for a factory reset (MultiTask, reset_device.cgi). */
    public static final int LAN_TLS_PORT = 443;
    private static final String PROXY = "/intercom/proxy";
    private static final String CGI = "/local/Doorcom/";

    /** One recorded request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, String query, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** A user account of the device (userconfig.cgi, getuser.cgi). */
    public static final class User {
        public String username;
        public String password;
        public String comment = "";
        public String doorbell = "1";
        public boolean watchAlways;
        /** Relay and input lists as the app sends them ("p@1,2", an item "id|1" allowed, else forbidden). */
        public String relays = "";
        public String inputs = "";
        public final Map<String, String> extra = new LinkedHashMap<>();

        public User(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // State; tests read and set it directly (synchronize on the stand-in when a server may be running).

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final List<User> users = new CopyOnWriteArrayList<>();
    /** config.cgi keys ("key:value" lines). */
    public final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> motion = Collections.synchronizedMap(new LinkedHashMap<>());
    /** param.cgi (device and axis-cgi) keys ("key=value" lines), e.g. ImageSource.I0.Sensor.Brightness. */
    public final Map<String, String> params = Collections.synchronizedMap(new LinkedHashMap<>());
    /** sip.cgi keys as the device reports them (ENABLE, REGISTER_URL, relais:1, ...). */
    public final Map<String, String> sip = Collections.synchronizedMap(new LinkedHashMap<>());
    /** keypad.cgi list keys besides the codes (display-twolines, display-welcomeScreen-first, ...). */
    public final Map<String, Object> keypadSettings = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Keypad codes: code to {name, button, enabled}. */
    public final Map<String, JSONObject> keypadCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** remotedisplay.cgi: the display module's images (main_background, logo, tile1, ...) by file name. */
    public final Map<String, byte[]> displayFiles = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Transponders per credential type: id to {id, name, date}. */
    public final Map<String, Map<String, JSONObject>> transponders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Fingerprints of the fingerprint module (fingerprintsensor.cgi): id to name (Base64 UTF-16). */
    public final Map<String, String> fingerprints = Collections.synchronizedMap(new LinkedHashMap<>());
    /** QR-code access tokens (qrcode.cgi): id to {name (Base64 UTF-16), token}. */
    public final Map<String, JSONObject> qrTokens = Collections.synchronizedMap(new LinkedHashMap<>());
    /** BLE key fobs (ble.cgi): address without colons to {address, name (Base64 UTF-16), oob (Base64), user}. */
    public final Map<String, JSONObject> bleFobs = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Times each relay was triggered through door.cgi (relay number to count). */
    public final Map<String, Integer> relayTriggers = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Relay pins that getRelaisPin.cgi reports in the headers "1" and "2". */
    public final Map<String, String> relayPins = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile boolean lightOn;
    /** The mu-law audio the app sent to the device's speaker (axis-cgi/audio/transmit.cgi). */
    public final ByteArrayOutputStream speakerAudio = new ByteArrayOutputStream();
    /** The login of the last transmit.cgi. */
    public volatile String speakerUser;
    /** timetable.cgi entries ({input, param, output: [...]}). */
    public final List<JSONObject> timetable = new CopyOnWriteArrayList<>();
    /** favorites.cgi: type ("http", "sip") to id to {title, value}. */
    public final Map<String, Map<String, JSONObject>> favorites = Collections.synchronizedMap(new LinkedHashMap<>());
    /** firewall.cgi custom whitelist: rule id to {host, ipv4, ipv6, title}. */
    public final Map<Integer, JSONObject> firewallRules = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<JSONObject> forwardedDevices = new CopyOnWriteArrayList<>();
    /**
     * Peripherals as getuser.cgi and peripherals.cgi list them, each {"peripheral": {type, user, password, name,
     * firmware-version, configs, relays, inputs, ...}} (Peripheral.parsePeripherals and the subclasses' parseJson).
     */
    public final List<JSONObject> peripherals = new CopyOnWriteArrayList<>();
    public final List<JSONObject> supportedPeripherals = new CopyOnWriteArrayList<>();
    /** Peripherals on the device's network, not connected yet, that peripherals.cgi?action=scan finds (same form). */
    public final List<JSONObject> nearbyPeripherals = new CopyOnWriteArrayList<>();
    /** Event history (history.cgi): {id, event, timestamp}. */
    public final List<JSONObject> history = new CopyOnWriteArrayList<>();
    /** Headers of public.cgi (firmware-version, version, device-type, device-title). */
    public final Map<String, String> publicHeaders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Stored smartlock keys (userconfig.cgi category smartlocks) per lock type. */
    public final Map<String, byte[]> smartlocks = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile int restarts;
    /**
     * The SIM / mobile data state (config.cgi statuslte, updatelte) under the names SimInfo has: enabled, imei,
     * simStatus ("ready"), signalStrength, registrationStatus ("registered"), pinStatus ("ready" once the PIN is
     * entered), pinRemainder, pukRemainder, ...; empty by default. {@link #simPin} is the SIM's PIN.
     */
    public final Map<String, Object> sim = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile String simPin = "1234";
    /** welvevel.cgi: the external intercoms the device knows ({manufacturer id: {title, models: {model id: {title, config}}}}). */
    public volatile JSONObject welveVelManufacturers = new JSONObject();
    /** The external intercom saved with welvevel.cgi?action=update (manufacturer and model ids); null: none. */
    public volatile String welveVelManufacturer;
    public volatile String welveVelModel;
    /** The last custom sound uploaded to customsound.cgi (8 kHz mu-law bytes); null: none. */
    public volatile byte[] customSound;

    // cloud
    /** Sent as "app-licensed-until" with the account; expired unless a test sets it (null: absent). */
    public volatile String appLicensedUntil = "2000-01-01";
    public volatile String minAppVersion;
    /** Internet service ("paidwan", "paiduntil" of /intercom/account and /intercom/info); null: not paid. */
    public volatile String paidWanUntil;
    /** When a test sets it, /intercom/account answers only once the latch set at the request is counted down. */
    public volatile CountDownLatch accountAnswer;
    /** Cloud recording subscription (/accountinfo/cloudrecording); absent unless a test sets it. */
    public volatile String cloudSubscription;
    public volatile boolean cloudSubscriptionActive;
    public volatile String cloudPayedUntil;
    public volatile String cloudValidUntil;
    /** The end date a trial request grants; null: no trial (412). */
    public volatile String trialUntil;
    /** The maker's MAC prefixes, in the order of the blocks of 2^24 device names that they serve. */
    private static final String[] MAC_PREFIXES = {"00408C", "ACCC8E", "020003", "A81211", "1CCAE3", "F81CE5", "B8A44F", "58D8A7"};
    public volatile boolean online = true;
    /** The latest firmware /info/firmware reports; null: 404. */
    public volatile String latestFirmware;
    public final List<Map<String, String>> pushRegistrations = new CopyOnWriteArrayList<>();
    /** Cloud recording schedules by schedID (the parameters of their last update). */
    public final Map<String, JSONObject> schedules = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Cloud recordings ({id, name, size, timestamp, url, event}). */
    public final List<JSONObject> recordings = new CopyOnWriteArrayList<>();
    public volatile long lastRing;
    /** Crash reports the app uploaded (/intercom/errorlog, the form field crashData). */
    public final List<String> crashReports = new CopyOnWriteArrayList<>();
    /** Posts of the product blog's RSS feed (R.string.url_product_blog + "feed"): {title, date (ms), categories [...], content}. */
    public final List<JSONObject> blogPosts = new CopyOnWriteArrayList<>();
    /**
     * The web API smartlock's account at its maker (ApiSmartlock, smartlock_api_url_weblock): its user name and password,
     * and its locks by id ({smartlockId, name, state "locked" or "opened"}); none by default.
     */
    public volatile String webLockUser = "lockuser";
    public volatile String webLockPassword = "lockpass";
    public final Map<String, JSONObject> webLocks = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The cloud's smartlock logins: the one-time codes handed out (to their state) and the tokens issued. */
    private final Map<String, String> webLockCodes = new LinkedHashMap<>();
    private final List<String> webLockAccessTokens = new CopyOnWriteArrayList<>();
    private final List<String> webLockRefreshTokens = new CopyOnWriteArrayList<>();

    // device facts that the account answers (getuser.cgi, userconfig.cgi list) carry, under the names the app
    // saves them as; the firmware version goes out as the header "firmware-version" of publicHeaders
    /** "typeid": the device type. */
    public volatile int typeId;
    /** "numdoorbells". */
    public volatile int doorbells;
    /** The relays as lists by header name (outputtriggertimes, outputnames in Base64 UTF-16, ...); "relais" counts the trigger times; none by default. */
    public final Map<String, String> relays = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "moduleport": the module id by module type name (KEYPAD_MODULE: "KPD_...", BLE_MODULE: "BLE_...", ...); none by default. */
    public final Map<String, String> modulePorts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The users' SIP account (sipuser, sippass, sipdomain, sipport); "issip" when it holds one. */
    public final Map<String, String> sipAccount = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "external-intercom-support", "motion-support" (a PIR / motion sensor), "autoreconnect" (asks for a WLAN in setup). */
    public volatile boolean externalIntercom;
    public volatile boolean motionSensor;
    public volatile boolean autoReconnect;
    /** "audiosupport": the device talks and listens (the live tab's talk button). */
    public volatile boolean audioSupport = true;
    /** Wireless networks the device sees (config.cgi?action=scanwlan): {SSID, Quality, Encryption "on"/"off"}; none by default. */
    public final List<JSONObject> wlans = new CopyOnWriteArrayList<>();
    /** The network the device was told to join (config.cgi?action=updatewlan): {ssid, passphrase}; null before. */
    public volatile JSONObject wlan;
    /** The e-mail address the device sends its credentials document to after a factory reset; null: the app asks for one. */
    public volatile String ownerEmail;
    /** Factory resets done (reset_device.cgi action=reset with the token of action=start): their parameters. */
    public final List<Map<String, String>> factoryResets = new CopyOnWriteArrayList<>();
    private volatile String resetToken;

    {
        publicHeaders.put("firmware-version", "000112");
    }

    // ---------------------------------------------------------------------------------------------

    private final String user;
    /** Challenge with Digest (true) or Basic; both are accepted. */
    public volatile boolean digest = true;
    private final int[] ports;
    private final List<ServerSocket> sockets = new ArrayList<>();
    private ExecutorService executor;
    private volatile boolean running;
    private final List<BlockingQueue<String>> monitors = new CopyOnWriteArrayList<>();
    private int nextId = 1;
    /** Favourite ids have their own counter, apart from the history's and the firewall rules'. */
    private int nextFavoriteId = 1;
    /** Ids of new fingerprints and QR-code tokens, as four digits (AccessKeycodeDetailFragment takes up to three for a button). */
    private int nextAccessId = 1;
    /** Frames of the camera sent so far (video.cgi, image.cgi); each has its own colour. */
    private int frames;
    /** Open connections, closed by {@link #stop} (a video stream runs until the app hangs up). */
    private final List<Socket> open = new CopyOnWriteArrayList<>();

    /** On the ports of the test-server setting (8080, and 8081 for monitor.cgi) and the device's LAN port 80; user null: no authentication. */
    public IntercomStandIn(String user, String password) {
        this(user, password, DEFAULT_PORT, MONITOR_PORT, LAN_PORT, LAN_TLS_PORT);
    }

    /** On the given ports (0: a free one, see {@link #port}); user null: no authentication. */
    public IntercomStandIn(String user, String password, int... ports) {
        this.user = user;
        this.ports = ports.length > 0 ? ports : new int[]{DEFAULT_PORT};
        if (user != null) {
            users.add(new User(user, password));
        }
    }

    /**
     * The MAC that a station's name (the first six letters of its user) stands for: the name read as a number in
     * base 26 (a = 0, any other character -1), whose bits above the low 24 pick the prefix and whose low 24 bits are
     * the last six hex digits; null for a shorter name or one past the prefixes' blocks, as FenbevikUtils.nameToMac gives none.
     */
    String mac(String name) {
        if (name == null || name.length() < 6) {
            return null;
        }
        int number = 0;
        for (char c : name.substring(0, 6).toLowerCase().toCharArray()) {
            number = number * 26 + "abcdefghijklmnopqrstuvwxyz".indexOf(c);
        }
        return number >>> 24 < MAC_PREFIXES.length ? MAC_PREFIXES[number >> 24] + String.format("%06X", number & 0xFFFFFF) : null;
    }

    public synchronized IntercomStandIn start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "IntercomStandIn");
            t.setDaemon(true);
            return t;
        });
        running = true;
        for (int port : ports) {
            ServerSocket socket = port == LAN_TLS_PORT ? tlsSocket(port) : new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            sockets.add(socket);
            executor.execute(() -> accept(socket));
        }
        return this;
    }

    public synchronized void stop() {
        running = false;
        for (ServerSocket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** The port of the i-th listener. */
    public int port(int i) {
        return sockets.get(i).getLocalPort();
    }

    public int port() {
        return port(0);
    }

    /** The recorded requests whose path ends with suffix. */
    public List<Request> requests(String suffix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.endsWith(suffix)) {
                list.add(r);
            }
        }
        return list;
    }

    public User findUser(String name) {
        for (User u : users) {
            if (u.username.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** A doorbell rings: an event line "doorbell:H" to the monitor.cgi streams, a history entry, the last ring time, the LAN broadcasts. */
    public void ring(String doorbell) {
        event("ring");
        lastRing = System.currentTimeMillis() / 1000L;
        for (BlockingQueue<String> q : monitors) {
            q.offer(doorbell + ":H");
        }
        broadcastRing(doorbell);
    }

    /** The app's UDP port for the devices' LAN broadcasts (R.integer.lan_broadcast_port). */
    public static final int BROADCAST_PORT = 8082;
    /** Where the device's LAN broadcasts go: this machine (a test's network namespace has loopback only). */
    public volatile java.net.InetSocketAddress broadcastAddress =
            new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), BROADCAST_PORT);
    private int broadcastSequence;

    /**
     * The device's LAN broadcasts of a ring (firmware 108 on), as the app's BroadcastMonitorService decodes them
     * (ui.ConnectionRunnable kind 8), for each user of the doorbell: the plain "<sequence>:<intercom id>:<ring
     * time>", then 0xDE 0xAD 0xBE, key type 1, Argon2's passes and memory in bytes (big-endian ints), a 16-byte salt,
     * an 8-byte nonce and the ChaCha20-Poly1305 (libsodium's original construction) of the intercom id (the user's
     * first six letters), the doorbell (8 bytes, padded with spaces) and the ring time (big-endian): 70 bytes. The
     * key is Argon2i's of the password without its last five letters, as the app derives it (Logger.deriveKey).
     */
    private synchronized void broadcastRing(String doorbell) {
        java.security.SecureRandom random = new java.security.SecureRandom();
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            for (User u : users) {
                if (!doorbell.equals(u.doorbell) || u.username.length() < 6 || u.password.length() < 5) {
                    continue;
                }
                String id = u.username.substring(0, 6);
                byte[] plain = (++broadcastSequence + ":" + id + ":" + lastRing).getBytes(StandardCharsets.US_ASCII);
                socket.send(new java.net.DatagramPacket(plain, plain.length, broadcastAddress));
                byte[] salt = new byte[16];
                byte[] nonce = new byte[8];
                random.nextBytes(salt);
                random.nextBytes(nonce);
                int passes = 3;
                int memory = 8192;
                byte[] key = new byte[32];
                org.bouncycastle.crypto.generators.Argon2BytesGenerator argon2 =
                        new org.bouncycastle.crypto.generators.Argon2BytesGenerator();
                argon2.init(new org.bouncycastle.crypto.params.Argon2Parameters.Builder(
                                org.bouncycastle.crypto.params.Argon2Parameters.ARGON2_i)
                        .withVersion(org.bouncycastle.crypto.params.Argon2Parameters.ARGON2_VERSION_13).withIterations(passes)
                        .withMemoryAsKB(memory / 1024).withParallelism(1).withSalt(salt).build());
                argon2.generateBytes(u.password.substring(0, u.password.length() - 5).getBytes(StandardCharsets.US_ASCII), key);
                byte[] message = java.nio.ByteBuffer.allocate(18).put(id.getBytes(StandardCharsets.US_ASCII))
                        .put(String.format("%-8.8s", doorbell).getBytes(StandardCharsets.US_ASCII)).putInt((int) lastRing).array();
                // keystream block 0 keys Poly1305, the message is enciphered from block 1; the tag covers no
                // additional data, its length (le64 0), the ciphertext and its length (le64)
                org.bouncycastle.crypto.engines.ChaChaEngine chacha = new org.bouncycastle.crypto.engines.ChaChaEngine(20);
                chacha.init(true, new org.bouncycastle.crypto.params.ParametersWithIV(
                        new org.bouncycastle.crypto.params.KeyParameter(key), nonce));
                byte[] block = new byte[64];
                chacha.processBytes(block, 0, 64, block, 0);
                byte[] sealed = new byte[34];
                chacha.processBytes(message, 0, 18, sealed, 0);
                org.bouncycastle.crypto.macs.Poly1305 poly = new org.bouncycastle.crypto.macs.Poly1305();
                poly.init(new org.bouncycastle.crypto.params.KeyParameter(block, 0, 32));
                poly.update(new byte[8], 0, 8);
                poly.update(sealed, 0, 18);
                poly.update(new byte[]{18, 0, 0, 0, 0, 0, 0, 0}, 0, 8);
                poly.doFinal(sealed, 18);
                byte[] packet = java.nio.ByteBuffer.allocate(70).put(new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, 1})
                        .putInt(passes).putInt(memory).put(salt).put(nonce).put(sealed).array();
                socket.send(new java.net.DatagramPacket(packet, packet.length, broadcastAddress));
            }
        } catch (IOException e) {
            // as on a LAN, a broadcast that nobody receives is lost
        }
    }

    /** Adds an event ("ring", "motion", ...) to the history. */
    public synchronized void event(String kind) {
        JSONObject e = new JSONObject();
        put(e, "id", String.valueOf(nextId++));
        put(e, "event", kind);
        put(e, "timestamp", System.currentTimeMillis());
        history.add(0, e);
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(Exchange ex) throws IOException {
        try {
            String query = ex.query;
            Map<String, String> q = parseQuery(query);
            String body = new String(ex.body, StandardCharsets.UTF_8);
            String path = decode(ex.path);
            requests.add(new Request(ex.method, path, query, q, body));
            if (path.startsWith(PROXY + "/")) {
                path = path.substring(PROXY.length());
            }
            boolean device = path.startsWith("/local/") || path.startsWith("/axis-cgi/") || path.startsWith("/info/");
            // public.cgi and reset_device.cgi answer without a login: the app asks them with none (BackgroundTask2, MultiTask)
            boolean open = path.equals(CGI + "public.cgi") || path.equals(CGI + "reset_device.cgi");
            String who = device ? (open ? "" : authenticate(ex)) : null;
            if (device && who == null) {
                // the app's own HTTP client (transmit.cgi) answers the challenge on a kept-alive connection
                ex.keepAlive = path.equals("/axis-cgi/audio/transmit.cgi");
                ex.headers.put("WWW-Authenticate", digest
                        ? "Digest realm=\"standin\", nonce=\"" + Long.toHexString(System.nanoTime()) + "\", qop=\"auth\""
                        : "Basic realm=\"standin\"");
                send(ex, 401, "text/plain", "unauthorized");
                return;
            }
            if (path.equals(CGI + "monitor.cgi")) {
                monitor(ex);
            } else if (path.equals("/axis-cgi/mjpg/video.cgi")) {
                mjpeg(ex);
            } else if (path.equals("/axis-cgi/audio/receive.cgi")) {
                microphone(ex);
            } else if (path.equals("/axis-cgi/audio/transmit.cgi")) {
                speakerUser = who;
                speaker(ex);
            } else if (path.startsWith(CGI)) {
                synchronized (this) {
                    cgi(ex, path.substring(CGI.length()), q, body, who);
                }
            } else {
                synchronized (this) {
                    other(ex, path, q);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (!ex.sent) {
                    send(ex, 500, "text/plain", String.valueOf(e));
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** The user the request authenticates as ("" when no authentication is set), or null. */
    private String authenticate(Exchange ex) {
        if (user == null) {
            return "";
        }
        String h = ex.requestHeaders.get("Authorization");
        if (h == null) {
            return null;
        }
        if (h.startsWith("Basic ")) {
            String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int c = s.indexOf(':');
            return c > 0 && passwordOf(s.substring(0, c)) != null && passwordOf(s.substring(0, c)).equals(s.substring(c + 1))
                    ? s.substring(0, c) : null;
        }
        if (h.startsWith("Digest ")) {
            Map<String, String> d = new LinkedHashMap<>();
            Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(h.substring(7));
            while (m.find()) {
                d.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
            }
            String name = d.get("username");
            String pw = passwordOf(name);
            if (pw == null) {
                return null;
            }
            String ha1 = md5(name + ":" + d.get("realm") + ":" + pw);
            String ha2 = md5(ex.method + ":" + d.get("uri"));
            String expected = d.get("qop") != null
                    ? md5(ha1 + ":" + d.get("nonce") + ":" + d.get("nc") + ":" + d.get("cnonce") + ":" + d.get("qop") + ":" + ha2)
                    : md5(ha1 + ":" + d.get("nonce") + ":" + ha2);
            return expected.equals(d.get("response")) ? name : null;
        }
        return null;
    }

    private String passwordOf(String name) {
        User u = name == null ? null : findUser(name);
        return u != null ? u.password : null;
    }

    private void cgi(Exchange ex, String cgi, Map<String, String> q, String body, String who) throws Exception {
        String action = q.getOrDefault("action", "");
        Map<String, String> out = ex.headers;
        switch (cgi) {
            case "getuser.cgi": {
                // app.device.IntercomInfo.parseFromJson / parseUser, DoorcomClient.applyAccountValues
                User u = findUser(q.containsKey("u") ? q.get("u") : who);
                if (u == null || q.containsKey("p") && !q.get("p").equals(u.password)) {
                    send(ex, 401, "text/plain", "unknown user");
                    return;
                }
                JSONObject root = account();
                deviceFacts(root, out);
                root.put("user", userJson(u, false));
                // IntercomInfo.applyPermissions: the device has no relay or input rule of its own (all allowed),
                // so the account's specific permissions are the user's (the admin's user screen saves them)
                root.put("globalRelayPermissions", true);
                root.put("globalInputPermissions", true);
                root.put("specificRelayPermissions", ioList(u.relays));
                root.put("specificInputPermissions", ioList(u.inputs));
                root.put("Peripherals", new JSONArray(peripherals));
                if (lastRing > 0) {
                    out.put("lastring", String.valueOf(lastRing));
                }
                sendJson(ex, root);
                return;
            }
            case "userconfig.cgi":
                userconfig(ex, action, q, who);
                return;
            case "config.cgi":
                if (action.equals("list")) {
                    // intercom.config.DeviceConfigSync.fetchParams(…, ":")
                    sendText(ex, lines(config, ":", q.get("group")));
                } else if (action.equals("update")) {
                    putAll(config, q);
                    // the relay lists (the admin hub's save) are what the account answers report
                    for (Map.Entry<String, String> e : q.entrySet()) {
                        if (e.getKey().startsWith("output")) {
                            relays.put(e.getKey(), e.getValue());
                        }
                    }
                    sendText(ex, "OK");
                } else if (action.equals("listtimezone")) {
                    // app.device.TimeZoneData.parseNames: [{"name": …}]
                    JSONArray a = new JSONArray();
                    for (String id : TimeZone.getAvailableIDs()) {
                        a.put(new JSONObject().put("name", id));
                    }
                    send(ex, 200, "application/json", a.toString());
                } else if (action.equals("scanwlan")) {
                    // DoorcomClient.scanNetwork → WlanListActivity.parseWlanList: {"Wlan": [{SSID, Quality, Encryption}]}
                    sendJson(ex, new JSONObject().put("Wlan", new JSONArray(wlans)));
                } else if (action.equals("updatewlan")) {
                    joinWlan(ex, body);
                } else if (action.equals("statuslte") || action.equals("updatelte")) {
                    lte(ex, action, q);
                } else {
                    send(ex, 400, "text/plain", "unknown action");
                }
                return;
            case "motion.cgi":
                keyValues(ex, motion, ":", action, q);
                return;
            case "param.cgi":
                keyValues(ex, params, "=", action, q);
                return;
            case "date.cgi":
                sendText(ex, "OK");
                return;
            case "door.cgi": {
                // app.device.IntercomDevice.openDoor, DoorcomClient.triggerRelay: the status only
                String r = q.get("r");
                if (r == null && !q.containsKey("mockup")) {
                    send(ex, 400, "text/plain", "no relay");
                    return;
                }
                if (r != null) {
                    relayTriggers.merge(r, 1, Integer::sum);
                }
                sendText(ex, "OK");
                return;
            }
            case "light.cgi": {
                // app.device.IntercomDevice.toggleLight: {"BHA":{"IR-STATUS":"ON"|"OFF"}}
                String state = q.getOrDefault("state", "toggle");
                lightOn = state.equals("toggle") ? !lightOn : state.equals("on") || state.equals("1");
                sendJson(ex, new JSONObject().put("BHA", new JSONObject().put("IR-STATUS", lightOn ? "ON" : "OFF")));
                return;
            }
            case "getRelaisPin.cgi":
                // app.ui.BackgroundTask kind 9: the pins in the headers "1" and "2"
                for (Map.Entry<String, String> e : relayPins.entrySet()) {
                    out.put(e.getKey(), e.getValue());
                }
                sendText(ex, "OK");
                return;
            case "sip.cgi":
                sip(ex, action, q);
                return;
            case "welvevel.cgi":
                welveVel(ex, action, q);
                return;
            case "customsound.cgi":
                // CustomSoundUploadTask: the sound as the body
                customSound = ex.body;
                sendText(ex, "OK");
                return;
            case "keypad.cgi":
                keypad(ex, action, q);
                return;
            case "remotedisplay.cgi":
                remoteDisplay(ex, action, q);
                return;
            case "fingerprintsensor.cgi":
                fingerprints(ex, body);
                return;
            case "qrcode.cgi":
                qrTokens(ex, body);
                return;
            case "ble.cgi":
                bleFobs(ex, body);
                return;
            case "timetable.cgi":
                timetable(ex, action, q, body);
                return;
            case "favorites.cgi":
                favorites(ex, action, q);
                return;
            case "firewall.cgi":
                firewall(ex, q, body);
                return;
            case "peripherals.cgi":
                if ("timetable".equals(q.get("receiver"))) {
                    timetable(ex, action, q, body);
                } else {
                    peripherals(ex, action, q);
                }
                return;
            case "history.cgi":
                history(ex, action, q);
                return;
            case "public.cgi":
                // app.ui.BackgroundTask2, PollingMonitorThread: headers only
                for (Map.Entry<String, String> e : publicHeaders.entrySet()) {
                    out.put(e.getKey(), e.getValue());
                }
                sendText(ex, "OK");
                return;
            case "reset_device.cgi":
                resetDevice(ex, action, q);
                return;
            default:
                send(ex, 404, "text/plain", "not found");
        }
    }

    private void userconfig(Exchange ex, String action, Map<String, String> q, String who) throws Exception {
        if ("smartlocks".equals(q.get("category"))) {
            // DoorcomClient.fetchSmartLockConfig (bytes), LoginTask mode 2 (delete)
            byte[] keys = action.equals("delete") ? smartlocks.remove(q.get("type")) : smartlocks.get(q.get("type"));
            if (keys == null) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, "application/octet-stream", action.equals("delete") ? new byte[0] : keys);
            }
            return;
        }
        switch (action) {
            case "list": {
                // DoorcomClient.fetchUsers → IntercomInfo.parseFromJson ("users")
                JSONObject root = account();
                deviceFacts(root, ex.headers);
                JSONArray a = new JSONArray();
                for (User u : users) {
                    a.put(userJson(u, true));
                }
                root.put("users", a);
                sendJson(ex, root);
                return;
            }
            case "update": {
                // DoorcomClient.createOrUpdateUser (user=…), enableEvent (doorbell, enabled)
                String name = q.getOrDefault("user", who);
                User u = findUser(name);
                if (u == null) {
                    if (!q.containsKey("user") || !q.containsKey("password")) {
                        send(ex, 404, "text/plain", "unknown user");
                        return;
                    }
                    u = new User(name, q.get("password"));
                    users.add(u);
                }
                for (Map.Entry<String, String> e : q.entrySet()) {
                    String v = e.getValue();
                    switch (e.getKey()) {
                        case "action":
                        case "user":
                            break;
                        case "password": u.password = v; break;
                        case "comment": u.comment = v; break;
                        case "doorbell": u.doorbell = v; break;
                        case "watch": u.watchAlways = "1".equals(v); break;
                        case "relays": u.relays = v; break;
                        case "inputs": u.inputs = v; break;
                        default: u.extra.put(e.getKey(), v);
                    }
                }
                sendText(ex, "OK");
                return;
            }
            case "delete": {
                User u = findUser(q.get("user"));
                if (u == null) {
                    send(ex, 404, "text/plain", "unknown user");
                } else {
                    users.remove(u);
                    sendText(ex, "OK");
                }
                return;
            }
            case "accesslog":
                // DoorcomClient.getAccessLog: {"log": [...]}
                sendJson(ex, new JSONObject().put("log", new JSONArray()));
                return;
            default:
                send(ex, 400, "text/plain", "unknown action");
        }
    }

    /** The account values of getuser.cgi and userconfig.cgi (licence date, minimum app version). */
    private JSONObject account() throws JSONException {
        JSONObject root = new JSONObject();
        if (appLicensedUntil != null) {
            root.put("app-licensed-until", appLicensedUntil);
        }
        if (minAppVersion != null) {
            root.put("minappversion", minAppVersion);
        }
        return root;
    }

    /** DoorcomClient.applyDeviceValues: the device facts, the headers of public.cgi and the cloud recording headers. */
    private void deviceFacts(JSONObject root, Map<String, String> out) throws JSONException {
        out.putAll(publicHeaders);
        cloudHeaders(out);
        root.put("typeid", typeId);
        root.put("numdoorbells", doorbells);
        String times = relays.getOrDefault("outputtriggertimes", "");
        root.put("relais", times.isEmpty() ? 0 : times.split(",").length);
        root.put("relays", new JSONObject(new LinkedHashMap<>(relays)));
        root.put("moduleport", new JSONObject(new LinkedHashMap<>(modulePorts)));
        root.put("issip", !sipAccount.isEmpty());
        for (Map.Entry<String, String> e : new LinkedHashMap<>(sipAccount).entrySet()) {
            root.put(e.getKey(), e.getValue());
        }
        root.put("external-intercom-support", externalIntercom);
        root.putOpt("external-intercom-manufacturer", welveVelManufacturer);
        root.putOpt("external-intercom-model", welveVelModel);
        root.put("motion-support", motionSensor);
        root.put("autoreconnect", autoReconnect);
        root.put("audiosupport", audioSupport);
    }

    /**
     * DoorcomClient.applyResponseHeaders: the cloud recording dates when set, whether pro recording is valid (an active
     * subscription, or a valid-until date not yet past, as a granted trial sets), whether a trial is left.
     */
    private void cloudHeaders(Map<String, String> out) {
        if (cloudPayedUntil != null) {
            out.put("cloudrecording-payed-until", cloudPayedUntil);
        }
        if (cloudValidUntil != null) {
            out.put("cloudrecording-valid-until", cloudValidUntil);
        }
        out.put("cloudrecording-valid", String.valueOf(proRecordingValid()));
        out.put("cloudrecording-demo-allowed", String.valueOf(trialUntil != null && cloudValidUntil == null));
    }

    /** Pro recording is valid with an active subscription, or a valid-until date not yet past (a granted trial). */
    private boolean proRecordingValid() {
        return cloudSubscriptionActive
                || cloudValidUntil != null && java.time.LocalDate.parse(cloudValidUntil).isAfter(java.time.LocalDate.now());
    }

    /**
     * MultiTask (factory reset): action=start answers the owner's e-mail as the first line (empty: none known) and a
     * one-time "token" header; action=reset with that token, the mail and the language resets the device.
     */
    private void resetDevice(Exchange ex, String action, Map<String, String> q) throws IOException {
        if (action.equals("start")) {
            resetToken = Long.toHexString(System.nanoTime());
            ex.headers.put("token", resetToken);
            sendText(ex, ownerEmail != null ? ownerEmail + "\n" : "");
        } else if (action.equals("reset") && resetToken != null && resetToken.equals(q.get("token"))) {
            resetToken = null;
            factoryResets.add(q);
            sendText(ex, "OK");
        } else {
            send(ex, 403, "text/plain", "no reset started");
        }
    }

    /** A TLS listener on the loopback address with a self-signed certificate, made once (the app pins it on first contact). */
    private static ServerSocket tlsSocket(int port) throws IOException {
        try {
            synchronized (IntercomStandIn.class) {
                if (tls == null) {
                    java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    java.security.KeyPair keys = generator.generateKeyPair();
                    org.bouncycastle.x509.X509V1CertificateGenerator cert = new org.bouncycastle.x509.X509V1CertificateGenerator();
                    javax.security.auth.x500.X500Principal name = new javax.security.auth.x500.X500Principal("CN=intercom stand-in");
                    cert.setSerialNumber(java.math.BigInteger.ONE);
                    cert.setIssuerDN(name);
                    cert.setSubjectDN(name);
                    cert.setNotBefore(new java.util.Date(System.currentTimeMillis() - 86400000L));
                    cert.setNotAfter(new java.util.Date(System.currentTimeMillis() + 3650 * 86400000L));
                    cert.setPublicKey(keys.getPublic());
                    cert.setSignatureAlgorithm("SHA256withRSA");
                    java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
                    store.load(null, null);
                    store.setKeyEntry("device", keys.getPrivate(), new char[0],
                            new java.security.cert.Certificate[]{cert.generate(keys.getPrivate())});
                    javax.net.ssl.KeyManagerFactory factory = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
                    factory.init(store, new char[0]);
                    tls = javax.net.ssl.SSLContext.getInstance("TLS");
                    tls.init(factory.getKeyManagers(), null, null);
                }
            }
            return tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static javax.net.ssl.SSLContext tls;

    /** DoorcomClient.updateNetwork: {ssid, passphrase} as the body; a network the device doesn't see answers 404. */
    private void joinWlan(Exchange ex, String body) throws Exception {
        JSONObject join = new JSONObject(body.trim().isEmpty() ? "{}" : body.trim());
        for (JSONObject seen : wlans) {
            if (seen.optString("SSID").equals(join.optString("ssid"))) {
                wlan = join;
                sendText(ex, "OK");
                return;
            }
        }
        send(ex, 404, "text/plain", "no such network");
    }

    /** app.device.IntercomDevice.fromJson: username, doorbell, comment, password, permissions{watchAlways, relays, inputs}. */
    private static JSONObject userJson(User u, boolean withPassword) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("username", u.username);
        if (withPassword) {
            o.put("password", u.password);
        }
        o.put("doorbell", u.doorbell);
        o.put("comment", u.comment);
        JSONObject p = new JSONObject();
        p.put("watchAlways", u.watchAlways);
        p.put("relays", ioList(u.relays));
        p.put("inputs", ioList(u.inputs));
        o.put("permissions", p);
        return o;
    }

    /** "p@1,2|1" as de.solnotia…InputOutput.parseInputOutput reads it: [{id:"p@1", access:false}, {id:"2", access:true}]. */
    private static JSONArray ioList(String s) throws JSONException {
        JSONArray a = new JSONArray();
        if (s != null) {
            for (String item : s.split(",")) {
                if (item.trim().isEmpty()) {
                    continue;
                }
                String[] parts = item.trim().split("\\|");
                a.put(new JSONObject().put("id", parts[0]).put("access", parts.length > 1 && parts[1].equals("1")));
            }
        }
        return a;
    }

    private void keyValues(Exchange ex, Map<String, String> map, String sep, String action, Map<String, String> q)
            throws IOException {
        if (action.equals("list")) {
            sendText(ex, lines(map, sep, q.get("group")));
        } else if (action.equals("update")) {
            putAll(map, q);
            sendText(ex, "OK");
        } else {
            send(ex, 400, "text/plain", "unknown action");
        }
    }

    private static final String[][] SIP_KEYS = {
            {"enable", "ENABLE"}, {"registerurl", "REGISTER_URL"}, {"registeruser", "REGISTER_USER"},
            {"registerpassword", "REGISTER_PASSWORD"}, {"registerauthid", "REGISTER_AUTH_ID"},
            {"registerdisplayname", "REGISTER_DISPLAY_NAME"}, {"stunserver", "STUN_SRV"}, {"dtmf", "DTMF"},
            {"anc", "ANC"}, {"incomingcallenable", "INCOMING_CALL_ENABLE"}, {"incomingcalluser", "INCOMING_CALL_USER"},
            {"hangupbuttonpress", "HANGUP_ON_BUTTON_PRESS"}, {"ringtimelimit", "RING_TIME_LIMIT"},
            {"calltimelimit", "CALL_TIME_LIMIT"}, {"micvolume", "MIC_VOLUME"}, {"spkvolume", "SPK_VOLUME"}};

    private void sip(Exchange ex, String action, Map<String, String> q) throws Exception {
        if (action.equals("update")) {
            // DoorcomClient.registerSip / setSipRelay parameters, stored under the keys SipSettings reads; with
            // an address they are a peripheral's (an indoor station's "sipSettings", PeripheralHis.parseJson)
            JSONObject peripheral = q.containsKey("address") ? findByAddress(q.get("address")) : null;
            Map<String, String> sip = this.sip;
            if (peripheral != null) {
                sip = new LinkedHashMap<>();
            }
            for (Map.Entry<String, String> e : q.entrySet()) {
                String key = e.getKey();
                if (key.equals("action") || key.equals("address")) {
                    continue;
                }
                for (String[] k : SIP_KEYS) {
                    if (k[0].equals(key)) {
                        key = k[1];
                    }
                }
                sip.put(key, e.getValue());
            }
            if (peripheral != null) {
                inner(peripheral).put("sipSettings", new JSONObject(sip));
            }
            sendText(ex, "OK");
        } else {
            // DoorcomClient.parseSipConfig → SipSettings(JSONObject): {"SIP": {...}}
            sendJson(ex, new JSONObject().put("SIP", new JSONObject(new LinkedHashMap<>(sip))));
        }
    }

    /**
     * config.cgi statuslte / updatelte (DoorcomClient.fetchNetworkSettings → SimInfo): updatelte switches mobile data
     * (enabled) and, with the SIM's PIN (pin), unlocks the SIM or sets a new PIN (new-pin); a wrong PIN uses up an
     * attempt. Both answer the state.
     */
    private void lte(Exchange ex, String action, Map<String, String> q) throws Exception {
        if (action.equals("updatelte")) {
            if (q.containsKey("enabled")) {
                sim.put("enabled", "1".equals(q.get("enabled")) || "true".equals(q.get("enabled")));
            }
            String pin = q.get("pin");
            if (pin != null && pin.equals(simPin)) {
                sim.put("pinStatus", "ready");
                sim.put("pinRemainder", 3);
                if (q.get("new-pin") != null) {
                    simPin = q.get("new-pin");
                }
            } else if (pin != null) {
                sim.put("pinRemainder", Math.max(0, ((Number) sim.getOrDefault("pinRemainder", 3)).intValue() - 1));
            }
        }
        sendJson(ex, new JSONObject(new LinkedHashMap<>(sim)));
    }

    /**
     * welvevel.cgi: without an action the list of external intercoms (BackgroundTask kind 4); update saves the chosen
     * manufacturer and model; ringtest (the request of a setup page, SaveTask) has the device listen for the chosen
     * intercom's ring. Both answer 404 for an intercom the list lacks, any other action 400.
     */
    private void welveVel(Exchange ex, String action, Map<String, String> q) throws Exception {
        if (action.isEmpty()) {
            sendJson(ex, welveVelManufacturers);
        } else if (!action.equals("update") && !action.equals("ringtest")) {
            send(ex, 400, "text/plain", "unknown action");
        } else if (!listed(q.get("manufacturer"), q.get("model"))) {
            send(ex, 404, "text/plain", "unknown intercom");
        } else {
            if (action.equals("update")) {
                welveVelManufacturer = q.get("manufacturer");
                welveVelModel = q.get("model");
            }
            sendText(ex, "OK");
        }
    }

    /** Whether the device lists the model under the manufacturer ("notlistedmodel" stands for one it doesn't know). */
    private boolean listed(String manufacturer, String model) throws JSONException {
        JSONObject m = manufacturer != null ? welveVelManufacturers.optJSONObject(manufacturer) : null;
        return m != null && model != null && ("notlistedmodel".equals(model) || m.getJSONObject("models").has(model));
    }

    private void keypad(Exchange ex, String action, Map<String, String> q) throws Exception {
        String c = q.get("c");
        switch (action) {
            case "list": {
                // DoorcomClient.getKeycodes ("codes", "message"), DisplayModule.parseSettings (display-*, customStrings)
                JSONObject root = new JSONObject();
                for (Map.Entry<String, Object> e : new LinkedHashMap<>(keypadSettings).entrySet()) {
                    root.put(e.getKey(), e.getValue());
                }
                if (!root.has("customStrings")) {
                    root.put("customStrings", new JSONObject());
                }
                JSONArray codes = new JSONArray();
                for (Map.Entry<String, JSONObject> e : keypadCodes.entrySet()) {
                    codes.put(new JSONObject(e.getValue().toString()).put("code", e.getKey()));
                }
                root.put("codes", codes);
                sendJson(ex, root);
                return;
            }
            case "add":
            case "update":
                // DoorcomClient.sendKeypadRequest: c, n (name), b (button); 409 a taken code, 404 a missing one.
                // An update without a code is DoorcomClient.sendKeypadSettings.
                if (action.equals("update") && c == null) {
                    keypadSettings(ex, q);
                } else if (c == null || c.isEmpty()) {
                    send(ex, 400, "text/plain", "no code");
                } else if (action.equals("add") == keypadCodes.containsKey(c)) {
                    send(ex, action.equals("add") ? 409 : 404, "text/plain", "code");
                } else {
                    JSONObject code = keypadCodes.containsKey(c) ? keypadCodes.get(c) : new JSONObject().put("enabled", true);
                    if (q.containsKey("n")) {
                        code.put("name", q.get("n"));
                    }
                    if (q.containsKey("b")) {
                        code.put("button", Integer.parseInt(q.get("b")));
                    }
                    keypadCodes.put(c, code);
                    sendText(ex, "OK");
                }
                return;
            case "remove":
                if (c == null || keypadCodes.remove(c) == null) {
                    send(ex, 404, "text/plain", "code not found");
                } else {
                    sendText(ex, "OK");
                }
                return;
            case "settings":
                keypadSettings(ex, q);
                return;
            case "listusers":
            case "adduser":
            case "updateuser":
            case "deleteuser": {
                // DoorcomClient.fetchFobLog ({type: [{id, name, date}]}), add/edit/deleteKeypadUser; a tag the
                // device has read but nobody registered has no name, and adding registers it
                String type = q.getOrDefault("type", "");
                Map<String, JSONObject> list = transponders.computeIfAbsent(type, k -> new LinkedHashMap<>());
                String id = q.get("id");
                boolean registered = id != null && list.containsKey(id) && list.get(id).has("name");
                if (action.equals("listusers")) {
                    sendJson(ex, new JSONObject().put(type, new JSONArray(new ArrayList<>(list.values()))));
                } else if (id == null || (action.equals("adduser") ? registered : !list.containsKey(id))) {
                    send(ex, action.equals("adduser") ? 409 : 404, "text/plain", "transponder");
                } else if (action.equals("deleteuser")) {
                    list.remove(id);
                    sendText(ex, "OK");
                } else {
                    list.put(id, new JSONObject().put("id", id).put("name", q.getOrDefault("name", ""))
                            .put("date", String.valueOf(System.currentTimeMillis() / 1000L)));
                    sendText(ex, "OK");
                }
                return;
            }
            default:
                send(ex, 400, "text/plain", "unknown action");
        }
    }

    /** Keypad/display settings (DisplayModule.buildSettingsParams, DoorcomClient.sendKeypadSettings) under the list's keys. */
    private void keypadSettings(Exchange ex, Map<String, String> q) throws IOException, JSONException {
        for (Map.Entry<String, String> e : q.entrySet()) {
            switch (e.getKey()) {
                case "action": break;
                case "first": keypadSettings.put("display-welcomeScreen-first", e.getValue()); break;
                case "second": keypadSettings.put("display-welcomeScreen-second", e.getValue()); break;
                case "skip-welcome-screen": keypadSettings.put("display-skip-welcome-screen", e.getValue()); break;
                case "confirm-ringing":
                case "random-keypad-order":
                case "induction-loop-visibility":
                case "screensaver":
                case "main-background-fullscreen":
                    // a touch display's switches, listed in "remote-display-settings" (DisplayModule.parseSettings)
                    JSONObject remote = keypadSettings.get("remote-display-settings") instanceof JSONObject
                            ? (JSONObject) keypadSettings.get("remote-display-settings") : new JSONObject();
                    remote.put(e.getKey(), "1".equals(e.getValue()));
                    keypadSettings.put("remote-display-settings", remote);
                    break;
                default: keypadSettings.put(e.getKey(), e.getValue());
            }
        }
        sendText(ex, "OK");
    }

    /** The display's images: ImageFetchTask (getfile, 404 when missing), DoorcomClient.uploadImage and deleteRemoteFile. */
    private void remoteDisplay(Exchange ex, String action, Map<String, String> q) throws IOException {
        if (action.equals("getfile")) {
            byte[] file = displayFiles.get(q.get("filename"));
            if (file == null) {
                send(ex, 404, "text/plain", "no file");
            } else {
                send(ex, 200, "application/octet-stream", file);
            }
        } else if (action.equals("upload") && q.get("file") != null) {
            displayFiles.put(q.get("file"), ex.body);
            sendText(ex, "OK");
        } else if (action.equals("delete") && displayFiles.remove(q.get("file")) != null) {
            sendText(ex, "OK");
        } else {
            send(ex, action.equals("delete") ? 404 : 400, "text/plain", "remotedisplay");
        }
    }

    /**
     * fingerprintsensor.cgi: without a body the list (AccessDataTask → Fingerprint.parseFingerprints); a JSON body
     * {action, data{id, name}} (DoorcomClient.buildAccessItemJson, AccessItemRemoveTask) adds, renames or removes. An
     * add is the enrolment: a multipart stream of JSON status lines, the last with errorCode 0 and the new id
     * (FingerprintEnrollTask).
     */
    private void fingerprints(Exchange ex, String body) throws Exception {
        if (body.trim().isEmpty()) {
            sendJson(ex, new JSONObject().put("fingerprints", new JSONObject(new LinkedHashMap<String, Object>(fingerprints))));
            return;
        }
        JSONObject json = new JSONObject(body.trim());
        JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : new JSONObject();
        String id = data.optString("id");
        switch (json.optString("action")) {
            case "add": {
                id = String.format("%04d", nextAccessId++);
                fingerprints.put(id, data.optString("name"));
                StringBuilder sb = new StringBuilder();
                for (String line : new String[]{"{\"enrollStatus\":1}", "{\"enrollStatus\":2}",
                        new JSONObject().put("errorCode", 0).put("id", id).toString()}) {
                    sb.append("--ioboundary\r\nContent-Type: application/json\r\n\r\n").append(line).append("\r\n");
                }
                send(ex, 200, "multipart/x-mixed-replace; boundary=ioboundary", sb.append("--ioboundary--\r\n").toString());
                return;
            }
            case "update":
                if (fingerprints.containsKey(id)) {
                    fingerprints.put(id, data.optString("name"));
                    sendText(ex, "OK");
                } else {
                    send(ex, 404, "text/plain", "no fingerprint");
                }
                return;
            case "remove":
                send(ex, fingerprints.remove(id) != null ? 200 : 404, "text/plain", "");
                return;
            default:
                send(ex, 400, "text/plain", "unknown action");
        }
    }

    /**
     * qrcode.cgi: without a body the list {"tokens": {id: {name, token}}} (QrCodeModule.parseTokens); a JSON body
     * {action, data{id, name, token}} (AccessSaveTask, AccessItemRemoveTask) adds or updates, answered with the
     * token's id (409: the token is taken), or removes.
     */
    private void qrTokens(Exchange ex, String body) throws Exception {
        if (body.trim().isEmpty()) {
            sendJson(ex, new JSONObject().put("tokens", new JSONObject(new LinkedHashMap<String, Object>(qrTokens))));
            return;
        }
        JSONObject json = new JSONObject(body.trim());
        JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : new JSONObject();
        String action = json.optString("action");
        String id = action.equals("add") ? String.format("%04d", nextAccessId) : data.optString("id");
        if (!action.equals("add") && !qrTokens.containsKey(id)) {
            send(ex, 404, "text/plain", "no token");
        } else if (action.equals("remove")) {
            qrTokens.remove(id);
            sendText(ex, "OK");
        } else if (!action.equals("add") && !action.equals("update")) {
            send(ex, 400, "text/plain", "unknown action");
        } else {
            for (Map.Entry<String, JSONObject> e : qrTokens.entrySet()) {
                if (!e.getKey().equals(id) && e.getValue().optString("token").equals(data.optString("token"))) {
                    send(ex, 409, "text/plain", "token taken");
                    return;
                }
            }
            if (action.equals("add")) {
                nextAccessId++;
            }
            qrTokens.put(id, new JSONObject().put("name", data.optString("name")).put("token", data.optString("token")));
            sendJson(ex, new JSONObject().put("id", id));
        }
    }

    /**
     * ble.cgi: action=list gives {"keyfobs": [{address, name, oob, user}]} (DoorcomClient.getBleFobs →
     * BleFob.parseFobs); a JSON body {type: "blefob", action, data{address, name, oob, user}} (SaveFobTask,
     * AccessItemRemoveTask) adds (409: known), updates (the key stays when none is sent) or removes a fob.
     */
    private void bleFobs(Exchange ex, String body) throws Exception {
        if (body.trim().isEmpty()) {
            sendJson(ex, new JSONObject().put("keyfobs", new JSONArray(new ArrayList<>(bleFobs.values()))));
            return;
        }
        JSONObject json = new JSONObject(body.trim());
        JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : new JSONObject();
        String action = json.optString("action");
        String key = data.optString("address").replace(":", "").toUpperCase();
        JSONObject fob = bleFobs.get(key);
        if (action.equals("add") == (fob != null)) {
            send(ex, action.equals("add") ? 409 : 404, "text/plain", "fob");
        } else if (action.equals("remove")) {
            bleFobs.remove(key);
            sendText(ex, "OK");
        } else if (!action.equals("add") && !action.equals("update")) {
            send(ex, 400, "text/plain", "unknown action");
        } else {
            if (fob == null) {
                fob = new JSONObject().put("address", data.optString("address")).put("oob", "");
            }
            fob.put("name", data.optString("name")).put("user", data.optString("user", fob.optString("user")));
            if (data.has("oob")) {
                fob.put("oob", data.optString("oob"));
            }
            bleFobs.put(key, fob);
            sendText(ex, "OK");
        }
    }

    private void timetable(Exchange ex, String action, Map<String, String> q, String body) throws Exception {
        if (action.equals("remove")) {
            // TimetableEditor.deleteRemote: input, param
            removeEntry(q.get("input"), q.get("param"));
            sendText(ex, "OK");
        } else if (!body.trim().isEmpty()) {
            // TimetableEditor.upload: one entry {input, param, output}, replacing the one of the same input and param
            JSONObject entry = new JSONObject(body.trim());
            removeEntry(entry.optString("input"), entry.optString("param"));
            timetable.add(entry);
            sendText(ex, "OK");
        } else {
            // app.ui.BackgroundTask kind 8: a JSON array of the entries
            send(ex, 200, "application/json", new JSONArray(timetable).toString());
        }
    }

    private void removeEntry(String input, String param) {
        for (JSONObject e : timetable) {
            if (e.optString("input").equals(input) && e.optString("param").equals(param == null ? "" : param)) {
                timetable.remove(e);
            }
        }
    }

    private void favorites(Exchange ex, String action, Map<String, String> q) throws Exception {
        String type = q.getOrDefault("type", "http");
        if (action.equals("save")) {
            // DeviceManager.saveFavorite: type, title, value, id; the id comes back in the header "favoriteid"
            String id = q.containsKey("id") && !q.get("id").isEmpty() ? q.get("id") : String.valueOf(nextFavoriteId++);
            favorites.computeIfAbsent(type, k -> new LinkedHashMap<>())
                    .put(id, new JSONObject().put("title", q.getOrDefault("title", "")).put("value", q.getOrDefault("value", "")));
            ex.headers.put("favoriteid", id);
            sendText(ex, "OK");
        } else if (action.equals("delete")) {
            Map<String, JSONObject> m = favorites.get(type);
            if (m == null || m.remove(q.get("id")) == null) {
                send(ex, 404, "text/plain", "not found");
            } else {
                sendText(ex, "OK");
            }
        } else {
            // app.ui.BackgroundTask kind 7: {type: {id: {title, value}}}
            JSONObject root = new JSONObject();
            for (Map.Entry<String, Map<String, JSONObject>> e : favorites.entrySet()) {
                root.put(e.getKey(), new JSONObject(new LinkedHashMap<String, Object>(e.getValue())));
            }
            sendJson(ex, root);
        }
    }

    private void firewall(Exchange ex, Map<String, String> q, String body) throws Exception {
        if (!body.trim().isEmpty()) {
            // DoorcomClient.addFirewallRule / deleteFirewallRule: {action, data{id, serial, name, alias, description}}
            JSONObject json = new JSONObject(body.trim());
            JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : new JSONObject();
            String action = json.optString("action");
            int id = data.optInt("id", -1);
            if (action.equals("delete") || action.equals("update")) {
                if (firewallRules.remove(id) == null) {
                    send(ex, 404, "text/plain", "no rule");
                    return;
                }
            } else if (action.equals("add")) {
                id = nextId++;
            } else {
                send(ex, 400, "text/plain", "unknown action");
                return;
            }
            if (!action.equals("delete")) {
                // stored under the names intercom.config.DeviceConfigSync reads back (DeviceInfo order)
                firewallRules.put(id, new JSONObject().put("host", data.optString("serial")).put("ipv4", data.optString("name"))
                        .put("ipv6", data.optString("alias")).put("title", data.optString("description")));
            }
            // SaveRuleTask: the rule's id as data.id
            sendJson(ex, new JSONObject().put("data", new JSONObject().put("id", String.valueOf(id))));
        } else if ("forwarded-devices".equals(q.get("request"))) {
            // DoorcomClient.fetchConnectedDevices: an array
            send(ex, 200, "application/json", new JSONArray(forwardedDevices).toString());
        } else {
            // DeviceConfigSync: {"<id>": {host, ipv4, ipv6, title}}
            JSONObject root = new JSONObject();
            for (Map.Entry<Integer, JSONObject> e : firewallRules.entrySet()) {
                root.put(String.valueOf(e.getKey()), e.getValue());
            }
            sendJson(ex, root);
        }
    }

    private void peripherals(Exchange ex, String action, Map<String, String> q) throws Exception {
        String address = q.containsKey("address") ? q.get("address") : q.get("peripheral");
        if (action.equals("list")) {
            // DoorcomClient.fetchPeripherals: {"Peripherals": [...], "SupportedPeripherals": [...]}
            JSONArray a = new JSONArray();
            for (JSONObject p : peripherals) {
                if (address == null || address.equals(peripheralAddress(p))) {
                    a.put(p);
                }
            }
            sendJson(ex, new JSONObject().put("Peripherals", a).put("SupportedPeripherals", new JSONArray(supportedPeripherals)));
        } else if (action.equals("delete")) {
            for (JSONObject p : peripherals) {
                if (peripheralAddress(p).equals(address)) {
                    peripherals.remove(p);
                    sendText(ex, "OK");
                    return;
                }
            }
            send(ex, 404, "text/plain", "no peripheral");
        } else if (action.equals("scan")) {
            // MultiTask kind 11: {"peripheral": {...}} of the one found by its user or uid; 409 one already
            // connected, 408 none answers, 403 a wrong password
            JSONObject found = findPeripheral(nearbyPeripherals, q);
            if (findPeripheral(peripherals, q) != null) {
                send(ex, 409, "text/plain", "already connected");
            } else if (found == null) {
                send(ex, 408, "text/plain", "not found");
            } else if (!inner(found).optString("password").equals(q.getOrDefault("password", inner(found).optString("password")))) {
                send(ex, 403, "text/plain", "wrong password");
            } else {
                sendJson(ex, found);
            }
        } else if (action.equals("add")) {
            // PeripheralCreateFragment.runSave: the scanned peripheral with the settings (toSettingsMap)
            JSONObject found = findPeripheral(nearbyPeripherals, q);
            if (found == null) {
                send(ex, 404, "text/plain", "no peripheral");
                return;
            }
            nearbyPeripherals.remove(found);
            peripheralSettings(inner(found), q);
            peripherals.add(found);
            sendText(ex, "OK");
        } else {
            // by address, else (deleteconfig, update) by user or uid; "peripheral" here names a config's intercom
            JSONObject p = q.containsKey("address") ? findByAddress(q.get("address")) : findPeripheral(peripherals, q);
            if (p == null) {
                if (action.equals("trigger") || action.equals("playsound")) {
                    // DoorcomClient.triggerRelay / playSound of a peripheral that is not listed: recorded
                    sendText(ex, "OK");
                } else {
                    send(ex, 404, "text/plain", "no peripheral");
                }
                return;
            }
            JSONObject o = inner(p);
            if (action.equals("update") || action.equals("configure")) {
                // PeripheralEditFragment.runSave: the settings under the names parseJson reads them
                peripheralSettings(o, q);
            } else if (action.equals("changepassword")) {
                o.put("password", q.get("password"));
            } else if (action.equals("saveconfig") || action.equals("deleteconfig")) {
                // ServerApi.savePeripheralConfig / PeripheralDetailFragment.applyConfigChanges (getConfigValues):
                // an entry of "configs" from the parameters and the JSON in "config", a door chime's by intercom
                // and code, an indoor station's by its viewer user
                JSONArray configs = o.optJSONArray("configs") != null ? o.optJSONArray("configs") : new JSONArray();
                JSONObject config = new JSONObject();
                for (Map.Entry<String, String> e : q.entrySet()) {
                    if (!e.getKey().matches("action|address|user|config")) {
                        config.put(e.getKey(), e.getValue());
                    }
                }
                JSONObject json = new JSONObject(q.getOrDefault("config", "{}"));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, json.get(key));
                }
                String user = q.containsKey("originalViewerUser") ? q.get("originalViewerUser") : q.get("viewerUser");
                JSONArray kept = new JSONArray();
                for (int i = 0; i < configs.length(); i++) {
                    JSONObject c = configs.getJSONObject(i);
                    boolean same = user != null ? user.equals(c.optString("user"))
                            : c.optString("peripheral").equals(config.optString("peripheral")) && c.optString("code").equals(config.optString("code"));
                    if (!same) {
                        kept.put(c);
                    }
                }
                if (action.equals("saveconfig")) {
                    kept.put(config);
                }
                o.put("configs", kept);
            } else if (action.equals("reboot")) {
                o.put("reboots", o.optInt("reboots") + 1);
            }
            // trigger, playsound: recorded, answered by status
            sendText(ex, "OK");
        }
    }

    /** The object inside a peripherals entry ({"peripheral": {...}}, as Peripheral.parsePeripherals reads it). */
    private static JSONObject inner(JSONObject entry) {
        String key = entry.keys().hasNext() ? entry.keys().next() : null;
        return key != null && entry.opt(key) instanceof JSONObject ? entry.optJSONObject(key) : entry;
    }

    /** A peripheral's address (Peripheral.getAddressKey): its uid, or the first six letters of its user. */
    private static String peripheralAddress(JSONObject entry) {
        JSONObject o = inner(entry);
        String user = o.optString("user");
        return o.has("address") ? o.optString("address") : o.has("uid") ? o.optString("uid")
                : user.length() >= 6 ? user.substring(0, 6) : "";
    }

    private JSONObject findByAddress(String address) {
        for (JSONObject p : peripherals) {
            if (peripheralAddress(p).equals(address)) {
                return p;
            }
        }
        return null;
    }

    /** The entry of the request's user or uid. */
    private static JSONObject findPeripheral(List<JSONObject> list, Map<String, String> q) {
        for (JSONObject p : list) {
            JSONObject o = inner(p);
            if (q.containsKey("user") && q.get("user").equals(o.optString("user"))
                    || q.containsKey("uid") && q.get("uid").equals(o.optString("uid"))) {
                return p;
            }
        }
        return null;
    }

    /** Stores request settings: relay and input lists in "relays" and "inputs" (RelayModel/Input.newFromHeaderData), the rest as given. */
    private static void peripheralSettings(JSONObject o, Map<String, String> q) throws JSONException {
        for (Map.Entry<String, String> e : q.entrySet()) {
            String key = e.getKey();
            if (key.equals("action") || key.equals("policy") || key.equals("viewerPassword")) {
                continue;
            }
            if (key.startsWith("output")) {
                o.put("relays", (o.optJSONObject("relays") != null ? o.optJSONObject("relays") : new JSONObject()).put(key, e.getValue()));
            } else if (key.startsWith("input")) {
                o.put("inputs", (o.optJSONObject("inputs") != null ? o.optJSONObject("inputs") : new JSONObject()).put(key, e.getValue()));
            } else {
                o.put(key, e.getValue());
            }
        }
    }

    private void history(Exchange ex, String action, Map<String, String> q) throws Exception {
        if (action.equals("picture")) {
            // DoorcomClient.fetchEventPicture: the JPEG
            for (JSONObject e : history) {
                if (e.optString("id").equals(q.get("id"))) {
                    send(ex, 200, "image/jpeg", jpeg(e.optInt("id")));
                    return;
                }
            }
            send(ex, 404, "text/plain", "no picture");
        } else {
            // DoorcomClient.fetchEventList: {"events": [{id, timestamp}]}, newest first
            JSONArray a = new JSONArray();
            for (JSONObject e : history) {
                if (!q.containsKey("event") || e.optString("event").equals(q.get("event"))) {
                    a.put(new JSONObject().put("id", e.optString("id")).put("timestamp", e.optLong("timestamp")));
                }
            }
            sendJson(ex, new JSONObject().put("events", a));
        }
    }

    /** monitor.cgi: an open text stream, one event line ("doorbell:H") per {@link #ring}. */
    private void monitor(Exchange ex) throws IOException {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        monitors.add(queue);
        if (lastRing > 0) {
            ex.headers.put("lastring", String.valueOf(lastRing));
        }
        try {
            OutputStream out = ex.stream(200, "text/plain");
            while (running) {
                String line;
                try {
                    line = queue.poll(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (line != null) {
                    out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException closed) {
            // the app hung up
        } finally {
            monitors.remove(queue);
        }
    }

    /** Paths outside /local/Doorcom/: axis-cgi, /info/firmware and the cloud. */
    private void other(Exchange ex, String path, Map<String, String> q) throws Exception {
        Map<String, String> out = ex.headers;
        switch (path) {
            case "/axis-cgi/jpg/image.cgi":
                send(ex, 200, "image/jpeg", jpeg(frames++));
                return;
            case "/axis-cgi/admin/param.cgi":
                keyValues(ex, params, "=", q.getOrDefault("action", ""), q);
                return;
            case "/axis-cgi/admin/date.cgi":
                sendText(ex, "OK");
                return;
            case "/axis-cgi/admin/restart.cgi":
                restarts++;
                sendText(ex, "OK");
                return;
            case "/info/firmware":
                // LoginTask mode 0: {"latestversion": "<major>"}; action=update (RequestTask) starts it
                if ("update".equals(q.get("action"))) {
                    sendText(ex, "OK");
                } else if (latestFirmware == null) {
                    send(ex, 404, "text/plain", "no firmware");
                } else {
                    sendJson(ex, new JSONObject().put("latestversion", latestFirmware));
                }
                return;
            case "/intercom/info":
                // app.camera.CameraConfig.fetchConfig: headers mac, lanurl, wanurl, ... saved as the camera config
                if (!cloudUser(q.get("id"), q.get("password"))) {
                    send(ex, 401, "text/plain", "unauthorized");
                    return;
                }
                String base = "http://127.0.0.1:" + ex.localPort + "/";
                // the asking station's MAC; none where its name stands for none
                String mac = mac(q.get("id"));
                if (mac != null) {
                    out.put("mac", mac);
                }
                out.put("lanurl", base);
                out.put("wanurl", base + "live/" + mac + "/");
                out.put("audiotx", "true");
                out.put("audiorx", "true");
                paid(out);
                sendText(ex, "OK");
                return;
            case "/intercom/account":
                // app.ui.DeviceTask kind 0: headers paidwan, paiduntil
                CountDownLatch held = accountAnswer;
                if (held != null && held.getCount() > 0) {
                    // a late answer: its status at once, then a header every 100 ms, within the app's 5 s read limit
                    ex.out.write("HTTP/1.1 200 OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    ex.statusSent = true;
                }
                while (held != null && held.getCount() > 0) {
                    ex.out.write("X-Held: 1\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    ex.out.flush();
                    // the stand-in answers the other requests meanwhile
                    wait(100);
                }
                paid(out);
                sendText(ex, "OK");
                return;
            case "/intercom/pushreg":
                // AppUtils.buildPushRegistrationUrls → TaskRunnable2 kind 11: the answer is not read
                pushRegistrations.add(q);
                sendText(ex, "OK");
                return;
            case "/intercom/online":
                // PollingMonitorThread: {"connected": …}
                sendJson(ex, new JSONObject().put("connected", online));
                return;
            case "/intercom/errorlog":
                // TaskRunnable2 kind 14 (ErrorLogService): a form post crashData=<report>; the answer is not read
                crashReports.add(parseQuery(new String(ex.body, StandardCharsets.UTF_8)).get("crashData"));
                sendText(ex, "OK");
                return;
            case "/url_product_blog/feed":
                blogFeed(ex);
                return;
            case "/accountinfo/cloudrecording":
                cloudRecording(ex, q);
                return;
            case "/cloudrecording/schedule":
                schedule(ex, q);
                return;
            case "/web-interface/d3x/":
                modelInfo(ex, q);
                return;
            case "/speedtest/5miobytes.db":
                send(ex, 200, "application/octet-stream", new byte[5 * 1024 * 1024]);
                return;
            default:
                if (path.startsWith("/smartlock")) {
                    smartlock(ex, path, q);
                    return;
                }
                // a cloud recording's file at its "url" (CloudRecordingPlayActivity's download, TaskRunnable2 kind 21)
                for (JSONObject r : recordings) {
                    if (path.equals(java.net.URI.create(r.optString("url")).getPath())) {
                        send(ex, 200, "video/mp4", recordingFile(r));
                        return;
                    }
                }
                send(ex, 404, "text/plain", "not found");
        }
    }

    /**
     * The web API smartlock (ApiSmartlock). The cloud's login: /smartlock/authorize hands out a one-time code for the
     * state it is given, as the app link's authdata ({metaData: {state}, authData: {code}}), which the browser passes
     * on; /smartlock/token exchanges such a code, a refresh token or the account's user name and password for
     * {access_token, refresh_token} and refuses anything else (400). The maker's API: /smartlock lists the account's
     * locks and /smartlock/<id>/action/unlock opens one, for an issued access token only (401).
     */
    private void smartlock(Exchange ex, String path, Map<String, String> q) throws Exception {
        if (path.equals("/smartlock/authorize")) {
            if (q.getOrDefault("state", "").isEmpty()) {
                send(ex, 400, "text/plain", "no state");
                return;
            }
            String code = java.util.UUID.randomUUID().toString();
            webLockCodes.put(code, q.get("state"));
            sendJson(ex, new JSONObject().put("metaData", new JSONObject().put("state", q.get("state")))
                    .put("authData", new JSONObject().put("code", code)));
            return;
        }
        if (path.equals("/smartlock/token")) {
            Map<String, String> form = new LinkedHashMap<>(q);
            form.putAll(parseQuery(new String(ex.body, StandardCharsets.UTF_8)));
            String grant = form.getOrDefault("grant_type", "");
            boolean granted = grant.equals("authorization_code") ? webLockCodes.remove(form.get("code")) != null
                    : grant.equals("refresh_token") ? webLockRefreshTokens.contains(form.get("refresh_token"))
                    : grant.equals("password") && webLockUser.equals(form.get("username")) && webLockPassword.equals(form.get("password"));
            if (!granted) {
                send(ex, 400, "application/json", "{\"error\": \"invalid_grant\"}");
                return;
            }
            String access = java.util.UUID.randomUUID().toString();
            String refresh = java.util.UUID.randomUUID().toString();
            webLockAccessTokens.add(access);
            webLockRefreshTokens.add(refresh);
            sendJson(ex, new JSONObject().put("access_token", access).put("refresh_token", refresh).put("token_type", "Bearer"));
            return;
        }
        String bearer = ex.requestHeaders.getOrDefault("Authorization", "");
        if (!bearer.startsWith("Bearer ") || !webLockAccessTokens.contains(bearer.substring(7))) {
            send(ex, 401, "text/plain", "unauthorized");
            return;
        }
        Matcher unlock = Pattern.compile("/smartlock/([^/]+)/action/unlock").matcher(path);
        if (path.equals("/smartlock")) {
            send(ex, 200, "application/json", new JSONArray(webLocks.values()).toString());
        } else if (unlock.matches() && webLocks.containsKey(unlock.group(1))) {
            webLocks.get(unlock.group(1)).put("state", "opened");
            sendJson(ex, new JSONObject().put("success", true));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private void paid(Map<String, String> out) {
        if (paidWanUntil != null) {
            out.put("paidwan", "true");
            out.put("paiduntil", paidWanUntil);
        } else {
            out.put("paidwan", "false");
        }
    }

    /** A cloud request's id and password: a user of the device (or any when no authentication is set). */
    private boolean cloudUser(String id, String pw) {
        return user == null || id != null && pw != null && pw.equals(passwordOf(id));
    }

    /** The product blog as RSS, read by BackgroundTask3's news job: item{title, pubDate, category*, content:encoded}. */
    private void blogFeed(Exchange ex) throws Exception {
        java.text.SimpleDateFormat rfc822 = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.ENGLISH);
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>blog</title>");
        for (JSONObject post : blogPosts) {
            rss.append("<item><title>").append(xml(post.optString("title"))).append("</title><pubDate>")
                    .append(rfc822.format(new java.util.Date(post.getLong("date")))).append("</pubDate>");
            JSONArray categories = post.optJSONArray("categories");
            for (int i = 0; categories != null && i < categories.length(); i++) {
                rss.append("<category>").append(xml(categories.getString(i))).append("</category>");
            }
            rss.append("<content:encoded>").append(xml(post.optString("content"))).append("</content:encoded></item>");
        }
        send(ex, 200, "application/rss+xml; charset=UTF-8", rss.append("</channel></rss>").toString());
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void cloudRecording(Exchange ex, Map<String, String> q) throws Exception {
        Map<String, String> out = ex.headers;
        if ("true".equals(q.get("requestdemo"))) {
            // MultiTask kind 6: 200 with the dates in headers (DoorcomClient.applyResponseHeaders); 412 no trial
            if (trialUntil == null) {
                cloudHeaders(out);
                send(ex, 412, "text/plain", "no trial");
                return;
            }
            cloudValidUntil = trialUntil;
        }
        cloudHeaders(out);
        // DoorcomClient.fetchCloudRecording: {subscription, active, payeduntil, validuntil}
        JSONObject o = new JSONObject().put("active", cloudSubscriptionActive);
        o.putOpt("subscription", cloudSubscription);
        o.putOpt("payeduntil", cloudPayedUntil);
        o.putOpt("validuntil", cloudValidUntil);
        sendJson(ex, o);
    }

    /**
     * The setup pages of an external intercom the device lists (ConfigTask kind 0, action=get_model_info with
     * manufacturer_id and model_id): {"pages": [{url, needs_request, api_action, timeout}]}, the wiring, then the
     * ring test the device runs (welvevel.cgi ringtest); get_page answers a page. 404 for an intercom the list lacks.
     */
    private void modelInfo(Exchange ex, Map<String, String> q) throws Exception {
        String m = q.get("manufacturer_id");
        String model = q.get("model_id");
        if (!listed(m, model) || "notlistedmodel".equals(model)) {
            send(ex, 404, "text/plain", "unknown intercom");
        } else if ("get_page".equals(q.get("action"))) {
            JSONObject man = welveVelManufacturers.getJSONObject(m);
            send(ex, 200, "text/html; charset=UTF-8", "<html><body><h1>" + xml(man.getString("title") + " "
                    + man.getJSONObject("models").getJSONObject(model).getString("title")) + "</h1><p>" + xml(q.get("page")) + "</p></body></html>");
        } else if ("get_model_info".equals(q.get("action"))) {
            String page = "http://" + ex.requestHeaders.get("Host") + "/web-interface/d3x/?action=get_page&manufacturer_id="
                    + java.net.URLEncoder.encode(m, "UTF-8") + "&model_id=" + java.net.URLEncoder.encode(model, "UTF-8") + "&page=";
            sendJson(ex, new JSONObject().put("pages", new JSONArray().put(new JSONObject().put("url", page + "wiring"))
                    .put(new JSONObject().put("url", page + "ringtest").put("needs_request", true).put("api_action", "ringtest")
                            .put("timeout", 30))));
        } else {
            send(ex, 400, "text/plain", "unknown action");
        }
    }

    private void schedule(Exchange ex, Map<String, String> q) throws Exception {
        // app.session.CloudRecordingSession.sendRequest → intercom.config.JsonCallback
        if (!cloudUser(q.get("id"), q.get("password"))) {
            send(ex, 401, "text/plain", "unauthorized");
            return;
        }
        String action = q.getOrDefault("action", "");
        if (action.equals("update")) {
            // the pro switches (enabled by a subscription) drive the schedules below 1000 (AdminSettingsFragment
            // .applySchedules): only a device with pro recording (a subscription or a granted trial) updates them
            if (Integer.parseInt(q.get("schedID")) < 1000 && !proRecordingValid()) {
                send(ex, 403, "text/plain", "no pro subscription");
                return;
            }
            JSONObject s = new JSONObject();
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().equals("password")) {
                    s.put(e.getKey(), e.getValue());
                }
            }
            schedules.put(q.get("schedID"), s);
            sendJson(ex, new JSONObject().put("result", "ok"));
        } else if (action.equals("list")) {
            sendJson(ex, new JSONObject().put("schedules", new JSONArray(new ArrayList<>(schedules.values()))));
        } else if (action.equals("archive")) {
            // PlayerFragment.parseArchive: "archive" [{id, name, size, timestamp, url, event}], those of an event asked for
            int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : Integer.MAX_VALUE;
            List<String> events = q.containsKey("event") ? List.of(q.get("event").split(",")) : null;
            JSONArray a = new JSONArray();
            for (JSONObject r : recordings) {
                if (a.length() < count && (events == null || !Collections.disjoint(events, List.of(r.optString("event").split(","))))) {
                    a.put(r);
                }
            }
            sendJson(ex, new JSONObject().put("archive", a));
        } else {
            send(ex, 400, "text/plain", "unknown action");
        }
    }

    /** MJPEG (multipart/x-mixed-replace), 8 frames a second, each its own colour, until the app hangs up. */
    private void mjpeg(Exchange ex) throws IOException {
        try {
            OutputStream out = ex.stream(200, "multipart/x-mixed-replace; boundary=myboundary");
            while (running) {
                byte[] frame;
                synchronized (this) {
                    frame = jpeg(frames++);
                }
                out.write(("--myboundary\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(125);
            }
        } catch (IOException | InterruptedException closed) {
            // the app hung up
        }
    }

    /** receive.cgi: a few seconds of the device's microphone (a 400 Hz tone), 160-byte G.711 mu-law frames as audio/basic. */
    private void microphone(Exchange ex) throws IOException {
        byte[] frame = new byte[160];
        try {
            OutputStream out = ex.stream(200, "audio/basic");
            for (int i = 0; i < 250 && running; i++) {
                for (int j = 0; j < frame.length; j++) {
                    frame[j] = muLaw((short) (8000 * Math.sin(2 * Math.PI * 400 * (i * frame.length + j) / 8000.0)));
                }
                out.write(frame);
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException closed) {
            // the app hung up
        }
    }

    /** transmit.cgi: the app's mu-law audio follows the request headers until it hangs up (no answer); kept in {@link #speakerAudio}. */
    private void speaker(Exchange ex) throws IOException {
        byte[] buf = new byte[1024];
        int n;
        try {
            while ((n = ex.in.read(buf)) > 0) {
                synchronized (speakerAudio) {
                    speakerAudio.write(buf, 0, n);
                }
            }
        } catch (IOException closed) {
            // the app hung up
        }
    }

    /** A 16-bit sample as G.711 mu-law. */
    private static byte muLaw(short sample) {
        int pcm = sample;
        int sign = pcm < 0 ? 0x80 : 0;
        pcm = Math.min(Math.abs(pcm), 32635) + 0x84;
        int exponent = 7;
        while (exponent > 0 && (pcm & (0x4000 >> (7 - exponent))) == 0) {
            exponent--;
        }
        return (byte) ~(sign | (exponent << 4) | ((pcm >> (exponent + 3)) & 0x0F));
    }

    /** A 64x48 JPEG of one colour, its hue from n (a frame or event number), so that neighbouring numbers differ. */
    private static byte[] jpeg(int n) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(n * 0.3f, 1f, 1f));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A cloud recording's file: its "size" bytes of "recording <id>" lines. */
    public static byte[] recordingFile(JSONObject r) {
        byte[] line = ("recording " + r.optString("id") + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] file = new byte[r.optInt("size")];
        for (int i = 0; i < file.length; i++) {
            file[i] = line[i % line.length];
        }
        return file;
    }

    // ---------------------------------------------------------------------------------------------

    private static String lines(Map<String, String> map, String sep, String group) {
        StringBuilder sb = new StringBuilder();
        synchronized (map) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (group == null || e.getKey().startsWith(group)) {
                    sb.append(e.getKey()).append(sep).append(e.getValue()).append("\r\n");
                }
            }
        }
        return sb.toString();
    }

    private static void putAll(Map<String, String> map, Map<String, String> q) {
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("action")) {
                map.put(e.getKey(), e.getValue());
            }
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                map.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendText(Exchange ex, String text) throws IOException {
        send(ex, 200, "text/plain; charset=UTF-8", text);
    }

    private static void sendJson(Exchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.toString());
    }

    private static void send(Exchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange ex, int status, String type, byte[] body) throws IOException {
        ex.stream(status, type, body.length).write(body);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP/1.1 on plain sockets (one request per connection), so header names go out as written:
    // the app reads some from getHeaderFields() by their exact lower-case names.

    private void accept(ServerSocket socket) {
        while (running) {
            try {
                Socket s = socket.accept();
                executor.execute(() -> serve(s));
            } catch (IOException | RuntimeException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        open.add(socket);
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            for (Exchange ex = Exchange.read(in, s.getOutputStream(), s.getLocalPort()); ex != null;
                 ex = ex.keepAlive ? Exchange.read(in, s.getOutputStream(), s.getLocalPort()) : null) {
                handle(ex);
                ex.out.flush();
            }
        } catch (IOException ignored) {
            // the app hung up
        } finally {
            open.remove(socket);
        }
    }

    /** One request and its answer. */
    private static final class Exchange {
        String method;
        String path;
        String query;
        final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        /** Response headers, sent with their names as given. */
        final Map<String, String> headers = new LinkedHashMap<>();
        OutputStream out;
        InputStream in;
        int localPort;
        boolean sent;
        /** The status line went out ahead of the headers (a late answer). */
        boolean statusSent;
        /** The connection stays open for another request after the answer. */
        boolean keepAlive;

        static Exchange read(InputStream in, OutputStream out, int localPort) throws IOException {
            String line = readLine(in);
            // An empty line where the request line belongs ends the connection here. An HTTP/1.1
            // server is instead expected to skip at least one empty line ahead of a request line.
            if (line == null || line.isEmpty()) {
                return null;
            }
            Exchange ex = new Exchange();
            ex.out = out;
            ex.in = in;
            ex.localPort = localPort;
            String[] parts = line.split(" ");
            ex.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            if (target.startsWith("http://")) {
                target = target.substring(target.indexOf('/', 7));
            }
            int qm = target.indexOf('?');
            ex.path = qm < 0 ? target : target.substring(0, qm);
            ex.query = qm < 0 ? null : target.substring(qm + 1);
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) {
                    ex.requestHeaders.put(line.substring(0, c).trim(), line.substring(c + 1).trim());
                }
            }
            if ("chunked".equalsIgnoreCase(ex.requestHeaders.get("Transfer-Encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int size;
                while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    // trailers
                }
                ex.body = body.toByteArray();
            } else if (ex.requestHeaders.containsKey("Content-Length") && !ex.path.endsWith("/axis-cgi/audio/transmit.cgi")) {
                // transmit.cgi's body is the app's endless audio: the speaker reads it as it comes
                ex.body = in.readNBytes(Integer.parseInt(ex.requestHeaders.get("Content-Length")));
            }
            return ex;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    line.write(b);
                }
            }
            return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
        }

        /** Sends the status and headers of an answer that runs until the connection closes. */
        OutputStream stream(int status, String type) throws IOException {
            return stream(status, type, -1);
        }

        OutputStream stream(int status, String type, int length) throws IOException {
            StringBuilder sb = new StringBuilder(statusSent ? "" : "HTTP/1.1 " + status + ' ' + reason(status) + "\r\n");
            headers.put("Content-Type", type);
            if (length >= 0) {
                headers.put("Content-Length", String.valueOf(length));
            }
            headers.put("Connection", keepAlive ? "keep-alive" : "close");
            for (Map.Entry<String, String> e : headers.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            sent = true;
            return out;
        }

        private static String reason(int status) {
            switch (status) {
                case 200: return "OK";
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                case 404: return "Not Found";
                case 409: return "Conflict";
                case 412: return "Precondition Failed";
                // Only the codes above get their standard reason phrases. 403 and 408 go out as
                // "Status", and 500 as "Server Error", rather than "Forbidden", "Request Timeout"
                // and "Internal Server Error". HTTP clients go by the number, not the phrase.
                default: return status >= 500 ? "Server Error" : "Status";
            }
        }
    }
}
