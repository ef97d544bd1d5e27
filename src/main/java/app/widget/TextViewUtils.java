/*
 * Static-only text field helper with no instances.
 */
package app.widget;

import android.widget.TextView;

/**
 * Helpers for text fields.
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    /** The field's text without leading and trailing blanks; "" for an empty field. */
    public static String getTrimmedText(TextView view) {
        CharSequence text = view.getText();
        // Null text gives ""; trim strips leading and trailing characters up to U+0020.
        return text == null ? "" : text.toString().trim();
    }
}
