/*
 * Applies layout fixes once views have been measured. A global layout listener holds a target and
 * an integer kind, and onGlobalLayout switches on kind to cast the target and update it. Kinds 0
 * and 1 compute a centring offset for a fragment's action buttons from measured widths and remove
 * themselves so they act once. Kind 2 decides from the navigation view's position on screen
 * whether the top and bottom inset foregrounds are drawn. Every other kind relabels the seven
 * weekday buttons of the timetable from their current widths.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.admin2.AdminTimetableFragment;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;
import com.google.android.material.navigation.NavigationView;

/**
 * kind is fixed at construction and selects both the target's expected type and the fix applied.
 */
public final class InsetsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final Object target;
  public final int kind;

  public InsetsLayoutListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onGlobalLayout() {
    switch(kind) {
      case 0: {
        ArchiveFragment archive = (ArchiveFragment)this.target;
        // Removing the listener before computing keeps this a one-shot adjustment after the first
        // layout.
        archive.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The offset centres the ring button in its container: container width 300 and button
        // width 100 give 150 - 50 = 100; both halves use integer division, so odd widths round
        // down.
        archive.buttonOffset = ((RelativeLayout)archive.findViewById2(R.id.archive_view_ring_button_container)).getWidth() / 2 - archive.ringButton.getWidth() / 2;
        archive.updateButtonPositions();
        return;
      }
      case 1: {
        LiveViewFragment liveView = (LiveViewFragment)this.target;
        View rootView = liveView.rootView;
        // With a null rootView the listener stays registered and nothing is updated on this pass.
        if(rootView != null) {
          rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          // The lock button offset is measured only for one brand; otherwise buttonOffset keeps
          // its previous value before the positions are updated.
          if(AppUtils.isFenbevikBrand()) {
            liveView.buttonOffset = ((RelativeLayout)liveView.findView(R.id.live_view_lock_button_container)).getWidth() / 2 - liveView.open1Button.getWidth() / 2;
          }

          liveView.updateButtonPositions();
        }

        return;
      }
      case 2: {
        // Decide which inset foregrounds to draw from the view's position on screen
        NavigationView navigationView = (NavigationView)this.target;
        int[] location = new int[2];
        navigationView.getLocationOnScreen(location);
        // Top y == 0 means the view starts at the top of the screen, where the status bar inset is
        // drawn.
        // Material 1.4.0 draws only the top and bottom inset foregrounds, and its menu presenter
        // keeps its own top padding.
        boolean atTop = location[1] == 0;
        navigationView.setDrawTopInsetForeground(atTop);
        Context context = navigationView.getContext();
        Activity activity;
        // Walks the ContextWrapper chain until an Activity is found; a context that is not a
        // wrapper ends the search with no activity, and the bottom foreground is then left
        // unchanged.
        while(true) {
          if(!(context instanceof ContextWrapper)) {
            activity = null;
            break;
          }

          if(context instanceof Activity) {
            activity = (Activity)context;
            break;
          }

          context = ((ContextWrapper)context).getBaseContext();
        }

        if(activity != null) {
          WindowManager windowManager = (WindowManager)activity.getSystemService("window");
          Rect bounds;
          // API 30 and newer read the current window bounds; older versions build a rect at the
          // origin from the display's real size.
          if(Build.VERSION.SDK_INT >= 30) {
            bounds = windowManager.getCurrentWindowMetrics().getBounds();
          } else {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            bounds = new Rect();
            bounds.right = size.x;
            bounds.bottom = size.y;
          }

          // The view sits at the bottom when its top y plus its height equals the bounds height:
          // bounds height 2400, view height 2200 and y 200 match.
          boolean atBottom = bounds.height() - navigationView.getHeight() == location[1];
          // The bottom foreground is drawn only when the view sits at the bottom and the
          // navigation bar colour is not fully transparent.
          boolean navigationBarVisible = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
          navigationView.setDrawBottomInsetForeground(atBottom && navigationBarVisible);
        }

        return;
      }
      default: {
        // Each weekday button gets a label chosen for its current width, index 0 for Monday
        // through 6 for Sunday; this branch does not remove the listener, so the labels are
        // recomputed on every global layout.
        AdminTimetableFragment timetable = (AdminTimetableFragment)this.target;
        TextView dayView = timetable.mondayButton;
        dayView.setText(timetable.getDayLabel(0, dayView.getWidth()));
        dayView = timetable.tuesdayButton;
        dayView.setText(timetable.getDayLabel(1, dayView.getWidth()));
        dayView = timetable.wednesdayButton;
        dayView.setText(timetable.getDayLabel(2, dayView.getWidth()));
        dayView = timetable.thursdayButton;
        dayView.setText(timetable.getDayLabel(3, dayView.getWidth()));
        dayView = timetable.fridayButton;
        dayView.setText(timetable.getDayLabel(4, dayView.getWidth()));
        dayView = timetable.saturdayButton;
        dayView.setText(timetable.getDayLabel(5, dayView.getWidth()));
        dayView = timetable.sundayButton;
        dayView.setText(timetable.getDayLabel(6, dayView.getWidth()));
      }
    }
  }
}
