/*
 * Each worker runs a blocking loop on the thread it is given and stops when killed, interrupted,
 * or when its source loses the listeners or sinks it needs. The UDP loop waits for an intercom
 * address, checks payment and block status, then alternates keep-alive sends with one-second
 * receives that it hands to CameraUdp.handlePacket. The JPEG loop takes the latest buffered frame
 * under the decoder lock and decodes it to a bitmap; the Speex loop decodes queued packets into
 * 160-sample frames and applies gain. The RTSP loop retries playback with a growing delay. On exit
 * each loop cleans up, by sending the close sequence and closing the socket or by stopping RTSP.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.peripheral.settings.SettingsCallbacks;

import de.solnotia.rtsp.RtspClient;
import de.solnotia.speex.Speex;

import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;


/**
 * Runs one of four loops chosen by mode: 1 pumps a CameraUdp socket, 2 decodes JPEG frames, 0
 * decodes Speex audio, and any other value drives the RTSP session (net.veltavo.StreamSession). The source is cast to the
 * type that matches the mode, so a mismatched pair throws ClassCastException on entry.
 */
public final class StreamWorker extends StoppableRunnable {
    public final Closeable source;
    public final int mode;

    @Override // java.lang.Runnable
    public void run() {
        switch (mode) {
            case 1:
                CameraUdp cameraUdp = (CameraUdp) source;
                Thread.currentThread().setName(toString());
                try {
                    if (cameraUdp.config.notifyEnabled) {
                        cameraUdp.dispatchState(CameraStatus.NONE, tag);
                    }
                    // One 16384-byte packet object is reused for every receive; a longer datagram
                    // is cut to that size.
                    DatagramPacket dgram = new DatagramPacket(new byte[16384], 16384);
                    try {
                        InetSocketAddress address;
                        // Polls every 500 ms until the config has an intercom address; checkKilled
                        // lets a kill end this wait with InterruptedException.
                        while (true) {
                            address = cameraUdp.config.intercomAddress;
                            if (address != null) {
                                break;
                            }
                            checkKilled();
                            InetSocketAddress address2 = cameraUdp.config.intercomAddress;
                            if (address2 != null) {
                                address2.toString();
                            }
                            Thread.sleep(500L);
                        }
                        if (address != null) {
                            address.toString();
                        }
                        cameraUdp.config.getClass();
                        cameraUdp.config.getClass();
                        // Without paidWan the worker reports NOT_PAID and ends; the outer finally
                        // still sends the close sequence and closes the socket.
                        if (!cameraUdp.config.paidWan) {
                            cameraUdp.dispatchState(CameraStatus.NOT_PAID, tag);
                            return;
                        }
                        cameraUdp.config.getClass();
                        // With notifications on and status code 8, the worker reports BLOCKED,
                        // marks itself killed and closes the CameraUdp before returning.
                        if (cameraUdp.config.notifyEnabled && cameraUdp.config.getStatusCode() == 8) {
                            Log.getStackTraceString(new Exception());
                            cameraUdp.dispatchState(CameraStatus.BLOCKED, tag);
                            killed = true;
                            cameraUdp.close();
                            return;
                        }
                        // setSocketAddress throws IllegalArgumentException for a null or
                        // unsupported address; the catch below then ends the worker, with the
                        // outer finally still run.
                        dgram.setSocketAddress(cameraUdp.config.intercomAddress);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    try {
                        // Buffered frames are cleared before the first receive.
                        cameraUdp.jitterBuffer.clearFrames();
                        // jWrite is the time of the last keep-alive send and jRead the time of the
                        // last packet taken; both start at 0.
                        long jWrite = 0;
                        long jRead = 0;
                        long holdUntil = 0;
                        // Runs while at least one sink or listener is attached; once all are gone
                        // the loop ends and the close sequence is sent.
                        while (cameraUdp.hasSizeListener() || cameraUdp.hasDataSink() || cameraUdp.hasAudioSink()) {
                            checkKilled();
                            // While active, the counter is reset and the loop idles in two-second
                            // sleeps without touching the socket.
                            if (cameraUdp.active) {
                                cameraUdp.frameCount = 0;
                                Thread.sleep(2000L);
                            } else {
                                try {
                                    if (Thread.interrupted()) {
                                        throw new InterruptedException();
                                    }
                                    // A closed socket is replaced, and jWrite is reset to 0 so the
                                    // check below sends a keep-alive at once.
                                    if (cameraUdp.socket.isClosed()) {
                                        jWrite = 0;
                                        try {
                                            cameraUdp.socket = cameraUdp.socket.getLocalPort() > 0 ? new DatagramSocket(cameraUdp.socket.getLocalPort()) : new DatagramSocket();
                                        } catch (BindException e) {
                                            // the previous local port is taken, fall back to any free port
                                            cameraUdp.socket = new DatagramSocket();
                                        }
                                    }
                                    // keep-alive every 15 s while both sides agree, every 500 ms otherwise
                                    if (jWrite + (cameraUdp.flags == cameraUdp.remoteFlagA ? 15000 : 500) < System.currentTimeMillis()) {
                                        jWrite = System.currentTimeMillis();
                                        cameraUdp.sendStatus(false);
                                    }
                                    // receive blocks for at most one second, so kills and sink
                                    // changes are re-checked about once a second even with no
                                    // traffic.
                                    cameraUdp.socket.setSoTimeout(1000);
                                    cameraUdp.socket.receive(dgram);
                                    // active is read again after the blocking receive; if it
                                    // turned true meanwhile, the packet is dropped.
                                    if (!cameraUdp.active) {
                                        jRead = System.currentTimeMillis();
                                        cameraUdp.lastActivity = jRead;
                                        CameraUdp.handlePacket(cameraUdp, dgram);
                                        if (cameraUdp.config.notifyEnabled) {
                                            cameraUdp.dispatchState(CameraStatus.PLAYING, tag);
                                        }
                                    }
                                    if (((cameraUdp.flags | cameraUdp.remoteFlagA) & 6) != 0 && holdUntil < jRead) {
                                        holdUntil = jRead + 2000;
                                    }
                                } catch (SocketTimeoutException e) {
                                    // A timeout alone is tolerated for 15 s after the last packet:
                                    // with the last packet at 100000, a timeout at 112000 just
                                    // continues, one at 116000 resets the remote flags to 0, 0 as
                                    // any other I/O error does. As jRead starts at 0, a timeout
                                    // before any packet resets them at once.
                                    if (jRead + 15000 >= System.currentTimeMillis()) {
                                        continue;
                                    }
                                    cameraUdp.onRemoteFlags(0, 0);
                                } catch (IOException e2) {
                                    cameraUdp.onRemoteFlags(0, 0);
                                }
                            }
                        }
                    } finally {
                        // The close sequence runs both here and again in the outer finally, so it must
                        // tolerate being called twice.
                        cameraUdp.sendCloseSequence();
                    }
                } catch (InterruptedException e3) {
                    // Kills and interrupts are printed; any other exception ends the worker
                    // silently, and the finally still closes the socket.
                    e3.printStackTrace();
                } catch (Exception e3) {
                } finally {
                    try {
                        cameraUdp.sendCloseSequence();
                        cameraUdp.socket.close();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                return;

            case 2:
                JpegDecoder dec = (JpegDecoder) source;
                // The shared decoder is stopped and started again with each live view: a kill from before this
                // run began (its run cancelled before it started, or still ending) is not this run's; the
                // interrupt of the cancel that comes with each kill ends a run.
                killed = false;
                try {
                    while (true) {
                        checkKilled();
                        if (Thread.interrupted()) throw new InterruptedException();
                        byte[] buf;
                        synchronized (dec.lock) {
                            // Takes and clears the single data slot, waiting up to 10 s if it is
                            // empty; buf is null when the wait ends with nothing posted.
                            if (dec.data == null) dec.lock.wait(10000L);
                            buf = dec.data;
                            dec.data = null;
                        }
                        // A taken buffer is acted on only after more than a second has passed
                        // since dec.lastFrameMillis: with 5000 there, it is dropped at 5800 and
                        // handled at 6200.
                        if (dec.lastFrameMillis + 1000L < System.currentTimeMillis()) {
                            if (buf != null) {
                                DecodeListener listener;
                                // An empty buffer skips decoding and signals onStarted, as does a
                                // buffer that BitmapFactory cannot decode; a decoded bitmap goes
                                // to onDecoded.
                                if (buf.length == 0) {
                                    listener = dec.listener;
                                    if (listener == null) continue;
                                } else {
                                    Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                                    if (bmp != null) {
                                        DecodeListener decodedListener = dec.listener;
                                        if (decodedListener != null) decodedListener.onDecoded(bmp);
                                        continue;
                                    }
                                    listener = dec.listener;
                                    if (listener == null) continue;
                                }
                                listener.onStarted();
                            } else {
                                // A wait that ended with nothing posted reports onFailed.
                                DecodeListener listener = dec.listener;
                                if (listener == null) continue;
                                listener.onFailed();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Cleared on exit as well, so the kill that ended this run does not carry into
                    // the next run of the same worker.
                    killed = false;
                    return;
                }

            case 0:
                try {
                    // One decoder serves the whole run, and the same out array is passed to the
                    // listener every frame and overwritten by the next decode.
                    Speex sp = new Speex();
                    sp.openDecoder();
                    short[] out = new short[160];
                    while (true) {
                        SequencedPacket p;
                        synchronized (((SpeexDecoderStream) source).frames) {
                            // Blocks on the frames monitor until a packet is queued; an interrupt
                            // during the wait ends the worker through the catch below.
                            if (((SpeexDecoderStream) source).frames.isEmpty()) {
                                ((SpeexDecoderStream) source).frames.wait();
                            }
                            p = (SequencedPacket) ((SpeexDecoderStream) source).frames.poll();
                        }
                        AudioFrameSink listener = ((SpeexDecoderStream) source).listener;
                        // With no listener the packet is still taken off the queue and dropped
                        // undecoded.
                        if (listener != null) {
                            byte[] da = p.data;
                            // A packet that does not decode to exactly 160 samples throws a
                            // RuntimeException that is not caught here and ends the thread.
                            if (sp.decode(da, 0, da.length, out) != 160) {
                                throw new RuntimeException("speex frame does not decode to 160 samples");
                            }
                            int g = ((SpeexDecoderStream) source).gain;
                            // gain in integer steps: boost above -100, attenuate below
                            float df = g > -100 ? g / 100 + 1 : 100f / (100 - g);
                            // Worked factors: gain 0 gives 1; 250 gives 250/100 = 2 in integer
                            // division, so 3; -50 gives 0 + 1 = 1, no change; -100 gives 100/200 =
                            // 0.5; -300 gives 0.25.
                            for (int i = 0; i < 160; i++) {
                                float s2 = out[i] * df;
                                // Samples are clamped to ±32767 before the cast, so loud frames
                                // saturate instead of wrapping; even an input of -32768 at factor
                                // 1 comes out as -32767.
                                if (s2 > 32767.0f) {
                                    s2 = 32767.0f;
                                } else if (s2 < -32767.0f) {
                                    s2 = -32767.0f;
                                }
                                out[i] = (short) s2;
                            }
                            listener.onAudioFrame(out, false);
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }

            default:
                net.veltavo.StreamSession session = (net.veltavo.StreamSession) source;
                try {
                    // Returns at once when notifications are off; the finally still stops RTSP.
                    if (!session.config.notifyEnabled) {
                        return;
                    }
                    session.dispatchState(CameraStatus.NONE, tag);
                    // With a media URL, registration is refreshed once before the loop.
                    if (session.config.mediaUrl != null) {
                        session.refreshRegistration(false);
                    }
                    // nextAttempt starts as an epoch time long past, so the first try does not
                    // wait.
                    long nextAttempt = 1000L;
                    int retryDelay = 1000;
                    int attempts = 0;
                    while (true) {
                        // Ends the worker when the data sink goes away or the config is no longer
                        // fresh, and spins without sleeping while the session is unavailable.
                        do {
                            if (!session.hasDataSink()) {
                                return;
                            }
                            checkKilled();
                            if (!session.config.fresh) {
                                return;
                            }
                        } while (session.unavailable);
                        if (Thread.interrupted()) throw new InterruptedException();
                        long wait = nextAttempt - System.currentTimeMillis();
                        if (wait > 0L) Thread.sleep(wait);
                        // The gap before the next try uses the delay from before this round's
                        // increase: the first four gaps are 1 s, then 2 s, 3 s and so on, stopping
                        // at 10 s.
                        nextAttempt = System.currentTimeMillis() + retryDelay;
                        // back off by one second per attempt after the third, up to ten seconds
                        if (retryDelay < 10000) {
                            if (attempts > 2) retryDelay += 1000;
                            attempts++;
                        }
                        // A remote camera must have a valid session first. Either that failure or a
                        // failed RTP registration skips to the next attempt after the back-off.
                        if (session.config.remote && !net.veltavo.StreamSession.needsRefresh(session) || !session.refreshRegistration(false)) {
                            continue;
                        }
                        // An RtspClient is fetched through getInstance on each attempt, with a
                        // SettingsCallbacks built from this worker and 18.
                        session.rtspClient = RtspClient.getInstance(new SettingsCallbacks(this, 18));
                        String url;
                        // A URL that cannot be built counts as missing: the loop sleeps 500 ms and
                        // tries again.
                        try {
                            url = session.config.getRtspUrl();
                        } catch (Exception e) {
                            e.printStackTrace();
                            url = null;
                        }
                        if (url != null) {
                            // The id passed to play hashes the current time with the URL, so it
                            // usually differs between attempts.
                            int hashCode = (System.currentTimeMillis() + "-" + url).hashCode();
                            RtspClient client = session.rtspClient;
                            CameraConfig config = session.config;
                            // A zero result means play succeeded; the loop then only checks for a
                            // kill and goes round again. Any other result sleeps retryDelay and
                            // clears the stored key, session time and secure session id.
                            if (client.play(url, hashCode, config.encryptionKey, config.address.getHostAddress(), session.config.cachePath, 8881, 8882, 1280, 720) == 0) {
                                checkKilled();
                            } else {
                                Thread.sleep(retryDelay);
                                CameraConfig failedConfig = session.config;
                                failedConfig.encryptionKey = null;
                                failedConfig.sessionTime = 0L;
                                failedConfig.secureSessionId = null;
                            }
                        } else {
                            Thread.sleep(500L);
                        }
                    }
                } catch (InterruptedException e) {
                    // RTSP is stopped here and again in the finally; the interrupt flag is set
                    // again so callers further up this thread can still see it.
                    net.veltavo.StreamSession.stopRtsp(session);
                    Thread.currentThread().interrupt();
                    Thread.currentThread().setName("Interrupted[" + this + "]");
                } catch (Exception e) {
                    // Any other exception is printed and ends the worker, with RTSP stopped in the
                    // finally.
                    e.printStackTrace();
                } finally {
                    net.veltavo.StreamSession.stopRtsp(session);
                }
        }
    }

    public StreamWorker(Closeable source, int mode) { super(); this.mode = mode; this.source = source; }

}
