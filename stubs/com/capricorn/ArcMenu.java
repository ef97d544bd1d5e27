// Stand-in for com.capricorn.ArcMenu (the "ArcMenu" widget by Capricorn), which no registry serves:
// a round control button that fans its items out on an arc when touched.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Arc menu: the item arc c behind a centred control button. Touching the control expands or
 * collapses the arc; tapping an item runs its listener and collapses the arc.
 */
public class ArcMenu extends RelativeLayout implements View.OnTouchListener {
    public final ArcLayout c;
    public final ImageView control;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = new ArcLayout(context);
        LayoutParams arcParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arcParams.addRule(CENTER_IN_PARENT);
        addView(c, arcParams);
        control = new ImageView(context);
        control.setImageResource(android.R.drawable.ic_input_add);
        control.setClickable(true);
        control.setOnTouchListener(this);
        LayoutParams controlParams = new LayoutParams(c.c, c.c);
        controlParams.addRule(CENTER_IN_PARENT);
        addView(control, controlParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            c.switchState();
            control.animate().rotation(c.i ? 45f : 0f).setDuration(100);
        }
        return false;
    }

    public void addItem(View item, OnClickListener listener) {
        c.addView(item);
        item.setOnClickListener(new ItemClick(listener));
    }

    /** Runs the item's listener and closes the arc. */
    public final class ItemClick implements OnClickListener {
        public final OnClickListener listener;

        public ItemClick(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (c.i) {
                c.switchState();
                control.animate().rotation(0f).setDuration(100);
            }
            if (listener != null) {
                listener.onClick(view);
            }
        }
    }
}
