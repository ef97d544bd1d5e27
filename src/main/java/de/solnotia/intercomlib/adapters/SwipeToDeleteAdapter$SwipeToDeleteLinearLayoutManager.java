/*
 * Measures a RecyclerView as the sum of its children's sizes, so the list can size itself to its
 * content rather than fill its parent. onMeasure takes each adapter position's view from the
 * recycler, measures it with its margins, recycles it, and adds its extent along the layout
 * orientation. The size across the orientation comes from the first item alone. An EXACTLY spec
 * from the parent then overrides the computed size on that axis.
 */
package de.solnotia.intercomlib.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeToDeleteAdapter$SwipeToDeleteLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scratch buffer holding the last measured width and height, margins included. It is reused
     * across positions, so a position whose view cannot be obtained adds the previous item's size,
     * or zero for the first item.
     */
    private int[] measuredSize = new int[2];

    public SwipeToDeleteAdapter$SwipeToDeleteLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // With auto-measure off, RecyclerView hands its measurement to the onMeasure override
        // below.
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        for (int i = 0; i < getItemCount(); ++i) {
            int widthToMeasure = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int heightToMeasure = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int[] dimensions = this.measuredSize;
            View view = null;

            try {
                view = recycler.getViewForPosition(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthToMeasure, this.getPaddingLeft() + this.getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightToMeasure, this.getPaddingTop() + this.getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                dimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }

            // Example, vertical: items measuring 100x40, 120x40 and 90x40 with margins give a
            // height of 120 and a width of 100, the first item's width.
            if (this.getOrientation() == HORIZONTAL) {
                width = width + this.measuredSize[0];
                if (i == 0) {
                    height = this.measuredSize[1];
                }
            } else {
                height = height + this.measuredSize[1];
                if (i == 0) {
                    width = this.measuredSize[0];
                }
            }
        }

        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        this.setMeasuredDimension(width, height);
    }
}
