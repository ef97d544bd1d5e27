/*
 * Records one step of a device speed test and moves on. Each call appends elapsed to the device's
 * comma-separated entry in timesByKey. It then either tests the next step or, after the last one,
 * passes the map to executeSpeedTest.
 */
package app.ui;

import app.device.IntercomDevice;
import app.fenbevik.core.TimeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TimeRecordCallback implements TimeListener
{
    public final FeedbackFragment owner;
    public final IntercomDevice key;
    public final Map timesByKey;
    public final int index;
    public final List steps;
    public final long startTime;

    public TimeRecordCallback(FeedbackFragment owner, IntercomDevice key, HashMap timesByKey,
                       int index, List steps, long startTime)
    {
        this.owner = owner;
        this.key = key;
        this.timesByKey = timesByKey;
        this.index = index;
        this.steps = steps;
        this.startTime = startTime;
    }

    @Override
    public final void onTime(long elapsed)
    {
        key.getSerialPrefix();
        // Example: an entry "120" with elapsed 85 becomes "120,85".
        timesByKey.put(key, timesByKey.get(key) + "," + elapsed);

        if (index == steps.size()-1) {
            owner.executeSpeedTest((HashMap) timesByKey);
        }
        else {
            FeedbackFragment.testDevice(owner, steps, (HashMap) timesByKey, startTime, index + 1);
        }
    }
}
