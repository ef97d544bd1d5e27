/*
 * One click listener class serves several buttons of the menu configuration fragment, and the
 * action code given at construction picks the behaviour. The branches show a toast, open the
 * editor for a default page, open an action group, ask before deleting, step one page back or
 * forward, or add a page. Every branch reads or changes the fragment's own state: pages,
 * currentPage and defaultPages. The fragment therefore has to be fully set up before any click
 * arrives.
 */
package app.peripheral.settings;

import android.view.View;

import app.admin2.CallbackHandler;
import app.fenbevik.HisMenuTile;
import app.ui.DialogClickListener3;
import app.util.DialogUtils;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;

import java.util.ArrayList;

public final class ClickListener implements View.OnClickListener {

    /**
     * Codes 0 to 5 each have their own case, and any other value falls to the default branch,
     * which adds a page.
     */
    public final int action;
    public final ConfigurePeripheralHisMenuFragment fragment;

    public ClickListener(ConfigurePeripheralHisMenuFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ConfigurePeripheralHisMenuFragment fragmnt = this.fragment;

        switch (action) {

            case 0:
                DialogUtils.showShortToastRes(fragmnt.getActivity(), R.string.admin_peripheral_his_configuration_menu_not_changeable);
                return;

            case 1:
                // Reads defaultPages at index 1 and the next case reads index 0, so defaultPages
                // must hold at least two tiles.
                fragmnt.openPageEditor(fragmnt.defaultPages.get(1), null);
                return;
            case 2:
                HisMenuTile hisMenuTile = fragmnt.defaultPages.get(0);
                fragmnt.openFragment(fragmnt.buildActionGroup(new CallbackHandler(hisMenuTile, 27), hisMenuTile, true));
                return;
            case 3:
                ConfigurePeripheralHisMenuFragment fragment = fragmnt;
                // Only shows the dialog. Any deletion depends on the positive handler, which is
                // built with this listener, and the negative handler only dismisses the dialog.
                DialogUtils.showConfirmDialog(fragment.context, fragment.getString(R.string.admin_peripheral_his_settings_menu_delete_warning), fragment.getString(R.string.admin_peripheral_his_configuration_menu_title), new DialogClickListener3(this, 27), new DismissClickListener(29));
                return;
            case 4:
                // The page index is not checked here, so with currentPage 0 this calls
                // showPage(-1).
                fragmnt.showPage(fragmnt.currentPage - 1);
                return;
            case 5:
                // No upper check either: on the last of 3 pages (index 2) this calls showPage(3).
                fragmnt.showPage(fragmnt.currentPage + 1);
                return;
            default:
                ConfigurePeripheralHisMenuFragment configurePeripheralHisMenuFragment = fragmnt;
                // Pages are capped at ten. With 9 pages a tenth is added and shown at index 9, and
                // with 10 pages the dialog appears instead.
                if (configurePeripheralHisMenuFragment.pages.size() < 10) {
                    // a new page holds eight fresh tiles
                    ArrayList<HisMenuTile> page = new ArrayList<>();
                    for (int i = 0; i < 8; i++) {
                        page.add(new HisMenuTile());
                    }
                    configurePeripheralHisMenuFragment.pages.add(page);
                    // Shows the new page, which is always the last entry after the add.
                    fragmnt.showPage(fragmnt.pages.size() - 1);
                    return;
                } else {
                    ConfigurePeripheralHisMenuFragment fragment2 = fragmnt;
                    // Both handlers are null, so the dialog only informs the user and changes
                    // nothing.
                    DialogUtils.showConfirmDialog(fragment2.context, fragment2.getString(R.string.admin_peripheral_his_settings_menu_max_pages_dialog_msg), fragment2.getString(R.string.admin_peripheral_his_settings_menu_max_pages_dialog_title), null, null);
                    return;
                }
        }
    }
}
