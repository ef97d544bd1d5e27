/*
 * Buffers Speex audio packets for a StreamWorker in mode 0, which decodes them on its own thread
 * and passes gain-adjusted samples to listener. clearQueues empties both queues under the frames
 * lock. close drops the listener, empties the queues and hands the worker to
 * StreamSession.updateTask.
 */
package app.camera;

import java.io.Closeable;
import java.util.LinkedList;
import java.util.PriorityQueue;

public final class SpeexDecoderStream implements Closeable, AudioSink {
    public AudioFrameSink listener;
    public final PriorityQueue pending = new PriorityQueue();
    public final LinkedList frames = new LinkedList();
    public final StreamWorker worker = new StreamWorker(this, 0);
    public int lastSeq = 0;
    /**
     * Read by the worker on every frame to scale decoded samples; the worked values are beside
     * that calculation.
     */
    public int gain = 0;

    public SpeexDecoderStream() {
        // This name is what toString reports before the tag.
        this.worker.name = "speex-decoder";
    }

    public final void clearQueues() {
        synchronized (this.frames) {
            this.pending.clear();
            this.frames.clear();
        }
    }

    @Override // app.camera.AudioSink
    public final int size() {
        return this.frames.size();
    }

    @Override // app.camera.AudioSink
    public final void dropFrame() {
        // poll returns null on an empty list, so dropping from an empty buffer has no effect.
        this.frames.poll();
    }

    @Override // app.camera.AudioSink
    public final void clearFrames() {
        clearQueues();
    }

    @Override // java.io.Closeable
    public final void close() {
        this.listener = null;
        clearQueues();
        StreamSession.updateTask(this.worker, false, true);
    }
}
