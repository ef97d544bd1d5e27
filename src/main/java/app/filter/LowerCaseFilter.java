/*
 * Input filter that lowercases incoming text and keeps its spans.
 */
package app.filter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public final class LowerCaseFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null at the end tells Android to keep the input unchanged, so text with no
        // uppercase character passes as it is.
        for (int i = start; i < end; i++) {
            if (Character.isUpperCase(source.charAt(i))) {
                // On the first uppercase character the whole start..end range is lowercased, not
                // just that letter: "AbC" becomes "abc".
                char[] chars = new char[(end - start)];
                TextUtils.getChars(source, start, end, chars, 0);
                String result = new String(chars).toLowerCase();
                if (!(source instanceof Spanned)) {
                    return result;
                }
                SpannableString sp = new SpannableString(result);
                TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                return sp;
            }
        }
        return null;
    }
}
