/*
 * Static holders shared across the process: a cached thread pool, which creates threads on demand
 * and reuses idle ones, four raw-typed concurrent maps and a single instance field.
 */
package app.camera;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SharedState {
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public static SharedState instance;
    public static final ConcurrentHashMap peerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap requestMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap sessionMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap timerMap = new ConcurrentHashMap<>();
}
