/*
 * Shows the open-source licence notices: the raw resource named oss_android is read line by line
 * into one string and set on the screen's single text view, and the title bar gets a fixed string.
 */
package settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.admin.BaseFragment2;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OssLicencesFragment extends BaseFragment2 {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			layoutId = R.layout.fragment_oss_licences;
			super.onCreateView(inflater, container, savedInstanceState);

			TextView textView = (TextView) findViewById2(R.id.fragment_oss_licences_tv);
			Context context = this.context;
			int state = StringUtils.state;
			StringBuilder builder = new StringBuilder();
			String text;
			try {
				// the licence text is looked up by name among the raw resources
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
						.openRawResource(context.getResources().getIdentifier("oss_android", "raw", context.getPackageName()))));
				// Each line is appended followed by a newline, so the text always ends with one,
				// and an empty resource gives an empty string.
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					builder.append(line);
					builder.append("\n");
				}
				reader.close();
				text = builder.toString();
			} catch (IOException e) {
				e.printStackTrace();
				// After a read failure the text is null, so the text view shows nothing.
				text = null;
			}
			textView.setText(text);

			return rootView;
	}

	/***
	 * Sets fragment title
	 */
	@Override
	public final void refreshTitleBar(){
		// The fixed title is set after the base refresh, so it is the last title applied here.
		super.refreshTitleBar();
		setTitleRes(R.string.info_oss_licences);
	}
}
