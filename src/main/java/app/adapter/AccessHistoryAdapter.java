/*
 * Binds access-history entries to list rows, choosing each row's code text, name line and symbol
 * from the entry's button number and from a mode fixed by the constructor's resourceFlag. The
 * constructor turns that flag into four booleans, and getView reads them for every row together
 * with the entry's validity and buttonNumber. Recycled rows have their visibility, typeface and
 * colour reset on each bind. Symbols for regular entries come from the TimetableEditor given at
 * construction, keyed by resourcePrefix and the row's code.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.fenbevik.core.TimetableEditor;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import java.text.DateFormat;
import java.util.List;

/**
 * Array Adapter for binding the Access History to a ListView
 */
public final class AccessHistoryAdapter extends ArrayAdapter {
    public final List items;
    public final String resourcePrefix;
    public final boolean isCallMode;
    public final boolean isKeypadMode;
    public final boolean isFingerprintMode;
    public final boolean isRemoteMode;
    public final TimetableEditor iconResolver;
    public final int layoutResId;

	/**
	 * resourceFlag selects at most one mode: 3 call, 5 keypad, 6 fingerprint, 7 remote. Any other
	 * value, for example 4, leaves all four false, so getView falls through to validity and code.
	 */
	public AccessHistoryAdapter(FragmentActivity activity, List validities, TimetableEditor iconResolver, int resourceFlag, String resourcePrefix) {
		super(activity, R.layout.listview_keypad_history_element, validities);
        layoutResId = R.layout.listview_keypad_history_element;
        this.items = validities;
        this.iconResolver = iconResolver;
        this.resourcePrefix = resourcePrefix;
        this.isCallMode = resourceFlag == 3;
        this.isKeypadMode = resourceFlag == 5;
        this.isFingerprintMode = resourceFlag == 6;
        this.isRemoteMode = resourceFlag == 7;
        // UTF16FontHandler is initialised with the activity here, before getView passes subtitles
        // to its createFallbackSpan.
        UTF16FontHandler.init(activity);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();

        if(convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(this.layoutResId, parent, false);
        }

        ImageView symbolView = convertView.findViewById(R.id.listview_keypad_history_element_symbol_iv);
        if(DialogUtils.isDarkMode(context)) {
        	symbolView.setColorFilter(context.getResources().getColor(R.color.black_icon_tint_color));
		}

        TextView codeView = convertView.findViewById(R.id.listview_keypad_history_element_code_tv);
        TextView dateView = convertView.findViewById(R.id.listview_keypad_history_element_date_tv);
        TextView nameView = convertView.findViewById(R.id.listview_keypad_history_element_displayname_tv);
        AccessItem entry = (AccessItem) this.items.get(position);

        String code;

        // In any of the four modes the header is shown. Otherwise validity 1 shows the call-button
        // text and anything else shows the code.
        if(this.isCallMode || this.isKeypadMode || this.isFingerprintMode || this.isRemoteMode) {
            code = entry.getHeader();
        } else if(entry.validity == 1) {
            code = context.getString(R.string.common_call_button);
        } else {
            code = entry.getCode();
        }

        codeView.setText(code);
        // Style 3 is DateFormat.SHORT for both the date and the time.
        String date = DateFormat.getDateTimeInstance(3, 3).format(Long.valueOf(entry.date.getTime()));
        dateView.setText(date);
        // These resets undo what the -1 and -2 branches below change on a recycled row.
        nameView.setVisibility(View.VISIBLE);
        codeView.setVisibility(View.VISIBLE);
        codeView.setTypeface(null, Typeface.NORMAL);
        codeView.setTextColor(ContextCompat.getColor(IntercomApp.appContext, R.color.text_color));
        int symbolId = -1;
        // buttonNumber -1 marks an unknown code. Keypad and remote modes restyle the code itself
        // as an italic red unregistered label and hide the name; other modes keep the code and
        // show the wrong-code text as the name.
        if(entry.buttonNumber == -1) {
            if(!this.isKeypadMode && !this.isRemoteMode) {
                nameView.setText(R.string.admin_configure_doorcom_keypadhistory_wrong_code);
            } else {
                codeView.setText(R.string.common_unregistered);
                codeView.setTypeface(null, Typeface.ITALIC);
                codeView.setTextColor(ContextCompat.getColor(IntercomApp.appContext, R.color.red));
                nameView.setVisibility(View.GONE);
            }

            symbolId = 2131231057;
        } else if(entry.buttonNumber == -2) {
        	if(isFingerprintMode) {
        		codeView.setVisibility(View.GONE);
		        nameView.setText(R.string.admin_configure_doorcom_fingerprint_history_lock_out);
	        } else {
		        nameView.setText(R.string.admin_configure_doorcom_keypadhistory_lock_out);
	        }
            symbolId = 2131231155;
        } else {
            String buttonName = entry.getSubtitle();
            if(buttonName != null) {
	            CharSequence name = UTF16FontHandler.createFallbackSpan(buttonName);
                nameView.setText(name);
            } else {
                nameView.setVisibility(View.GONE);
            }

            if(this.isFingerprintMode) {
            	// In fingerprint mode only the icon key combines code and button number, for
            	// example code "5" and button 2 give "5-2". The code view keeps the text set
            	// earlier.
            	code = entry.getCode() + "-" + entry.buttonNumber;
            }
            symbolId = this.iconResolver.iconId(this.resourcePrefix, code, -1, null);
        }

        symbolView.setImageResource(symbolId);

        return convertView;
    }
}
