/*
 * Click handler for the rows of FirstLaunchDialog: mode 0 is the demo row, and any other mode is
 * the install row. The demo path starts the demo account through the dialog's owner, unless
 * GeofenceFragment first shows a data collection dialog; in that case only the first-launch dialog
 * is closed. The install path swaps the first-launch dialog for a non-cancelable one-line
 * information dialog built the same way.
 */
package app.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.MultiModeAdapter;
import app.installation.Action;
import app.ui.DialogClickListener3;
import app.util.ActionClickListener;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import settings.GeofenceFragment;

public final class FirstLaunchClickListener implements View.OnClickListener {
    
    public final FirstLaunchDialog dialog;
    public final int mode;

    public FirstLaunchClickListener(FirstLaunchDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(this.mode) {
        	case 0: {
				// The fragment comes from the static DemoAccountManager.host. getActivity returns
				// null when the fragment is not attached, and then the demo starts directly.
				MainContainerActivity activity = (MainContainerActivity) DemoAccountManager.host.getActivity();
				FirstLaunchDialog dialog = this.dialog;
				if (activity != null) {
		                // One listener with mode 3 serves as both callbacks of the data collection
		                // dialog.
		                ActionClickListener dataCollectionConfirmListener = new ActionClickListener(this, 3);
		                // the demo is only started here when no data collection dialog had to be shown
		                if (GeofenceFragment.showDataCollectionDialog(activity, true, true, dataCollectionConfirmListener, dataCollectionConfirmListener)) {
		                    dialog.dismiss();
		                    return;
		                }
					// Creates and registers the demo account before the dialog closes.
					dialog.owner.startDemo(true);
					dialog.dismiss();
				} else {
					dialog.owner.startDemo(true);
					dialog.dismiss();
				}
				return;
			}
			default: {
				Context context = dialog.context;
				
				// A single list line: the install message with the app name filled in as its
				// format argument.
				String[] message = new String[]{context.getResources().getString((R.string.app_first_launch_install_message), new Object[]{context.getResources().getString(StringUtils.getAppNameResId())})};
		        Action sc = new Action(14);
		        sc.first = context.getResources().getString(R.string.app_first_launch_install);
		        sc.second = message;
		        TextView titleView = dialog.createTitleView(sc);
		        HashMap<String, Integer> viewIds = new HashMap<String, Integer>();
		        viewIds.put("loId", R.layout.text_view_center);
		        viewIds.put("tvId", R.id.tvTextViewCenter);
		        // Not cancelable, so the back key does not close it; OK goes to
		        // DialogClickListener3 with mode 10 and the first-launch dialog.
		        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogClickListener3(dialog, 10));
		        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_list_fragment, null);
		        MultiModeAdapter adapter = new MultiModeAdapter(context, viewIds.get("loId"), (String[]) sc.second, 2);
		        adapter.context = context;
		        adapter.source = sc;
		        adapter.views = new ArrayList();
		        adapter.viewIds = viewIds;
		        // Unlike FirstLaunchDialog, no listener map is given for the rows.
		        adapter.data = null;
		        ((ListView) view.findViewById(R.id.dialog_list_fragment)).setAdapter(adapter);
		        builder.setCustomTitle(titleView);
		        builder.setView(view);
		        AlertDialog dialog1 = builder.create();
		        dialog1.show();
				// The new dialog is shown before the first-launch dialog is dismissed.
				dialog.dismiss();
				return;
			}
        }
        
    }
}
