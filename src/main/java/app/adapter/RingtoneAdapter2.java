/*
 * Lists ringtone names as rows with a radio button marking defaultIndex, and keeps a map from each
 * list position to a raw ringtone resource id. The constructor fills that map either from the
 * typed array R.array.ringtone_uris or by looking up given resource names. getView reuses row
 * views through a RingtoneViewHolder tag and routes row clicks to a ClickDispatcher holding this
 * adapter. stopPreview halts the player field if it is playing.
 */
package app.adapter;

import app.ui.ClickDispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import java.util.HashMap;

/**
 * Adapter for binding a list of ringtone names to a ringtone selector.
 * Stops the preview player on request.
 *
 * @see RingtoneViewHolder
 * @see R.layout#ringtone_list_item as Layout
 */
public final class RingtoneAdapter2 extends ArrayAdapter {
    public Context context;
    public String[] ringtoneNames;
    public HashMap ringtoneIds;
    public int defaultIndex;
    public MediaPlayer player;
    public int selectedIndex;
    public boolean radioVisible;
    public AdapterView.OnItemSelectedListener selectionListener;

    /**
     * Initialize the adapter and map each list position to a ringtone resource id.
     *
     * @param context Context of the activity
     * @param ringtoneNames titles of the ringtones
     * @param resources names of raw ringtone resources, or null to use <code>R.array.ringtone_uris</code>
     * @param updateJson whether entries of <code>R.array.ringtone_uris</code> without a resource are skipped
     */
    public RingtoneAdapter2(Context context, String[] ringtoneNames, String[] resources, boolean updateJson) {
        super(context, R.layout.ringtone_list_item, ringtoneNames);
        this.radioVisible = true;
        this.context = context;
        this.ringtoneNames = ringtoneNames;
        this.defaultIndex = 0;
        this.ringtoneIds = new HashMap();
        if(resources == null) {
            TypedArray ta = context.getResources().obtainTypedArray(R.array.ringtone_uris);
            int length = this.ringtoneNames.length;
            int k = 0;

            // The loop walks as many array entries as there are names, but with updateJson a
            // missing entry extends the walk by one without advancing k. For example, three names
            // and entries [a, missing, b, c] map 0 to a, 1 to b and 2 to c. Without updateJson the
            // missing entry still advances k, so position 1 gets no id.
            for(int i = 0; i < length; ++i) {
                int id = ta.getResourceId(i, -1);
                if(id != -1) {
                    ringtoneIds.put(k, id);
                } else if(updateJson) {
                    // skipped entry, look one entry further
                    ++length;
                    continue;
                }
                ++k;
            }
        } else {
            for(int i = 0; i < resources.length; ++i) {
                try {
                    String packageName = context.getPackageName();
                    // getIdentifier returns 0 for a name with no raw resource, and that 0 is
                    // stored for the position.
                    int id = context.getResources().getIdentifier(resources[i], "raw", context.getPackageName());
                    ringtoneIds.put(i, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopPreview() {
        if(this.player != null) {
            try {
                // isPlaying can throw IllegalStateException on a player in an invalid state, and
                // the catch absorbs that along with any failure of stop.
                if(this.player.isPlaying()) {
                    this.player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getCount() {
        return this.ringtoneNames == null ? 0 : this.ringtoneNames.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RingtoneViewHolder holder = null;
        // The tags on the name view and radio button record the position of the row's first bind
        // only. holder.ringtoneId is refreshed on every bind.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)((Activity)this.context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.ringtone_list_item, parent, false);
            holder = new RingtoneViewHolder();
            holder.nameView = convertView.findViewById(R.id.ringtone_name);
            holder.nameView.setTag(Integer.valueOf(position));
            holder.radioButton = convertView.findViewById(R.id.ringtone_radio_button);
            holder.radioButton.setTag(Integer.valueOf(position));
            if(!this.radioVisible) {
                holder.radioButton.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (RingtoneViewHolder)convertView.getTag();
        }

        holder.ringtoneId = position;
        convertView.setOnClickListener(new ClickDispatcher(this, 6));
        String name = this.ringtoneNames[position];
        holder.nameView.setText(name);
        // Only the row at defaultIndex is checked. Every other row is explicitly unchecked because
        // its view may be recycled.
        holder.radioButton.setChecked(position == this.defaultIndex ? true : false);
        return convertView;
    }

    /**
     * This constructor leaves every field at its default, so ringtoneNames is null and getCount
     * returns 0.
     */
    public RingtoneAdapter2(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }
}
