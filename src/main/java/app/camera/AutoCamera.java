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

/**
 * Groups several child sessions together. Each role (state, still, audio, jpeg) points at one
 * child, while setters fan out to every child.
 */
public final class AutoCamera extends StreamSession {

    public static final int size = 0;
    public SolicallController controller;
    public StreamSession activeSource;
    public StreamSession stateSource;
    public StreamSession stillSource;
    public StreamSession audioSource;
    public StreamSession jpegSource;
    public final ArrayList children = new ArrayList();
    public final HashMap registry = new HashMap();

    public final boolean forwardEnabled;

    public boolean running;

    public AutoCamera(CameraConfig config, StreamSession... children) {
        super(config);
        this.forwardEnabled = true;
        this.running = false;
        this.controller = null;
        this.running = true;
        this.children.addAll(Arrays.asList(children));
        // A CameraNone child fills every role at first, so the role fields are never null.
        CameraNone ccam = new CameraNone(config);
        this.stillSource = ccam;
        this.stateSource = ccam;
        this.jpegSource = ccam;
        this.audioSource = ccam;
        this.activeSource = ccam;
        this.children.add(ccam);
        toString();
        // Starts a dispatch thread from inside the constructor, before the object is fully in use.
        new Thread(new DispatchRunnable(this, 15)).start();
    }

    @Override // app.camera.StreamSession
    public final int getStatus() {
        StreamSession already = this.activeSource;
        return already.getStatus();
    }

    @Override // app.camera.StreamSession
    public final CameraConfig getConfig() {
        StreamSession already = this.audioSource;
        return already.getConfig();
    }

    @Override // app.camera.StreamSession
    public final TransportType getTransport() {
        StreamSession already = this.activeSource;
        return already.getTransport();
    }

    @Override // app.camera.StreamSession
    public final boolean usesRelay() {
        StreamSession already = this.activeSource;
        return already.usesRelay();
    }

