/*
 * Click listener for the logo and background edit controls: position 0 builds and shows the logo
 * popup, and any other position shows the fragment's background menu.
 */
package app.admin.display;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.fenbevik.fenbevik.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.messaging.Logger;

public final class ImageMenuClickListener implements View.OnClickListener {
    public final int position;
    public final AdminDisplayFragment fragment;
    public final FloatingActionButton anchor;

    public ImageMenuClickListener(AdminDisplayFragment fragment, FloatingActionButton anchor, int position) {
        this.position = position;
        this.fragment = fragment;
        this.anchor = anchor;
    }

    @Override
    public final void onClick(View view) {
        switch (position) {
            case 0: {
                String title = fragment.getString(R.string.admin_display_custom_logo);
                boolean hasLogo = fragment.logoBitmap != null;
                Context context = fragment.context;
                // Picks from this menu go to an ImageSettingsHandler of type 5, whose default
                // branch handles logo upload and delete; the flag tells the menu whether a logo is
                // set.
                PopupMenu menu = Logger.createImagePopupMenu(anchor, title, null, -1, hasLogo, context);
                menu.setOnMenuItemClickListener(new ImageSettingsHandler(fragment, 5));
                menu.show();
                return;
            }
            default:
                fragment.createBackgroundMenu(anchor).show();
                return;
        }
    }

}
