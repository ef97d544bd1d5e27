/*
 * Reads JSON values into java.sql.Date, java.sql.Time or java.sql.Timestamp, with mode choosing
 * the target type. Date and Time parse a JSON string with the SimpleDateFormat held in format.
 * Timestamp calls a wrapped date adapter and converts its result. SimpleDateFormat keeps mutable
 * state, so each parse runs while holding this adapter's lock.
 */
package app.sqltypes;

import app.types.CollectionFactory;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jsonadapter.DateParseException;
import jsonadapter.TypeAdapter;

import jsonstream.JsonReader;
import jsonstream.ReadException;

public final class SqlDateTypeAdapter extends TypeAdapter {
    public static final CollectionFactory FACTORY = new CollectionFactory(4);
    public static final CollectionFactory TIME_FACTORY = new CollectionFactory(5);
    public static final CollectionFactory TIMESTAMP_FACTORY = new CollectionFactory(6);

    // 0: java.sql.Date, 1: java.sql.Time, 2: java.sql.Timestamp
    public final int mode;

    // A SimpleDateFormat for modes 0 and 1, the wrapped date adapter for mode 2
    public final Object format;

    /**
     * Mode 1 parses 12-hour times with an AM/PM marker, and every other value gets the
     * month-day-year pattern. Both patterns use the default locale, so month names and markers
     * follow the device language.
     */
    public SqlDateTypeAdapter(int i) {
        super();
        this.mode = i;
        switch (i) {
            case 1:
                this.format = new SimpleDateFormat("hh:mm:ss a");
                return;
            default:
                this.format = new SimpleDateFormat("MMM d, yyyy");
                return;
        }
    }

    /**
     * Uses the same null and error handling as the Date branch of read, but keeps the parsed
     * milliseconds in a java.sql.Time.
     */
    private Time readTime(JsonReader jsonReader) {
        Time time;
        synchronized (this) {
            // The reader's token code 9 is handled as JSON null: it is consumed with nextNull and
            // mapped to null instead of being parsed.
            if (jsonReader.peek() == 9) {
                jsonReader.nextNull();
                time = null;
            } else {
                try {
                    Date date = ((SimpleDateFormat) this.format).parse(jsonReader.nextString());
                    time = new Time(date.getTime());
                } catch (ParseException e) {
                    throw new DateParseException(e);
                }
            }
        }
        return time;
    }

    @Override
    public final Object read(JsonReader jsonReader) throws MalformedURLException, UnknownHostException, ReadException {
        switch (this.mode) {
            case 0: {
                java.sql.Date date;
                // Holds the lock for the whole peek-and-parse, so two threads never share the
                // format object at the same time.
                synchronized (this) {
                    if (jsonReader.peek() == 9) {
                        jsonReader.nextNull();
                        date = null;
                    } else {
                        try {
                            long time = ((SimpleDateFormat) this.format).parse(jsonReader.nextString()).getTime();
                            date = new java.sql.Date(time);
                        } catch (ParseException e) {
                            throw new DateParseException(e);
                        }
                    }
                }
                return date;
            }
            case 1:
                return readTime(jsonReader);
            default: {
                // Null handling comes from the wrapped adapter. A non-null Date has its
                // milliseconds copied into a Timestamp, so precision below a millisecond is zero.
                Date date = (Date) ((TypeAdapter) this.format).read(jsonReader);
                return date != null ? new Timestamp(date.getTime()) : null;
            }
        }
    }

    /**
     * Stores the given adapter as format and sets mode 2, so read calls that adapter for every
     * timestamp.
     */
    public SqlDateTypeAdapter(TypeAdapter typeAdapter) {
        super();
        this.mode = 2;
        this.format = typeAdapter;
    }
}
