/*
 * Drives an HTTP client exchange over a plain or TLS socket. connect opens the socket, starts a
 * fresh pair of send and receive threads and queues the request. receiveLoop waits on requested,
 * parses the status line, headers and body, and either reports each stage to the listener or
 * streams a 200 body into the log sink. On an authentication challenge, authenticate derives one
 * retry that carries Authorization. The retry is resent on the same socket for keep-alive or
 * through a new connect otherwise, and busy keeps awaitIdle waiting during the handoff.
 */
package app.http;

import app.model.MonitorThread;

import app.ui.TaskRunnable2;


import app.messaging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class HttpConnection2 {
   public Socket socket;
   public Thread sendThread;
   public Thread receiveThread;
   public HttpListener listener;
   public RequestWriter requestWriter;
   public LogSink logSink;
   /**
    * This is true while a retry is handed off or reconnecting, and awaitIdle keeps waiting while
    * it is set even if the socket is closed.
    */
   public final AtomicBoolean busy;
   /**
    * receiveLoop sleeps in 50 ms steps until this is true and then clears it, so each raise leads
    * to one response being read.
    */
   public final AtomicBoolean requested;
   public final ConcurrentLinkedQueue<HttpRequest> sentRequests;
   /**
    * authenticate retries the last entry of this list, and a size above one lets challenge
    * responses reach the listener.
    */
   public final List requests;
   public final List responses;
   /**
    * Both values are in milliseconds, and 0 makes Socket wait without limit, both for connect and
    * for blocking reads.
    */
   public int connectTimeout;
   public int readTimeout;
   public final boolean noDelay;
   /**
    * attachOutput sets this, and cancelOutput flags it and clears the reference.
    */
   public CancellableOutputStream outputStream;

   public HttpConnection2() {
      this.busy = new AtomicBoolean(false);
      this.requested = new AtomicBoolean(false);
      this.sentRequests = new ConcurrentLinkedQueue<>();
      this.requests = Collections.synchronizedList(new ArrayList<>());
      this.responses = Collections.synchronizedList(new ArrayList<>());
      this.connectTimeout = 0;
      this.readTimeout = 0;
      this.noDelay = true;
   }

   /**
    * Each pass reads one response: the status line, the headers, then either the body or a log
    * stream, then an optional authentication retry. A finished exchange or any caught exception
    * closes the socket.
    */
   public static void receiveLoop(HttpConnection2 connection) {
      try {
         Thread thread = Thread.currentThread();
         InputStream input = connection.socket.getInputStream();

         while (!thread.isInterrupted() && !connection.socket.isInputShutdown()) {
            AtomicBoolean requested = connection.requested;
            // Wait until a request has been sent before reading its response.
            if (!requested.get()) {
               Thread.sleep(50L);
               continue;
            }

            // The flag is cleared first so that the next pass waits for a new signal instead of
            // reading again.
            requested.set(false);
            Logger.tag(2);
            // Once the response starts, further writes through the current request output throw
            // InterruptedIOException.
            connection.cancelOutput();
            Logger.tag(2);
            HttpResponse statusResponse = readResponse(input);
            if (statusResponse == null) {
               Logger.tag(2);
               connection.interruptThreads();
               return;
            }

            Logger.tag(2);
            HttpResponse response = readHeaders(input, statusResponse);
            if (response == null) {
               Logger.tag(2);
               connection.interruptThreads();
               return;
            }

            int statusCode = response.statusCode;
            connection.addResponse(response);
            boolean needsAuthentication = response.needsAuthentication();
            List requests = connection.requests;
            // Headers of a first challenge are held back: when needsAuthentication() is true with
            // one request, notifyResponse is skipped, and with two requests the headers are
            // reported.
            if (!needsAuthentication || requests.size() > 1) {
               connection.notifyResponse(response);
            }

            Logger.tag(2);
            HttpRequest retry = connection.authenticate(response);
            Logger.tag(2);
            // A 200 with no retry and a log sink bypasses the body readers and hands the raw
            // stream to pipeToLog, which blocks until end of stream or interruption.
            if (retry == null && connection.logSink != null && statusCode == 200) {
               Logger.tag(2);
               connection.pipeToLog(input);
               if (connection.listener != null) {
                  Logger.tag(2);
                  HttpListener listener = connection.listener;
                  listener.onResponse(response);
               }
            } else {
               Logger.tag(2);
               if (response.isChunked()) {
                  readChunked(input, response);
               } else {
                  readFixedBody(input, response);
               }

               if ((!response.needsAuthentication() || requests.size() > 1) && connection.listener != null) {
                  Logger.tag(2);
                  HttpListener listener = connection.listener;
                  listener.onResponse(response);
               }
            }

            if (retry != null) {
               Logger.tag(2);
               connection.notifyExchange(retry, response);
               // On keep-alive the retry goes out right away on a new thread. Otherwise it goes
               // out on a new connection with its own threads.
               if (response.isKeepAlive()) {
                  connection.resend(retry);
               } else {
                  // busy spans the interrupt and the reconnect so that awaitIdle does not return
                  // while the old socket is closed and the new one is opening. connect closes the
                  // old socket itself.
                  connection.busy.set(true);
                  connection.sendThread.interrupt();
                  connection.connect(retry);
                  connection.busy.set(false);
                  return;
               }
               continue;
            }

            // Without a retry, one response ends the exchange: both threads stop and the socket
            // closes.
            Logger.tag(2);
            connection.interruptThreads();
            return;
         }
      } catch (ProtocolException e) {
         Logger.tag(2);
         e.getMessage();
         Logger.log(Logger.tag(2) + e.getMessage());
         connection.interruptThreads();
      } catch (IOException e) {
         Logger.tag(2);
         e.getMessage();
         Logger.log(Logger.tag(2) + e.getMessage());
         if (connection.listener != null) {
            Logger.tag(2);
            connection.listener.onError(e);
         }
         connection.interruptThreads();
      } catch (InterruptedException e) {
         Logger.tag(2);
         e.getMessage();
         Logger.log(Logger.tag(2) + e.getMessage());
         connection.closeSocket();
      } finally {
         Logger.tag(2);
      }
   }

   // Reads a chunked body: each chunk starts with its size in hex on its own line.
   public static void readChunked(InputStream input, HttpResponse response) throws IOException, InterruptedException, ProtocolException {
      Logger.parseInt(response.getHeader("Content-Length"), 10, 0);
      boolean more = true;

      while (more) {
         ByteBuilder sizeLine = new ByteBuilder();

         // Collect the size line until it contains CRLF, or stop at end of stream.
         do {
            int read = input.read();
            if (read < 0) {
               break;
            }

            sizeLine.appendByte((byte) read);
         } while (!sizeLine.contains(ByteBuilder.CRLF));

         // The trimmed line is parsed with radix 16, so a line of 1a gives 26, and a size of zero
         // or less marks the last chunk.
         int chunkSize = Logger.parseInt(sizeLine.toString().trim(), 16, 0);
         if (chunkSize <= 0) {
            more = false;
         } else {
            ByteBuilder chunk = new ByteBuilder();

            // If the stream ends before chunkSize bytes arrive, the partial chunk is never added
            // to the body.
            while (true) {
               int read = input.read();
               if (read < 0) {
                  break;
               }

               chunk.appendByte((byte) read);
               if (chunk.size() < chunkSize) {
                  continue;
               }

               byte[] bytes = chunk.toByteArray();
               response.checkProtocol();
               response.body.appendBytes(bytes);
               // Step over the CRLF after the chunk data so that the next read starts on a size
               // line.
               input.skip(ByteBuilder.CRLF.length);
               break;
            }

            Thread.sleep(20L);
         }
      }
   }

   /**
    * Appends reads to response.body until the parsed Content-Length has arrived or a read returns
    * 0 or less, pausing 50 ms between reads.
    */
   public static void readFixedBody(InputStream input, HttpResponse response) throws IOException, InterruptedException, ProtocolException {
      String contentLength = response.getHeader("Content-Length");
      int received = 0;
      int length = Logger.parseInt(contentLength, 10, 0);
      // Bodies under 1024 bytes get an exact buffer, so a length of 300 uses 300 bytes, while
      // larger lengths or a missing header use 1024. When the header is present and the parsed
      // length is 0, the buffer is empty, a read into it returns 0, and the method ends at once.
      byte[] buffer = new byte[response.getHeader("Content-Length") != null && length < 1024 ? length : 1024];

      while (true) {
         int read = input.read(buffer);
         if (read <= 0) {
            return;
         }

         byte[] bytes = Arrays.copyOf(buffer, read);
         received += read;
         response.checkProtocol();
         response.body.appendBytes(bytes);
         if (received >= length) {
            break;
         }

         Thread.sleep(50L);
      }
   }

   /**
    * Continues the buffer that readResponse started, adding one byte at a time until it ends with
    * a blank line, then parses the status line and headers that come before it. It returns null if
    * the stream ends first. For example, HTTP/1.1 204 plus CRLF followed by one more CRLF
    * completes with no headers.
    */
   public static HttpResponse readHeaders(InputStream input, HttpResponse response) throws IOException, ProtocolException {
      boolean complete;
      do {
         int read = input.read();
         if (read < 0) {
            return null;
         }

         response.checkProtocol();
         ByteBuilder body = response.body;
         body.appendByte((byte) read);
         byte[] separator = ByteBuilder.DOUBLE_CRLF;
         complete = body.endsWith(separator);
         if (complete) {
            response.headers.clear();
            Range end = body.indexOf(separator);
            ArrayList<ByteBuilder> lines = body.slice(new Range(0, end.start)).split(ByteBuilder.CRLF);
            ByteBuilder statusLine = lines.get(0);
            response.parseStatusLine(new String(statusLine.toByteArray()));
            lines.remove(0);

            for (ByteBuilder line : lines) {
               // Each line is split on the first colon only, so a value holding host:port stays
               // whole, and lines with no colon are skipped.
               String[] parts = new String(line.toByteArray()).split(Pattern.quote(":"), 2);
               if (parts.length < 2) {
                  continue;
               }

               // Spaces are stripped from names and values are trimmed, so Content-Type :
               // text/html becomes the name Content-Type and the value text/html.
               response.addHeader(parts[0].trim().replaceAll(" ", ""), parts[1].trim(), false);
            }
         }
      } while (!complete);

      return response;
   }

   /**
    * Discards whole lines until one contains HTTP/, pausing 10 ms after each. It then returns a
    * new response whose body starts with that line from HTTP/ onward, CRLF included, and it
    * returns null at end of stream.
    */
   public static HttpResponse readResponse(InputStream input) throws IOException, InterruptedException, ProtocolException {
      byte[] prefix = "HTTP/".getBytes();

      while (true) {
         ByteBuilder line = new ByteBuilder();

         while (true) {
            int read = input.read();
            if (read < 0) {
               Logger.tag(2);
               line = null;
               break;
            }

            line.appendByte((byte) read);
            if (line.endsWith(ByteBuilder.CRLF)) {
               Logger.tag(2);
               break;
            }
         }

         if (line == null) {
            Logger.tag(2);
            return null;
         }

         Logger.tag(2);
         if (line.contains(prefix)) {
            Logger.tag(2);
            ByteBuilder statusLine;
            synchronized (line) {
               statusLine = line.range(line.indexOf(prefix).start, line.size());
            }

            HttpResponse response = new HttpResponse();
            response.versionChecked = false;
            byte[] bytes = statusLine.toByteArray();
            response.checkProtocol();
            response.body.appendBytes(bytes);
            return response;
         }

         Logger.tag(2);
         Thread.sleep(10L);
      }
   }

   public final void addResponse(HttpResponse response) {
      this.responses.add(response);
   }

   /**
    * Feeds the remaining input to the log sink as decoded text lines, 50 ms apart, until end of
    * stream. Interruption and InterruptedIOException end it quietly, while other IOExceptions
    * propagate.
    */
   public final void pipeToLog(InputStream input) throws IOException {
      if (this.logSink != null) {
         Logger.tag(2);

         try {
            CancellableInputStream stream = new CancellableInputStream();
            stream.source = null;
            stream.cancelled = new AtomicBoolean(false);
            stream.source = input;
            // The sink must be a MonitorThread, or this cast throws ClassCastException.
            MonitorThread monitor = (MonitorThread) this.logSink;
            monitor.listener.onConnected(monitor.device);
            monitor.connected = true;
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            try {
               while (true) {
                  String line = reader.readLine();
                  if (line == null) {
                     return;
                  }

                  monitor.handleMessage(line);
                  Thread.sleep(50L);
               }
            } catch (InterruptedException e) {
            }
         } catch (IOException e) {
            if (!(e instanceof InterruptedIOException)) {
               throw e;
            }
         }
      }
   }

   public final void notifyResponse(HttpResponse response) {
      if (listener != null) {
         Logger.tag(2);
         listener.onResponseHeaders(response);
      }
   }

   /**
    * Does nothing without a requestWriter; otherwise the wrapper is recorded first so that
    * cancelOutput can reach it.
    */
   public final void attachOutput(OutputStream output) throws IOException {
      if (this.requestWriter != null) {
         Logger.tag(2);

         try {
            CancellableOutputStream stream = new CancellableOutputStream();
            stream.target = null;
            stream.cancelled = new AtomicBoolean(false);
            stream.target = output;
            this.outputStream = stream;
            this.requestWriter.setOutputStream(stream);
         } catch (Exception e) {
            if (!(e instanceof InterruptedIOException)) {
               throw e;
            }
         }
      }
   }

   public final void notifyExchange(HttpRequest request, HttpResponse response) {
      if (this.listener != null) {
         Logger.tag(2);
         this.listener.onExchange(request, response);
      }
   }

   /**
    * The calling thread is skipped, so either thread can call this without interrupting itself,
    * and closing the socket also unblocks a thread waiting in a socket read. Both threads must
    * already exist.
    */
   public final void interruptThreads() {
      Thread send = this.sendThread;
      if (Thread.currentThread() != send) {
         send.interrupt();
      }

      Thread receive = this.receiveThread;
      if (Thread.currentThread() != receive) {
         receive.interrupt();
      }

      this.closeSocket();
   }

   /**
    * Closes the socket only if it ever connected, and swallows any exception from close.
    */
   public final synchronized void closeSocket() {
      Exception error;

      try {
         if (this.socket.isConnected()) {
            this.socket.close();
         }

         return;
      } catch (IOException e) {
         error = e;
         Logger.tag(2);
      } catch (Exception e) {
         error = e;
         Logger.tag(2);
      }

      error.getMessage();
   }

   /**
    * busy is raised before the thread starts so that awaitIdle sees no idle gap before the retry.
    */
   public final void resend(HttpRequest request) {
      this.busy.set(true);
      new Thread(new TaskRunnable2(this, request, 19)).start();
   }

   /**
    * Returns a copy of the last entry in requests with an Authorization header built from the
    * WWW-Authenticate challenge, the credentials, the URI and the method. It returns null if the
    * response is not a challenge, that request already had Authorization, the credentials are
    * incomplete or no header could be built.
    */
   public final HttpRequest authenticate(HttpResponse response) throws InterruptedException {
      Logger.tag(2);
      response.getHeader("WWW-Authenticate");
      Logger.tag(2);
      if (response.needsAuthentication()) {
         List requests = this.requests;
         HttpMessage lastRequest;
         if (requests.size() > 0) {
            lastRequest = (HttpRequest) requests.get(requests.size() - 1);
         } else {
            lastRequest = null;
         }

         // A challenge arriving with an empty requests list surfaces in receiveLoop as
         // InterruptedException.
         if (lastRequest == null) {
            throw new InterruptedException();
         }

         // Already answered a challenge once; do not retry.
         if (lastRequest.getHeader("Authorization") != null) {
            Logger.tag(2);
            return null;
         }

         HttpRequest request = (HttpRequest) lastRequest.copy();
         FromToScheduleEntry credentials = request.schedule;
         if (credentials != null && credentials.key != null && credentials.value != null) {
            String authorization = Logger.buildAuthorization(credentials, response.getHeader("WWW-Authenticate"), request.uri, request.method);
            if (authorization != null) {
               request.addHeader("Authorization", authorization, true);
               Logger.tag(2);
               return request;
            }
         }

         Logger.tag(2);
      }

      Logger.tag(2);
      return null;
   }

   /**
    * A second call before the next attachOutput does nothing.
    */
   public final void cancelOutput() {
      CancellableOutputStream stream = this.outputStream;
      if (stream != null) {
         stream.cancelled.set(true);
         this.outputStream = null;
      }
   }

   /**
    * Replaces any existing socket, connects, layers TLS for https and starts a new thread pair.
    * Any exception returns false before the threads start or the request is queued.
    */
   public final boolean connect(HttpRequest request) {
      HttpRequest copy = (HttpRequest) request.copy();
      URI uri = copy.uri;
      synchronized (this) {
         if (this.socket != null) {
            this.closeSocket();
            this.socket = null;
         }

         this.socket = new Socket();
      }

      // A scheme containing https selects 443, otherwise 80, and an explicit port takes
      // precedence. An http URI without a port reports -1 from getPort and gets 80.
      boolean secure = copy.uri.getScheme() != null && copy.uri.getScheme().contains("https");
      int port = secure ? 443 : 80;
      if (uri.getPort() > 0) {
         port = uri.getPort();
      }

      // The header is added to the caller's request, not to the copy, and that original request is
      // what sentRequests receives.
      if (request.getHeader("Content-Length") == null) {
         request.addHeader("Content-Length", "0", true);
      }

      uri.toString();

      try {
         InetSocketAddress address = new InetSocketAddress(uri.getHost(), port);
         this.socket.connect(address, this.connectTimeout);
         this.socket.setSoTimeout(this.readTimeout);
         // Upgrade the connected socket to TLS for https URIs.
         if (secure) {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            Socket plain = this.socket;
            // With autoClose true, closing the TLS socket also closes the plain socket under it.
            // HTTPS endpoint identification checks the certificate against the host, and the eager
            // handshake makes failures land in the catch.
            SSLSocket sslSocket = (SSLSocket) factory.createSocket(plain, uri.getHost(), this.socket.getPort(), true);
            sslSocket.setUseClientMode(true);
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            sslSocket.startHandshake();
            sslSocket.setSoTimeout(this.readTimeout);
            this.socket = sslSocket;
         }

         this.socket.setTcpNoDelay(this.noDelay);
      } catch (Exception e) {
         e.getMessage();
         return false;
      }

      this.startThreads(uri);
      this.sentRequests.add(request);
      return true;
   }

   /**
    * New Thread objects are made each time because a finished Thread cannot be restarted;
    * ConnectionRunnable gets 0 for send and 1 for receive.
    */
   public final synchronized void createThreads() {
      this.sendThread = new Thread(new ConnectionRunnable(this, 0));
      this.receiveThread = new Thread(new ConnectionRunnable(this, 1));
   }

   /**
    * Names the pair j:send[uri] and j:receive[uri], with empty brackets for a null URI.
    */
   public final synchronized void startThreads(URI uri) {
      this.createThreads();
      Thread send = this.sendThread;
      String sendName = "send[" + (uri == null ? "" : uri.toString()) + "]";
      if (send != null) {
         send.setName("j:" + sendName);
      }

      Thread receive = this.receiveThread;
      String receiveName = "receive[" + (uri == null ? "" : uri.toString()) + "]";
      if (receive != null) {
         receive.setName("j:" + receiveName);
      }

      this.sendThread.start();
      this.receiveThread.start();
   }

   /**
    * Waits in 50 ms steps until the socket is closed and busy is false; isConnected stays true
    * after close, so isClosed is what ends the wait. On interrupt it tears down the threads and
    * the socket, then rethrows.
    */
   public final void awaitIdle() throws InterruptedException {
      try {
         while ((this.socket.isConnected() && !this.socket.isClosed()) || this.busy.get()) {
            Thread.sleep(50L);
         }
      } catch (InterruptedException e) {
         this.interruptThreads();
         throw e;
      }
   }
}
