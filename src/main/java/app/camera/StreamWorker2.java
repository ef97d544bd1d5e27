/*
 * Runs one of three worker loops for an AudioPlayer, chosen by mode: 0 polls the configured video
 * URL and forwards single images or multipart frames, 1 receives the audio stream and cuts it into
 * frames, and any other value turns queued audio bytes into scaled 16-bit samples. All three read
 * the owner's config and flags and write shared fields such as latency, blocked and active. Each
 * loop runs while the owner reports streaming or running, and calls checkKilled between steps.
 * Network failures are retried in place, and status changes go out through dispatchState.
 */
package app.camera;

import app.action.TypedHolder;
import app.messaging.Logger;
import net.digest.CipherType;
import net.digest.Encoding;
import net.digest.LineInputStream;
import app.http.FromToScheduleEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;

public final class StreamWorker2 extends StoppableRunnable {
	
	public final AudioPlayer owner;
	
	/**
	 * Selects the loop run executes: 0 for video, 1 for audio receive, any other value for sample
	 * conversion.
	 */
	public final int mode;
	
	public StreamWorker2(AudioPlayer owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				Thread.currentThread().setName(this.toString());
				Logger.setLevel(2);
				this.toString();
				Logger.setLevel(2);
				Thread.currentThread().toString();
				Logger.setLevel(2);
				HttpURLConnection connection = null;
				LineInputStream stream = null;
				try {
					// The video loop runs only when notifyEnabled is set; otherwise run does
					// nothing but the final cleanup.
					if (this.owner.config.notifyEnabled) {
						this.owner.dispatchState(CameraStatus.NONE, this.tag);
						Logger.setLevel(2);
						// nextRequest is a wall-clock deadline in milliseconds, so the initial
						// 1000 lies far in the past and the first request goes out at once.
						long nextRequest = 1000L;
						int interval = 1000;
						// The first attempt uses 2000 ms connect and read timeouts; every later
						// attempt uses 5000 ms.
						int timeout = 2000;
						int rounds = 0;
						while (this.owner.isStreaming()) {
							this.checkKilled();
							if (!this.owner.config.fresh) {
								break;
							}
							// While blocked stays set, each pass goes straight back to the loop
							// condition without sleeping or sending a request.
							if (this.owner.blocked) {
								continue;
							}
							Logger.setLevel(2);
							if (Thread.interrupted()) {
								throw new InterruptedException();
							}
							final long delay = nextRequest - System.currentTimeMillis();
							if (delay > 0L) {
								Thread.sleep(delay);
							}
							nextRequest = System.currentTimeMillis() + interval;
							// after the first few requests the interval grows up to ten seconds
							if (interval < 10000) {
								// Passes one to three keep the interval at 1000 ms, and the fourth
								// raises it to 2000 ms. Each later pass adds 1000 ms, so by the
								// twelfth pass it reaches 10000 ms and stays there.
								if (rounds > 2) {
									interval += 1000;
								}
								++rounds;
							}
							final CameraConfig config = this.owner.config;
							// A remote camera whose key fetch fails skips this pass, but the
							// schedule has already moved forward by interval.
							if (config.remote && !config.fetchNotificationKey()) {
								continue;
							}
							connection = null;
							stream = null;
							final URL url = this.owner.config.videoUrl;
							if (url == null) {
								Logger.setLevel(2);
								this.checkKilled();
								continue;
							}
							try {
								url.toString();
								connection = (HttpURLConnection) url.openConnection();
								final String authToken = this.owner.config.getAuthToken();
								Logger.setLevel(2);
								url.toString();
								connection.setConnectTimeout(timeout);
								connection.setReadTimeout(timeout);
								timeout = 5000;
								connection.setRequestProperty("User-Agent", StreamSession.userAgent);
								if (authToken != null) {
									url.toString();
									// The token decodes to text split at colons, and only the
									// first two fields become credentials; fewer than two fields
									// passes null credentials.
									final String[] parts = new String(Encoding.base64Decode(authToken)).split(":");
									final FromToScheduleEntry credentials = (parts.length < 2) ? null : new FromToScheduleEntry(parts[0], parts[1]);
									connection = Logger.applyAuthentication(connection, credentials);
									url.toString();
								}
								final int responseCode = connection.getResponseCode();
								connection.getResponseMessage();
								Logger.setLevel(2);
								Logger.setLevel(2);
								// Codes 509 and 400 set blocked and report LANTAKEN, while 204
								// sets blocked, reports BLOCKED and sends a null frame. Every
								// non-200 code then goes to the IOException handler as a failed
								// attempt.
								if (responseCode != 200) {
									if (responseCode == 509 || responseCode == 400) {
										Logger.setLevel(2);
										this.owner.blocked = true;
										this.owner.dispatchState(CameraStatus.LANTAKEN, this.tag);
									} else if (responseCode == 204) {
										this.owner.blocked = true;
										this.owner.dispatchState(CameraStatus.BLOCKED, this.tag);
										this.owner.sendData(null);
									}
									throw new IOException();
								}
								final String contentType = connection.getContentType();
								// A single image is read as exactly Content-Length bytes, and the
								// next poll is set 150 ms ahead instead of waiting a full
								// interval.
								if (contentType.contains("/jp")) {
									Logger.setLevel(2);
									stream = new LineInputStream(connection.getInputStream());
									final int length = connection.getContentLength();
									final byte[] frame = readFrame(stream, length);
									this.owner.sendData(frame);
									// Latency is a running average weighting the old value two to
									// one: 300 ms old and 600 ms new gives (600 + 600) / 3 = 400.
									this.owner.latency = (this.owner.latency * 2 + (int) (System.currentTimeMillis() - nextRequest)) / 3;
									nextRequest = 150L + System.currentTimeMillis();
								} else {
									if (!contentType.contains("multi")) {
										throw new IOException("contentType: " + contentType);
									}
									Logger.setLevel(2);
									stream = new LineInputStream(connection.getInputStream());
									final boolean encrypted = this.owner.config.encryptionType != CipherType.NONE;
									// One cipher is created per response and passed to every
									// decrypt call for that response.
									final Cipher cipher = Logger.createRc4Cipher(this.owner.config.sessionKey);
									long lastFrame = nextRequest;
									long lastDelivered = 0L;
									while (this.owner.isStreaming()) {
										this.checkKilled();
										Logger.setLevel(2);
										// This first line of each part is the boundary line; null
										// means the server closed the stream.
										if (stream.readLine() == null) {
											throw new IOException("EoI");
										}
										String line = stream.readLine();
										int contentLength = -1;
										// Header lines are read up to the blank line.
										// Content-Length takes the text after the colon, so
										// "Content-Length: 5120" gives 5120.
										while (line != null && line.length() > 0) {
											if (line.startsWith("Content-Length: ")) {
												contentLength = Integer.parseInt(line.substring(line.indexOf(58) + 1).trim());
											}
											line = stream.readLine();
										}
										if (contentLength < 0) {
											throw new IOException("EoI");
										}
										byte[] frame = readFrame(stream, contentLength);
										// Here latency averages the gap between consecutive frames
										// rather than a request round trip.
										this.owner.latency = (this.owner.latency * 2 + (int) (System.currentTimeMillis() - lastFrame)) / 3;
										lastFrame = System.currentTimeMillis();
										// A frame finishing in the same millisecond as the
										// previous delivery is read but not sent.
										if (System.currentTimeMillis() > lastDelivered) {
											this.checkKilled();
											this.owner.lastActivity = lastFrame;
											this.checkKilled();
											if (encrypted) {
												frame = AudioPlayer.decrypt(this.owner, frame, contentLength, cipher);
											}
											this.owner.sendData(frame);
											this.owner.dispatchState(CameraStatus.PLAYING, this.tag);
											lastDelivered = System.currentTimeMillis();
										}
										// Consumes the line ending that follows each part's body,
										// before the next boundary.
										stream.readLine();
									}
								}
								timeout = 5000;
							} catch (IOException ex) {
								Logger.setLevel(2);
								Logger.setLevel(2);
								Logger.setLevel(2);
								// A failure that happens before the scheduled next request sends a
								// null frame to the owner.
								if (System.currentTimeMillis() < nextRequest) {
									this.owner.sendData(null);
								}
								// A failed attempt counts as a full timeout: latency 300 with
								// timeout 5000 becomes (600 + 5000) / 3 = 1866.
								this.owner.latency = (this.owner.latency * 2 + timeout) / 3;
							} finally {
								Logger.setLevel(2);
								// Cleanup runs after every attempt; connection and stream were
								// reset to null at the start of the pass.
								AudioPlayer.cleanup(this.owner, connection, stream);
								this.checkKilled();
							}
						}
						Logger.setLevel(2);
					}
				} catch (InterruptedException ie) {
					Logger.setLevel(2);
					ie.toString();
					Logger.setLevel(2);
					Thread.currentThread().getName();
					AudioPlayer.cleanup(this.owner, connection, stream);
					// Restores the interrupt flag that the caught exception cleared, so code
					// further up the stack still sees it.
					Thread.currentThread().interrupt();
					Thread.currentThread().setName("Interrupted[" + this.toString() + "]");
				} catch (Exception exc) {
					Logger.setLevel(2);
				} finally {
					AudioPlayer.cleanup(this.owner, connection, stream);
				}
				return;
			}
			case 1:
				streamAudio();
				return;
			default:
				try {
					// Playback starts with an empty queue and backlog, so old audio is dropped.
					owner.queue.clear();
					owner.backlog.clear();
					Thread.currentThread().setName(this.toString());
					while (owner.isRunning()) {
						this.checkKilled();
						final byte[] data;
						synchronized (owner.queue) {
							while (owner.queue.isEmpty()) {
								this.checkKilled();
								// wait needs the queue monitor held. The one-second timeout makes
								// checkKilled run at least once a second while the queue is idle.
								owner.queue.wait(1000L);
							}
							data = owner.queue.poll();
						}
						// With normalize on, a backlog thins the audio: 25 queued buffers give
						// step 2, and fewer than 20 give step 1.
						final int step = owner.normalize ? Math.max(1, owner.queue.size() / 10) : 1;
						final int length = data.length;
						// With length 160 and step 3, count is 53 + 1 = 54; the Math.min below
						// keeps the last read inside the array.
						final int count = length / step + (length % step);
						final short[] samples = new short[count];
						final int volume = owner.channel;
						// Volume 0 gives gain 1 and 250 gives 3. At or below -100 the integer
						// division yields 0, which the floor below lifts to 1, so audio is never
						// attenuated.
						final int gain = (volume > -100) ? (volume / 100 + 1) : (100 / (volume * -1 + 100) * 2);
						float factor = (float) gain;
						if (factor < 1.0f) {
							factor = 1.0f;
						}
						int i = 0;
						int source = 0;
						while (i < count) {
							// Each byte is mapped through DECODE_TABLE, then scaled by factor.
							final int value = (int) (AudioPlayer.DECODE_TABLE[data[Math.min(source, data.length - 1)] & 0xFF] * factor);
							int sample;
							// The sample is clamped to ±32767, so positive and negative peaks stay
							// symmetric.
							if (value > Short.MAX_VALUE) {
								sample = Short.MAX_VALUE;
							} else if (value < -32767) {
								sample = -32767;
							}
							else {
								sample = value;
							}
							samples[i] = (short) sample;
							++i;
							source += step;
						}
						owner.deliverAudio(samples);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().setName("Interrupted[" + this.toString() + "]");
				} catch (Exception e) {
					Logger.setLevel(2);
				}
				return;
		}
	}
	
	/**
	 * Reads exactly length bytes. Large bodies come in 64 KiB chunks, so 100000 bytes are read as
	 * 65536 then 34464.
	 */
	private static byte[] readFrame(LineInputStream stream, int length) throws IOException {
		final int chunkSize = 65536;
		if (length <= chunkSize) {
			final byte[] frame = new byte[length];
			stream.readFully(length, frame);
			return frame;
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		final byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			final int n = Math.min(remaining, chunkSize);
			stream.readFully(n, chunk);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Receives the audio stream, reconnecting after failures. It ends through an
	 * InterruptedException whose message picks the errorListener code, and always clears active
	 * and hides progress.
	 */
	private void streamAudio() {
		final byte[] syncPattern = AudioPlayer.SYNC_PATTERN;
		// set once the server has answered the audio request with 200
		boolean connected = false;
		try {
			Thread.currentThread().setName(this.toString());
			final boolean encrypted = this.owner.config.encryptionType != CipherType.NONE;
			final byte[] buffer = new byte[1600];
			// failed attempts still allowed before giving up
			int retries = 10;
			// number of sync pattern bytes matched so far
			int matched = 0;
			// position is the write index into buffer. It and matched persist across
			// reconnections.
			int position = 0;
			while (this.owner.isRunning()) {
				this.checkKilled();
				HttpURLConnection connection = null;
				LineInputStream stream = null;
				try {
					try {
						connection = (HttpURLConnection) this.owner.config.audioReceiveUrl.openConnection();
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
						connection.setRequestProperty("User-Agent", StreamSession.userAgent);
						if (this.owner.config.getAuthToken() != null) {
							final String[] parts = new String(Encoding.base64Decode(this.owner.config.getAuthToken())).split(":");
							connection = Logger.applyAuthentication(connection, (parts.length < 2) ? null : new FromToScheduleEntry(parts[0], parts[1]));
						}
						final int responseCode = connection.getResponseCode();
						Logger.setLevel(2);
						connection.getResponseMessage();
						if (responseCode != 200) {
							Logger.setLevel(2);
							// throttled means sessionTime lies within the last second or in the
							// future.
							final boolean throttled = this.owner.config.sessionTime >= System.currentTimeMillis() - 1000L;
							// A code other than 204 is retried as an IOException unless it is a
							// 5xx with no throttling. A remote camera getting 401 without
							// throttling refetches its key first.
							if (responseCode != 204 && (responseCode < 500 || responseCode >= 600 || throttled)) {
								if (this.owner.config.remote && responseCode == 401 && !throttled) {
									this.owner.config.fetchNotificationKey();
									throw new IOException();
								}
								try {
									connection.disconnect();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								throw new IOException();
							}
							Logger.setLevel(2);
							try {
								connection.disconnect();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// 503 ends the worker as busy, and other 5xx codes as errorcount; the
							// InterruptedException is rethrown by the generic handler below.
							if (responseCode == 503) {
								throw new InterruptedException("busy");
							}
							if (responseCode >= 500 && responseCode < 600) {
								throw new InterruptedException("errorcount");
							}
							// only 204 is left here
							this.owner.blocked = true;
							this.owner.dispatchState(CameraStatus.BLOCKED, this.tag);
							throw new InterruptedException("blocked");
						}
						// connected stays true for the rest of the run and controls whether "conn
						// closed" is reported.
						connected = true;
						this.owner.dispatchState(CameraStatus.PLAYING, this.tag);
						this.owner.active = true;
						AudioPlayer.startSession(this.owner);
						// startSession has already run when a wrong content type sends this
						// attempt to the retry path.
						if (!connection.getContentType().contains("audio/basic")) {
							throw new IOException();
						}
						stream = new LineInputStream(connection.getInputStream());
						final Cipher cipher = Logger.createRc4Cipher(this.owner.config.sessionKey);
						while (true) {
							if (!this.owner.isRunning()) {
								stream.close();
								break;
							}
							this.checkKilled();
							// Unencrypted audio arrives as fixed 160-byte frames.
							if (!encrypted) {
								final byte[] frame = new byte[160];
								stream.readFully(160, frame);
								AudioPlayer.emitFrame(this.owner, frame);
							} else {
								final int read = stream.read();
								if (read < 0) {
									throw new IOException("EoI");
								}
								// The buffer wraps when full, so a frame longer than 1600 bytes
								// overwrites its own start.
								if (position >= 1600) {
									position = 0;
								}
								final int next = position + 1;
								buffer[position] = (byte) read;
								position = next;
								if (read == syncPattern[matched]) {
									matched++;
								}
								else {
									matched = 0;
								}
								// a complete sync pattern ends an encrypted frame
								if (matched == 8) {
									// next minus the 8 sync bytes leaves only the payload. A
									// pattern ending at index 99 gives next 100, and the first 92
									// bytes are decrypted.
									final byte[] frame = AudioPlayer.decrypt(this.owner, buffer, next - matched, cipher);
									if (frame != null) {
										AudioPlayer.emitFrame(this.owner, frame);
									}
									matched = 0;
									position = 0;
								}
							}
							if (Thread.interrupted()) {
								throw new InterruptedException("thred interrupted");
							}
						}
					} catch (InterruptedIOException ex) {
						Logger.setLevel(2);
						Logger.setLevel(2);
						if (retries < 0) {
							Thread.currentThread().interrupt();
							throw (InterruptedException) new InterruptedException("conn closed").initCause(ex);
						}
						retries--;
					} catch (IOException ex) {
						Logger.setLevel(2);
						if (retries < 0) {
							throw (InterruptedException) new InterruptedException("errorcount").initCause(ex);
						}
						// Other I/O failures wait one second before the next attempt.
						Thread.sleep(1000L);
						retries--;
					} catch (Exception ex) {
						// The busy, errorcount and blocked exceptions pass straight through to the
						// outer handler.
						if (retries < 0 || ex instanceof InterruptedException) {
							throw ex;
						}
						retries--;
					}
				} finally {
					if (stream != null) {
						stream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		} catch (InterruptedException ex) {
			Logger.setLevel(2);
			// Messages map to listener codes: busy is 1, errorcount 2, blocked 3, and conn closed
			// 4, which is reported only after a 200 was received.
			if ("busy".equals(ex.getMessage())) {
				final ErrorListener listener = this.owner.errorListener;
				if (listener != null) {
					listener.onError(1);
				}
			} else if ("errorcount".equals(ex.getMessage())) {
				final ErrorListener listener = this.owner.errorListener;
				if (listener != null) {
					listener.onError(2);
				}
			} else if ("blocked".equals(ex.getMessage())) {
				final ErrorListener listener = this.owner.errorListener;
				if (listener != null) {
					listener.onError(3);
				}
			} else if (connected && "conn closed".equals(ex.getMessage())) {
				final ErrorListener listener = this.owner.errorListener;
				if (listener != null) {
					listener.onError(4);
				}
			}
			Thread.currentThread().setName("Interrupted[" + this.toString() + "]");
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			Logger.setLevel(2);
		} finally {
			// Runs on every exit, clearing active even when the worker ends through an exception.
			this.owner.active = false;
			final TypedHolder callback = this.owner.statusCallback;
			if (callback != null) {
				callback.hideProgress();
			}
		}
	}
}
