/*
 * Runs one delayed auto-scroll step for a drag selection: it moves the host's grid seven positions
 * past or before the given position, printing and swallowing any exception. Example: going forward
 * from 41 scrolls to 48.
 */
package app.admin2;

public final class ScrollStepTask implements Runnable
{
    public ScrollStepTask(DragSelectTouchListener owner, boolean isBottom, int firstVisible)
    {
        this.owner = owner;
        forward = isBottom;
        startPosition = firstVisible;
    }

    @Override
    public void run()
    {
        try
        {
            int columnCount = 7;
            if (forward)
                owner.host.layoutManager.scrollToPosition(startPosition + columnCount);
            else
                owner.host.layoutManager.scrollToPosition(startPosition - columnCount);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    public final int startPosition;

    public final boolean forward;

    public final DragSelectTouchListener owner;
}
