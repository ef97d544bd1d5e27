/*
 * Bundles three unrelated callbacks in one class: a cursor reader whose result depends on kind, a
 * JSON processor that strips the weekday list from a schedule object, and a factory that hands a
 * session to TransportRegistrar. Only apply looks at kind; process and create behave the same for
 * every instance.
 */
package app.data;

import android.database.Cursor;
import android.util.Base64;

import com.google.firebase.datatransport.TransportRegistrar;

import components.InstanceFactory;

import encoding.PriorityMapper;

import events.PersistedEvent;

import java.util.ArrayList;

import app.fenbevik.core.JsonProcessor;

import org.json.JSONException;
import org.json.JSONObject;

import persistence.CursorFunction;

import app.session.CloudRecordingSession;

import transport.Priority;

public final class CursorMapper implements CursorFunction, JsonProcessor, InstanceFactory {

    // Selects which of the merged callbacks this instance performs
    public final int kind;

    public CursorMapper(int i4) {
        this.kind = i4;
    }

    @Override
    public Object apply(Object obj) {
        int kind = this.kind;
        Cursor cursor = (Cursor) obj;
        switch (kind) {
            // Kind 1 reads every remaining row into a list of events. Column 1 is the backend
            // name, column 2 a priority code, and column 3 an optional Base64 payload.
            case 1: {
                ArrayList arrayList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String string = cursor.getString(1);
                    // A null backend name aborts the whole read instead of skipping the row, so
                    // the caller gets an exception and no partial list.
                    if (string == null) {
                        throw new NullPointerException("Null backendName");
                    }
                    Priority priority = PriorityMapper.fromValue(cursor.getInt(2));
                    String string2 = cursor.getString(3);
                    // A null payload column stays null rather than becoming an empty array. Flag 0
                    // is Base64.DEFAULT.
                    byte[] bArr = string2 == null ? null : Base64.decode(string2, 0);
                    arrayList.add(new PersistedEvent(string, bArr, priority));
                }
                return arrayList;
            }
            case 2:
                // Kind 2 only asks whether the query matched any row and never moves the cursor.
                return Boolean.valueOf(cursor.getCount() > 0);
            default:
                // Every other kind reads column 0 of the next row as a Long, or returns null when
                // there is no row left.
                return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
        }
    }

    @Override
    public Object process(JSONObject jSONObject) {
        try {
            // The weekday list is removed in place on the passed object. A missing schedule object
            // only prints the error, and null is returned in both cases.
            jSONObject.getJSONObject("schedule").remove("weekdays");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object create(CloudRecordingSession session) {
        return TransportRegistrar.a(session);
    }
}
