/*
 * An input filter for the display name that drops an insertion consisting of a double quote, a
 * backslash or that pair, and shows a toast.
 */
package app.qrcode;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

public final class QuoteFilter implements InputFilter {

    public final QrCodeEditFragment fragment;

    public QuoteFilter(QrCodeEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence wrongInput = completeFilter(source);
        return wrongInput;
    }

    // Rejects a typed double quote or backslash and tells the user why.
    private CharSequence completeFilter(CharSequence source) {
        if ((source != null) && (source.length() > 0)) {
            // The whole inserted text is checked, not single characters. Typing a lone " gets ""
            // back and is dropped, while pasting a" is not contained in the two-character string,
            // so null keeps it.
            if ("\"\\".contains("" + source)) {
                if (fragment.getActivity() != null) {
                    DialogUtils.makeToast(fragment.getActivity(), fragment.getActivity().getString(R.string.common_invalid_input_2byte_limit), Toast.LENGTH_SHORT);
                }
                return "";
            }
        }
        return null;
    }
}
