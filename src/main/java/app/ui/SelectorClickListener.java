/*
 * Opens one of the imprint screen's two links on click: type 0 opens the imprint URL, and any
 * other type opens the data privacy URL.
 */
package app.ui;

import android.view.View;

public final class SelectorClickListener implements View.OnClickListener {

  public final ImprintFragment owner;
  public final int type;

  public SelectorClickListener(ImprintFragment owner, int type) {
    this.type = type;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    int type = this.type;
    if (type != 0) {
      owner.openUrl(owner.dataPrivacyUrl);
    } else {
      owner.openUrl(owner.imprintGtbUrl);
    }
  }
}
