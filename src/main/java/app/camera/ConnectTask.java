/*
 * Keeps one audio POST connection open to the camera and rebuilds it when its helpers ask. The
 * DeviceManager listener and the CloudRecordingSession writer share three flags with run: stopped
 * blocks new connections, reconnect asks for the client to be dropped, and notifyPending asks for
 * eventSink value 1. run checks these flags every 50 ms until an exception ends it, then stops the
 * client and closes the owner's recording stream.
 */
package app.camera;

import app.ui.DeviceManager;

import app.session.CloudRecordingSession;

import app.http.FromToScheduleEntry;
import app.http.HttpConnection2;
import app.http.HttpRequest;

import net.digest.Encoding;

import app.messaging.Logger;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

public final class ConnectTask extends StoppableRunnable {
    public HttpConnection2 client;
    public final AudioPlayer owner;

    public ConnectTask(AudioPlayer player) {
        this.owner = player;
    }

    @Override
    public final void run() {
        Logger.debug(2);
        Thread.currentThread().setName(super.toString());
        AtomicBoolean stopped = new AtomicBoolean(false);
        AtomicBoolean notifyPending = new AtomicBoolean(false);
        AtomicBoolean reconnect = new AtomicBoolean(false);
        this.client = null;
        this.owner.recordingStream = null;
        try {
            // One RC4 cipher is built from the session key and passed to every writer across
            // reconnects.
            Cipher cipher = Logger.createRc4Cipher(this.owner.config.sessionKey);
            // retries counts the reconnects left after a connection has succeeded at least once.
            int retries = 10;
            boolean connectedOnce = false;
            while (true) {
                checkKilled();
                if (this.client == null && !stopped.get()) {
                    Logger.debug(2);
                    this.client = new HttpConnection2();
                    this.client.connectTimeout = 5000;
                    this.client.readTimeout = 5000;
                    this.client.listener = new DeviceManager(this, reconnect, notifyPending, 13);
                    this.client.requestWriter = new CloudRecordingSession(this, stopped, reconnect, cipher);
                    URI uri = this.owner.config.getUri();
                    HttpRequest httpRequest = new HttpRequest(uri);
                    httpRequest.method = "POST";
                    httpRequest.setAudioContentType();
                    httpRequest.addHeader("Accept", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2", true);
                    httpRequest.addHeader("Connection", "keep-alive", true);
                    httpRequest.addHeader("Pragma", "no-cache", true);
                    httpRequest.addHeader("Cache-Control", "no-cache", true);
                    httpRequest.addHeader("User-Agent", StreamSession.userAgent, true);
                    if (!this.owner.config.remote) {
                        // A local camera's token is base64-decoded and split on ':' into the two
                        // schedule fields, so a:b:c gives a and b; fewer than two parts leaves
                        // schedule null.
                        String[] split = new String(Encoding.base64Decode(this.owner.config.getAuthToken())).split(":");
                        httpRequest.schedule = split.length < 2 ? null : new FromToScheduleEntry(split[0], split[1]);
                    }
                    // A remote camera without a valid session waits 1 s and requests a reconnect,
                    // which drops the unused client later in this same pass.
                    if (this.owner.config.remote && !this.owner.config.hasValidSession()) {
                        reconnect.set(true);
                        Thread.sleep(1000);
                        retries = 10;
                    } else if (!this.client.connect(httpRequest)) {
                        this.owner.online = false;
                        reconnect.set(true);
                    } else {
                        this.owner.online = true;
                        AudioPlayer.onConnected(this.owner);
                        retries = 10;
                        connectedOnce = true;
                    }
                }
                // Value 1 is passed to eventSink once per request set by the listener.
                if (notifyPending.get()) {
                    Logger.debug(2);
                    if (this.owner.eventSink != null) {
                        this.owner.eventSink.onValue(1);
                    }
                    notifyPending.set(false);
                }
                if (reconnect.get()) {
                    Logger.debug(2);
                    reconnect.set(false);
                    // Before the first success retries is refilled each time, so the task never
                    // gives up. After that, each reconnect spends one and a success refills it.
                    // From 10, eleven reconnects clear the client. At the twelfth, retries is -1,
                    // eventSink gets 2 and the old client stays, so no new connection is tried.
                    if (!connectedOnce) {
                        retries = 10;
                    }
                    int remaining = retries - 1;
                    if (retries < 0) {
                        Logger.debug(2);
                        if (this.owner.eventSink != null) {
                            this.owner.eventSink.onValue(2);
                        }
                    } else {
                        Logger.debug(2);
                        if (this.client != null) {
                            try {
                                this.client.interruptThreads();
                            } catch (Exception e) {
                            }
                        }
                        this.client = null;
                    }
                    retries = remaining;
                }
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Logger.debug(2);
            Logger.debug(2);
            e.getMessage();
            Thread.currentThread().setName("Interrupted[" + super.toString() + "]");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(2);
            e.getMessage();
        } finally {
            try {
                // On every exit stopped is set, the client's threads are interrupted, the owner's
                // recording stream is closed and killed is cleared; errors here are only printed.
                stopped.set(true);
                if (this.client != null) {
                    this.client.interruptThreads();
                }
                FileOutputStream stream = this.owner.recordingStream;
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
                killed = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
