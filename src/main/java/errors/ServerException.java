/*
 * Being an IOException, it is caught by code that handles I/O failures too. serverMessage equals
 * the exception's message.
 */
package errors;

import java.io.IOException;

/**
 * The server refused a request and said why; serverMessage is its text.
 */
public class ServerException extends IOException {

    public final String serverMessage;

    public ServerException(String serverMessage) {
        super(serverMessage);
        this.serverMessage = serverMessage;
    }
}
