// Stand-in for com.dpro.widgets.WeekdaysPicker (the "weekdays-picker" widget), which no registry
// serves: a row of seven round day buttons that the user taps to select days of the week.
package com.dpro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.weekdays.WeekdayListener;

/**
 * Day picker: one round button per weekday (Monday first), tagged with its {@link Calendar} day
 * constant. A tap toggles the day (in single-select mode it replaces the selection) and tells the
 * listener. Days are kept in two rows: A holds Monday to Thursday, B Friday to Sunday.
 */
public class WeekdaysPicker extends LinearLayout implements View.OnClickListener {
    public static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    // Whether the user may change the selection.
    public boolean o = true;
    // Whether only one day can be selected at a time.
    public boolean F;
    // The two rows of day buttons.
    public ViewGroup A;
    public ViewGroup B;
    public WeekdayListener z;
    public int highlightColor = Color.rgb(35, 159, 217);

    public WeekdaysPicker(Context context) {
        this(context, null);
    }

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        A = new LinearLayout(context);
        B = new LinearLayout(context);
        addView(A);
        addView(B);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        int margin = size / 10;
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < DAYS.length; i++) {
            int day = DAYS[i];
            ImageView view = new ImageView(context);
            view.setTag(day);
            String name = names[day];
            view.setImageDrawable(new DayDrawable(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase()));
            view.setContentDescription(name);
            view.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            (i < 4 ? A : B).addView(view, params);
            f(view, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (!o) {
            return;
        }
        ImageView view = (ImageView) v;
        boolean select = !view.isSelected();
        if (F && select) {
            for (Integer day : getSelectedDays()) {
                f(dayView(day), false);
            }
        }
        f(view, select);
        if (z != null) {
            z.onChange(this, (Integer) view.getTag(), getSelectedDays());
        }
    }

    /** Marks a day button selected or not and redraws it. */
    public void f(ImageView view, boolean selected) {
        if (view == null) {
            return;
        }
        view.setSelected(selected);
        ((DayDrawable) view.getDrawable()).selected = selected;
        view.invalidate();
    }

    public ImageView dayView(int day) {
        ImageView view = (ImageView) A.findViewWithTag(day);
        return view != null ? view : (ImageView) B.findViewWithTag(day);
    }

    /** The selected days as {@link Calendar} day constants, Monday first. */
    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int day : DAYS) {
            ImageView view = dayView(day);
            if (view != null && view.isSelected()) {
                days.add(day);
            }
        }
        return days;
    }

    public void setSelectedDays(List<Integer> days) {
        for (int day : DAYS) {
            f(dayView(day), days != null && days.contains(day));
        }
    }

    /** A circle with the day's letter: filled when selected, outlined otherwise. */
    public final class DayDrawable extends Drawable {
        public final String letter;
        public boolean selected;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public DayDrawable(String letter) {
            this.letter = letter;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = Math.min(b.width(), b.height()) / 2f - 2;
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(o ? highlightColor : Color.GRAY);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? Color.WHITE : (o ? highlightColor : Color.GRAY));
            paint.setTextSize(radius);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(letter, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
