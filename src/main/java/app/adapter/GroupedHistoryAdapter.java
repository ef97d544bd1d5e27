/*
 * Lists video recordings grouped by day, so the backing list mixes String date headers and
 * VideoRecording rows. add inserts a short date header before any recording whose local day
 * differs from the last item's. View type, enabled state and rendering all switch on that
 * instanceof test: headers use their own layout, and recordings get a time and an event icon
 * through the base holder. history mirrors only the recordings passed to add, and clear empties it
 * together with the list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FenbevikUtils;
import app.util.DateFormats;

import com.fenbevik.fenbevik.R;

import app.device.EventType;
import app.device.VideoRecording;

import app.session.CloudRecordingSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.base.AbstractInstant;

public final class GroupedHistoryAdapter extends ExtendedItemAdapter {
    public final Context context;
    public final ArrayList history;

    public GroupedHistoryAdapter(Context context, ArrayList items) {
        // The copy becomes the ArrayAdapter's backing list, so later add and clear calls change
        // the copy and not the caller's list.
        super(context, 0, copyObjects(items));
        this.context = context;
        this.history = new ArrayList();
    }

    private static ArrayList copyObjects(ArrayList input) {
        ArrayList copies = new ArrayList();
        for (Object object : input) {
            copies.add(object);
        }
        return copies;
    }

    public final void bindItem(Object item, CloudRecordingSession holder) {
        VideoRecording recording = (VideoRecording) item;
        // 3 is DateFormat.SHORT for both the date and the time, in the default locale.
        DateFormat format = DateFormat.getDateTimeInstance(3, 3);
        Date timestamp = recording.timestamp;
        String formattedTime = format.format(timestamp);

        ((TextView) holder.second).setVisibility(View.VISIBLE);
        ((TextView) holder.second).setText(formattedTime);

        // pick the first event type in trigger order that the recording contains
        EventType eventType;
        ArrayList events = recording.events;
        if (events != null && events.size() > 0) {
            // Example: with trigger order [A, B] and events [C, B], the loop skips A and stops at
            // B. With events [C] only, the order runs out and C, the first event, is used.
            Iterator iterator = EventType.triggerOrder.iterator();
            do {
                if (!iterator.hasNext()) {
                    String.format("no priorized event found, return %s", recording.events.get(0));
                    eventType = (EventType) recording.events.get(0);
                    break;
                }
                eventType = (EventType) iterator.next();
            } while (!recording.events.contains(eventType));
        } else {
            eventType = EventType.UNKNOWN;
        }

        Integer icon = FenbevikUtils.getIconForType(eventType);
        ImageView imageView = (ImageView) holder.first;

        // A type without an icon hides the image; the VISIBLE call restores it when a recycled row
        // later gets an icon.
        if(icon != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(icon.intValue());
            imageView.setColorFilter(context.getResources().getColor(R.color.black_icon_tint_color));
            return;
        }

        imageView.setVisibility(View.GONE);
    }

    public final void add(Object object) {
        VideoRecording event = (VideoRecording) object;
        int count = getCount();
        boolean startsNewDay = true;
        // Example: on an empty adapter, count is 0 and last is -1, so the comparison is skipped
        // and a header plus the recording are added, giving count 2. The next recording compares
        // against item 1. A count of 1 also skips the comparison and adds a header.
        int last = count - 1;

        // a date header is inserted whenever the day changes
        if (last > 0) {
            Date previous = ((VideoRecording) getItem(last)).timestamp;
            Date current = event.timestamp;
            SimpleDateFormat dateFormat = DateFormats.dateFormat;
            AbstractInstant previousInstant = new DateTime(previous);
            DateTime currentTime = new DateTime(current);
            // The current instant is moved into the previous recording's time zone, so two
            // calendar days are compared rather than 24-hour spans.
            startsNewDay = !new LocalDate(previousInstant).equals(
                    new LocalDate(currentTime.withZone(previousInstant.getZone())));
        }

        // The header must be appended before the recording so that it sits above that day's first
        // row.
        if (startsNewDay) {
            String dateString = DateFormat.getDateInstance(3).format(event.timestamp);
            super.add(dateString);
        }
        history.add(event);
        super.add(object);
    }

    public final View getRowView(int position, View convertView, ViewGroup parent) {
        // Headers reuse convertView directly. getItemViewType keeps headers and recordings in
        // separate recycle pools, so a reused view already has the header layout.
        if (getItem(position) instanceof String) {
            String object = (String) getItem(position);

            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.content_groupedlistview_header, parent, false);
            } else {
                view = convertView;
            }

            ((TextView) view.findViewById(R.id.tvTitle)).setText(object);
            return view;
        }
        return super.getView(position, convertView, parent);
    }

    public final void clear() {
        super.clear();
        history.clear();
    }

    public final int getItemViewType(int position) {
        return getItem(position) instanceof String ? 1 : 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = getRowView(position, convertView, parent);

        if (getItem(position) instanceof VideoRecording) {
            // Only recording rows get the ripple background. Headers are also disabled through
            // isEnabled, so they do not react to taps.
            Drawable background = context.getResources().getDrawable(R.drawable.ripple);
            rowView.setBackground(background);
        }

        return rowView;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    public final boolean isEnabled(int position) {
        return !(getItem(position) instanceof String);
    }
}
