/*
 * Moves the cloud recording player through its recording list and closes it: onNext and onPrevious
 * call step with +1 or -1, which reads and updates the activity's recordingList, downloading,
 * selectedRecording and videoUri, and perform finishes the activity.
 */
package app.navigation;

import app.device.VideoRecording;

import de.solnotia.intercomlib.activities.history.CloudRecordingPlayActivity;
import de.solnotia.intercomlib.view.NextTrackTarget;
import de.solnotia.intercomlib.view.PlaybackAction;
import de.solnotia.intercomlib.view.PreviousTrackTarget;

import java.util.List;

/**
 * Buttons of the cloud recording player: next and previous play the neighbouring recording of the
 * list the player was opened with, and the fullscreen button (the player is already full screen)
 * leaves the player.
 */
public final class RecordingNavigator implements PlaybackAction, NextTrackTarget, PreviousTrackTarget {
    public final CloudRecordingPlayActivity activity;

    public RecordingNavigator(CloudRecordingPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        this.activity.finish();
    }

    @Override
    public void onNext() {
        step(1);
    }

    @Override
    public void onPrevious() {
        step(-1);
    }

    /** Plays the recording offset places away in the list; at either end nothing changes. */
    public void step(int offset) {
        List list = this.activity.recordingList;
        // With no list, or while a download runs, next and previous do nothing.
        if (list == null || this.activity.downloading) {
            return;
        }
        // If selectedRecording is not in the list, indexOf gives -1, so offset 1 lands on index 0
        // (the first recording) and offset -1 gives -2, which is rejected below.
        int index = list.indexOf(this.activity.selectedRecording) + offset;
        if (index < 0 || index >= list.size()) {
            return;
        }
        // The list is raw, so every element must be a VideoRecording or this cast throws.
        VideoRecording next = (VideoRecording) list.get(index);
        // Selection, URI and playback are updated together so the next step starts from the
        // recording now playing.
        this.activity.selectedRecording = next;
        this.activity.videoUri = next.url;
        this.activity.playVideo(next.url);
    }
}
