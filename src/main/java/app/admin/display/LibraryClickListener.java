/*
 * Opens a popup menu on the floating action button for a library module in DisplayTilesFragment.
 * The popup is built by Logger.createPopupMenu with the module title, a library entry and a flag
 * for whether the module already has an icon. The selection goes to a MenuActionHandler that
 * receives the fragment, the target folder, the module and its icon view.
 */
package app.admin.display;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.fenbevik.fenbevik.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.device2.ModuleInfo;
import app.messaging.Logger;
import app.util.MenuActionHandler;

public final class LibraryClickListener implements View.OnClickListener
{
  public final DisplayTilesFragment activity;
  public final FloatingActionButton fab;
  public final ModuleInfo library;
  public final String folder;
  public final ImageView icon;

  /**
   * All values are captured when the listener is created, so each tile's listener keeps its own
   * folder and icon view.
   */
  public LibraryClickListener(DisplayTilesFragment fragment, FloatingActionButton fabButton, ModuleInfo info, String targetFolder, ImageView iconView) {
    activity = fragment;
    fab = fabButton;
    library = info;
    folder = targetFolder;
    icon = iconView;
  }

  @Override
  public final void onClick(View view) {
    DisplayTilesFragment fragment = activity;
    final ModuleInfo library = this.library;
    String title = library.title;
    String image = fragment.getString(R.string.common_library);
    // The last argument tells the menu builder whether library.icon is already set.
    PopupMenu popup = Logger.createPopupMenu(fab, title, image, R.drawable.photo_library, library.icon != null, fragment.context);
    String str = folder;
    ModuleInfo library2 = this.library;
    ImageView imageView = icon;
    MenuActionHandler listener = new MenuActionHandler(fragment, str, library2, imageView);
    popup.setOnMenuItemClickListener(listener);
    popup.show();
  }
}
