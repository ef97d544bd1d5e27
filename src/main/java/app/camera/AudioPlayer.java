/*
 * Runs three StreamWorker2 loops and a ConnectTask against one intercom and passes data between
 * them through locked lists. Received mu-law frames enter queue through emitFrame for the decode
 * worker; microphone frames enter through onAudioFrame, are encoded and wait in audioQueue for the
 * uplink. The setters start or stop each worker as sinks, listeners and recording change, and
 * close stops them all. Each list's monitor guards that list and wakes the thread waiting on it.
 */
package app.camera;

import app.messaging.Logger;

import net.digest.CipherType;
import net.digest.LineInputStream;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.LinkedList;

import javax.crypto.Cipher;

/**
 * Session straight to the intercom over HTTP (the axis-cgi interface of its LAN address): MJPEG
 * video from video.cgi, G.711 mu-law audio from receive.cgi, and microphone audio posted to
 * transmit.cgi. Each job runs on its own worker: {@link StreamWorker2} mode 0 reads the video,
 * mode 1 reads the audio and mode 2 decodes it; {@link ConnectTask} sends. Encrypted sessions
 * (key from the remote session answer) seal each audio chunk and end it with {@link #SYNC_PATTERN}.
 */
public class AudioPlayer extends StreamSession {

    /** Mu-law byte to 16-bit linear sample (G.711). */
    public static final short[] DECODE_TABLE = new short[256];

    /** Marks the end of an encrypted audio chunk, in both directions. */
    public static final byte[] SYNC_PATTERN = {(byte) 0xE1, 0x5A, (byte) 0xC3, 0x3C, (byte) 0xA5, 0x0F, (byte) 0xF0, 0x1E};

    /** The chunk end written after each encrypted chunk that is sent; the same bytes as {@link #SYNC_PATTERN}. */
    public static final byte[] TRAILER = SYNC_PATTERN;

