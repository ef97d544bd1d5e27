/*
 * Holds the background view of one timetable cell and draws its selection state. applyHighlight
 * does it at once, and animateHighlight as a 400 ms color fade. Both read available, which the
 * adapter sets before binding. An unavailable cell is never recolored, so it keeps the color the
 * adapter gave it.
 */
package app.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

public final class TimetableCellHolder extends RecyclerView.ViewHolder {
    public boolean available;
    public int column;
    public final View cellBackground;
    public boolean selected;
    public int row;

    public TimetableCellHolder(View view) {
        super(view);
        this.cellBackground = view.findViewById(R.id.fragment_admin_timetable_cell_background);
    }

    public final void applyHighlight(boolean z) {
        this.selected = z;
        View view;
        int i;
        // Selected and available gets the highlight color; unselected and available gets the
        // background color; unavailable returns unchanged. selected is recorded even when nothing
        // is drawn.
        if (z || !this.available) {
            if (this.available) {
                view = this.cellBackground;
                i = ContextCompat.getColor(IntercomApp.appContext, R.color.info_button_text_color);
            } else {
                return;
            }
        } else {
            view = this.cellBackground;
            i = IntercomApp.appContext.getResources().getColor(R.color.background);
        }
        view.setBackgroundColor(i);
    }

    public final void animateHighlight(boolean z) {
        this.selected = z;
        ObjectAnimator objectAnimator = null;
        // Selecting fades from background to highlight, and deselecting fades back; unavailable
        // cells get no animator.
        if (z || !this.available) {
            if (this.available) {
                objectAnimator = ObjectAnimator.ofObject(this.cellBackground, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(IntercomApp.appContext.getResources().getColor(R.color.background)), Integer.valueOf(ContextCompat.getColor(IntercomApp.appContext, R.color.info_button_text_color)));
            }
        } else {
            objectAnimator = ObjectAnimator.ofObject(this.cellBackground, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(ContextCompat.getColor(IntercomApp.appContext, R.color.info_button_text_color)), Integer.valueOf(IntercomApp.appContext.getResources().getColor(R.color.background)));
        }
        if (objectAnimator != null) {
            objectAnimator.setDuration(400);
            objectAnimator.start();
        }
    }
}
