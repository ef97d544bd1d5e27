/*
 * Applies the choice made in one of the fragment's two single-choice dialogs: type 0 is the
 * language list and any other type is the font-size list. Both read the checked position from the
 * dialog's own list view, then update the fragment's staged index and its label.
 */
package app.admin.display;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.transport.IntArrays;

public final class ChoiceClickListener implements DialogInterface.OnClickListener
{
  public final int type;
  public final AdminDisplayFragment2 fragment;

  public ChoiceClickListener(AdminDisplayFragment2 fragment, int type)
  {
    this.type = type;
    this.fragment = fragment;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i)
  {
    switch (type) {
      case 0:
        // Reads the checked row from the list rather than using the click argument, which here
        // belongs to the OK button.
        int checkedItemPosition = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
        AdminDisplayFragment2 displayFragment = this.fragment;
        displayFragment.languageIndex = checkedItemPosition;
        // languageIndex is set first, because the visibility check reads it.
        displayFragment.updateCustomStringsVisibility();
        dialogInterface.dismiss();
        displayFragment.currentLanguageText.setText(displayFragment.languageNames[checkedItemPosition]);
        break;
      default:
        AdminDisplayFragment2 displayFragment2 = this.fragment;
        try {
          AlertDialog alertDialog = (AlertDialog)dialogInterface;
          int checkedItemPosition2 = alertDialog.getListView().getCheckedItemPosition();
          // The list position is mapped back to a stored font value through
          // IntArrays.copyPrefix(3); an out-of-range position is caught and printed.
          displayFragment2.fontSizeIndex = IntArrays.copyPrefix(3)[checkedItemPosition2];
          dialogInterface.dismiss();
          displayFragment2.updateFontSizeText();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
    }
  }
}
