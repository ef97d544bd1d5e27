/*
 * A RecyclerView subclass that only forwards its constructors and its scrolling touch slop setter
 * to RecyclerView, adding no behaviour of its own.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class TimetableView extends RecyclerView {

    public TimetableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimetableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
    }

}
