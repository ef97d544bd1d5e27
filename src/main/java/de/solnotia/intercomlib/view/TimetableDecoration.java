/*
 * Draws the timetable grid for a RecyclerView: vertical dividers beside the first seven children,
 * and horizontal dividers at the top and bottom of every seventh child, treated as the start of a
 * row. Next to each horizontal line it draws a time label, reusing one lazily created view holder
 * that is measured onto the row's bounds. getItemOffsets reserves room to the right of and below
 * each item for the divider. The divider drawable and the adapter must be set before the first
 * draw or offset query.
 */
package de.solnotia.intercomlib.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import app.adapter.TimetableAdapter;
import app.adapter.TimetableCell;
import app.adapter.TimetableCellHolder;

public final class TimetableDecoration extends RecyclerView.ItemDecoration {
    public static final int[] dividerAttrs = {android.R.attr.listDivider};
    // Theme attributes read for the divider: the list divider drawable.
    public static final int[] ATTRS = {android.R.attr.listDivider};
    public Drawable divider;
    public TimetableAdapter adapter;
    /**
     * Created once from adapter view type 0 and reused for every label, so each draw overwrites
     * its text and layout.
     */
    public TimetableCellHolder stickyHolder;
    public View stickyHeaderView;

    /**
     * Left empty, so all drawing happens in onDraw, beneath the items.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
    }

    public final void drawStickyHeader(View header, Canvas c, RecyclerView parent, int pos, boolean top) {
        c.save();
        if (stickyHolder == null) {
            stickyHolder = adapter.onCreateViewHolder(parent, 0);
        }

        if (stickyHeaderView == null) {
            stickyHeaderView = stickyHolder.itemView;
        }
        TextView timeLabelTv = stickyHeaderView.findViewById(R.id.fragment_admin_timeindicator_time_tv);
        TimetableCell tableCell = null;
        // A negative position, such as RecyclerView.NO_POSITION (-1), leaves the cell null, and
        // the label keeps its previous text.
        if (pos >= 0) {
            tableCell = (TimetableCell) adapter.cells.get(pos);
        }
        if (timeLabelTv != null && tableCell != null) {
            int row = tableCell.row;
            if (!top) {
                row = row + 1;
            }
            // each row is a half-hour slot
            timeLabelTv.setText(String.format("%02d:%02d", (row / 2), (row % 2 * 30)));
        }
        Rect rectElem = new Rect();
        rectElem.set(header.getLeft(), header.getTop(), header.getRight(), header.getBottom());
        int widthSpec = View.MeasureSpec.makeMeasureSpec(rectElem.width(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(rectElem.height(), View.MeasureSpec.EXACTLY);
        // Measuring and laying out at the header's bounds places the view where getTop is later
        // checked. The following measure(0, 0) uses UNSPECIFIED specs to get the label's natural
        // size for positioning.
        stickyHeaderView.measure(widthSpec, heightSpec);
        stickyHeaderView.layout(header.getLeft(), header.getTop(), header.getRight(), header.getBottom());
        stickyHeaderView.measure(0, 0);
        int stickyWidth = stickyHeaderView.getMeasuredWidth();
        int stickyHeight = stickyHeaderView.getMeasuredHeight();

        if (top) {
            if (stickyHeaderView.getTop() >= parent.getPaddingTop()) {
                int left = parent.getPaddingLeft();

                int leftParam = stickyWidth;
                int height = 26;
                // Places the label left of the content padding. For example, padding 100 and a
                // label 60 px wide give an x offset of 100 - 60 - 26 = 14.
                int totalWidth = left - leftParam - height;
                // Subtracting half the label height centres the label vertically on the row's top
                // edge.
                c.translate(totalWidth, header.getTop() - stickyHeight / 2);
                stickyHeaderView.draw(c);
            }
        } else {
            // A bottom label may start up to one label height above the top padding and still be
            // drawn.
            int y = parent.getPaddingTop() - stickyHeight;
            if (stickyHeaderView.getTop() >= y) {
                int left = parent.getPaddingLeft();
                int leftParam = stickyWidth;
                int height = 26;
                int totalWidth = left - leftParam - height;
                c.translate(totalWidth, header.getBottom() - stickyHeight / 2);
                stickyHeaderView.draw(c);
            }
        }
        c.restore();
    }

    /**
     * Timetable grid
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The left edge starts 25 px inside the left padding, so horizontal lines reach into the
        // label column.
        int left = parent.getPaddingLeft() - 25;
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int divTop = parent.getPaddingTop();
        int divBottom = parent.getHeight() - parent.getPaddingBottom();

        // A new header holder (view type 2) is created on every draw pass, and its header text
        // gets a click listener carrying the column index.
        TimetableCellHolder holder = (TimetableCellHolder) adapter.onCreateViewHolder(parent, 2);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Drawable drawable = divider;

            // Only the first seven visible children get vertical lines: one before child 0 and one
            // after each child.
            if (i < 7) {
                TextView headerView = holder.itemView.findViewById(R.id.fragment_admin_timetable_header_tv);
                headerView.setOnClickListener(new RowClickListener(this, i));
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (i == 0) {
                    int lineLeft = child.getLeft() + params.rightMargin;
                    // The intrinsic height serves as the line thickness for vertical lines too,
                    // matching the equal right and bottom gaps in getItemOffsets.
                    drawable.setBounds(lineLeft, divTop, lineLeft + drawable.getIntrinsicHeight(), divBottom);
                    drawable.draw(c);
                }

                int lineLeft = child.getRight() + params.rightMargin;
                drawable.setBounds(lineLeft, divTop, lineLeft + drawable.getIntrinsicHeight(), divBottom);
                drawable.draw(c);
            }

            // Children 0, 7, 14 and so on start rows. The i == 0 test is already covered by i % 7
            // == 0.
            if (i == 0 || i % 7 == 0) {
                final View child = parent.getChildAt(i);

                if (child == null) {
                    continue;
                }

                int childPos = parent.getChildAdapterPosition(child);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (i == 0) {
                    int rowTop = child.getTop() + params.bottomMargin;
                    int rowBottom = rowTop + drawable.getIntrinsicHeight();
                    drawStickyHeader(child, c, parent, childPos, true);

                    // A horizontal line is drawn only when it lies entirely inside the padded
                    // area. Labels are drawn either way, subject to their own checks.
                    if (rowTop >= top && rowBottom <= bottom) {
                        drawable.setBounds(left, rowTop, right, rowBottom);
                        drawable.draw(c);
                    }
                }
                int rowTop = child.getBottom() + params.bottomMargin;
                int rowBottom = rowTop + drawable.getIntrinsicHeight();
                drawStickyHeader(child, c, parent, childPos, false);

                if (rowTop >= top && rowBottom <= bottom) {
                    drawable.setBounds(left, rowTop, right, rowBottom);
                    drawable.draw(c);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Right and bottom offsets equal the divider thickness, leaving exactly the gaps that
        // onDraw fills.
        outRect.set(0, 0, divider.getIntrinsicHeight(), divider.getIntrinsicHeight());
    }
}
