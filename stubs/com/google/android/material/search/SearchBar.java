// Stand-in for com.google.android.material.search.SearchBar (Material 1.8+), which the served
// Material 1.4.0 lacks: a toolbar styled as a search field that shows a hint and opens the search
// view when tapped.
package com.google.android.material.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar with a centred-start text line, with the public text and hint accessors of the Material
 * class.
 */
public class SearchBar extends Toolbar {
    private final TextView textView;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text and hint set in the layout's XML attributes are never read here, while the
        // Material SearchBar takes them from android:text and android:hint.
        textView = new TextView(context);
        textView.setSingleLine(true);
        addView(textView, new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        setClickable(true);
        setFocusable(true);
    }

    public TextView getTextView() {
        return textView;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void clearText() {
        textView.setText("");
    }

    public CharSequence getHint() {
        return textView.getHint();
    }

    public void setHint(CharSequence hint) {
        textView.setHint(hint);
    }
}
