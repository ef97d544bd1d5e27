/*
 * Builds a page with a title, a body text and a single button, all taken from public fields that
 * must be set before the view is created. The page title is applied again on every resume rather
 * than once at creation.
 */
package app.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

public class TextWithButtonFragment extends BaseFragment2 {

    public View.OnClickListener buttonClickListener;
    public String buttonText;
    public String pageTitle;
    public String titleText;
    public String bodyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_text_with_button;
        super.onCreateView(inflater, container, savedInstanceState);

        TextView title = (TextView) findView(R.id.fragment_text_with_button_title_tv);
        TextView text = (TextView) findView(R.id.fragment_text_with_button_text_tv);
        final Button btnContinue = (Button) findView(R.id.fragment_text_with_button_continue_btn);

        title.setText(titleText);
        text.setText(bodyText);
        btnContinue.setText(buttonText);
        // The click listener is assigned as given, so when no listener was set the button has no
        // click action.
        btnContinue.setOnClickListener(buttonClickListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume, so the page title returns after another screen changes it.
        applyTitle(this.pageTitle);
    }
}
