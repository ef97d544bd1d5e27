/*
 * Runs a camera session over one UDP socket with the intercom. handlePacket takes each received
 * datagram: it decrypts sealed packets, tracks the remote state flags, assembles chunked video
 * frames for sendData and puts Speex audio frames in order in the jitter buffer. Microphone audio
 * arrives through onAudioFrame, is Speex-encoded and batched into one packet, then sealed with
 * ChaCha20-Poly1305 under the config's muxKey and a counter nonce. Status packets go out
 * unencrypted through sendRaw and say which streams are wanted. Each change of sink or listener
 * re-sends them and updates the receiver task. setActive sends a triple closing status and closes
 * the socket.
 */
package app.camera;

import app.action.TypedHolder;
import app.ui.CameraConnector;
import app.ui.LiveViewFragment;
import app.ui.VisibilityUpdater;

import de.solnotia.speex.Speex;

import net.digest.CipherType;

import app.task.ReloadRunnable;

import app.messaging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

public final class CameraUdp extends StreamSession implements AudioSink, RelayStreamSession {
    /**
     * Shared by every instance. It holds the time of the last successful encrypted send, which
     * onAudioFrame reads to decide whether a failure is old enough to report; close resets it to
     * 0.
     */
    public static long lastSentMillis = 0;
    /**
     * One frame of zero samples, encoded in place of the microphone input while muteInput is set;
     * its length matches the 160 samples onAudioFrame requires.
     */
    public static final short[] silence = new short[160];
    /**
     * Last flag pair seen in an incoming header; volatile, so a write by the packet handler is
     * visible to other threads reading it.
     */
    public volatile int remoteFlagA;
    public volatile int remoteFlagB;
    public DatagramSocket socket;
    /**
     * 24-bit counter written into each status packet; it advances only when a status packet is
     * built as far as the send.
     */
    public int packetCount = 0;
    /**
     * Audio frames handed to onAudioFrame since the last getStatus, which divides it by 10 for its
     * sample and resets it.
     */
    public int frameCount = 0;
    public final RollingAverage delayStats;
    public final FrameAssembly reassembly = new FrameAssembly();
    /**
     * Incoming audio ordering: pending holds frames that arrived out of order, and frames holds
     * those released in sequence.
     */
    public final SpeexDecoderStream jitterBuffer = new SpeexDecoderStream();
    /**
     * Set by setMuted; while true, outgoing frames are encoded from silence instead of the
     * samples.
     */
    public boolean muteInput = false;
    /**
     * Set by setPlaying; while true, received audio frames are parsed and discarded.
     */
    public boolean remoteMuted = false;
    /**
     * Opened on the first outgoing frame and dropped on any RuntimeException during encoding, so
     * the next frame opens a fresh one.
     */
    public Speex encoder;
    public int frameIndex = 0;
    /**
     * Set by the first non-quiet frame that shows the talking view; clearing it lets the next
     * non-quiet frame show it again.
     */
    public boolean sending;
    /**
     * Holds one outgoing audio packet, a header plus length-prefixed encoded frames, and is
     * cleared after each send attempt.
     */
    public final ByteBuffer sendBuffer = ByteBuffer.allocate(1500);
    public int pendingFrames = 0;
    /**
     * Encryption counter that starts at 1 and advances on every sendEncrypted call, even when no
     * key is set and nothing is sent, so each sealed packet of this session gets a distinct nonce.
     */
    public long nonce = 1;
    /**
     * Flag bits of the last status packet sent (1 size listener, 2 audio sink, 4 data sink); the
     * setters OR a bit in before sending.
     */
    public volatile int flags = 0;
    public final StreamWorker receiver;

