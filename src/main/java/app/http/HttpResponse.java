/*
 * Holds a received HTTP response: the protocol and status code parsed from the status line, the
 * headers and the body. It derives from them whether authentication is needed and whether the
 * connection should be closed.
 */
package app.http;

import app.messaging.Logger;

public final class HttpResponse extends HttpMessage {

    public int statusCode;

    public String protocol;

    public boolean versionChecked;



    @Override
    public Object clone() {
        return (HttpResponse) copy();
    }


    public void checkProtocol() throws ProtocolException2 {
        // Does nothing until four bytes are present or once the check has passed, so it can be
        // called as data arrives; the first four bytes must be HTTP, or ProtocolException2 is
        // thrown.
        if(!versionChecked && body.size() >= 4) {
            ByteBuilder hTTP = body.slice(new Range(0, 4));
            if(hTTP.contains("HTTP".getBytes()))
                versionChecked = true;
            else
                throw new ProtocolException2();
        }
    }



    public boolean needsAuthentication() {
        return getHeader("WWW-Authenticate") != null || statusCode == 401 || statusCode == 407;
    }


    public boolean isKeepAlive() {
        return !shouldClose();
    }

    // true when the connection is to be closed after this response
    public boolean shouldClose() {

        double version;
        if(protocol == null)
            version = 0;
        else {

            String[] fields = protocol.split("/");

            if (fields.length < 2) {
                version = 0;
            } else {

                String versionStr = fields[1];
                try {
                    // HTTP/1.1 splits into HTTP and 1.1, giving 1.1; a missing or unparsable
                    // version counts as 0.
                    version = Double.parseDouble(versionStr);
                } catch (NumberFormatException|NullPointerException e) {
                    e.getMessage();
                    version = 0;
                }
            }
        }

        // Without a Connection header, version 1.0 and below close and 1.1 stays open; otherwise
        // only the first comma-separated token is checked for close, case-sensitively.
        if(getHeader("Connection") == null)
            return version <= 1.0;

        else
            return getHeader("Connection").split(",")[0].contains("close");

    }


    public void parseStatusLine(String statusLine) {

        // Splits into at most three fields: HTTP/1.1 404 Not Found gives protocol HTTP/1.1 and
        // code 404, while a single-field line leaves both unchanged.
        String[] fields = statusLine.trim().split(" ", 3);
        if(fields.length < 2)
            return;

        String protocol = fields[0];
        String statusCode = fields[1];
        String message = fields.length > 2 ? fields[2] : "";

        this.protocol = protocol;
        this.statusCode = Logger.parseInt(statusCode, 10, 0);
    }


    @Override
    public String toString() {
        return body.toString();
    }

}
