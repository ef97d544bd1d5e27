/*
 * Combines several child stream sessions into one: settings and sink registrations fan out to
 * every child, while status, transport, relay use and config are read from the child that holds a
 * given role. Each sink handed in is wrapped separately for each child, built from this composite,
 * that child and the sink. A CameraNone placeholder fills every role until the set*Source methods
 * pick real children. setPaused creates or releases a SolicallController, which onAudioFrame then
 * uses to process 160-sample frames while connected. setAudioSource also strips audio sinks from
 * the other children and hands the chosen child's queue to that controller.
 */
package app.camera;

import app.action.TypedHolder;
import app.ui.DeviceManager;
import app.ui.StreamCallback;

import de.solnotia.aval.SolicallController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.ui.DispatchRunnable;

public final class AutoCamera extends StreamSession {

    public static final int size = 0;
    public SolicallController controller;
    /**
     * Child that getStatus, getTransport and usesRelay report from; setJpegSource and
     * setAudioSource always move it, while setStateSource and setStillSource move it only away
     * from a child with no transport.
     */
    public StreamSession activeSource;
    public StreamSession stateSource;
    public StreamSession stillSource;
    /**
     * Also answers getConfig, and every incoming audio frame is forwarded to it by onAudioFrame,
     * whether or not it was processed.
     */
    public StreamSession audioSource;
    public StreamSession jpegSource;
    /**
     * Starts with the constructor's children in the given order followed by the CameraNone
     * placeholder; the fan-out setters walk it in that order.
     */
    public final ArrayList children = new ArrayList();
    public final HashMap registry = new HashMap();

    public final boolean forwardEnabled;

    /**
     * Cleared by close, but only after every child closed without an exception.
     */
    public boolean running;

    /**
     * The placeholder fills all five roles, so the delegating getters have a non-null child to ask
     * before any real source is chosen.
     */
    public AutoCamera(CameraConfig config, StreamSession... children) {
        super(config);
        this.forwardEnabled = true;
        this.running = false;
        this.controller = null;
        this.running = true;
        this.children.addAll(Arrays.asList(children));
        CameraNone ccam = new CameraNone(config);
        this.stillSource = ccam;
        this.stateSource = ccam;
        this.jpegSource = ccam;
        this.audioSource = ccam;
        this.activeSource = ccam;
        this.children.add(ccam);
        toString();
        // Started last, so by the happens-before rule of Thread.start the dispatch thread sees
        // every field assigned above.
        new Thread(new DispatchRunnable(this, 15)).start();
    }

    @Override // app.camera.StreamSession
    public final int getStatus() {
        StreamSession activeSource = this.activeSource;
        return activeSource.getStatus();
    }

    @Override // app.camera.StreamSession
    public final CameraConfig getConfig() {
        StreamSession audioSource = this.audioSource;
        return audioSource.getConfig();
    }

    @Override // app.camera.StreamSession
    public final TransportType getTransport() {
        StreamSession activeSource = this.activeSource;
        return activeSource.getTransport();
    }

    @Override // app.camera.StreamSession
    public final boolean usesRelay() {
        StreamSession activeSource = this.activeSource;
        return activeSource.usesRelay();
    }

