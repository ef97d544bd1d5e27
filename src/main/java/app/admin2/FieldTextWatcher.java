/*
 * One text watcher class serves two fields of AdminFavoriteDetailFragment. After each edit, mode 0
 * copies the title input into savedTitle and any other mode copies the value input into
 * savedValue; both then mark the owner as changed. The before and during callbacks do nothing.
 */
package app.admin2;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {
  public final AdminFavoriteDetailFragment owner;
  public final int mode;

  public FieldTextWatcher(AdminFavoriteDetailFragment owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
    switch (mode) {
      case 0:
        break;
      default:
        break;
    }
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    switch (mode) {
      case 0:
        break;
      default:
        break;
    }
  }

  @Override
  public final void afterTextChanged(Editable s) {
    switch (mode) {
      case 0: {
        this.owner.savedTitle = this.owner.titleInput.getText().toString();
        this.owner.setChanges(true);
        break;
      }
      default: {
        this.owner.savedValue = this.owner.valueInput.getText().toString();
        this.owner.setChanges(true);
        break;
      }
    }
  }
}
