/*
 * Plain holder that the caller fills and the dialog reads. Nothing here keeps sensitivity between
 * minValue and maxValue.
 */
package app.dialog;

import java.util.BitSet;

/**
 * Model of the motion detection settings dialog: the detection zones of the camera grid (one bit
 * per cell), the sensitivity between minValue and maxValue, and the alarm frequency, with the
 * titles of the three sections.
 */
public class MotionDialog {
    // The device's motion area setting the dialog edits.
    public Object area;
    public String zonesTitle;
    public String sensitivityTitle;
    public String frequencyTitle;
    public int minValue;
    public int maxValue;
    public int sensitivity;
    public int frequency;
    /**
     * Starts empty, so no cell is a detection zone until its bit is set.
     */
    public BitSet zones = new BitSet();
}
