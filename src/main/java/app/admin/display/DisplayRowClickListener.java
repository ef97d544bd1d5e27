/*
 * Handles taps on the language row (type 0) and the font-size row (any other type) of
 * AdminDisplayFragment2. Each tap hides the keyboard for both welcome fields, then opens a
 * single-choice dialog preselected with the current value. The choice is applied only when OK is
 * pressed, by ChoiceClickListener with the matching type.
 */
package app.admin.display;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import app.transport.IntArrays;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class DisplayRowClickListener implements View.OnClickListener
{
  public final int type;
  public final AdminDisplayFragment2 fragment;

  @Override // android.view.View.OnClickListener
  public final void onClick(View view)
  {
    AdminDisplayFragment2 displayFragment = fragment;
    switch (type) {
      case 0:
        InputMethodManager inputMethodManager = (InputMethodManager)displayFragment.getActivity().getSystemService("input_method");
        // The keyboard is hidden for both welcome fields, since either may hold focus, so it does
        // not cover the dialog.
        inputMethodManager.hideSoftInputFromWindow(displayFragment.welcomeText1Edit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(displayFragment.welcomeText2Edit.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(displayFragment.getActivity());
        builder.setTitle(R.string.admin_display_language);
        // The item listener is null: tapping an item only moves the check, and ChoiceClickListener
        // reads it when OK is pressed.
        builder.setSingleChoiceItems(displayFragment.languageNames, displayFragment.languageIndex, null);
        builder.setPositiveButton(R.string.common_ok, new ChoiceClickListener(displayFragment, 0));
        builder.setNegativeButton(R.string.common_cancel, new DismissClickListener(24));
        AlertDialog create = builder.create();
        // Removes the dividers between the choices.
        create.getListView().setDividerHeight(0);
        create.show();
        break;
      default:
        InputMethodManager inputMethodManager2 = (InputMethodManager)displayFragment.getActivity().getSystemService("input_method");
        inputMethodManager2.hideSoftInputFromWindow(displayFragment.welcomeText1Edit.getWindowToken(), 0);
        inputMethodManager2.hideSoftInputFromWindow(displayFragment.welcomeText2Edit.getWindowToken(), 0);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(displayFragment.getActivity());
        builder2.setTitle(R.string.admin_display_font);
        // The preselected row uses the same IntArrays.minusOne mapping as the font-size label.
        builder2.setSingleChoiceItems(displayFragment.fontSizeNames, IntArrays.minusOne(displayFragment.fontSizeIndex), null);
        builder2.setPositiveButton(R.string.common_ok, new ChoiceClickListener(displayFragment, 1));
        builder2.setNegativeButton(R.string.common_cancel, new DismissClickListener(23));
        AlertDialog create2 = builder2.create();
        create2.getListView().setDividerHeight(0);
        create2.show();
        break;
    }
  }

  public DisplayRowClickListener(AdminDisplayFragment2 adminDisplayFragment, int i)
  {
    type = i;
    fragment = adminDisplayFragment;
  }
}
