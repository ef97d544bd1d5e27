/*
 * Holds the target TextureView and a Settings pair that applySettings fills in.
 */
package app.camera;

import android.view.TextureView;

/**
 * What a live connect was set up with: the view its video is drawn into, and whether the session
 * carries video (there is a view to draw into) and audio.
 */
public final class SessionContext {
    public TextureView view;
    public final Settings settings = new Settings();

    /** The media a session carries. */
    public static final class Settings {
        public boolean video;
        public boolean audio;
    }

    /**
     * Overwrites both flags at once, so a settings object never keeps a flag from an earlier
     * connect.
     */
    public static void applySettings(Settings settings, boolean video, boolean audio) {
        settings.video = video;
        settings.audio = audio;
    }
}
