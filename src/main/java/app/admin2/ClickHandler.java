/*
 * Handles two unrelated click actions, chosen by actionType. Action 0 treats the owner as a
 * FirewallFragment and opens a single-choice dialog for the whitelist entry type. Any other value
 * treats the owner as a DisplayTilesFragment and opens a doorbell chooser for a display tile. The
 * meaning of payload and anchorView follows the same switch: an EditText and a TextView for action
 * 0, a ModuleInfo and a MenuListElement otherwise. A mismatched owner or payload fails with a
 * ClassCastException at the cast.
 */
package app.admin2;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.admin.DoorbellChooserFragment;
import app.admin.display.DisplayTilesFragment;
import app.device2.ModuleInfo;
import app.transport.IntArrays;
import app.ui.DialogClickListener5;
import app.ui.TileSelectListener;
import app.util.DismissDialogListener;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.view.element.MenuListElement;

import java.util.ArrayList;

public final class ClickHandler implements View.OnClickListener {

    public final View anchorView;
    public final Object payload;
    public final int actionType;
    public final AdminBaseFragment owner;

    public ClickHandler(AdminBaseFragment owner, Object payload, View anchorView, int actionType) {
        this.actionType = actionType;
        this.owner = owner;
        this.payload = payload;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0:
                FirewallFragment fragment = (FirewallFragment) owner;
                // The change flag is set before the dialog appears, so it stays set even when the
                // user presses Cancel.
                fragment.setChanges(true);

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                builder.setTitle(R.string.firewall_configure_whitelist_type);

                // The option order is host, IPv4, IPv6; the checked index and the OK listener both
                // refer to these positions.
                String[] options = new String[]{
                        fragment.getString(R.string.firewall_configure_whitelist_host),
                        fragment.getString(R.string.firewall_configure_whitelist_ipv4),
                        fragment.getString(R.string.firewall_configure_whitelist_ipv6)
                };

                // No per-item listener is given, so tapping an option only moves the checked row
                // and the dialog stays open until OK or Cancel.
                builder.setSingleChoiceItems(options, IntArrays.minusOne(fragment.selectedMode), null);
                builder.setPositiveButton(R.string.common_ok,
                        new DialogClickListener5(fragment,
                                (EditText) payload, (TextView) anchorView, 2));
                builder.setNegativeButton(R.string.common_cancel, new DismissDialogListener(2));

                AlertDialog dialog = builder.create();
                // The list view exists once create() has run, so its divider can be removed before
                // show().
                ListView listView = dialog.getListView();
                listView.setDividerHeight(0);
                dialog.show();
                break;
            default:
                DisplayTilesFragment displayFragment = (DisplayTilesFragment) owner;
                DoorbellChooserFragment chooserFragment = new DoorbellChooserFragment();

                chooserFragment.resumeMessage = displayFragment.getString(R.string.admin_display_keycode_action);
                // The chooser gets its own list object, so changes to that list do not touch the
                // fragment's accessItems list.
                chooserFragment.items = new ArrayList<>(displayFragment.accessItems);
                chooserFragment.comparator = AccessItem.comparator;

                ModuleInfo moduleInfo = (ModuleInfo) payload;
                String currentValue = moduleInfo.path;
                // A null or empty path leaves the chooser with no preselected doorbell.
                if (currentValue != null && !"".equals(currentValue)) {
                    chooserFragment.setSelectedDoorbell(new AccessItem(moduleInfo.path));
                }

                chooserFragment.listener = new TileSelectListener(displayFragment, moduleInfo,
                        (MenuListElement) anchorView, 8);

                // All chooser fields, including its listener, are set before it is handed to the
                // controller.
                displayFragment.controller.connectPeripheral(chooserFragment, null);
        }
    }
}
