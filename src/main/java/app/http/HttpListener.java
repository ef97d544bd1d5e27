package app.http;

import java.io.IOException;

/**
 * Callbacks for HTTP connection events; error delivers the failing IOException.
 */
public interface HttpListener {
    void onResponse(HttpResponse response);
    void onExchange(HttpRequest request, HttpResponse response);
    void onError(IOException error);
    void onResponseBody(HttpResponse response);
}
