/*
 * Dispatches on kind in run() and casts target to the type that kind expects. A target of another
 * type fails with ClassCastException, and an unknown kind throws IllegalArgumentException. The
 * waiting kinds 4, 7 and 14 sleep on the thread they run on, then post their paired UI kind
 * through the screen's activity, so they must run off the UI thread. The other kinds touch views
 * or state that the UI uses and are posted to the UI thread.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import app.access.AccessListAdapter;
import app.admin.BaseFragment;
import app.admin.BaseFragment2;
import app.admin2.FavoritesFragment;
import app.admin2.RelaysFragment;
import app.admin2.CallbackHandler;
import app.camera.CameraUdp;
import app.fenbevik.core.DiskBitmapCache;
import app.fingerprint.FingerprintAccessFragment;
import app.fingerprint.FingerprintEnrollDialog;
import app.installation.Action;
import app.peripheral.settings.SettingsCallbacks;
import app.ui.ImageLoadTask;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import fenbevik.transponder.NetworkListScreen;

/**
 * Small runnable whose kind selects the follow-up work posted after a screen or task step:
 * 1 hides the keyboard after a title refresh, 2 unlocks change tracking after setup, 3/4 reload a
 * list once its deletions are done (4 waits off the UI thread, then posts 3), 5 builds the relay
 * rows, 7/8 rebind an access item list once its swipe deletions are done (7 waits off the UI thread,
 * then posts 8), 10 shows the next fingerprint step icon, 11 closes the enrolment dialog and applies
 * its result, 14/15 reload a transponder list once its swipe deletions are done (14 waits, then
 * posts 15), 16 closes a UDP stream session off the UI thread.
 */
public final class ReloadRunnable implements Runnable {

    /** Time given to the row removal animations before a list is rebound. */
    public static final long REMOVE_ANIMATION_MS = 500;

    /**
     * The object the chosen kind works on; its required type depends on kind.
     */
    public final Object target;
    /**
     * Selects the case in run(). Only 1 to 5, 7, 8, 10, 11 and 14 to 16 are handled.
     */
    public final int kind;

    public ReloadRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                ((BaseFragment) target).hideKeyboard();
                return;
            }
            case 2: {
                // Setup is done; user edits from now on mark the screen as changed.
                ((BaseFragment2) target).locked = false;
                return;
            }
            // Runs on the UI thread, posted by kind 4. The removed positions are cleared before
            // refreshList(false) rebuilds the list.
            case 3: {
                FavoritesFragment fragment = (FavoritesFragment) target;
                fragment.removedPositions.clear();
                fragment.refreshList(false);
                return;
            }
            case 4: {
                FavoritesFragment fragment = (FavoritesFragment) target;
                try {
                    // Blocks the current thread for REMOVE_ANIMATION_MS. Run on the UI thread,
                    // this would freeze the very animations it waits for.
                    Thread.sleep(REMOVE_ANIMATION_MS);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the reload is still posted.
                    e.printStackTrace();
                }
                // getActivity() is null once the fragment is detached.
                Activity activity = fragment.getActivity();
                // A screen that was closed meanwhile has nothing left to rebind.
                if (activity != null) {
                    activity.runOnUiThread(new ReloadRunnable(fragment, 3));
                }
                return;
            }
            case 5: {
                ((RelaysFragment) target).bindRelays();
                return;
            }
            case 7: {
                // target: the removal callback of the last swipe deletion of an access item list.
                CallbackHandler handler = (CallbackHandler) ((DiskBitmapCache) target).expiry;
                AccessListAdapter list = (AccessListAdapter) handler.target;
                try {
                    Thread.sleep(REMOVE_ANIMATION_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Activity activity = list.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ReloadRunnable(list, 8));
                }
                return;
            }
            case 8: {
                // Runs on the UI thread, posted by kind 7. It clears the handled swipe positions,
                // refreshes the empty view, then redraws the rows.
                AccessListAdapter list = (AccessListAdapter) target;
                list.handledPositions.clear();
                list.updateEmptyView();
                // With no adapter yet there are no rows to redraw.
                if (list.adapter != null) {
                    list.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 14: {
                // target: the removal callback of the last swipe deletion of a transponder list.
                SettingsCallbacks callbacks = (SettingsCallbacks) ((DiskBitmapCache) target).expiry;
                // The callbacks' target is the screen whose list is reloaded, the same way kind 7
                // finds its list.
                NetworkListScreen screen = (NetworkListScreen) callbacks.target;
                try {
                    Thread.sleep(REMOVE_ANIMATION_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Activity activity = screen.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ReloadRunnable(screen, 15));
                }
                return;
            }
            case 15: {
                // As after a single delete, the admin screen loads the type's list again.
                NetworkListScreen screen = (NetworkListScreen) target;
                screen.removedPositions.clear();
                // Reloads only the list of the credential type the screen shows.
                screen.controller.reloadTransponders(screen.credentialType);
                return;
            }
            case 10: {
                FingerprintEnrollDialog dialog = (FingerprintEnrollDialog) target;
                // Without the image view the icon cannot be shown, so the step is skipped.
                if (dialog.fingerprintImage != null) {
                    dialog.fingerprintImage.setImageDrawable(dialog.currentIcon);
                }
                return;
            }
            case 11: {
                ImageLoadTask task = (ImageLoadTask) target;
                FingerprintEnrollDialog dialog = (FingerprintEnrollDialog) task.target;
                // getDialog() is null when the fragment has no dialog, so dismissing is skipped.
                Dialog shown = dialog.getDialog();
                if (shown != null) {
                    shown.dismiss();
                }
                // With a result the enrolled fingerprint replaces the edited item on the screen;
                // without one the dialog only closes.
                Action action = (Action) task.extra;
                // Needs both a result and a listener. The enrolled item is the action's first
                // value.
                if (action != null && dialog.listener != null) {
                    FingerprintAccessFragment fragment = dialog.listener.fragment;
                    fragment.applyItem(fragment.originalItem, (AccessItem) action.first);
                }
                return;
            }
            case 16: {
                CameraUdp session = (CameraUdp) target;
                // The close sequence goes out while the socket is still open; sending after
                // close() would fail.
                session.sendCloseSequence();
                session.socket.close();
                return;
            }
            default:
                // An unhandled kind fails loudly rather than doing nothing.
                throw new IllegalArgumentException("ReloadRunnable kind " + kind);
        }
    }
}
