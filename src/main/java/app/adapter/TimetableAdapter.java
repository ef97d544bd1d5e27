/*
 * Shows a grid of TimetableCell entries in a RecyclerView. For each cell it asks TimetableEditor
 * whether its column-and-row slot is free and whether it is selected. onBindViewHolder copies the
 * cell's position into the holder and gives an unavailable slot a fixed color and a free slot the
 * background color. It then lets the holder apply the selection highlight. Item ids are the
 * positions themselves.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.fenbevik.core.TimetableEditor;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.List;

public final class TimetableAdapter extends RecyclerView.Adapter {
    public final List cells;
    public final Context context;
    public final TimetableEditor timetable;

    public TimetableAdapter(Context context, TimetableEditor timetable, ArrayList arrayList) {
        this.context = context;
        this.timetable = timetable;
        this.cells = arrayList;
    }

    public final TimetableCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View innerView;
        Context context = this.context;
        // The four view types map to the cell, time indicator, header and time-indicator header
        // layouts, and an unknown type leaves innerView null. getItemViewType returns 1 for every
        // position, so the cell layout is the one inflated.
        if (viewType == 1) {
            innerView = LayoutInflater.from(context).inflate(R.layout.fragment_admin_timetable_cell, parent, false);
        } else if (viewType == 0) {
            innerView = LayoutInflater.from(context).inflate(R.layout.fragment_admin_timetable_timeindicator, parent, false);
        } else if (viewType == 2) {
            innerView = LayoutInflater.from(context).inflate(R.layout.fragment_admin_timetable_header, parent, false);
        } else if (viewType != 3) {
            innerView = null;
        } else {
            innerView = LayoutInflater.from(context).inflate(R.layout.fragment_admin_timetable_timeindicator_header, parent, false);
        }
        return new TimetableCellHolder(innerView);
    }

    public final int getItemCount() {
        return this.cells.size();
    }

    public final long getItemId(int position) {
        // Ids equal positions, so an id stays with a cell only while cells keeps its order.
        return (long) position;
    }

    public final int getItemViewType(int i) {
        return 1;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TimetableCellHolder holder = (TimetableCellHolder) viewHolder;
        TimetableCell cell = (TimetableCell) this.cells.get(position);
        int i = cell.column;
        holder.column = i;
        holder.row = cell.row;
        TimetableEditor timetableEditor = this.timetable;
        // available must be stored before applyHighlight, which reads it to decide whether to draw
        // anything.
        boolean isSlotFree = timetableEditor.isSlotFree(i, cell.row);
        holder.available = isSlotFree;
        View view = holder.cellBackground;
        if (!isSlotFree) {
            view.setBackgroundColor(-7829368);
        } else {
            view.setBackgroundColor(IntercomApp.appContext.getResources().getColor(R.color.background));
        }
        // For an unavailable slot, applyHighlight returns without drawing, so the fixed color set
        // above stays.
        holder.applyHighlight(timetableEditor.isSlotSelected(cell.column, cell.row));
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List list) {
        // Payloads go to the default handling, which binds the full row through the two-argument
        // onBindViewHolder.
        super.onBindViewHolder((TimetableCellHolder) viewHolder, position, list);
    }
}
