/*
 * Handles message code 0 by passing msg.obj to EnumHelpers.checkNull and then entering a block
 * synchronized on the owner's lock object; every other code returns false, leaving the message to
 * the Handler's own handleMessage.
 */
package ui.events;

import android.os.Handler;
import android.os.Message;

import de.solnotia.intercomlib.models.admin.EnumHelpers;

import sync.LockHolder;

public final class LockedMessageHandler implements Handler.Callback {

    public final LockHolder owner;

    public LockedMessageHandler(LockHolder owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Object obj = msg.obj;
                EnumHelpers.checkNull(obj);
                synchronized (owner.lock) {
                    throw null;
                }
            default:
                return false;
        }
    }
}
