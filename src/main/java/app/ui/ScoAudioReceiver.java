/*
 * Listens for Bluetooth SCO audio state broadcasts for a live-view fragment. When the state extra
 * equals 1, the connected state, and the fragment's active device exists and is not already
 * talking, SCO is switched on and the stream connected. The receiver then unregisters itself in
 * either case, and other states, including a missing extra (-1), are ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public final class ScoAudioReceiver extends BroadcastReceiver {

    public final LiveViewFragment fragment;
    public final AudioManager audioManager;

    public ScoAudioReceiver(LiveViewFragment fragment, AudioManager audioManager) {
        this.fragment = fragment;
        this.audioManager = audioManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        if (1 == state) {
            if (fragment.registry != null && fragment.registry.getActiveDevice(true) != null
                    && !fragment.registry.getActiveDevice(true).isTalking) {
                fragment.scoStarted = false;
                audioManager.setBluetoothScoOn(true);
                fragment.connectStream(true);
            }
            fragment.getActivity().unregisterReceiver(this);
        }
    }
}
