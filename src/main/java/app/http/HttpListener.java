package app.http;

import java.io.IOException;

/**
 * Callbacks for HTTP connection events: the headers of a response, the whole response, a
 * request answered by a challenge, and the IOException that ended the connection.
 */
public interface HttpListener {
    void onResponse(HttpResponse response);
    void onExchange(HttpRequest request, HttpResponse response);
    void onError(IOException error);
    void onResponseHeaders(HttpResponse response);
}
