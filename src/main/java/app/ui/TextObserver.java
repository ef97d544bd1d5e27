/*
 * Observer that writes each notified value, cast to String, into its text view and marks the admin
 * settings page changed; a non-String argument throws ClassCastException.
 */
package app.ui;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public final class TextObserver implements Observer {
    public final AdminSettingsFragment owner;
    public final TextView textView;

    public TextObserver(AdminSettingsFragment owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void update(Observable observable, Object obj) {
        this.textView.setText((String) obj);
        this.owner.setChanges(true);
    }
}
