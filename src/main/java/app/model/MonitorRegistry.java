/*
 * Holds one monitor thread per device id and relays their callbacks to every registered listener.
 * startAll creates a cached pool and one thread for each non-demo device that MonitorThread.create
 * supports, startMonitor and stopThread replace or remove a single device, and stopAll tears
 * everything down. The threads map doubles as the started flag: while it is null, startAll may
 * run. futures runs alongside threads and holds each submitted task for cancellation; each thread
 * runs on a pool worker through submit.
 */
package app.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.util.AppUtils;

import de.solnotia.intercomlib.services.BroadcastMonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class MonitorRegistry implements MonitorListener {

    public static MonitorRegistry instance;

    /**
     * Keyed by deviceId; null until startAll or startMonitor runs, and null again after stopAll.
     */
    public HashMap<String, MonitorThread> threads;
    public ExecutorService executor;
    public ArrayList<MonitorListener> listeners;
    private final HashMap<String, Future<?>> futures = new HashMap<String, Future<?>>();

    public static MonitorRegistry getInstance() {
        if (instance == null) {
            instance = new MonitorRegistry();
            instance.threads = null;
            instance.listeners = new ArrayList<MonitorListener>();
        }
        return instance;
    }

    @Override
    public void onConnected(IntercomInfo device) {
        // Listeners are called while the list's lock is held, so code that changes listeners
        // should synchronize on the same list.
        synchronized (listeners) {
            Iterator<MonitorListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onConnected(device);
            }
        }
    }

    @Override
    public void onRestartRequired(Context context, IntercomInfo device) {
        // The quick stop keeps BroadcastMonitorService running while every thread is rebuilt.
        stopAll(context, true);
        startAll(context);
    }

    @Override
    public void onDisconnected(IntercomInfo device) {
        synchronized (listeners) {
            Iterator<MonitorListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onDisconnected(device);
            }
        }
    }

    @Override
    public void onMessage(IntercomInfo device, String message) {
        synchronized (listeners) {
            Iterator<MonitorListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onMessage(device, message);
            }
        }
    }

    /**
     * Returns true when the device's thread is paused or the registry's device has portActive set,
     * the flag that MonitorThread.setPaused keeps in step with paused.
     */
    public boolean isConnected(IntercomDevice config) {
        boolean paused = false;
        if (threads != null) {
            MonitorThread thread = threads.get(config.deviceId);
            paused = (thread != null && thread.paused);
        }
        if (!paused) {
            IntercomInfo device = IntercomRegistry.getInstance().getDeviceByPrefix(config.deviceId);
            if (device != null && device.portActive) {
                paused = true;
            }
        }
        return paused;
    }

    public boolean isActive(IntercomDevice config) {
        boolean active = false;
        if (threads != null) {
            MonitorThread thread = threads.get(config.deviceId);
            active = (thread != null && thread.connected);
        }
        if (!active) {
            // also counts as active when the device was updated within the last 22 seconds
            IntercomInfo device = IntercomRegistry.getInstance().getDeviceByPrefix(config.deviceId);
            // Example: an update 21000 ms ago passes because 21000 ≤ 22000, while one 23000 ms ago
            // does not.
            if (device != null && device.lastUpdated + 22000L >= System.currentTimeMillis()) {
                active = true;
            }
        }
        return active;
    }

    public void startMonitor(Context context, IntercomInfo device, IntercomDevice config) {
        // Removing any existing thread first lets the containsKey check pass, so the device gets a
        // fresh thread.
        stopThread(context, config);
        if (threads == null) {
            executor = Executors.newCachedThreadPool();
            threads = new HashMap<String, MonitorThread>();
        }
        if (config != null && device != null) {
            if (!threads.containsKey(config.deviceId)) {
                MonitorThread thread = MonitorThread.create(config, device, this, context);
                // create returns null for devices that need no thread, and then nothing is stored.
                if (thread != null) {
                    futures.put(config.deviceId, executor.submit(thread));
                    threads.put(config.deviceId, thread);
                }
            }
        }
        AddressResolver.getInstance().refresh(context);
    }

    public void stopMonitor(IntercomDevice config) {
        if (threads == null) {
            return;
        } else {
            MonitorThread thread = threads.get(config.deviceId);
            if (thread != null) {
                // Clears the pause but leaves the thread running; only stopThread or stopAll end
                // it.
                thread.setPaused(false);
            }
            IntercomInfo device = IntercomRegistry.getInstance().getDeviceByPrefix(config.deviceId);
            if (device != null) {
                device.portActive = false;
            }
        }
    }

    public void startAll(Context context) {
        if (threads != null) {
            return;
        }
        executor = Executors.newCachedThreadPool();
        threads = new HashMap<String, MonitorThread>();
        for (IntercomDevice config : IntercomRegistry.getInstance().getPeripherals()) {
            IntercomInfo device = IntercomRegistry.getInstance().getDeviceFor(config);
            // Devices with no matching info and demo accounts get no thread.
            if (device != null && !device.isDemoAccount()) {
                MonitorThread thread = MonitorThread.create(config, device, this, context);
                if (thread != null && !threads.containsKey(config.deviceId)) {
                    futures.put(config.deviceId, executor.submit(thread));
                    threads.put(config.deviceId, thread);
                }
            }
        }
        if (AppUtils.isFenbevikBrand()) {
            try {
                // new Handler() binds to the calling thread's Looper and throws if that thread has
                // none; the catch absorbs this, and the service is then not started.
                new Handler().post(new BackgroundTask(context, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopThread(Context context, IntercomDevice config) {
        if (threads != null) {
            MonitorThread thread = threads.get(config.deviceId);
            if (thread != null) {
                // interrupt() sets the thread's stopped flag, and cancel(true) interrupts the pool
                // worker actually running it, so a poll loop blocked in sleep wakes up.
                thread.interrupt();
                Future<?> future = futures.remove(config.deviceId);
                if (future != null) {
                    future.cancel(true);
                }
                threads.remove(config.deviceId);
            }
        }
        AddressResolver.getInstance().refresh(context);
    }

    public void stopAll(Context context, boolean quick) {
        if (threads == null) {
            return;
        }
        for (MonitorThread thread : threads.values()) {
            thread.interrupt();
        }
        // shutdownNow interrupts every running worker; the pool cannot be reused, so the next
        // start creates a new one.
        executor.shutdownNow();
        threads.clear();
        futures.clear();
        // Resetting to null lets startAll run again.
        threads = null;
        if (!quick) {
            BroadcastMonitorService.running = false;
            context.stopService(new Intent(context, BroadcastMonitorService.class));
        }
    }
}
