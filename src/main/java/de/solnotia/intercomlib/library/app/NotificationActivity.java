/*
 * Acts as a trampoline for a notification tap. When it is alone in its task, it starts the main
 * activity in a new task and passes on any extras. In every case it finishes itself at once.
 */
package de.solnotia.intercomlib.library.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.solnotia.intercomlib.activities.MainContainerActivity;

/**
 * Opened by a tap on DfuService's progress notification: brings the app back to the front (or
 * starts it when it is not running) and closes itself.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app still runs, finishing is enough to show the screen below.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainContainerActivity.class);
            // NEW_TASK lets the main activity start as the root of its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        finish();
    }
}
