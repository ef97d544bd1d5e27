/*
 * Shows a week grid of half-hour slots for one action, where the user marks which slots apply.
 * onCreateView has the editor build its slot grid from title and subtitle and finds the matching
 * group and action in editor.allGroups. It fills adapterTimeSlots only in title-only mode, then
 * wires the RecyclerView, spinners, weekday headers and buttons to listener objects that call back
 * into this fragment. The update methods recompute visibility, enabled state and the toggle icon
 * from adapterTimeSlots, actions and group, and they need the views already looked up.
 * onDestroyView commits the schedule through the editor and then notifies refreshable.
 */
package app.admin2;

import app.ui.InsetsLayoutListener;
import app.ui.ItemSelectionListener;
import app.adapter.TimetableAdapter;
import app.adapter.TimetableCell;
import app.adapter.TimetableCellHolder;
import app.fenbevik.core.ActionGroup;
import app.fenbevik.core.ActionItem;
import app.util.DialogUtils;
import app.util.StringUtils;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.TimetableDecoration;

import java.util.ArrayList;
import java.util.List;

public class AdminTimetableFragment extends DeviceInfoFragment {

  /**
   * Grid of 7 spans, one per weekday column, created anew on each onCreateView.
   */
  public ScrollControlledGridLayoutManager layoutManager;

  public TimetableAdapter adapter;
  /**
   * Once true, onCreateView adds no further drag-select touch listener, even to a newly created
   * RecyclerView.
   */
  public boolean touchListenerAdded;
  public boolean decorationAdded;
  /**
   * Holds the editor's own group list, not a copy, so changes through either reference are shared.
   */
  public ArrayList allGroups;

  public boolean scheduleChanged;
  public boolean dragActive;
  public boolean dragSelectMode;
  public ArrayList actions;
  public ActionGroup group;
  public ActionItem action;
  /**
   * One TimetableCell per grid cell, in row order with 7 cells per row; an empty list means no
   * grid is shown. The list is cleared in place rather than replaced, so the instance given to the
   * adapter stays the same.
   */
  public ArrayList adapterTimeSlots;
  public TextView initTextView;
  public LinearLayout initTextLayout;

  public TextView mondayButton;
  public TextView tuesdayButton;
  public TextView wednesdayButton;
  public TextView thursdayButton;
  public TextView fridayButton;
  public TextView saturdayButton;
  public TextView sundayButton;
  public Spinner actionGroupSpinner;
  public Spinner actionSpinner;
  public TimetableDropdownAdapter actionsDropdownAdapter;
  public ImageButton nextDayButton;
  public ImageButton previousDayButton;
  public ImageButton toggleButton;
  public TimetableSpinnerAdapter actionGroupsAdapter;
  public ArrayList actionGroupIconIds;
  /**
   * True when title and subtitle were both null; the fragment then shows only a title, with no
   * group or action navigation.
   */
  public boolean showTitleOnly;
  public Button goToFavoriteButton;
  public LinearLayout headerLayout;
  public TimetableCellHolder cellHolder;
  /**
   * Keeps the relay warning to a single showing per fragment instance.
   */
  public boolean relayWarningShown;
  /** False until the action spinner has reported its first, initial selection. */
  public boolean isInitialized;
  /** Title of the action whose timetable is shown. */
  public String actionName;

  @Override
  public final String getTitleText() {
    if (showTitleOnly) {
      return getActivityTitle();
    } else {
      return this.getString(R.string.timetable_schedule_actions_title);
    }
  }

  /**
   *  Builds 48 rows that correspond to 48 time slots (counting from 00:00 to 24:00 h and
   *  having one row per each half of an hour) and 7 columns : Monday - Sunday so that there
   *  is a total of 336 cells which hold the timetable information.
   */
  public final void resetTimeSlots() {
    // Reuses the existing list so the adapter built from it in onCreateView still holds this
    // instance.
    if (adapterTimeSlots == null) {
      adapterTimeSlots = new ArrayList();
    } else {
      adapterTimeSlots.clear();
    }
    // Index i maps to column i % 7 and row i / 7; for example i = 15 gives column 1 (the Tuesday
    // label in getDayLabel) and row 2, the slot from 01:00 to 01:30.
    for (int i = 0; i < 7 * 48; i++) {
      int week = i % 7; // day of the week
      int day = i / 7; // half-hour slot of the day
      TimetableCell slot = new TimetableCell(week, day);
      slot.marked = editor.isSlotFree(week, day);
      slot.enabled = editor.isSlotSelected(week, day);
      adapterTimeSlots.add(slot);
    }
  }

