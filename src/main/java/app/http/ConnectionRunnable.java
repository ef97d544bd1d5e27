/*
 * Runs one side of an HttpConnection2 on its own thread: action 0 drains the connection's outgoing
 * request queue onto the socket, and any other value runs the connection's receive loop. The
 * sender writes each queued request, records it in the connection's requests collection and raises
 * the shared requested flag. It may hand the output stream to the connection's request writer and
 * stop. On a socket failure it either leaves reading to the receiver or reports the error and
 * interrupts the connection's threads.
 */
package app.http;

import app.messaging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionRunnable implements Runnable {

    public final int action;
    public final HttpConnection2 reference;

    public ConnectionRunnable(HttpConnection2 reference, int action) {
        this.action = action;
        this.reference = reference;
    }




    @Override
    public final void run() {
        switch(action) {
            case 0:
                send(reference);
                break;
            default:
                receive(reference);
                break;
        }
    }


    private static void send(HttpConnection2 reference) {

        OutputStream outputStream = null;

        AtomicBoolean receiverStart = reference.requested;
        try {
            Thread thread = Thread.currentThread();
            outputStream = reference.socket.getOutputStream();
            // Polls every 50 ms until the thread is interrupted or the socket reports that it is
            // not connected; an interrupt during the sleep lands in the generic catch, which
            // closes the socket.
            while(!thread.isInterrupted() && reference.socket.isConnected()) {
                HttpRequest request = reference.sentRequests.poll();
                if(request != null) {
                    outputStream.write(request.toBytes());
                    outputStream.flush();
                    reference.requests.add(request);
                    FromToScheduleEntry schedule = request.schedule;
                    // Reduces to two conditions: there is no schedule entry or an Authorization
                    // header is present, and a request writer exists; then the writer takes the
                    // output stream and this thread ends.
                    if((schedule == null ||
                            (schedule != null &&
                                    request.getHeader("Authorization") != null))
                            && reference.requestWriter != null) {
                        // the request writer takes over the output stream
                        reference.attachOutput(outputStream);
                        receiverStart.set(true);
                        return;
                    }
                    receiverStart.set(true);
                }
                Thread.sleep(50);
            }
        } catch (IOException e) {
            Logger.callerTag(2);
            e.getMessage();
            if (e instanceof SocketException) {
                InputStream inputStream = null;
                try {
                    inputStream = reference.socket.getInputStream();
                } catch (IOException e2) {
                    Logger.callerTag(2);
                }
                // A write-side socket error still leaves reading possible while the input is open,
                // so the receiver is allowed to run instead of an error being reported.
                if (!reference.socket.isInputShutdown() && inputStream != null) {
                    Logger.callerTag(2);
                    receiverStart.set(true);
                    return;
                }
            }
            Logger.callerTag(2);
            if(reference.listener != null) {
                Logger.callerTag(2);
                reference.listener.onError(e);
            }
            reference.interruptThreads();
        } catch (Exception e) {
            Logger.callerTag(2);
            e.getMessage();


            Logger.log(Logger.callerTag(2) + e.getMessage());
            reference.closeSocket();
        } finally {
            Logger.callerTag(2);
        }
    }


    private static void receive(HttpConnection2 reference) {
        try {
            HttpConnection2.receiveLoop(reference);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
