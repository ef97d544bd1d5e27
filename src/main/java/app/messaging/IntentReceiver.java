package app.messaging;

import android.content.Intent;

/** Handles a push message intent handed over from the receiving broadcast. */
public interface IntentReceiver {

    void onReceive(Intent intent);
}