    static {
        // Example: 0xFF inverts to 0, so t is 0x84 and the sample is 0; 0x00 inverts to 0xFF, t is
        // (15 << 3) + 0x84 = 252, shifted left by 7 gives 32256, and the sign bit makes it 0x84 -
        // 32256 = -32124.
        for (int i = 0; i < 256; i++) {
            int u = ~i & 0xFF;
            int t = ((u & 0x0F) << 3) + 0x84;
            t <<= (u & 0x70) >> 4;
            DECODE_TABLE[i] = (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
        }
    }

    public final StreamWorker2 videoWorker;
    public final StreamWorker2 audioWorker;
    public final StreamWorker2 decodeWorker;
    public final ConnectTask uplink;

    /** Received mu-law frames waiting for the decoder. */
    public final LinkedList<byte[]> queue = new LinkedList<>();
    /** Frames pushed out of a full queue; while any wait here the decoder skips samples to catch up. */
    public final LinkedList<byte[]> backlog = new LinkedList<>();
    /** Mu-law chunks of microphone audio waiting to be sent. */
    public final LinkedList<byte[]> audioQueue = new LinkedList<>();

    public volatile boolean blocked = false;
    public volatile boolean unavailable = false;
    public volatile boolean muted = false;
    public volatile boolean online = false;
    public volatile boolean recording = false;
    public volatile boolean playing = false;
    public boolean normalize = false;
    /**
     * Set first by close, so isStreaming and isRunning turn false and the setters no longer start
     * workers.
     */
    public volatile boolean closed = false;
    /** Moving average of the time between video frames, in ms. */
    public int latency = 0;
    /** Counts sent chunks; it is the nonce of encrypted chunks. */
    public long packetCounter = 0;
    /** When set, every chunk sent is also written here. */
    public FileOutputStream recordingStream;
    /**
     * Gets one of the codes listed on ErrorListener.
     */
    public ErrorListener errorListener;

    public final RollingAverage quality = new RollingAverage(8);

    /**
     * Builds the workers but starts none; a null config leaves their tags unset.
     */
    public AudioPlayer(CameraConfig config) {
        super(config);
        this.videoWorker = new StreamWorker2(this, 0);
        this.videoWorker.name = "http-video";
        this.audioWorker = new StreamWorker2(this, 1);
        this.audioWorker.name = "http-audio";
        this.decodeWorker = new StreamWorker2(this, 2);
        this.decodeWorker.name = "ulaw-decoder";
        this.uplink = new ConnectTask(this);
        this.uplink.name = "http-transmit";
        if (config != null) {
            this.videoWorker.tag = config.mac;
            this.audioWorker.tag = config.mac;
            this.decodeWorker.tag = config.mac;
            this.uplink.tag = config.mac;
        }
    }

    /** Turns one 16-bit sample into a mu-law byte (G.711). */
    public static byte encodeSample(short sample) {
        // The magnitude is clamped to 32635 so that adding the 0x84 bias stays within 15 bits, and
        // the highest set bit from 14 down to 8 gives the exponent. Example: sample 0 becomes
        // 0x84, none of those bits is set so the exponent is 0, the mantissa is (0x84 >> 3) & 0x0F
        // = 0, and inverting gives 0xFF, which DECODE_TABLE maps back to 0.
        int pcm = sample;
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) {
            pcm = -pcm;
        }
        if (pcm > 32635) {
            pcm = 32635;
        }
        pcm += 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    /**
     * Opens a frame or chunk of an encrypted session: RC4 streams go through the session's cipher;
     * ChaCha20-Poly1305 chunks start with their 8-byte nonce. Returns null when it does not open.
     */
    public static byte[] decrypt(AudioPlayer player, byte[] data, int length, Cipher cipher) {
        CipherType type = player.config.encryptionType;
        try {
            if (type == CipherType.RC4) {
                // RC4 needs no nonce; the one cipher object carries its state from frame to frame,
                // so frames must reach it in order.
                return cipher == null ? null : cipher.update(data, 0, length);
            }
            // Eight bytes or fewer hold at most the nonce, so there is nothing to open; bytes past
            // length are never read.
            if (length <= 8) {
                return null;
            }
            byte[] nonce = Arrays.copyOfRange(data, 0, 8);
            byte[] sealed = Arrays.copyOfRange(data, 8, length);
            return Logger.decryptChaCha20Poly1305(type, sealed, nonce, player.config.sessionKey);
        } catch (Exception e) {
            return null;
        }
    }

    /** Closes a finished request quietly. */
    public static void cleanup(AudioPlayer player, HttpURLConnection connection, LineInputStream stream) {
        // Separate tries, so a stream that fails to close still gets its connection disconnected.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignored) {
        }
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception ignored) {
        }
    }

    /** The intercom accepted the audio request: start decoding what it sends. */
    public static void startSession(AudioPlayer player) {
        // Cleared under the queue monitor so the decoder does not start on frames from an earlier
        // request, and catch-up skipping is off at the start.
        synchronized (player.queue) {
            player.queue.clear();
            player.backlog.clear();
            player.normalize = false;
        }
        StreamSession.updateTask(player.decodeWorker, true, false);
    }

    /** Queues one received mu-law frame for the decoder. */
    public static void emitFrame(AudioPlayer player, byte[] frame) {
        // Example with maxQueue 10: an 11th frame moves the oldest to backlog and normalize turns
        // on; once a later call leaves 4 frames, below 5, backlog is emptied and normalize turns
        // off. backlog is capped at maxQueue too, dropping its oldest.
        synchronized (player.queue) {
            player.queue.offer(frame);
            while (player.queue.size() > player.maxQueue) {
                player.backlog.offer(player.queue.poll());
                if (player.backlog.size() > player.maxQueue) {
                    player.backlog.poll();
                }
            }
            if (player.queue.size() < player.maxQueue / 2) {
                player.backlog.clear();
            }
            player.normalize = !player.backlog.isEmpty();
            player.queue.notify();
        }
    }

    /** The transmit connection is up: audio that piled up before is stale and is dropped. */
    public static void onConnected(AudioPlayer player) {
        synchronized (player.audioQueue) {
            player.audioQueue.clear();
        }
    }

    /** The video loop runs while something wants pictures or sizes. */
    public final boolean isStreaming() {
        return !this.closed && (hasDataSink() || hasSizeListener());
    }

    /** The audio loops run while a player is attached. */
    public final boolean isRunning() {
        return !this.closed && hasAudioSink();
    }

    /** The worker that fetches the video; the RTSP session supplies its own. */
    public StoppableRunnable getSessionCallback() {
        return this.videoWorker;
    }

    /**
     * Goes through getSessionCallback so a subclass's own video task is the one started or
     * stopped.
     */
    public final void updateVideoTask() {
        StreamSession.updateTask(getSessionCallback(), isStreaming(), false);
    }

    @Override
    public void onAudioFrame(short[] frame, boolean quiet) {
        if (!this.recording || frame == null) {
            return;
        }
        // One byte per sample, so a 160-sample frame gives a 160-byte chunk; while muted, zeros
        // are encoded instead, so chunks keep flowing at the same rate.
        byte[] chunk = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            chunk[i] = encodeSample(this.muted ? 0 : frame[i]);
        }
        synchronized (this.audioQueue) {
            this.audioQueue.offer(chunk);
            // Oldest chunks are dropped past maxQueue, then any thread waiting on the monitor is
            // woken.
            while (this.audioQueue.size() > this.maxQueue) {
                this.audioQueue.poll();
            }
            this.audioQueue.notify();
        }
    }

    @Override
    public void setAudioSink(AudioFrameSink sink) {
        super.setAudioSink(sink);
        // The reader runs while a sink is attached and the session is open; the decoder is started
        // by startSession, not here, but stops as soon as the sink is removed.
        StreamSession.updateTask(this.audioWorker, sink != null && !this.closed, false);
        if (sink == null) {
            StreamSession.updateTask(this.decodeWorker, false, false);
        }
    }

    @Override
    public void setDataSink(DecoderSink sink, boolean audio) {
        super.setDataSink(sink, audio);
        updateVideoTask();
    }

    @Override
    public void setSizeListener(FrameListener listener) {
        super.setSizeListener(listener);
        updateVideoTask();
    }

    @Override
    public void setRecording(boolean enabled) {
        this.recording = enabled;
        // Turning recording off drops unsent chunks so a later start sends no old audio; the
        // uplink runs only while recording on an open session.
        if (!enabled) {
            synchronized (this.audioQueue) {
                this.audioQueue.clear();
            }
            if (this.statusCallback != null) {
                this.statusCallback.hideProgress();
            }
        }
        StreamSession.updateTask(this.uplink, enabled && !this.closed, false);
    }

    @Override
    public void setPlaying(boolean enabled) {
        this.playing = enabled;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setPaused(boolean paused) {
        this.connected = paused;
    }

    /** Video quality in percent of the 8 frames a second asked for, over the last ten calls. */
    @Override
    public int getStatus() {
        // Counts the frames seen since the last call, caps the count at the threshold, puts it in
        // place of the oldest window entry and then resets the sink, so each call measures one
        // interval. Example: with a threshold of 8, a count of 12 is stored as 8; with no data
        // sink, 0 is stored.
        int frames = this.dataSink != null ? this.dataSink.getCount() : 0;
        RollingAverage stats = this.quality;
        stats.window.removeFirst();
        stats.window.addLast(frames > stats.threshold ? stats.threshold : frames);
        stats.updatePercent();
        if (this.dataSink != null) {
            this.dataSink.reset();
        }
        return stats.percent;
    }

    @Override
    public TransportType getTransport() {
        return TransportType.LAN;
    }

    @Override
    public StoppableRunnable getTask() {
        return getSessionCallback();
    }

    @Override
    public void close() throws java.io.IOException {
        this.closed = true;
        // Consumers stop before the readers that feed them, and the base session closes last.
        StreamSession.updateTask(this.uplink, false, false);
        StreamSession.updateTask(this.decodeWorker, false, false);
        StreamSession.updateTask(this.audioWorker, false, false);
        StreamSession.updateTask(getSessionCallback(), false, false);
        super.close();
    }

    @Override
    public String toString() {
        return "CameraHttp[" + (this.config != null ? this.config.mac : null) + "]";
    }
}
