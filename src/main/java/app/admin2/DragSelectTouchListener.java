/*
 * Turns a one-finger drag over the timetable grid into cell selection without ever taking events
 * from the RecyclerView, since onInterceptTouchEvent always returns false. handleDragMove finds
 * the cell under the finger, posts a ScrollStepTask at the grid's top or bottom edge, and passes
 * the cell to applySelection, which toggles the slot through host.editor. Gesture state is shared
 * through the fields below, host.cellHolder and host.scheduleChanged. It is reset on ACTION_UP.
 */
package app.admin2;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TimetableCell;
import app.adapter.TimetableCellHolder;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

public final class DragSelectTouchListener implements RecyclerView.OnItemTouchListener
{
    public DragSelectTouchListener(AdminTimetableFragment timetableFragment)
    {
        firstTouch = true;
        interceptEnabled = true;
        host = timetableFragment;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerview, MotionEvent motionevent)
    {
        ScrollControlledGridLayoutManager lm = (ScrollControlledGridLayoutManager)recyclerview.getLayoutManager();
        int action = motionevent.getActionMasked();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // The down event is held, not handled, so a second finger can discard it; it is
                // replayed on the first single-finger move or on ACTION_UP.
                pendingEvent = motionevent;
                return false;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // No break: after dropping the held event this falls through to ACTION_MOVE, where
                // a count of two pointers turns vertical scrolling back on.
                pendingEvent = null;
            }
            case MotionEvent.ACTION_MOVE:
                // Cleared by ACTION_POINTER_UP, so once a second finger lifts, the rest of the
                // gesture selects nothing.
                if (!interceptEnabled) return false;
                Rect rect = new Rect();
                recyclerview.getGlobalVisibleRect(rect);
                rect.left = recyclerview.getPaddingLeft();
                rect.right -= recyclerview.getPaddingRight();
                // Three pointers inside the bounds also disable scrolling but select nothing,
                // since only a count of one reaches handleDragMove.
                if ((int) motionevent.getX() >= rect.left && (int) motionevent.getX() <= rect.right && motionevent.getPointerCount() != 2)
                {
                    lm.verticalScrollEnabled = false;
                    if (motionevent.getPointerCount() == 1)
                    {
                        if (pendingEvent != null)
                        {
                            handleDragMove(recyclerview, pendingEvent);
                            pendingEvent = null;
                        }
                        handleDragMove(recyclerview, motionevent);
                    }
                }
                else
                {
                    lm.verticalScrollEnabled = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                interceptEnabled = false;
                host.updateSelectAllIcon();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (pendingEvent != null)
                {
                    // happens on a single touch
                    handleDragMove(recyclerview, pendingEvent);
                    pendingEvent = null;
                    host.adapter.notifyDataSetChanged();
                }
                host.updateSelectAllIcon();
                // Resetting firstTouch makes the next gesture's first cell set
                // host.scheduleChanged again.
                host.cellHolder = null;
                autoScrolling = false;
                firstTouch = true;
                interceptEnabled = true;
                scrollArmed = false;
                break;
            }
        }

        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean flag)
    {
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerview, MotionEvent motionevent)
    {
    }

    /**
     * When no cell is under the finger but it is below the last visible cell or above the first,
     * the cell in that row at the same X is used instead and an auto-scroll step is posted.
     */
    public void handleDragMove(RecyclerView recyclerview, MotionEvent motionevent)
    {
        View view = recyclerview.findChildViewUnder(motionevent.getX(), motionevent.getY());
        int pos = recyclerview.getChildAdapterPosition(view);

        boolean forward = false;
        // Shadows the field; only the edge cases set it, and it is copied into the field below.
        boolean autoScrolling = false;
        int lastVisibleItem = host.layoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = host.layoutManager.findFirstVisibleItemPosition();
        TimetableCellHolder lastVisibleView = (TimetableCellHolder)recyclerview.findViewHolderForAdapterPosition(lastVisibleItem);
        RecyclerView.ViewHolder topView_ = recyclerview.findViewHolderForAdapterPosition(firstVisibleItem);
        View bottomView = lastVisibleView != null ? lastVisibleView.itemView : null;
        View topView = topView_ != null ? topView_.itemView : null;

        if (view == null && bottomView != null && motionevent.getY() > (float)bottomView.getBottom())
        {
            // we are at the bottom edge -> scroll
            view = recyclerview.findChildViewUnder(motionevent.getX(), bottomView.getY());
            pos = recyclerview.getChildAdapterPosition(view);
            forward = true;
            autoScrolling = true;
        }
        else if (view == null && topView != null && motionevent.getY() < (float)topView.getTop())
        {
            // we are at the top -> scroll
            view = recyclerview.findChildViewUnder(motionevent.getX(), topView.getY());
            pos = recyclerview.getChildAdapterPosition(view);
            autoScrolling = true;
        }

        if (view == null)
            return;

        if (autoScrolling)
        {
            this.autoScrolling = true;
            this.scrollArmed = true;
            int pos2 = 0;
            if (!forward)
                pos2 = firstVisibleItem;
            else
                pos2 = lastVisibleItem;

            // Each edge move posts one step after 100 ms, so holding the finger at the edge keeps
            // scrolling.
            new Handler().postDelayed(new ScrollStepTask(this, forward, pos2), 100L);
        }
        else
        {
            this.autoScrolling = false;
        }

        RecyclerView.ViewHolder vh = recyclerview.findContainingViewHolder(view);
        if (vh != null && (vh instanceof TimetableCellHolder))
        {
            TimetableCellHolder holder = (TimetableCellHolder)vh;
            if (firstTouch)
            {
                // Records the selected state of the gesture's first cell for the check below.
                this.host.scheduleChanged = holder.selected;
                firstTouch = false;
            }
            if (host.cellHolder == null || host.cellHolder != holder)
            {
                // Applied directly when not auto-scrolling, scrollArmed is set and the cell is
                // directly above or below the last one in its column. Otherwise the cell is
                // skipped if scrollArmed is set without auto-scrolling, or if its selected state
                // differs from host.scheduleChanged. For example, a drag that starts on an
                // unselected cell skips cells that are already selected.
                if (this.autoScrolling || (!this.scrollArmed || host.cellHolder == null || holder.column != host.cellHolder.column || holder.row != host.cellHolder.row + 1 && holder.row != host.cellHolder.row - 1))
                {
                    if (this.scrollArmed && !this.autoScrolling || host.scheduleChanged != holder.selected)
                    {
                        return;
                    }
                }
                applySelection(holder, pos);
            }
        }
    }

    /**
     * Negative positions are ignored. A marked cell flips its enabled state only when
     * host.editor.setSlot accepts the change, animated during auto-scroll. An unmarked cell shows
     * a toast only while host.cellHolder is still null, that is, for the first cell of a gesture.
     */
    public void applySelection(TimetableCellHolder holder, int pos)
    {
        if (pos >= 0)
        {
            TimetableCell tc = (TimetableCell) host.adapter.cells.get(pos);

            if (tc.marked)
            {
                if (tc.enabled)
                {
                    if (host.editor.setSlot(tc.column, tc.row, false))
                    {
                        if (autoScrolling)
                            holder.animateHighlight(false);
                        else
                            holder.applyHighlight(false);
                        tc.enabled = false;
                    }
                }
                else if (host.editor.setSlot(tc.column, tc.row, true))
                {
                    if (autoScrolling)
                        holder.animateHighlight(true);
                    else
                        holder.applyHighlight(true);
                    tc.enabled = true;
                }
            }
            else
            {
                if (host.cellHolder == null)
                {
                    // cell is occupied
                    String first = null;
                    if (!host.editor.isSlotFree(tc.column, tc.row))
                    {
                        first = host.editor.slotGrid[tc.column][tc.row].label;
                    }
                    first = host.getString(R.string.timetable_doorautomatic_occupied) + " " + first;
                    DialogUtils.makeToast(host.getActivity(), first, 0);
                }
            }
            // Set even for unmarked cells, so handleDragMove leaves this holder alone until the
            // finger reaches another.
            host.cellHolder = holder;
            host.controller.setChanged(true);
        }
    }

    public final AdminTimetableFragment host;

    public MotionEvent pendingEvent;

    public boolean firstTouch;

    public boolean interceptEnabled;

    /**
     * Set once an auto-scroll step is posted and kept until ACTION_UP, turning on the adjacency
     * rule in handleDragMove.
     */
    public boolean scrollArmed;

    /**
     * True while the latest point lay beyond the visible rows; selects animated highlighting in
     * applySelection.
     */
    public boolean autoScrolling;
}
