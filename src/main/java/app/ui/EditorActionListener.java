/*
 * Editor action handler that submits a form when Enter is pressed or the IME reports done. Mode 0
 * logs in using an AdminLoginFragment's fields, and every other mode calls handleAction on the
 * target as an ActionHandler.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.admin.BaseFragment2;
import app.forms.ActionHandler;
import app.util.StringUtils;

public final class EditorActionListener implements TextView.OnEditorActionListener {
  public final BaseFragment2 target;
  public final int mode;

  public EditorActionListener(BaseFragment2 owner, int mode) {
    this.mode = mode;
    this.target = owner;
  }

  @Override
  public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    ActionHandler actionHandler;
    switch (mode) {
      case 0:
        AdminLoginFragment fragment = (AdminLoginFragment) target;
        // Enter is tested only when a key event is present, while IME_ACTION_DONE triggers with or
        // without one; login errors are swallowed.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
          try {
            String username = StringUtils.normalize(fragment.usernameEdit.getText().toString());
            String pwd = fragment.passwordEdit.getText().toString();
            fragment.login(username, pwd, false);
          } catch (Exception e) {
          }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
      default:
        try {
          if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            actionHandler = (ActionHandler) target;
            actionHandler.handleAction();
          }
        } catch (Exception e) {
        }
        return false;
    }
  }
}
