/*
 * AsyncTask that compares this app's versionName with every known intercom's minimum app version
 * off the UI thread, then asks on the UI thread whether to update. doInBackground returns true at
 * the first intercom whose minimum is newer. onPostExecute builds and shows the question only in
 * that case and keeps it in progressDialog. The static parseVersion and compareVersions carry the
 * number logic and need no instance.
 */
package app.enroll;

import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import app.ui.DialogClickListener3;
import app.util.DialogClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;

import java.util.ArrayList;

/**
 * Checks at start whether this app version is older than an intercom of the user requires (each
 * intercom's account tells its minimum app version) and then asks the user to update, with a link
 * to the store listing.
 */
public final class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {

    public final String versionName;
    public final String outdatedText;
    public final String outdatedTitle;
    public final MainContainerActivity activity;
    /** The update question while it is shown. */
    public AlertDialog progressDialog;

    public VersionCheckTask(String versionName, String outdatedText, String outdatedTitle,
                            MainContainerActivity activity) {
        this.versionName = versionName;
        this.outdatedText = outdatedText;
        this.outdatedTitle = outdatedTitle;
        this.activity = activity;
    }

    /**
     * The numeric parts of a version such as "v1.2.218" or "1.2": [1, 2, 218], [1, 2]. A part
     * that is not a number counts as 0.
     */
    public static int[] parseVersion(String version) {
        // Every 'v' is removed, not only a leading one, before splitting on dots.
        String[] parts = version.trim().replace("v", "").split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                // Each part keeps only its digits: "2-beta" becomes 2. A part with no digits
                // becomes "", which Integer.parseInt rejects, so it counts as 0.
                numbers[i] = Integer.parseInt(parts[i].replaceAll("[^0-9]", ""));
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }
        return numbers;
    }

    /**
     * Compares two versions part by part; missing parts count as 0.
     *
     * @return a negative number, zero or a positive number as a is older, equal or newer than b
     */
    public static int compareVersions(String a, String b) {
        int[] first = parseVersion(a);
        int[] second = parseVersion(b);
        // Loops to the longer length: "1.2" against "1.2.0" gives 0, and "1.2" against "1.10"
        // stops at 2 < 10 and gives -1.
        for (int i = 0; i < Math.max(first.length, second.length); i++) {
            int x = i < first.length ? first[i] : 0;
            int y = i < second.length ? second[i] : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        IntercomRegistry registry = IntercomRegistry.instance;
        // With no registry or no version to compare, the task reports "not outdated" and shows
        // nothing.
        if (registry == null || versionName == null) {
            return false;
        }
        // Works on a copy of the device list, so the loop is not disturbed if the registry changes
        // meanwhile.
        ArrayList<IntercomInfo> intercoms = registry.getDevicesCopy();
        for (IntercomInfo info : intercoms) {
            // Checked each round, so a cancelled task stops early and returns false.
            if (isCancelled()) {
                return false;
            }
            String minimum = info.minAppVersion;
            // Intercoms with no minimum, null or empty, never count as requiring an update.
            if (minimum != null && minimum.length() > 0 && compareVersions(versionName, minimum) < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean outdated) {
        // No question is shown when nothing is outdated, or when the activity is already closing
        // and has no window left for a dialog.
        if (!outdated || activity.isFinishing()) {
            return;
        }
        // The positive button opens the store listing of this app, the negative one only closes
        // the question.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(outdatedTitle)
                .setMessage(outdatedText)
                .setCancelable(true)
                .setPositiveButton(R.string.common_update, new DialogClickListener(activity, 0))
                .setNegativeButton(R.string.common_ok, new DialogClickListener3(this, 12));
        // Kept in a field so the shown dialog can be reached later.
        progressDialog = builder.create();
        progressDialog.show();
    }

}
