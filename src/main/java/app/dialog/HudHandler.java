/*
 * A message with what 0 dismisses the current HUD. Other codes are ignored, and any exception is
 * printed, not rethrown.
 */
package app.dialog;

import android.os.Handler;
import android.os.Message;

public final class HudHandler extends Handler {

    @Override
    public final void handleMessage(Message inputMessage) {
        try {
            switch (inputMessage.what) {
                case 0:
                    HudManager.dismissHud();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
