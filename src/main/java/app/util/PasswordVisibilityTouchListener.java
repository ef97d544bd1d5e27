/*
 * Touch listener that toggles an EditText between masked and visible password input when the eye
 * icon at its left or right edge is pressed. onTouch checks that the text is non-empty and that
 * the touch lies near the icon. On press down it swaps the input type and the icon, while keeping
 * the multi-line flag, the default typeface and the cursor position.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

public final class PasswordVisibilityTouchListener implements View.OnTouchListener {
    public final Drawable hideIcon;
    public final boolean onRight;
    public final Drawable showIcon;
    public final EditText editText;

    public PasswordVisibilityTouchListener(EditText editText, boolean onRight) {
        this.editText = editText;
        this.onRight = onRight;
        Context ctx = IntercomApp.appContext;
        this.hideIcon = ctx.getResources().getDrawable(R.drawable.ic_hide_password_black_24dp_with_tint);
        this.showIcon = ctx.getResources().getDrawable(R.drawable.ic_show_password_black_24dp_with_tint);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        EditText editText = this.editText;
        int selection = editText.getSelectionStart();
        // With empty text the touch is not consumed and nothing toggles.
        if (editText.getText().length() <= 0) return false;
        Rect bounds = new Rect();
        editText.getGlobalVisibleRect(bounds);
        boolean onRight = this.onRight;
        // Only react to touches on the visibility icon
        if (onRight) {
            // The hit zone is twice the icon width from the edge. Example: a right edge at 1000 px
            // and a 48 px icon accept raw X from 904 upward. The left zone also adds the left
            // padding.
            if (!(event.getRawX() >= bounds.right - editText.getCompoundDrawables()[2].getBounds().width() * 2)) {
                return false;
            }
        } else if (!(event.getRawX() <= bounds.left + editText.getCompoundDrawables()[0].getBounds().width() * 2 + editText.getPaddingLeft())) {
            return false;
        }
        // Action 0 is ACTION_DOWN, so the toggle happens once per press; other events inside the
        // zone are only consumed.
        if (event.getAction() == 0) {
            // 131072 is InputType's multi-line flag. It is cleared so the comparisons with 129 and
            // 18 see the bare type, and it is restored afterwards.
            boolean isMemoMasked = (editText.getInputType() & 131072) == 131072;
            if (isMemoMasked) {
                editText.setInputType(editText.getInputType() & ~131072);
            }
            // 129 and 18 are the text and number password types, and any other type counts as
            // visible. A visible type is masked: number class becomes 18, text becomes 129, and
            // the show icon is set.
            boolean shouldShow = editText.getInputType() != 129 && editText.getInputType() != 18;
            if (shouldShow) {
                if (onRight) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.showIcon, null);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(this.showIcon, null, null, null);
                }
                if ((editText.getInputType() & 2) != 0) {
                    editText.setInputType(18);
                } else {
                    editText.setInputType(129);
                }
            } else {
                if (onRight) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.hideIcon, null);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(this.hideIcon, null, null, null);
                }
                // Unmasking maps 18 to plain number 2 and anything else to visible-password text
                // 145.
                if (editText.getInputType() == 18) {
                    editText.setInputType(2);
                } else {
                    editText.setInputType(145);
                }
            }
            Typeface typeface = Typeface.DEFAULT;
            editText.setTypeface(typeface);
            if (isMemoMasked) {
                editText.setInputType(editText.getInputType() | 131072);
                editText.setTypeface(typeface);
            }
            (this.onRight ? editText.getCompoundDrawables()[2] : editText.getCompoundDrawables()[0]).setAlpha(100);
        }
        // The cursor position saved before the toggle is restored. performClick is called because
        // the touch is consumed here.
        editText.setSelection(selection);
        v.performClick();
        return true;
    }
}