    public CameraUdp(CameraConfig cameraConfig) throws SocketException {
        super(cameraConfig);
        // Assembly expects sequence 0 first, with an empty block map and a 64 KiB buffer that the
        // first chunk replaces unless its frame total is exactly 65536.
        this.reassembly.seq = 0;
        this.reassembly.received = new BitSet();
        this.reassembly.data = new byte[65536];
        this.remoteFlagA = 0;
        this.remoteFlagB = 0;
        this.receiver = new StreamWorker(this, 1);
        this.socket = new DatagramSocket();
        this.receiver.tag = cameraConfig.mac;
        this.receiver.name = "udp-receive";
        // The rolling window that getStatus feeds, built with 1 when tcpMode is set and otherwise
        // 3.
        this.delayStats = new RollingAverage(this.tcpMode ? 1 : 3);
    }

    /**
     * Parses one received datagram against this session's state. After optional decryption, byte 0
     * is the type, bytes 1-3 a big-endian 24-bit sequence (00 01 02 gives 258) and bytes 4-5 the
     * remote flags. Unknown types throw IOException, while packets that cannot be decrypted are
     * dropped silently.
     */
    public static void handlePacket(CameraUdp session, DatagramPacket packet) throws IOException, InterruptedException {
        byte[] data = packet.getData();
        int length = packet.getLength();
        // encrypted packet: marker byte, 8 byte nonce, sealed payload
        if (data[0] == -31) {
            // The payload runs from byte 9 to the datagram length, so a 100-byte datagram carries
            // 91 bytes of sealed payload.
            byte[] packetNonce = Arrays.copyOfRange(data, 1, 9);
            int offset = packetNonce.length + 1;
            byte[] payload = Arrays.copyOfRange(data, offset, length - packetNonce.length - 1 + offset);
            CameraConfig config = session.config;
            if (config != null) {
                String muxKey = config.muxKey;
                if (muxKey != null) {
                    // The key is the ASCII bytes of muxKey; a null result leaves data null, and
                    // the packet is dropped below.
                    data = Logger.decryptChaCha20Poly1305(CipherType.CHACHA20_POLY1305, payload, packetNonce, muxKey.getBytes("US-ASCII"));
                    if (data != null) {
                        // The plaintext length replaces the datagram length for all parsing that
                        // follows.
                        length = data.length;
                    }
                } else {
                    // Without a config or muxKey an encrypted packet cannot be opened and is
                    // dropped.
                    data = null;
                }
            } else {
                data = null;
            }
        }
        if (data == null) {
            return;
        }
        byte type = data[0];
        int seq = (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
        byte flagA = data[4];
        byte flagB = data[5];
        // The flags are forwarded only when either byte differs from the stored pair. The byte is
        // sign-extended when compared, the same way it was when stored.
        if (flagA != session.remoteFlagA || flagB != session.remoteFlagB) {
            session.onRemoteFlags(flagA, flagB);
            session.remoteFlagA = flagA;
            session.remoteFlagB = flagB;
        }
        // Type 17 is a control packet. flagA 5 reports BLOCKED and 6 reports AUDIO_BLOCKED with
        // the receiver's tag; each then marks the receiver killed and closes the session. 7 passes
        // 1 to eventSink, and any other value is ignored.
        if (type == 17) {
            StoppableRunnable worker;
            if (flagA == 5) {
                StoppableRunnable current = session.receiver;
                // Without a receiver there is no tag to report, so nothing is dispatched or
                // closed.
                if (current == null) {
                    return;
                }
                session.dispatchState(CameraStatus.BLOCKED, current.tag);
                worker = session.receiver;
            } else {
                if (flagA != 6) {
                    if (flagA == 7) {
                        if (session.eventSink != null) {
                            session.eventSink.onValue(1);
                            return;
                        }
                    }
                    return;
                }
                StoppableRunnable current = session.receiver;
                if (current == null) {
                    return;
                }
                session.dispatchState(CameraStatus.AUDIO_BLOCKED, current.tag);
                worker = session.receiver;
            }
            // The receiver is flagged killed before close runs, so the flag is already set while
            // close cancels tasks and starts the reload thread.
            worker.killed = true;
            session.close();
        } else if (type != 18) {
            if (type != 49 && type != 50) {
                if (type == 52) {
                    // chunked frame, reassembled in 256 byte blocks
                    FrameAssembly cache = session.reassembly;
                    ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
                    // A newer sequence abandons the frame in progress: sendData gets an empty
                    // array, the block map is cleared and assembly restarts at that sequence.
                    // Older sequences fail the next test and are ignored.
                    if (seq > cache.seq) {
                        session.sendData(new byte[0]);
                        ((BitSet) cache.received).clear();
                        cache.seq = seq;
                        cache.data = null;
                    }
                    if (seq == cache.seq) {
                        // A chunk has the 6-byte header, a 4-byte frame total and a 4-byte offset,
                        // so anything shorter than 14 bytes carries no data.
                        if (length < 14) {
                            return;
                        }
                        ((Buffer) buffer).position(6);
                        int total = buffer.getInt();
                        int offset = buffer.getInt();
                        // The chunk must fit inside the frame, so offset plus the remaining bytes
                        // may not pass total; total 1000 with 232 bytes left allows an offset up
                        // to 768.
                        if (total < 0 || offset < 0 || offset > total - buffer.remaining()) {
                            return;
                        }
                        byte[] current = (byte[]) cache.data;
                        // A different total means a new frame size, so the buffer and the block
                        // map start over.
                        if (current == null || total != current.length) {
                            ((BitSet) cache.received).clear();
                            cache.data = new byte[total];
                        }
                        // Copies in pieces of at most 256 bytes and marks block offset / 256 for
                        // each; 232 bytes at offset 768 mark block 3.
                        while (buffer.remaining() > 0) {
                            int min = Math.min(buffer.remaining(), 256);
                            buffer.get((byte[]) cache.data, offset, min);
                            ((BitSet) cache.received).set(offset / 256);
                            offset += min;
                        }
                        // The frame is complete when every block from 0 to (total - 1) / 256 is
                        // set. For total 1000 that is blocks 0-3, so nextClearBit must return 4.
                        // The frame then goes to sendData, and the following sequence is expected
                        // next.
                        if (((BitSet) cache.received).nextClearBit(0) > (total - 1) / 256) {
                            session.sendData((byte[]) cache.data);
                            cache.data = null;
                            ((BitSet) cache.received).clear();
                            cache.seq++;
                            return;
                        }
                    }
                    return;
                }
                // Type 63's payload is not read. A newer sequence flushes the frame in progress as
                // type 52 does, and a matching sequence hands sendData null.
                if (type == 63) {
                    FrameAssembly cache = session.reassembly;
                    if (seq > cache.seq) {
                        session.sendData(new byte[0]);
                        ((BitSet) cache.received).clear();
                        cache.seq = seq;
                        cache.data = null;
                    }
                    if (seq == cache.seq) {
                        session.sendData(null);
                    }
                    return;
                }
                switch (type) {
                    case 33:
                    case 34:
                    case 35:
                        break;
                    case 36: {
                        // audio packet: a sequence of 7 byte headers, each followed by one encoded frame
                        int position = 0;
                        while (position + 7 <= length) {
                            // In each frame header, bytes 1-3 are a 24-bit frame sequence and byte
                            // 6 the encoded size; bytes 0, 4 and 5 are not read.
                            int frameSeq = (data[position + 1] & 0xff) << 16 | (data[position + 2] & 0xff) << 8
                                    | data[position + 3] & 0xff;
                            int sizeIndex = position + 6;
                            position += 7;
                            byte size = data[sizeIndex];
                            // The size byte is signed, so sizes over 127 read as negative. Those,
                            // and sizes running past the packet end, stop parsing the rest of the
                            // packet.
                            if (size < 0 || size > length - position) {
                                break;
                            }
                            byte[] frameData = new byte[size];
                            System.arraycopy(data, position, frameData, 0, size);
                            position += size;
                            if (!session.remoteMuted) {
                                SpeexDecoderStream stream = session.jitterBuffer;
                                // A small sequence after a large last one counts as a counter
                                // restart: lastSeq 600 and frameSeq 5 reset lastSeq to 0, so the
                                // frame is accepted.
                                if (frameSeq < 250 && stream.lastSeq > frameSeq + 250) {
                                    stream.lastSeq = 0;
                                }
                                // Frames below lastSeq were already passed and are dropped. A
                                // frame equal to lastSeq passes this test but never matches
                                // lastSeq + 1, so it can leave pending only through the size limit
                                // below.
                                if (frameSeq < stream.lastSeq) {
                                    continue;
                                }
                                SequencedPacket frame = new SequencedPacket(frameSeq, frameData);
                                // A frame already waiting, as judged by the pending queue's
                                // contains, is skipped.
                                if (stream.pending.contains(frame)) {
                                    continue;
                                }
                                stream.pending.add(frame);
                                // Releases frames while the head of pending is the next expected
                                // sequence, or while more than 30 wait, which skips a gap that
                                // never fills. With lastSeq 10, frame 12 waits; when 11 arrives,
                                // 11 and then 12 are released.
                                while (!stream.pending.isEmpty() && ((SequencedPacket) stream.pending.peek()).sequence == stream.lastSeq + 1
                                        || stream.pending.size() > 30) {
                                    SequencedPacket next = (SequencedPacket) stream.pending.poll();
                                    stream.lastSeq = next.sequence;
                                    // Offer and notify happen under the frames monitor, so a
                                    // thread waiting on it wakes for the new frame.
                                    synchronized (stream.frames) {
                                        stream.frames.offer(next);
                                        stream.frames.notify();
                                    }
                                }
                            }
                        }
                        return;
                    }
                    default:
                        throw new IOException("got unknown " + type + " " + seq);
                }
            }
            throw new IOException("unexpected packet type: " + type);
        }
    }

    /**
     * Takes the intercom's state flags from the packet header. Until they match the flags this
     * side asked for, the receive loop sends its status every 500 ms instead of every 15 s.
     */
    public final void onRemoteFlags(int flagA, int flagB) {
        this.remoteFlagA = flagA;
        this.remoteFlagB = flagB;
    }

    /**
     * Seals the first position() bytes of the buffer and sends the marker, the 8-byte nonce and
     * the ciphertext, the layout handlePacket unpacks.
     */
    public final void sendEncrypted(ByteBuffer buffer) throws IOException {
        if (buffer.position() < 4) {
            throw new IOException("invalid packet: " + buffer.position());
        }
        byte[] nonceBytes = new byte[8];
        // The nonce is the counter in little-endian order; nonce 258 gives bytes 02 01 00 00 00 00
        // 00 00.
        for (int i = 0; i < 8; i++) {
            nonceBytes[i] = (byte) (int) (this.nonce >> i * 8);
        }
        CameraConfig config = this.config;
        // Without a config or muxKey nothing is sent, but the nonce still advances below.
        if (config != null) {
            String muxKey = config.muxKey;
            if (muxKey != null) {
                byte[] sealed = Logger.encryptChaCha20Poly1305(CipherType.CHACHA20_POLY1305, buffer.array(), buffer.position(), nonceBytes,
                        muxKey.getBytes("US-ASCII"));
                int size = sealed.length + 9;
                byte[] packet = new byte[size];
                packet[0] = -31;
                System.arraycopy(nonceBytes, 0, packet, 1, 8);
                System.arraycopy(sealed, 0, packet, 9, sealed.length);
                sendRaw(size, packet);
            }
        }
        this.nonce += 1;
    }

    /**
     * Sends the first length bytes to the configured intercom address. Every exception, including
     * a send on a socket closed by setActive, is caught and dropped, so callers never learn of a
     * failure.
     */
    public final void sendRaw(int length, byte[] bytes) {
        try {
            InetSocketAddress inetSocketAddress = this.config.intercomAddress;
            Logger.debug(2);
            this.socket.isClosed();
            this.socket.send(new DatagramPacket(bytes, 0, length, inetSocketAddress));
        } catch (Exception e) {
        }
    }

    /**
     * Builds and sends an unencrypted status packet saying which streams this side wants. The
     * layout is type 2, the 24-bit packetCount, appId length and bytes, statusCode length and
     * bytes, the flag bits, the wanted video type and the wanted audio type. With closing set all
     * bits are 0 and the defaults 63 and 47 are sent.
     */
    public final void sendStatus(boolean closing) throws IOException {
        byte flagBits = 0;
        int videoType = 63;
        int audioType = 47;
        if (!closing) {
            // Bit 1 marks a size listener. Bit 4 switches video to chunked type 52 and bit 2
            // switches audio to type 36, the types handlePacket assembles.
            if (hasSizeListener()) {
                flagBits = (byte) 1;
            }
            if (hasDataSink()) {
                videoType = 52;
                flagBits |= 4;
            }
            if (hasAudioSink()) {
                flagBits |= 2;
                audioType = 36;
            }
        }
        ByteBuffer allocate = ByteBuffer.allocate(192);
        allocate.put((byte) 2);
        allocate.put((byte) (this.packetCount >> 16));
        allocate.put((byte) (this.packetCount >> 8));
        allocate.put((byte) this.packetCount);
        String str;
        // Only the last 16 characters of appId are sent, so ABCDEFGHIJKLMNOPQRS becomes
        // DEFGHIJKLMNOPQRS; a null appId sends the four letters null.
        if (this.config.appId == null) {
            str = "null";
        } else if (this.config.appId.length() < 16) {
            str = this.config.appId;
        } else {
            str = this.config.appId.substring(this.config.appId.length() - 16);
        }
        byte[] bytes = str.getBytes();
        allocate.put((byte) bytes.length);
        allocate.put(bytes);
        // Without a statusCode nothing is sent, packetCount does not advance and flags keeps its
        // old value.
        if (this.config.statusCode == null) {
            return;
        }
        // statusCode is not shortened; if its bytes overflow the room left in the 192-byte buffer,
        // put throws BufferOverflowException.
        bytes = this.config.statusCode.getBytes();
        allocate.put((byte) bytes.length);
        allocate.put(bytes);
        allocate.put(flagBits);
        allocate.put((byte) videoType);
        allocate.put((byte) audioType);
        this.packetCount++;
        String mac = this.config.mac;
        String statusCode = this.config.statusCode;
        DatagramSocket datagramSocket = this.socket;
        if (datagramSocket != null) {
            datagramSocket.isClosed();
        }
        Logger.debug(2);
        if (allocate.position() < 4) {
            throw new IOException("invalid packet: " + allocate.position());
        }
        bytes = allocate.array();
        sendRaw(allocate.position(), bytes);
        // Records the bits just sent, replacing any bits the setters ORed in.
        this.flags = flagBits;
    }

    /**
     * Sends three closing status packets 20 ms apart, giving the intercom three chances to receive
     * a datagram; interruptions and errors are only printed.
     */
    public final void sendCloseSequence() {
        this.sending = false;
        try {
            sendStatus(true);
            Thread.sleep(20);
            sendStatus(true);
            Thread.sleep(20);
            sendStatus(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setRecording(boolean recording) {
        // Stopping hides the progress view. In both cases sending is cleared, so the next
        // non-quiet frame shows the talking view again.
        if (!recording) {
            TypedHolder callback = this.statusCallback;
            if (callback != null) {
                callback.hideProgress();
            }
        }
        this.sending = false;
    }

    @Override
    public final void setMuted(boolean muted) {
        this.muteInput = muted;
    }

    @Override
    public final void setPaused(boolean connected) {
        this.connected = connected;
    }

    @Override
    public final void setDataSink(DecoderSink decoderSink, boolean deferUpdate) {
        this.dataSink = decoderSink;
        // With deferUpdate the receiver task is left as it is; otherwise removing the sink also
        // clears sending.
        if (!deferUpdate) {
            if (decoderSink == null) {
                this.sending = false;
            }
            // The receiver task is told whether any of the three consumers is still attached.
            boolean needed = hasAudioSink() || hasDataSink() || hasSizeListener();
            StreamSession.updateTask(this.receiver, needed, false);
        }
    }

    @Override
    public final void setAudioSink(AudioFrameSink audioFrameSink) {
        Logger.debug(2);
        this.audioSink = audioFrameSink;
        SpeexDecoderStream speexDecoderStream = this.jitterBuffer;
        // Switches the decoder's listener, clears its queues and updates its worker for whether a
        // sink is set; the decoder gain follows channel.
        speexDecoderStream.listener = audioFrameSink;
        speexDecoderStream.clearQueues();
        StreamSession.updateTask(speexDecoderStream.worker, audioFrameSink != null, true);
        this.jitterBuffer.gain = this.channel;
        if (audioFrameSink != null) {
            try {
                // Bit 2 requests audio; the status goes out now only while the session is not
                // active, and failures are swallowed.
                this.flags |= 2;
                if (!this.active) {
                    sendStatus(false);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        StreamSession.updateTask(this.receiver, hasAudioSink() || hasDataSink() || hasSizeListener(), false);
    }

    @Override
    public final void setPlaying(boolean muted) {
        // The parameter is stored as remoteMuted, so true makes handlePacket parse and discard
        // received audio.
        this.remoteMuted = muted;
    }

    @Override
    public final void setSizeListener(FrameListener frameListener) {
        this.sizeListener = frameListener;
        if (frameListener != null) {
            try {
                // Bit 1 is announced at once, and failures of sendStatus are swallowed.
                this.flags |= 1;
                sendStatus(false);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        StreamSession.updateTask(this.receiver, hasAudioSink() || hasDataSink() || hasSizeListener(), false);
    }

    /**
     * Encodes one 160-sample microphone frame into the outgoing packet and sends it once five
     * frames are batched or more than 500 bytes are buffered. Quiet frames are still encoded and
     * sent; quiet only keeps the talking view from being shown.
     */
    @Override
    public final void onAudioFrame(short[] samples, boolean quiet) {
        ByteBuffer buffer = this.sendBuffer;
        Logger.debug(2);
        // The first non-quiet frame while not sending posts the talking view to the UI thread and
        // hides progress. It needs a statusCallback whose target is a CameraConnector owned by a
        // LiveViewFragment.
        if (!quiet && !this.sending) {
            TypedHolder callback = this.statusCallback;
            if (callback != null) {
                this.sending = true;
                CameraConnector cameraConnector = (CameraConnector) callback.target;
                LiveViewFragment fragment = (LiveViewFragment) cameraConnector.owner;
                try {
                    fragment.getActivity().runOnUiThread(new VisibilityUpdater(fragment, true, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((LiveViewFragment) cameraConnector.owner).setProgressVisible(false);
            }
        }
        this.frameCount++;
        // frameCount has already advanced. The check sits outside the try below, so a wrong length
        // reaches the caller instead of resetting the encoder.
        if (samples.length != 160) {
            throw new RuntimeException("must be 160 shorts long");
        }
        try {
            if (this.encoder == null) {
                this.encoder = new Speex();
                this.encoder.openEncoder(8);
                // Opening the encoder also asks for the receiver task to run.
                StreamSession.updateTask(this.receiver, true, false);
            }
            byte[] bArr = new byte[64];
            // A packet header is written only into an empty buffer: type 38, the 24-bit
            // frameIndex, appId length and last 16 characters, and maxQueue. With a 16-character
            // appId the header is 22 bytes.
            if (buffer.position() == 0) {
                buffer.put((byte) 38);
                buffer.put((byte) (this.frameIndex >> 16));
                buffer.put((byte) (this.frameIndex >> 8));
                buffer.put((byte) this.frameIndex);
                String str;
                if (this.config.appId == null) {
                    str = "null";
                } else if (this.config.appId.length() < 16) {
                    str = this.config.appId;
                } else {
                    str = this.config.appId.substring(this.config.appId.length() - 16);
                }
                byte[] bytes = str.getBytes();
                buffer.put((byte) bytes.length);
                buffer.put(bytes);
                buffer.put((byte) this.maxQueue);
                this.frameIndex++;
            }
            // Each frame is appended as a length byte and then the encoded bytes from the 64-byte
            // scratch array.
            int encoded = this.encoder.encode(this.muteInput ? silence : samples, bArr, 0);
            buffer.put((byte) encoded);
            buffer.put(bArr, 0, encoded);
            // With n-byte frames and a 22-byte header, five frames fill 22 + 5(n + 1) bytes before
            // the send.
            if (++this.pendingFrames >= 5 || buffer.position() > 500) {
                try {
                    sendEncrypted(buffer);
                    lastSentMillis = System.currentTimeMillis();
                } catch (IOException e) {
                    // A failed send is reported to eventSink as 2 only when the last success is
                    // over 5 s old; with lastSentMillis at 0, the first failure reports at once.
                    if (lastSentMillis + 5000 < System.currentTimeMillis()) {
                        if (this.eventSink != null) {
                            this.eventSink.onValue(2);
                        }
                    }
                } finally {
                    ((Buffer) buffer).clear();
                    // The buffer is cleared even after a failure, so the batched frames are
                    // dropped and the next frame starts a new header.
                    this.pendingFrames = 0;
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException drops the encoder so the next frame reopens it; the buffer
            // keeps what it already held.
            this.encoder = null;
        }
    }

    @Override
    public final void dropFrame() {
        this.jitterBuffer.dropFrame();
    }

    @Override
    public final void clearFrames() {
        this.jitterBuffer.clearQueues();
    }

    @Override
    public final int size() {
        return this.jitterBuffer.size();
    }

    @Override
    public final void setActive(boolean active) {
        // Whatever the value, an open socket gets the closing sequence and is closed; later sends
        // then fail inside sendRaw and are swallowed.
        this.active = active;
        if (!this.socket.isClosed()) {
            sendCloseSequence();
            this.socket.close();
        }
    }

    @Override
    public final void close() throws IOException {
        // Resetting lastSentMillis makes a send failure after reopening report at once. It also
        // cancels all tasks through StreamSession and starts a thread running ReloadRunnable for
        // this session.
        super.close();
        lastSentMillis = 0;
        this.sending = false;
        Logger.debug(2);
        StreamSession.cancelAll();
        new Thread(new ReloadRunnable(this, 16)).start();
    }

    @Override
    public final int getStatus() {
        int i;
        // The sample is frameCount / 10 unless notifyEnabled is set, in which case it is the data
        // sink's count; 47 frames give 4.
        if (!this.config.notifyEnabled) {
            i = this.frameCount / 10;
        } else {
            i = this.dataSink != null ? this.dataSink.getCount() : 0;
        }
        // The sample is capped at threshold and replaces the oldest window entry, and the result
        // comes from updatePercent. The counters are then reset, so each call covers the interval
        // since the previous one.
        RollingAverage stats = this.delayStats;
        stats.window.removeFirst();
        int max = stats.threshold;
        stats.window.addLast(i > max ? max : i);
        stats.window.size();
        stats.updatePercent();
        if (this.dataSink != null) {
            this.dataSink.reset();
        }
        this.frameCount = 0;
        return stats.percent;
    }

    @Override
    public final TransportType getTransport() {
        return TransportType.UDP;
    }

    @Override
    public final StoppableRunnable getTask() {
        return this.receiver;
    }

    /**
     * A video frame being put together from its 256-byte blocks: its sequence number, the blocks
     * received so far and the frame bytes.
     */
    public static final class FrameAssembly {
        public int seq;
        public BitSet received;
        public byte[] data;
    }

    @Override
    public final String toString() {
        return "CameraUdp[" + this.config.mac + "," + this.config.statusCode + "]";
    }
}
