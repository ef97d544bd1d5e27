/*
 * Handles main-thread messages by their what code: codes 0 and 1 pass msg.obj to
 * EnumHelpers.checkNull, and any other code returns false so the Handler's own handleMessage runs.
 */
package ui.events;

import android.os.Handler;
import android.os.Message;

import de.solnotia.intercomlib.models.admin.EnumHelpers;

/**
 * Handler callback for the main-thread messages 0 and 1
 */
public final class AdminMessageHandler implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                EnumHelpers.checkNull(msg.obj);
                throw null;
            case 1:
                EnumHelpers.checkNull(msg.obj);
                throw null;
            default:
                return false;
        }
    }
}
