/*
 * Adapts the names array to ringtone rows. The constructor loads every row's sound into one shared
 * SoundPool, and getView binds each row from the names array and selectedPosition. Taps on a row
 * go to a ClickDispatcher that holds this adapter. The pool belongs to the adapter until release.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenbevik.fenbevik.R;

import java.util.HashMap;

import app.ui.ClickDispatcher;

/**
 * Single-choice list of ringtones: a tap selects the row and plays the ringtone once as a preview
 * through a SoundPool, at the current media volume. The sounds are loaded up front; call
 * {@link #release} when the list is gone.
 */
public final class RingtoneListAdapter extends ArrayAdapter<String> {
    public final String[] names;
    public final SoundPool soundPool;
    // Row position to the SoundPool id of its loaded sound.
    public final HashMap ringtoneMap = new HashMap();
    public int selectedPosition = -1;

    /**
     * @param soundResIds raw resource of each row's sound, in the order of the names; 0 for a row
     *                    without a sound
     */
    public RingtoneListAdapter(Context context, String[] names, int[] soundResIds) {
        super(context, R.layout.ringtone_list_item, names);
        this.names = names;
        // With at most one stream, starting a new preview stops the one still playing.
        soundPool = new SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
        // A row past the end of either array gets no sound, so a shorter soundResIds leaves the
        // later rows silent. SoundPool loads asynchronously, so a sound may not play right after
        // the constructor returns.
        for (int i = 0; i < names.length && i < soundResIds.length; i++) {
            if (soundResIds[i] != 0) {
                ringtoneMap.put(i, soundPool.load(context, soundResIds[i], 1));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RingtoneListHolder holder;
        // Only a fresh row view is inflated and given a holder; a recycled view reuses the holder
        // kept in its tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.ringtone_list_item, parent, false);
            holder = new RingtoneListHolder();
            holder.nameView = view.findViewById(R.id.ringtone_name);
            holder.radioButton = view.findViewById(R.id.ringtone_radio_button);
            // The row handles the tap; the radio button only shows the selection.
            holder.radioButton.setClickable(false);
            view.setTag(holder);
        } else {
            holder = (RingtoneListHolder) view.getTag();
        }
        // The position is rewritten on every bind because a recycled row may now show another
        // item.
        holder.position = position;
        holder.nameView.setText(names[position]);
        holder.radioButton.setChecked(position == selectedPosition);
        view.setOnClickListener(new ClickDispatcher(this, 9));
        return view;
    }

    /**
     * After this the pool plays nothing, and the sound ids in ringtoneMap no longer refer to
     * anything.
     */
    public void release() {
        soundPool.release();
    }
}