  public final void loadGroupActions() {
    // Title-only mode leaves actions untouched, so it can stay null there.
    if (!showTitleOnly) {
      if (actions == null) {
        actions = new ArrayList();
      } else {
        actions.clear();
      }
      // A null group or a group with null items leaves the list empty.
      if (group != null && group.items != null) {
        actions.addAll(group.items);
      }
    }
  }

  /**
   * Builds a resource name from the weekday and looks it up by name, appending "_short" for widths
   * below 300; for example i = 2 with width 200 looks up "common_weekday_wednesday_short". A found
   * label is upper-cased.
   */
  public final String getDayLabel(int i, int width) {
    String labelPrefix = "common_weekday_";
    switch (i) {
      case 0: labelPrefix += "monday"; break;
      case 1: labelPrefix += "tuesday"; break;
      case 2: labelPrefix += "wednesday"; break;
      case 3: labelPrefix += "thursday"; break;
      case 4: labelPrefix += "friday"; break;
      case 5: labelPrefix += "saturday"; break;
      case 6: labelPrefix += "sunday"; break;
      default: labelPrefix = null;
    }
    if (width < 300) {
      labelPrefix += "_short";
    }
    String label = StringUtils.getStringByName(getContext(), labelPrefix);
    // The lookup can yield null, and null is returned unchanged.
    if (label != null) {
      label = label.toUpperCase();
    }
    return label;
  }

  public final void updateActionVisibility() {
    if (!showTitleOnly) {
      // An empty grid swaps the header, toggle and day buttons for the init text. The text depends
      // on whether onCreateView matched an action.
      if (adapterTimeSlots == null || adapterTimeSlots.size() == 0) {
        if (action != null) {
          initTextView.setText(R.string.timetable_actions_init_text);
          actionsDropdownAdapter.emptyLabel = getString(R.string.timetable_select_action_group_first);
          goToFavoriteButton.setVisibility(View.GONE);
          this.actionSpinner.setEnabled(false);
        } else {
          // This branch reads group.name when a group is set.
          String actionGroupName = getString(group != null && "sip".equals(group.name) ? R.string.favorites_sip_title : R.string.favorites_http_title);
          initTextView.setText(getString(R.string.timetable_actions_no_action_text, actionGroupName));
          actionsDropdownAdapter.emptyLabel = getString(R.string.timetable_select_empty_action_group_title);
        }
        headerLayout.setVisibility(View.INVISIBLE);
        this.actionSpinner.setEnabled(false);
        toggleButton.setVisibility(View.INVISIBLE);
        nextDayButton.setVisibility(View.INVISIBLE);
        previousDayButton.setVisibility(View.INVISIBLE);
        initTextLayout.setVisibility(View.VISIBLE);
      } else {
        headerLayout.setVisibility(View.VISIBLE);
        // With a grid shown, switching actions is allowed only when more than one action is
        // listed.
        this.actionSpinner.setEnabled(actions != null && actions.size() > 1);
        toggleButton.setVisibility(View.VISIBLE);
        nextDayButton.setVisibility(View.VISIBLE);
        previousDayButton.setVisibility(View.VISIBLE);
        initTextLayout.setVisibility(View.GONE);
      }
    }
  }

  public final void updateNavigationButtons() {
    // Navigation is disabled when there is no group, the group has at most one action or the grid
    // is empty.
    if (group == null || (group.items != null && group.items.size() <= 1) || adapterTimeSlots == null || adapterTimeSlots.size() == 0) {
      // Half alpha dims the disabled buttons; a group whose items list is null still counts as
      // navigable.
      previousDayButton.setAlpha(0.5f);
      previousDayButton.setEnabled(false);
      nextDayButton.setEnabled(false);
      nextDayButton.setAlpha(0.5f);
      actionSpinner.setEnabled(false);
    } else {
      previousDayButton.setAlpha(1.0f);
      nextDayButton.setAlpha(1.0f);
      previousDayButton.setEnabled(true);
      nextDayButton.setEnabled(true);
      actionSpinner.setEnabled(true);
    }
  }

