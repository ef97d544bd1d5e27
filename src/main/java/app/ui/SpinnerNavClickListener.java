/*
 * Handles the archive screen's navigation buttons, with kind choosing the action. Kinds 0 to 3
 * animate the gallery selection to the first, previous, next or last item, clamped to its ends.
 * Any other kind serves the ring, motion and cloud buttons, told apart by comparing the clicked
 * view. It leaves fullscreen in landscape and gets the account and device from the demo manager or
 * the registry. It then clears loaded items, marks the chosen button selected, and loads
 * recordings, opens the player, or sets a view state and refreshes the gallery adapter.
 */
package app.ui;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AbsSpinner;

import androidx.collection.LongSparseArray;

import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import app.player.PlayerFragment;

import java.util.ArrayList;

public final class SpinnerNavClickListener implements View.OnClickListener {
    public final int kind;
    public final ArchiveFragment owner;

    public SpinnerNavClickListener(ArchiveFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ArchiveFragment fragment1 = owner;
                fragment1.gallery.setSelection(0, true);
                return;
            case 1:
                ArchiveFragment fragment2 = owner;
                int current = fragment2.gallery.getSelectedItemPosition();
                // Previous clamps at 0: from position 3 it selects 2, and from 0 it stays on 0.
                boolean hasPrevious = current >= 1;
                AbsSpinner previous = fragment2.gallery;
                previous.setSelection(hasPrevious ? current - 1 : 0, true);
                return;
            case 2:
                ArchiveFragment fragment3 = owner;
                int position = fragment3.gallery.getSelectedItemPosition();
                // Next clamps at the last index: with 5 items, position 4 stays on 4 and position
                // 2 moves to 3.
                int last = fragment3.gallery.getCount() - 1;
                AbsSpinner next = fragment3.gallery;
                next.setSelection(position < last ? position + 1 : last, true);
                return;
            case 3:
                ArchiveFragment fragment4 = owner;
                int position2 = fragment4.gallery.getCount();
                // Selects count - 1, the last item; with 5 items that is index 4.
                fragment4.gallery.setSelection(position2 - 1, true);
                return;
            default:
                final ArchiveFragment fragment = owner;
                // Leave fullscreen view in landscape mode
                int orientation = fragment.context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    View overlay = fragment.overlay;
                    if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                        fragment.overlay.setVisibility(View.GONE);
                    }
                }
                boolean launched = DemoAccountManager.getInstance().launched;
                IntercomInfo account;
                IntercomDevice demoDevice;
                // A launched demo takes the account and device from the demo manager and skips all
                // loading and clearing below. Otherwise both come from the registry, and a missing
                // registry leaves both null.
                if (launched) {
                    account = DemoAccountManager.getInstance().account;
                    demoDevice = DemoAccountManager.getInstance().demoDevice;
                } else {
                    IntercomRegistry registry = fragment.registry;
                    if (registry != null) {
                        account = registry.getActiveDevice(true);
                        demoDevice = fragment.registry.getActivePeripheral();
                        // The cloud button skips this preview refresh and the clearing below, so
                        // the loaded items stay in place.
                        if (v != fragment.cloudButton) {
                            // Update current preview
                            fragment.setupPreview(true);
                        }
                    } else {
                        account = null;
                        demoDevice = null;
                    }
                }
                // Clear the previously loaded images
                if (v != fragment.cloudButton) {
                    if (!launched) {
                        ArrayList<?> items = fragment.items;
                        // items is cleared while holding its own monitor, which matches any code
                        // that synchronizes on the same list.
                        synchronized (items) {
                            fragment.items.clear();
                        }
                    }
                }
                if (v == fragment.ringButton) {
                    // Show ring history
                    fragment.ringButton.setSelected(true);
                    fragment.motionButton.setSelected(false);
                    fragment.cloudButton.setSelected(false);
                    if (!launched) {
                        fragment.loadRecordings(null);
                    }
                } else if (v == fragment.motionButton) {
                    // Show motion history
                    IntercomInfo finalDevice = account;
                    fragment.ringButton.setSelected(false);
                    fragment.motionButton.setSelected(true);
                    fragment.cloudButton.setSelected(false);
                    if (!launched) {
                        // Motion recordings load when no account is known or the account overrides
                        // permissions. Otherwise viewState becomes 10, cached bitmaps are dropped
                        // and the preview is set up, and nothing is loaded.
                        if (finalDevice == null || finalDevice.permissionsOverride) {
                            fragment.loadRecordings("motion");
                        } else {
                            fragment.viewState = 10;
                            fragment.clearViewBitmaps();
                            // Force refresh
                            LongSparseArray cache = fragment.adapter2.bitmapCache;
                            if (cache != null) {
                                cache.clear();
                            }
                            // Setup preview if needed
                            fragment.setupPreview(true);
                            // Refresh screen
                            fragment.adapter2.notifyDataSetChanged();
                        }
                    }
                } else if (v == fragment.cloudButton) {
                    // Show cloud recordings
                    fragment.ringButton.setSelected(false);
                    fragment.motionButton.setSelected(false);
                    fragment.cloudButton.setSelected(true);
                    // The first path is taken when there is no account, the account has neither a
                    // display module nor door control, or it has cloud recording. An account with
                    // either module but no cloud recording falls to viewState 10 below.
                    if (account == null || !account.hasDisplayModule() && !account.hasDoorControl() || account.hasCloudRecording()) {
                        // The player opens only for a cloud-recording account whose firmware lacks
                        // feature 108, or whose device allows the archive. Otherwise viewState is
                        // 9 for an account without cloud recording and 8 when there is no account
                        // or it has cloud recording.
                        if (account != null && account.hasCloudRecording()
                                && (!account.getFirmwareVersion().hasFeature(108) || demoDevice.allowArchive)) {
                            fragment.showFragment(new PlayerFragment());
                        } else {
                            if (account != null && !account.hasCloudRecording()) {
                                fragment.viewState = 9;
                            } else {
                                fragment.viewState = 8;
                            }
                            fragment.clearViewBitmaps();
                            // Force preview refresh
                            LongSparseArray cache = fragment.adapter2.bitmapCache;
                            if (cache != null) {
                                cache.clear();
                            }
                            // Setup preview if needed
                            fragment.setupPreview(true);
                            // Refresh screen
                            fragment.adapter2.notifyDataSetChanged();
                        }
                    } else {
                        fragment.viewState = 10;
                        fragment.clearViewBitmaps();
                        // Force preview refresh
                        LongSparseArray cache = fragment.adapter2.bitmapCache;
                        if (cache != null) {
                            cache.clear();
                        }
                        // Setup preview if needed
                        fragment.setupPreview(true);
                        // Refresh screen
                        fragment.adapter2.notifyDataSetChanged();
                    }
                }
                // Refreshes the adapter after every branch, including when the clicked view
                // matched none of the three buttons.
                fragment.adapter2.notifyDataSetChanged();
                return;
        }
    }
}
