/*
 * When the stream dialog is cancelled, stops the live view's hide timer, shows the reconnect text
 * if that view exists and sets the status to the restart prompt. Any exception along the way is
 * only printed, so a cancel never throws.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.fenbevik.fenbevik.R;

public final class CancelRestartListener implements DialogInterface.OnCancelListener {
    public final LiveViewFragment fragment;

    public CancelRestartListener(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        LiveViewFragment lv = fragment;
        try {
            lv.cancelHideTimer();
            View reconnectTextView = lv.reconnectTextView;
            if (reconnectTextView != null) {
                reconnectTextView.setVisibility(View.VISIBLE);
            }
            lv.setStatusText(lv.getString(R.string.restart_stream));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
