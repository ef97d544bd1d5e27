/*
 * Non-cancelable first-launch dialog opened by DemoAccountManager.show2. It shows a centered title
 * and two rows, demo and install, in a ListView fed by MultiModeAdapter. Each row's text is mapped
 * to a FirstLaunchClickListener, mode 0 for demo and 1 for install. Those listeners in turn use
 * owner, context and createTitleView.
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

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class FirstLaunchDialog extends AlertDialog {

	public final Context context;

	public final DemoAccountManager owner;

	public FirstLaunchDialog(DemoAccountManager owner, Context context) {
		super(context);
		this.owner = owner;
		this.context = context;
		// Row order follows this array: demo first, install second.
		String[] message = new String[]{context.getResources().getString(R.string.app_first_launch_demo), context.getResources().getString(R.string.app_first_launch_install)};
		Action sc = new Action(14);
		sc.first = context.getResources().getString(R.string.app_first_launch);
		sc.second = message;
		TextView titleView = this.createTitleView(sc);
		HashMap<String, Integer> viewIds = new HashMap();
		viewIds.put("loId", R.layout.text_view_center);
		viewIds.put("tvId", R.id.tvTextViewCenter);
		// Keys are the same two strings placed in message above.
		HashMap listeners = new HashMap();
		Context context1 = this.context;
		listeners.put(context1.getResources().getString(R.string.app_first_launch_demo), new FirstLaunchClickListener(this, 0));
		listeners.put(context1.getResources().getString(R.string.app_first_launch_install), new FirstLaunchClickListener(this, 1));
		// The back key cannot close this dialog; the click listeners dismiss it.
		this.setCancelable(false);
		View view = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.dialog_list_fragment, null);
		MultiModeAdapter adapter = new MultiModeAdapter(this.context, viewIds.get("loId"), (String[]) sc.second, 2);
		adapter.context = this.context;
		adapter.source = sc;
		adapter.views = new ArrayList();
		adapter.viewIds = viewIds;
		adapter.data = listeners;
		((ListView)view.findViewById(R.id.dialog_list_fragment)).setAdapter(adapter);
		this.setCustomTitle(titleView);
		this.setView(view);
	}

	/**
	 * Builds the title used here and by the install dialog in FirstLaunchClickListener: the String
	 * in title.first, centered (gravity 17 is Gravity.CENTER), text color from resources, 10 px
	 * padding and 20 sp text.
	 */
	public final TextView createTitleView(Action title) {
		TextView titleView = new TextView(this.context);
		titleView.setText((String) title.first);
		titleView.setGravity(17);
		titleView.setTextColor(this.context.getResources().getColor(R.color.text_color));
		titleView.setPadding(10, 10, 10, 10);
		titleView.setTextSize(20.0F);
		return titleView;
	}


}
