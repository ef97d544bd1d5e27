/*
 * Represents an outgoing HTTP request and serializes its request line and headers into bytes. The
 * URI is fixed at construction and supplies the Host header, while method and schedule stay
 * settable.
 */
package app.http;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HttpRequest extends HttpMessage {



    public String method;

    public final URI uri;

    public FromToScheduleEntry schedule;



    public HttpRequest(URI uri) {
        super();
        if(uri == null)
            throw new IllegalArgumentException();
        this.uri = uri;
        // addHeader ignores a null value, so a URI without a host produces no Host header.
        this.addHeader("Host", uri.getHost(), true);
    }



    @Override
    public Object clone() {
        return (HttpRequest) copy();
    }




    public byte[] toBytes() {

        String method = this.method != null ? this.method : "GET";

        URI uri = this.uri;

        String path = uri.getPath();
        String query = uri.getRawQuery();
        String fragment = uri.getFragment();
        StringBuilder sb = new StringBuilder(path);
        if(query != null) {
            sb.append("?").append(query);
        }
        if(fragment != null) {
            sb.append("#").append(fragment);
        }
        path = sb.toString();

        String statusLine = method + " " + path + " HTTP/1.1\r\n";
        String head;

        StringBuilder headerLines = new StringBuilder();
        // Iterates over a shallow copy of the header map and writes one line per value, so a
        // header with two values appears twice.
        Set<Map.Entry> set = ((Map)headers.clone()).entrySet();
        for (Map.Entry entry: set) {
            List<String> headerValues = (List<String>) entry.getValue();
            for(String value : headerValues) {
                headerLines.append(String.format("%s: %s\r\n", entry.getKey(), value));
            }
        }

        // The empty line after the headers ends the head; no body bytes follow.
        head = statusLine + headerLines.toString() + "\r\n";
        byte[] headerBytes = head.getBytes();

        ByteBuilder byteBuilder = new ByteBuilder();
        byteBuilder.appendBytes(headerBytes);
        // requests are sent without a body
        byteBuilder.appendBytes(null);

        return byteBuilder.toByteArray();
    }


    public void setAudioContentType() {

        addHeader("Content-Type", "audio/basic",true);
    }


    @Override
    public String toString() {
        return new String(toBytes());
    }




}
