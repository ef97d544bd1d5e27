/*
 * Holds motion-sensor settings and loads them from response headers, or saves and restores them
 * through SharedPreferences under a key prefix the caller supplies. Direction is one of four
 * constants from 1 to 4. Enabled is not stored; it is derived from direction and is true for any
 * direction except DEACTIVATED.
 */
package de.solnotia.intercomlib.models.admin;

import android.content.SharedPreferences;

import app.transport.IntArrays;

import parse.NumberParser;

import java.util.Map;

public final class MotionSettings {
    public static final int DEACTIVATED = 1;
    public static final int COMING      = 2;
    public static final int GOING       = 3;
    public static final int BOTH        = 4;

    public boolean enabled = false;
    public int distance;
    public int direction = BOTH;
    /**
     * Until a load replaces them, the values are direction BOTH, disabled, distance 0 and
     * relaxation 30000.
     */
    public int relaxation = 30000;

    public final void loadFromHeaders(Map<String, ? extends Object> headers) {
        int dirIdx = NumberParser.toInt((String) headers.get("radardirection"), 10, 0);
        // The header carries an index into IntArrays.copyPrefix(4), not the constant itself. An
        // index outside that array throws, since this method catches nothing.
        direction = IntArrays.copyPrefix(4)[dirIdx];
        distance = NumberParser.toInt((String) headers.get("radarapproachingdistance"), 10, 100);
        relaxation = NumberParser.toInt((String) headers.get("radarrelaxation"), 10, 30000);
        this.enabled = direction != DEACTIVATED;
    }

    /**
     * A missing key, or a stored direction of -1, counts as unset: it returns false and leaves the
     * fields untouched. It returns true only after all three values are read. An out-of-range
     * index is caught and also returns false.
     */
    public final boolean loadFromPreferences(SharedPreferences prefs, String qualifier) {
        boolean done = false;
        if (prefs.contains(qualifier + "radardirection")
                && (prefs.getInt(qualifier + "radardirection", -1) != -1)) {
            try {
                final int dir = prefs.getInt(qualifier + "radardirection", 0);
                this.direction = IntArrays.copyPrefix(4)[dir];
                this.enabled = direction != DEACTIVATED;

                this.distance = prefs.getInt(qualifier + "radarapproachingdistance", 100);
                this.relaxation = prefs.getInt(qualifier + "radarrelaxation", 30000);
                done = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return done;
    }


    public final void saveToPreferences(SharedPreferences.Editor prefs, String qualifier, boolean saveMotionSensorSettings) {
        if(saveMotionSensorSettings){

            // Stores the index from IntArrays.ordinal, the form that loadFromPreferences reads
            // back through copyPrefix.
            final int deviceValue = IntArrays.ordinal(direction);
            prefs.putInt(qualifier + "radardirection", deviceValue);

            prefs.putInt(qualifier + "radarapproachingdistance", distance);

            prefs.putInt(qualifier + "radarrelaxation", relaxation);

        } else {
            // Removing only the direction makes the next loadFromPreferences return false.
            prefs.remove(qualifier + "radardirection");
            //we keep the distance and relaxation in preferences
        }
    }

    @Override
    public final String toString() {
        return "MotionSettings{" +
                "enabled=" + enabled +
                ", distance=" + distance +
                ", direction=" + (direction==DEACTIVATED?"DEACTIVATED": direction==COMING?"COMING": direction==GOING?"GOING": direction==BOTH?"BOTH": "null") +
                '}';
    }

    /**
     * The short list is the first six steps of the full list, 100 to 600.
     */
    public static final int[] distanceLevelsShort = new int[] { 100, 200, 300, 400, 500, 600 };
    public static final int[] distanceLevels = new int[] { 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };
}
