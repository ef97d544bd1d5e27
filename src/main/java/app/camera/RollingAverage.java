/*
 * Holds a fixed window of integer samples against a threshold and turns their mean into a
 * percentage of that threshold.
 */
package app.camera;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public final class RollingAverage {
    public static final int ZERO = 0;
    private static final int MAX_SIZE = 10;
    private static final int HALF_SIZE = 6;

    public final LinkedList window;
    public final int threshold;
    public int percent;

    public RollingAverage(int threshold) {
        this.threshold = threshold;

        Integer[] initial = new Integer[MAX_SIZE];
        for (int i = 0; i < initial.length; i++) {
            if (i < HALF_SIZE) {
                initial[i] = ZERO;
            } else {
                initial[i] = this.threshold;
            }
        }

        // The window starts with HALF_SIZE zeros and then threshold values, so with MAX_SIZE 10 it
        // holds six zeros and four thresholds.
        window = new LinkedList(Arrays.asList(initial));
    }

    public final void updatePercent() {
        Arrays.toString(window.toArray());

        float sum = 0.0F;
        Iterator it = window.iterator();
        while (it.hasNext()) {
            Integer value = (Integer) it.next();
            sum += (float) value;
        }

        // The sum is divided by MAX_SIZE, then by threshold, and the result is truncated:
        // threshold 50 on the initial window gives 200/10 = 20, 20/50 = 0.4, so percent is 40.
        percent = ((int) ((sum / MAX_SIZE) / threshold * 100.0F));
    }
}
