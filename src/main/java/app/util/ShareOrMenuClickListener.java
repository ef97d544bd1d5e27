/*
 * Handles clicks in two ways picked by mode, and the meaning of the two Object fields depends on
 * that mode. Mode 0 treats context as an Activity and view as a String; it copies the string to
 * the clipboard and shows a short toast. Any other mode treats context as a ScreensaverFragment
 * and view as its FloatingActionButton. It then opens a popup menu anchored to that button, whose
 * item clicks go to ScreensaverImageHandler.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.fenbevik.fenbevik.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.admin.display.ScreensaverFragment;
import app.admin.display.ScreensaverImageHandler;

public final class ShareOrMenuClickListener implements View.OnClickListener {
    public final Object context;
    public final int mode;
    public final Object view;
    
    public ShareOrMenuClickListener(final Object context, final Object view, final int mode) {
        this.mode = mode;
        this.context = context;
        this.view = view;
    }
    
    @Override
    public final void onClick(final View view) {
        // The clicked view passed in is ignored; the stored view field is used instead.
        switch (this.mode) {
            case 0: {
                // context must be both a Context, for the clipboard service, and an Activity, for
                // the toast cast below.
                final Context shortcutTarget = (Context)this.context;
                ((ClipboardManager)shortcutTarget.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(shortcutTarget.getString(R.string.cfg_field_share_copy_clipboard), (CharSequence)(String)this.view));
                // The toast shows the same string resource that was used as the clip label.
                DialogUtils.showShortToastRes((Activity)shortcutTarget, R.string.cfg_field_share_copy_clipboard);
                return;
            }
            default: {
                final ScreensaverFragment screensaverFragment = (ScreensaverFragment)this.context;
                final String string = screensaverFragment.getString(R.string.admin_display_screensaver);
                final PopupMenu popupMenu = new PopupMenu(screensaverFragment.context, (FloatingActionButton)this.view);
                // Icons are forced on only from API 29; on older versions the menu is built
                // without that flag.
                if (Build.VERSION.SDK_INT >= 29) {
                    // appcompat 1.3 has no PopupMenu.setForceShowIcon; the menu shows its icons itself
                    ((MenuBuilder) popupMenu.getMenu()).setOptionalIconsVisible(true);
                }
                popupMenu.getMenuInflater().inflate(R.menu.menu_display_image, popupMenu.getMenu());
                // Delete is enabled only while a screensaver bitmap is loaded. extra_item is
                // removed and the header shows the screensaver title, all before show() so the
                // menu opens already adjusted.
                popupMenu.getMenu().findItem(R.id.delete).setEnabled(screensaverFragment.screensaverBitmap != null);
                popupMenu.getMenu().removeItem(R.id.extra_item);
                popupMenu.getMenu().findItem(R.id.header).setTitle((CharSequence)string);
                popupMenu.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener)new ScreensaverImageHandler(screensaverFragment));
                popupMenu.show();
            }
        }
    }
}
