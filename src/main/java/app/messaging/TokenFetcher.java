package app.messaging;

import java.io.IOException;

/** Gets the push registration token, blocking until the push service answers. */
public interface TokenFetcher {

    String fetch() throws IOException;
}