    /**
     * Like the other plain setters, this reaches every child in the list, including ones that hold
     * no role and the placeholder.
     */
    @Override // app.camera.StreamSession
    public final void setChannel(int channel) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            child.setChannel(channel);
        }
    }

    @Override // app.camera.StreamSession
    public final void setPlaying(boolean playing) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            child.setPlaying(playing);
        }
    }

    @Override // app.camera.StreamSession
    public final void setRecording(boolean recording) {
        // forwardEnabled is final and the constructor sets it true, so recording changes reach
        // every child.
        if (this.forwardEnabled) {
            Iterator it = this.children.iterator();
            while (it.hasNext()) {
                StreamSession child = (StreamSession) it.next();
                child.setRecording(recording);
            }
        }
    }

    @Override // app.camera.StreamSession
    public final void setMuted(boolean mute) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            child.setMuted(mute);
        }
    }

    @Override // app.camera.StreamSession
    public final void setMaxQueue(int maxQueueSize) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            child.setMaxQueue(maxQueueSize);
        }
    }

    /**
     * Pausing marks the composite connected and sets up the controller; unpausing disables and
     * releases it but keeps the object.
     */
    @Override // app.camera.StreamSession
    public final void setPaused(boolean paused) {
        ArrayList children = this.children;
        try {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                StreamSession child = (StreamSession) it.next();
                child.setPaused(paused);
            }
            // connected mirrors the requested pause state; onAudioFrame, setAudioSink,
            // setAudioSource and close all check it before using the controller.
            this.connected = paused;
            if (paused) {
                // Each call with true builds a fresh controller with zero pending frames,
                // replacing the field before the block below enables and initialises it.
                SolicallController created = new SolicallController();
                created.pendingFrames = 0;
                created.enabled = paused;
                this.controller = created;
            }
            // On false, an existing controller is disabled and released but kept, so
            // isControllerActive turns false and onAudioFrame stops processing.
            if (this.controller != null) {
                SolicallController controller = this.controller;
                controller.enabled = paused;
                if (paused) {
                    controller.init();
                } else {
                    controller.release();
                }
            }
        } catch (Throwable th) {
            Iterator it2 = children.iterator();
            while (it2.hasNext()) {
                StreamSession child = (StreamSession) it2.next();
                child.setPaused(false);
            }
            this.connected = false;
        }
    }

    @Override // app.camera.StreamSession
    public final void setEventSink(IntListener listener) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            child.setEventSink(listener);
        }
    }

    @Override // app.camera.StreamSession
    public final void setAudioSink(AudioFrameSink sink) {
        this.audioSink = sink;
        toString();
        // The controller is initialised again only while connected and when a non-null sink
        // arrives; clearing the sink leaves the controller as it is.
        if (this.controller != null && this.connected && sink != null) {
            this.controller.init();
        }
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            // Each child gets its own DeviceManager built from this composite, that child and the
            // sink with 10; a null sink clears every child's audio sink instead.
            child.setAudioSink(sink == null ? null : new DeviceManager(this, child, sink, 10));
        }
    }

    @Override // app.camera.StreamSession
    public final void setDataSink(DecoderSink sink, boolean useTimestamp) {
        this.dataSink = sink;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            // A null sink passes null to every child; otherwise each child gets its own
            // StreamCallback, and useTimestamp goes both into the wrapper and to the child.
            StreamCallback streamCallback = sink == null ? null : new StreamCallback(this, child, sink, useTimestamp);
            child.setDataSink(streamCallback, useTimestamp);
        }
    }

    @Override // app.camera.StreamSession
    public final void setSizeListener(FrameListener listener) {
        this.sizeListener = listener;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            // Same per-child wrapping as setAudioSink, differing only in the last argument, 11
            // here.
            DeviceManager deviceManager = listener == null ? null : new DeviceManager(this, child, listener, 11);
            child.setSizeListener(deviceManager);
        }
    }

    @Override // app.camera.StreamSession
    public final void setStateSink(StatusListener sink) {
        this.stateSink = sink;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            // Same wrapping again, with 12.
            DeviceManager deviceManager = sink == null ? null : new DeviceManager(this, child, sink, 12);
            child.setStateSink(deviceManager);
        }
    }

    @Override // app.camera.StreamSession
    public final void setStatusCallback(TypedHolder holder) {
        this.statusCallback = holder;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            // instanceof is false for null, so null entries in the list are skipped; the holder is
            // passed on unwrapped.
            if (child instanceof StreamSession) {
                child.setStatusCallback(holder);
            }
        }
    }

    @Override // java.io.Closeable
    public final void close() throws IOException {
        // Children close in list order; an IOException from one propagates at once, leaving later
        // children open, the controller unreleased and running still true.
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            child.close();
        }
        SolicallController controller = this.controller;
        // Released only while connected, matching setPaused, which also releases on unpause.
        if (controller != null && this.connected) {
            controller.release();
        }
        this.running = false;
    }

    /**
     * True only when a controller exists and is enabled, which setPaused(true) sets and
     * setPaused(false) clears.
     */
    public final boolean isControllerActive() {
        SolicallController controller = this.controller;
        return controller != null && controller.enabled;
    }

    @Override // app.camera.StreamSession
    public final void onAudioFrame(short[] audio, boolean connId) {
        // Only while connected can frames pass through the controller; otherwise they go straight
        // to the audio child unchanged.
        if (this.connected) {
            AudioFrameSink listener = this.audioSource;
            // Only frames of exactly 160 samples are processed; other lengths, and all frames
            // while the controller is disabled, are forwarded as they came.
            if (isControllerActive() && audio.length == 160) {
                SolicallController controller = this.controller;
                // Checked again under the lock, which release also takes.
                if (SolicallController.initialized) {
                    synchronized (SolicallController.initLock) {
                        if (SolicallController.initialized)
                            audio = controller.processMicFrameInOut2(audio);
                        // Counted under the lock even when initialized turned false after the
                        // outer check and the frame was left unprocessed.
                        controller.pendingFrames++;
                    }
                    // Draining runs outside the lock, after the count is updated.
                    controller.drainSpeakerQueue();
                }
            }
            // When the controller ran, its returned array replaces the original before forwarding.
            listener.onAudioFrame(audio, connId);
        } else {
            this.audioSource.onAudioFrame(audio, connId);
        }
    }

    /**
     * Calls the four role setters in this order, so activeSource ends equal to source, because
     * setJpegSource and setAudioSource assign it outright; setAudioSource also strips the audio
     * sink from every other child.
     */
    public final void setAllSources(StreamSession source) {
        this.stateSource = source;
        this.activeSource = source;
        setStateSource(source);
        setJpegSource(source);
        setAudioSource(source);
        setStillSource(source);
    }

    public final boolean setStateSource(StreamSession source) {
        ArrayList children = this.children;
        children.indexOf(source);
        children.indexOf(this.stateSource);
        this.stateSource = source;
        // The state child becomes active only if the current active child reports
        // TransportType.NONE; otherwise activeSource stays as it was.
        if (this.activeSource.getTransport() == TransportType.NONE) {
            this.activeSource = this.stateSource;
        }
        return this.stateSource == source;
    }

    public final void setJpegSource(StreamSession source) {
        ArrayList children = this.children;
        children.indexOf(source);
        children.indexOf(this.jpegSource);
        this.jpegSource = source;
        // Choosing a jpeg child always makes it the active one, unlike the state and still
        // choices.
        this.activeSource = source;
    }

    public final boolean setAudioSource(StreamSession source) {
        ArrayList children = this.children;
        children.indexOf(source);
        children.indexOf(this.audioSource);
        this.audioSource = source;
        // Every child except source loses its audio sink, and source's own sink is left as set; if
        // source is not in the list, every child loses it.
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession child = (StreamSession) it.next();
            if (child != source) {
                child.setAudioSink(null);
            }
        }
        StreamSession audioSource = this.activeSource = this.audioSource;
        AudioSink queue = null;
        try {
            // The cast throws ClassCastException, caught below, when the session is not an
            // AudioSink; queue then stays null and is handed on as null.
            queue = (AudioSink) audioSource;
        } catch (Exception unused) {
            // not every session buffers audio frames
        }
        SolicallController solicallController = this.controller;
        // The controller receives the queue only while connected; otherwise its frameQueue keeps
        // whatever it held before.
        if (solicallController != null && this.connected) {
            solicallController.frameQueue = queue;
        }
        return this.audioSource == source;
    }

    public final boolean setStillSource(StreamSession source) {
        ArrayList children = this.children;
        children.indexOf(source);
        children.indexOf(this.stillSource);
        this.stillSource = source;
        StreamSession activeSource = this.activeSource;
        TransportType transport = activeSource.getTransport();
        // Same rule as setStateSource: the still child takes over only from an active child with
        // no transport.
        if (transport == TransportType.NONE) {
            this.activeSource = this.stillSource;
        }
        return this.stillSource == source;
    }

    public final String toString() {
        // Groups role labels by the child holding each role, only for sinks actually set: audio
        // under audioSource, jpeg under jpegSource when a data sink is set, state under
        // stateSource when a size listener is set. If child X holds audio and jpeg with both sinks
        // set, the result is CameraAuto[{X=[audio, jpeg]}]; order between children follows HashMap
        // and is not fixed.
        HashMap map = new HashMap();
        if (hasAudioSink()) {
            List list = (List) map.get(this.audioSource);
            if (list == null) {
                StreamSession source = this.audioSource;
                list = new ArrayList();
                map.put(source, list);
            }
            list.add("audio");
        }
        if (hasDataSink()) {
            List list = (List) map.get(this.jpegSource);
            if (list == null) {
                StreamSession source = this.jpegSource;
                list = new ArrayList();
                map.put(source, list);
            }
            list.add("jpeg");
        }
        if (hasSizeListener()) {
            List list = (List) map.get(this.stateSource);
            if (list == null) {
                StreamSession source = this.stateSource;
                list = new ArrayList();
                map.put(source, list);
            }
            list.add("state");
        }
        return "CameraAuto[" + map + "]";
    }
}
