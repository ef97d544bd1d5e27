// Stand-in for com.capricorn.RayMenu (the "RayMenu" widget by Capricorn), which no registry serves:
// a control button at the left that slides its items out in a row when touched.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Ray menu: the item row c with the control hint d over its left end. Touching the control
 * expands or collapses the row (the hint turns by 45 degrees); tapping an item runs its listener
 * and collapses the row.
 */
public class RayMenu extends FrameLayout implements View.OnTouchListener {
    public final RayLayout c;
    public final View d;

    public RayMenu(Context context) {
        this(context, null);
    }

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = new RayLayout(context);
        addView(c, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageView hint = new ImageView(context);
        hint.setImageResource(android.R.drawable.ic_input_add);
        hint.setClickable(true);
        hint.setOnTouchListener(this);
        addView(hint, new LayoutParams(c.e, c.c, Gravity.START | Gravity.CENTER_VERTICAL));
        d = hint;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            c.switchState();
            d.animate().rotation(c.f ? 45f : 0f).setDuration(100);
        }
        return false;
    }

    public void addItem(View item, OnClickListener listener) {
        c.addView(item);
        item.setOnClickListener(new ItemClick(listener));
    }

    /** Runs the item's listener and closes the row. */
    public final class ItemClick implements OnClickListener {
        public final OnClickListener listener;

        public ItemClick(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (c.f) {
                c.switchState();
                d.animate().rotation(0f).setDuration(100);
            }
            if (listener != null) {
                listener.onClick(view);
            }
        }
    }
}
