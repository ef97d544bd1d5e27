/*
 * Renders Transponder credentials in one of several row layouts, using the items, threeLine,
 * resolver and directory fields that the caller sets after construction. getView recognizes the
 * layout by which views it finds. Management or history rows get a name, an ID line, a date or
 * resolver label, and an icon dimmed when the row is inactive. Three-line rows get the ID, the
 * date and the link. bindText applies the text, font and color rules shared by every field.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import app.fenbevik.core.TimetableEditor;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

import java.util.List;

public final class KeypadAdapter extends ArrayAdapter implements Filterable {
    public boolean threeLine;
    public int layoutId;
    public List items;
    public List filtered;
    public TimetableEditor resolver;
    public CredentialType directory;

    /**
     * colorRes is a color resource resolved against the application context, and a null text
     * replaces it with red. The typeface is set in both branches so that a recycled view does not
     * keep the italic style of an earlier placeholder.
     */
    public final void bindText(TextView view, String text, int colorRes, boolean useFallbackFont) {
        CharSequence processedText = text;
        // missing values are shown as an italic red placeholder
        if (text == null) {
            view.setText(getContext().getResources().getString(R.string.common_unregistered));
            view.setTypeface(null, Typeface.ITALIC);
            colorRes = R.color.red;
        } else {
            view.setTypeface(null, Typeface.NORMAL);

            // In getView only the transponder name passes true.
            if (useFallbackFont) {
                processedText = UTF16FontHandler.createFallbackSpan(text);
            }
            view.setText(processedText);
        }

        view.setTextColor(ContextCompat.getColor(text == null ? IntercomApp.appContext
                : IntercomApp.appContext, colorRes));
    }

    /**
     * Count and getItem read the items field, not the list given to the constructor, so items must
     * be assigned before the list is shown.
     */
    public final int getCount() {
        List list = items;
        return list != null ? list.size() : 0;
    }

    public final Filter getFilter() {
        return new SwitchableFilter(this, 1);
    }

    /**
     * The cast throws ClassCastException for any element that is not a Transponder.
     */
    public final Object getItem(int position) {
        return (Transponder) items.get(position);
    }

    public final View getView(int position, View view, ViewGroup parent) {
        Context context = getContext();

        View view2;
        if (view == null) {
            view2 = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
        } else {
            view2 = view;
        }

        ImageView symbolView = view2.findViewById(R.id.listview_keypad_management_element_symbol_iv);
        TextView codeView = view2.findViewById(R.id.listview_keypad_management_element_code_tv);
        TextView displayNameView = view2.findViewById(R.id.listview_keypad_management_element_displayname_tv);
        TextView linkView = view2.findViewById(R.id.listview_keypad_management_element_link_tv);
        ImageButton linkImageButton = view2.findViewById(R.id.listview_keypad_management_element_link_iv);
        boolean isHistory = false;
        // fall back to the history row layout
        if (symbolView == null) {
            symbolView = view2.findViewById(R.id.listview_keypad_history_element_symbol_iv);
            codeView = view2.findViewById(R.id.listview_keypad_history_element_code_tv);
            linkView = view2.findViewById(R.id.listview_keypad_history_element_date_tv);
            displayNameView = view2.findViewById(R.id.listview_keypad_history_element_displayname_tv);
            isHistory = true;
        }

        if (symbolView != null && DialogUtils.isDarkMode(context)) {
            symbolView.setColorFilter(context.getResources().getColor(R.color.black_icon_tint_color));
        }

        TextView headerView = view2.findViewById(R.id.listview_3line_link_element_header_tv);
        TextView subtitleView = view2.findViewById(R.id.listview_3line_link_element_subtitle_tv);
        TextView linkTextView = view2.findViewById(R.id.listview_3line_link_element_link_tv);

        Transponder transponder = (Transponder) items.get(position);
        boolean currentThreeLine = threeLine;
        // The two-line binding runs only when the code, name and link views all exist and
        // threeLine is false. The three-line block below needs threeLine to be true, so at most
        // one of the two runs.
        if (!(codeView == null || displayNameView == null || linkView == null || currentThreeLine)) {
            String directoryLabel = directory.label;
            String transponderId = transponder.id;
            boolean active = false;
            // A non-empty formatted date marks the row active at once. Only when there is no date
            // is the resolver asked whether a schedule for this directory label and transponder ID
            // is active.
            if (transponder.getFormattedDate() != null && transponder.getFormattedDate().length() > 0) {
                active = true;
            } else {
                active = resolver.isScheduleActive(directoryLabel, transponderId, null);
            }

            int colorRes = active ? R.color.text_color : R.color.grey;

            bindText(codeView, transponder.name, colorRes, true);
            bindText(displayNameView, "ID: " + transponder.id, isHistory ? R.color.grey : colorRes, false);

            // With a date, the link line shows it and the link button becomes INVISIBLE, which
            // keeps its space in the layout. Without a date, the resolver's label for the
            // transponder is shown instead.
            if (transponder.getFormattedDate() != null
                    && transponder.getFormattedDate().length() > 0) {
                bindText(linkView, transponder.getFormattedDate(), isHistory ? R.color.grey
                        : colorRes, false);
                if (linkImageButton != null) {
                    linkImageButton.setVisibility(View.INVISIBLE);
                }
            } else {
                bindText(linkView, resolver.labelFor(directoryLabel, transponderId), colorRes,
                        false);
            }

            // An unnamed transponder gets a fixed drawable. Otherwise the resolver picks the icon
            // from the label and ID, with -1 as its third argument.
            int iconId = transponder.name == null
                    ? 2131231057
                    : resolver.iconId(directoryLabel, transponderId, -1, null);

            symbolView.setImageResource(iconId);

            // Inactive rows are drawn at half opacity. The else branch resets full opacity so that
            // a recycled row does not stay dimmed.
            if (!active) {
                symbolView.setAlpha(0.5f);
                if (linkImageButton != null) {
                    linkImageButton.setAlpha(0.5f);
                }
            } else {
                symbolView.setAlpha(1.0f);
                if (linkImageButton != null) {
                    linkImageButton.setAlpha(1.0f);
                }
            }
        }

        // Three-line rows show the ID, then the date in grey, then the link. A null date or link
        // shows as bindText's red placeholder.
        if (headerView != null && subtitleView != null && linkTextView != null && threeLine) {
            bindText(headerView, "ID: " + transponder.id, R.color.text_color, false);
            bindText(subtitleView, transponder.getFormattedDate(), R.color.grey, false);
            bindText(linkTextView, transponder.getLink(), R.color.text_color, false);
        }

        return view2;
    }

    public KeypadAdapter(Context context, int id, List items) {
        super(context, id, items);
    }
}
