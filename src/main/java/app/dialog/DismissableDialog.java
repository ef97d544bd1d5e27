/*
 * Builds the dialog for one news post from the public fields item and title, which must be set
 * before the fragment is shown because onCreateDialog reads them only then. With no item, the
 * dialog has just the title and the OK button. With an item, a vertical layout holds a bold
 * heading, the date in the device's short date format (left out when the post has none) and a web
 * view with the HTML content.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenbevik.fenbevik.R;

import app.device.NewsItem2;

/**
 * Shows one news post: the feed's name as title, the post's title and date, and its HTML content.
 * The dialog closes with its button, back, or a tap outside it.
 */
public class DismissableDialog extends DialogFragment {
    public NewsItem2 item;
    // Name of the feed the post belongs to.
    public String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(R.string.common_ok, null);
        if (item != null) {
            // 16 dp converted to pixels; at density 2.0 this gives 32 px, so the sides get 32 px,
            // the top 16 px and the bottom 0.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding / 2, padding, 0);
            TextView heading = new TextView(context);
            heading.setText(item.title);
            heading.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(heading);
            if (item.date != null) {
                TextView date = new TextView(context);
                date.setText(DateFormat.getDateFormat(context).format(item.date));
                layout.addView(date);
            }
            WebView content = new WebView(context);
            // With no base URL, the content is loaded as a standalone page, and a post without
            // content shows an empty page.
            content.loadDataWithBaseURL(null, item.content == null ? "" : item.content, "text/html", "UTF-8", null);
            // Full width, height wrapped to the loaded content.
            layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            builder.setView(layout);
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