  /**
   *  The toggle icon shown in the half upper left corner of the table depends on the selected slots.
   */
  public final void updateSelectAllIcon() {
    // Picks one of three icons from the count of free slots compared with the grid size. For
    // example 0 gives the empty icon, 336 of 336 gives the full icon and 100 gives the partial
    // icon. Dark mode uses its own drawables in each case. With an empty grid a nonzero count
    // falls to the partial icon.
    int selectedSlots = editor.countFreeSlots();
    boolean isDarkMode = DialogUtils.isDarkMode(this.context);
    if (selectedSlots == 0) {
      this.toggleButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),
          isDarkMode ? R.drawable.ic_timetable_fully_available_dark : R.drawable.ic_timetable_empty));
    }
    else if (selectedSlots == this.adapterTimeSlots.size()) {
      this.toggleButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),
          isDarkMode ? R.drawable.ic_timetable_empty_dark : R.drawable.ic_timetable_fully_selected));
    }
    else {
      this.toggleButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),
          isDarkMode ? R.drawable.ic_timetable_partially_available_dark : R.drawable.ic_timetable_partially_selected));
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.layoutId = R.layout.fragment_admin_timetable;
    super.onCreateView(inflater, container, savedInstanceState);

    // allGroups is read from the editor only after the slot grid has been built.
    this.editor.setScheduleType(this.scheduleType, false, null, null, null);
    this.editor.buildSlotGrid(this.title, this.subtitle);
    if (adapterTimeSlots == null) {
      adapterTimeSlots = new ArrayList();
    } else {
      adapterTimeSlots.clear();
    }

    // Group and action keep any values they held before this call unless a match below replaces
    // them.
    allGroups = editor.allGroups;
    // The last group and action whose action and param match title and subtitle win. If
    // nothing matches, group and action stay as they were.
    for (ActionGroup aGroup : (List<ActionGroup>) allGroups) {
      List actions2 = aGroup.items;
      if (actions2 != null) {
        for (ActionItem actionItem : (List<ActionItem>) actions2) {
          if (this.title != null && this.subtitle != null) {
            if (this.title.equals(actionItem.action) &&
                this.subtitle.equals(actionItem.param)) {
              group = aGroup;
              action = actionItem;
            }
          }
        }
      }
    }

    // Resolves each group's iconSrc as a drawable name, in the same order as allGroups, so the
    // spinner adapter can pair icons with groups by position. getIdentifier returns 0 when no such
    // drawable exists.
    actionGroupIconIds = new ArrayList();
    for (ActionGroup actionGroup : (List<ActionGroup>) allGroups) {
      int iconId = context.getResources().getIdentifier(actionGroup.iconSrc, "drawable", getContext().getPackageName());
      actionGroupIconIds.add(iconId);
    }

    // When only one of the two is null, this is not title-only mode, yet the match loop above
    // cannot have found anything.
    if ((this.title == null && this.subtitle == null)) {
      showTitleOnly = true;
    }

    // Only title-only mode fills the grid here; in list mode adapterTimeSlots stays empty at this
    // point.
    if (showTitleOnly) {
      this.resetTimeSlots();
    }

    // Must run before the dropdown adapter is built below, so that it receives the filled actions
    // list in list mode.
    this.loadGroupActions();

    RecyclerView recyclerView = this.findViewById(R.id.fragment_admin_timetable_rv);
    this.layoutManager = new ScrollControlledGridLayoutManager(this.getContext(), 7);
    layoutManager.verticalScrollEnabled = true;
    recyclerView.setHasFixedSize(true);
    if (!touchListenerAdded) {
      recyclerView.addOnItemTouchListener(new DragSelectTouchListener(this));
      touchListenerAdded = true;
    }
    adapter = new TimetableAdapter(getContext(), editor, adapterTimeSlots);
    adapter.setHasStableIds(true);
    recyclerView.setLayoutManager(layoutManager);
    // The decoration takes its divider from the first entry of TimetableDecoration.ATTRS. The
    // TypedArray is recycled once read, as Android requires.
    if (!decorationAdded) {
      TimetableDecoration decoration = new TimetableDecoration();
      TypedArray attributes = getContext().obtainStyledAttributes(TimetableDecoration.ATTRS);
      decoration.divider = attributes.getDrawable(0);
      decoration.adapter = adapter;
      attributes.recycle();
      recyclerView.addItemDecoration(decoration);
      decorationAdded = true;
    }

    recyclerView.setAdapter(adapter);

    initTextView = this.findViewById(R.id.fragment_admin_timetable_init_text_tv);
    initTextLayout = this.findViewById(R.id.fragment_admin_timetable_init_text_ll);
    goToFavoriteButton = this.findViewById(R.id.fragment_admin_timetable_go_to_favorite_button);
    mondayButton = this.findViewById(R.id.fragment_admin_timetable_monday_tv);
    tuesdayButton = this.findViewById(R.id.fragment_admin_timetable_tuesday_tv);
    wednesdayButton = this.findViewById(R.id.fragment_admin_timetable_wednesday_tv);
    thursdayButton = this.findViewById(R.id.fragment_admin_timetable_thursday_tv);
    fridayButton = this.findViewById(R.id.fragment_admin_timetable_friday_tv);
    saturdayButton = this.findViewById(R.id.fragment_admin_timetable_saturday_tv);
    sundayButton = this.findViewById(R.id.fragment_admin_timetable_sunday_tv);
    actionGroupSpinner = this.findViewById(R.id.fragment_admin_timetable_action_group_s);
    actionSpinner = this.findViewById(R.id.fragment_admin_timetable_action_s);
    toggleButton = this.findViewById(R.id.fragment_admin_timetable_toggle_ib);
    nextDayButton = this.findViewById(R.id.fragment_admin_timetable_next_ib);
    previousDayButton = this.findViewById(R.id.fragment_admin_timetable_previous_ib);
    LinearLayout navigationBarLayout = this.findViewById(R.id.fragment_admin_timetable_navigation_bar_ll);
    headerLayout = this.findViewById(R.id.fragment_admin_timetable_header_ll);
    TextView titleTextView = this.findViewById(R.id.fragment_admin_timetable_title_tv);

    // In title-only mode actions may still be null when handed to this adapter.
    actionsDropdownAdapter = new TimetableDropdownAdapter(getContext(), actions);
    actionGroupsAdapter = new TimetableSpinnerAdapter(getContext(), actionGroupIconIds, allGroups);
    actionGroupSpinner.setAdapter(actionGroupsAdapter);

    // In list mode the grid is still empty here, so this first call always shows the init text.
    updateActionVisibility();

    // Sizes the navigation bar to one eighth of the display height; for example a 2000 px display
    // gives 250 px.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    LinearLayout.LayoutParams navigationBarParams = (LinearLayout.LayoutParams) navigationBarLayout.getLayoutParams();
    navigationBarParams.height = displayMetrics.heightPixels / 8;
    navigationBarLayout.setLayoutParams(navigationBarParams);

    if (showTitleOnly) {
      nextDayButton.setVisibility(View.INVISIBLE);
      previousDayButton.setVisibility(View.INVISIBLE);
      actionGroupSpinner.setVisibility(View.INVISIBLE);
      actionSpinner.setVisibility(View.GONE);
      titleTextView.setVisibility(View.VISIBLE);
      titleTextView.setText(this.name);
    } else {
      // The same listener class is given mode 0 for next, 1 for previous, 2 for the toggle and 3
      // for the shared weekday headers.
      nextDayButton.setOnClickListener(new TimetableDayClickListener(this, 0));
      previousDayButton.setOnClickListener(new TimetableDayClickListener(this, 1));
      actionSpinner.setAdapter(actionsDropdownAdapter);
      actionGroupSpinner.setOnItemSelectedListener(new ActionGroupSelectListener(this));
    }

    toggleButton.setOnClickListener(new TimetableDayClickListener(this, 2));
    // Registered in both modes, though in title-only mode the action spinner is gone from the
    // layout.
    actionSpinner.setOnItemSelectedListener(new ItemSelectionListener(this, 1));
    this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new InsetsLayoutListener(this, 3));

    TimetableDayClickListener dayClickListener = new TimetableDayClickListener(this, 3);
    mondayButton.setOnClickListener(dayClickListener);
    tuesdayButton.setOnClickListener(dayClickListener);
    wednesdayButton.setOnClickListener(dayClickListener);
    thursdayButton.setOnClickListener(dayClickListener);
    fridayButton.setOnClickListener(dayClickListener);
    saturdayButton.setOnClickListener(dayClickListener);
    sundayButton.setOnClickListener(dayClickListener);

    this.updateSelectAllIcon();

    // Skipped in title-only mode, where the day buttons are already invisible.
    if (!showTitleOnly) {
      this.updateNavigationButtons();
    }
    return this.rootView;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Commits the schedule every time the view is torn down, before refreshable is asked to
    // reload.
    this.editor.commitSchedule();
    if (this.refreshable != null) {
      this.refreshable.refresh();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // The flag is set before the dialog is shown, so later resumes with the same input show
    // nothing.
    if ("relay".equals(this.editor.currentInput) && !relayWarningShown) {
      relayWarningShown = true;
      String title = this.getString(R.string.timetable_schedule_timetable_relay_title);
      String text = this.getString(R.string.timetable_schedule_timetable_relay_warning);
      DialogUtils.showConfirmDialog(this.context, text, title, null, null);
    }
  }
}