    @Override // app.camera.StreamSession
    public final void setChannel(int channel) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            already.setChannel(channel);
        }
    }

    @Override // app.camera.StreamSession
    public final void setPlaying(boolean playing) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            already.setPlaying(playing);
        }
    }

    @Override // app.camera.StreamSession
    public final void setRecording(boolean recording) {
        if (this.forwardEnabled) {
            Iterator it = this.children.iterator();
            while (it.hasNext()) {
                StreamSession already = (StreamSession) it.next();
                already.setRecording(recording);
            }
        }
    }

    @Override // app.camera.StreamSession
    public final void setMuted(boolean mute) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            already.setMuted(mute);
        }
    }

    @Override // app.camera.StreamSession
    public final void setMaxQueue(int maxQueueSize) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            already.setMaxQueue(maxQueueSize);
        }
    }

    @Override // app.camera.StreamSession
    public final void setPaused(boolean paused) {
        ArrayList already = this.children;
        try {
            Iterator it = already.iterator();
            while (it.hasNext()) {
                StreamSession already2 = (StreamSession) it.next();
                already2.setPaused(paused);
            }
            // connected mirrors the paused flag. Pausing creates a new controller and calls init;
            // unpausing calls release.
            this.connected = paused;
            if (paused) {
                SolicallController already5 = new SolicallController();
                already5.pendingFrames = 0;
                already5.enabled = paused;
                this.controller = already5;
            }
            if (this.controller != null) {
                SolicallController already4 = this.controller;
                already4.enabled = paused;
                if (paused) {
                    already4.init();
                } else {
                    already4.release();
                }
            }
        } catch (Throwable th) {
            Iterator it2 = already.iterator();
            while (it2.hasNext()) {
                StreamSession already8 = (StreamSession) it2.next();
                already8.setPaused(false);
            }
            this.connected = false;
        }
    }

    @Override // app.camera.StreamSession
    public final void setEventSink(IntListener listener) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            already.setEventSink(listener);
        }
    }

    @Override // app.camera.StreamSession
    public final void setAudioSink(AudioFrameSink sink) {
        this.audioSink = sink;
        toString();
        // The controller is started again only when a sink is set while connected.
        if (this.controller != null && this.connected && sink != null) {
            this.controller.init();
        }
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            // Each child gets its own wrapper that records which child it is, so frames can be
            // filtered by source.
            already.setAudioSink(sink == null ? null : new DeviceManager(this, already, sink, 10));
        }
    }

    @Override // app.camera.StreamSession
    public final void setDataSink(DecoderSink sink, boolean useTimestamp) {
        this.dataSink = sink;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            StreamCallback streamCallback = sink == null ? null : new StreamCallback(this, already, sink, useTimestamp);
            already.setDataSink(streamCallback, useTimestamp);
        }
    }

    @Override // app.camera.StreamSession
    public final void setSizeListener(FrameListener listener) {
        this.sizeListener = listener;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            DeviceManager deviceManager = listener == null ? null : new DeviceManager(this, already, listener, 11);
            already.setSizeListener(deviceManager);
        }
    }

    @Override // app.camera.StreamSession
    public final void setStateSink(StatusListener sink) {
        this.stateSink = sink;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            DeviceManager deviceManager = sink == null ? null : new DeviceManager(this, already, sink, 12);
            already.setStateSink(deviceManager);
        }
    }

    @Override // app.camera.StreamSession
    public final void setStatusCallback(TypedHolder holder) {
        this.statusCallback = holder;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            // Always true for a StreamSession element.
            if (already instanceof StreamSession) {
                already.setStatusCallback(holder);
            }
        }
    }

    @Override // java.io.Closeable
    public final void close() throws IOException {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already = (StreamSession) it.next();
            already.close();
        }
        SolicallController already2 = this.controller;
        // The controller is released only while connected, matching the init done in setPaused.
        if (already2 != null && this.connected) {
            already2.release();
        }
        this.running = false;
    }

    public final boolean isControllerActive() {
        SolicallController controller = this.controller;
        return controller != null && controller.enabled;
    }

    @Override // app.camera.StreamSession
    public final void onAudioFrame(short[] audio, boolean connId) {
        if (this.connected) {
            AudioFrameSink listener = this.audioSource;
            // Echo processing applies only to 160-sample frames and only while the controller is
            // enabled.
            if (isControllerActive() && audio.length == 160) {
                SolicallController controller = this.controller;
                // Checked again under the lock, which release also takes.
                if (SolicallController.initialized) {
                    // processMicFrameInOut2 and the pendingFrames update happen together under
                    // this lock.
                    synchronized (SolicallController.initLock) {
                        if (SolicallController.initialized)
                            audio = controller.processMicFrameInOut2(audio);
                        controller.pendingFrames++;
                    }
                    controller.drainSpeakerQueue();
                }
            }
            listener.onAudioFrame(audio, connId);
        } else {
            this.audioSource.onAudioFrame(audio, connId);
        }
    }

    public final void setAllSources(StreamSession source) {
        this.stateSource = source;
        this.activeSource = source;
        setStateSource(source);
        setJpegSource(source);
        setAudioSource(source);
        setStillSource(source);
    }

    public final boolean setStateSource(StreamSession source) {
        ArrayList already = this.children;
        already.indexOf(source);
        already.indexOf(this.stateSource);
        this.stateSource = source;
        // The active source moves to the state source only while the active one has no transport.
        if (this.activeSource.getTransport() == TransportType.NONE) {
            this.activeSource = this.stateSource;
        }
        return this.stateSource == source;
    }

    public final void setJpegSource(StreamSession source) {
        ArrayList already = this.children;
        already.indexOf(source);
        already.indexOf(this.jpegSource);
        this.jpegSource = source;
        this.activeSource = source;
    }

    public final boolean setAudioSource(StreamSession source) {
        ArrayList already = this.children;
        already.indexOf(source);
        already.indexOf(this.audioSource);
        this.audioSource = source;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            StreamSession already4 = (StreamSession) it.next();
            // Only the chosen audio source keeps its sink; every other child loses its own.
            if (already4 != source) {
                already4.setAudioSink(null);
            }
        }
        StreamSession already5 = this.activeSource = this.audioSource;
        AudioSink queue = null;
        try {
            // A session that is not an AudioSink throws ClassCastException here, leaving queue
            // null.
            queue = (AudioSink) already5;
        } catch (Exception unused) {
            // not every session buffers audio frames
        }
        SolicallController solicallController = this.controller;
        if (solicallController != null && this.connected) {
            solicallController.frameQueue = queue;
        }
        return this.audioSource == source;
    }

    public final boolean setStillSource(StreamSession source) {
        ArrayList already = this.children;
        already.indexOf(source);
        already.indexOf(this.stillSource);
        this.stillSource = source;
        StreamSession already3 = this.activeSource;
        TransportType transport = already3.getTransport();
        if (transport == TransportType.NONE) {
            this.activeSource = this.stillSource;
        }
        return this.stillSource == source;
    }

    public final String toString() {
        // Groups role names by the session that fills each role, for example "{s=[audio, jpeg]}".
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
