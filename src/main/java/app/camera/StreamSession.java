/*
 * Base for camera stream sessions: it holds the CameraConfig and the listeners and sinks that
 * receive audio, decoded data, frame sizes and state changes, and forwards to them with the same
 * interruption checks. Subclasses supply recording, playback, muting, pausing, status and
 * transport. A static registry in SharedState tracks running StoppableRunnable jobs by name on one
 * shared cached thread pool. updateTask starts or stops those jobs, and cancelAll stops every
 * session-priority job.
 */
package app.camera;

import app.action.TypedHolder;
import app.ui.StreamCallback;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class StreamSession implements AudioFrameSink, Closeable {
    /**
     * Sent as the User-Agent header by CameraConfig.fetchConfig.
     */
    public static String userAgent = "Aval";
    /**
     * Created by the first getAlternatingBuffer call and shared by all sessions.
     */
    public static byte[] alternatingBuffer;
    public final CameraConfig config;
    public StreamCallback cipherConfig;
    public IntListener eventSink;
    public StatusListener stateSink;
    public AudioFrameSink audioSink = null;
    public DecoderSink dataSink = null;
    public FrameListener sizeListener = null;
    public int maxQueue = 200;
    public boolean active;
    public int channel = 1;
    /**
     * Held while dispatchState maps a state and delivers it.
     */
    public final StateLock stateLock = new StateLock();
    public boolean tcpMode = false;
    public boolean connected = false;
    public long lastActivity = 0;
    public CameraStatus lastState;
    public TypedHolder statusCallback;

    public StreamSession(CameraConfig config) {
        this.config = config;
        // Protocols 5 and 6 select TCP mode.
        this.tcpMode = (config.protocol == 6 || config.protocol == 5);
    }

    /**
     * Starts (launch) or stops the job registered under job.name. Priority-1 jobs are kept in
     * sessionMap with their futures in peerMap; all others go in requestMap and timerMap.
     * Launching a name that already exists does nothing unless duplicate is set; then the old job
     * is killed and its future cancelled before the new job is submitted. Stopping an unknown name
     * does nothing, and any exception is swallowed.
     */
    public static final void updateTask(final StoppableRunnable job, final boolean launch, final boolean duplicate) {
        // Whichever runs first, this method or cancelAll, creates the shared executor.
        if (SharedState.instance == null) {
            SharedState state = new SharedState();
            SharedState.executor = Executors.newCachedThreadPool();
            SharedState.instance = state;
        }
        try {
            job.toString();
            ConcurrentHashMap table = SharedState.sessionMap;
            table.values().size();
            String key = job.name;
            Map futures;
            // jobs of priority 1 are tracked in the session maps, all others in the request maps
            if (job.priority == 1) {
                futures = SharedState.peerMap;
            } else {
                table = SharedState.requestMap;
                futures = SharedState.timerMap;
            }
            // Locking the table makes the check, kill and registration for one name a single step
            // for every caller that uses the same table.
            synchronized (table) {
                if (launch && table.containsKey(key)) {
                    if (!duplicate) {
                        return;
                    }
                    StoppableRunnable stopped = (StoppableRunnable)table.get(key);
                    Future pending = (Future)futures.get(key);
                    stopped.kill();
                    table.remove(key);
                    pending.cancel(true);
                    job.toString();
                }

                if (launch) {
                    Future handle = SharedState.executor.submit(job);
                    table.put(key, job);
                    futures.put(key, handle);
                    job.toString();
                } else {
                    StoppableRunnable stopped = (StoppableRunnable)table.get(key);
                    Future pending = (Future)futures.get(key);
                    if (stopped != null) {
                        stopped.kill();
                        table.remove(key);
                        pending.cancel(true);
                        job.toString();
                    }

                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * On the first call, fills n bytes alternating 127 and 255 (stored as -1); n=4 gives
     * {127,-1,127,-1}. Later calls return that same buffer whatever n is.
     */
    public static byte[] getAlternatingBuffer(int n) {
        if (alternatingBuffer == null) {
            alternatingBuffer = new byte[n];

            for(int i = 0; i < alternatingBuffer.length; ++i) {
                alternatingBuffer[i] = (byte)(i % 2 == 0 ? 127 : 255);
            }
        }

        return alternatingBuffer;
    }

    /**
     * Kills and forgets every priority-1 job; jobs in requestMap keep running.
     */
    public static void cancelAll() {
        if (SharedState.instance == null) {
            SharedState state = new SharedState();
            SharedState.executor = Executors.newCachedThreadPool();
            SharedState.instance = state;
        }

        ConcurrentHashMap table = SharedState.sessionMap;
        synchronized (table) {
            for (StoppableRunnable task : (Collection<StoppableRunnable>) table.values()) {
                task.kill();
            }

            table.clear();
        }

    }

    public StoppableRunnable getTask() {
        return null;
    }

    public final boolean hasAudioSink() {
        return this.audioSink != null;
    }

    public final boolean hasDataSink() {
        return this.dataSink != null;
    }

    public final boolean hasSizeListener() {
        return this.sizeListener != null;
    }

    public boolean usesRelay() {
        return this instanceof RelayStreamSession;
    }

    public void setAudioSink(final AudioFrameSink sink) {
        this.audioSink = sink;
    }

    /**
     * Checking interruption first turns a pending interrupt into InterruptedException and clears
     * the flag. With no sink the frame is dropped. Empty frames are skipped, and exceptions from
     * the sink are swallowed, so one bad frame does not stop delivery.
     */
    public final void deliverAudio(final short[] frame) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        } else if (this.audioSink == null) {
            return;
        } else {
            if (frame.length == 0) {
                (frame.length == 0 ? "broken audio" : Integer.valueOf(frame.length)).toString();
            } else {
                try {
                    this.audioSink.onAudioFrame(frame, false);
                } catch (final Exception ignored) { }
            }

        }
    }

    public void setDataSink(final DecoderSink sink, final boolean audio) {
        this.dataSink = sink;
    }

    public void setSizeListener(final FrameListener listener) {
        this.sizeListener = listener;
    }

    public void setChannel(final int index) {
        this.channel = index;
    }

    public void setActive(final boolean flag) {
        this.active = flag;
    }

    public void setEventSink(final IntListener sink) {
        this.eventSink = sink;
    }

    public void setStateSink(final StatusListener sink) {
        this.stateSink = sink;
    }

    public abstract void setRecording(boolean enabled);

    public abstract void setPlaying(boolean enabled);

    public abstract void setMuted(boolean muted);

    public abstract void setPaused(boolean paused);

    public abstract int getStatus();

    public void setMaxQueue(final int depth) {
        this.maxQueue = depth;
    }

    /**
     * Records status even when no listener is set, then asks StateLock.nextState which state to
     * report. A null answer sends nothing, and exceptions from the listener are swallowed.
     */
    public final void dispatchState(final CameraStatus status, final String ip) throws InterruptedException {
        this.lastState = status;
        CameraStatus local = CameraStatus.LANTAKEN;
        if (Thread.interrupted()) {
            throw new InterruptedException();
        } else if (this.stateSink == null) {
            return;
        } else {
            try {
                synchronized(this.stateLock) {
                    CameraStatus resolved = StateLock.nextState(status);
                    if (status == local) {
                    }

                    if (resolved != null) {
                        if (resolved == local) {
                            resolved.toString();
                        }

                        resolved.toString();
                        this.stateSink.onStatus(resolved, ip);
                    }
                }
            } catch (Exception ex) {
                if (status == local) {
                }
            }

        }
    }

    /**
     * Follows the same interrupt, null-sink and swallow pattern as deliverAudio, for frame size
     * changes.
     */
    public final void notifySize(final int w, final int h) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        } else if (this.sizeListener == null) {
            return;
        } else {
            try {
                this.sizeListener.onPageChanged(w, h);
            } catch (final Exception ignored) { }

        }
    }

    public final void markActivity() {
        this.lastActivity = System.currentTimeMillis();
    }

    /**
     * Hands bytes to the decoder sink; with no sink they are dropped.
     */
    public final void sendData(final byte[] bytes) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        } else if (this.dataSink == null) {
            return;
        } else {
            try {
                this.dataSink.submit(bytes);
            } catch (final Exception ignored) { }

        }
    }

    public abstract TransportType getTransport();

    public final void setCipherConfig(final StreamCallback config) {
        this.cipherConfig = config;
    }

    public void setStatusCallback(final TypedHolder callback) {
        this.statusCallback = callback;
    }

    @Override
    public void close() throws IOException {
        this.setAudioSink((AudioFrameSink)null);
        this.setDataSink((DecoderSink)null, false);
        this.setSizeListener((FrameListener)null);
        cancelAll();
    }

    public CameraConfig getConfig() {
        return this.config;
    }
}
