/*
 * Plays a looping video from uri on the owning LiveViewFragment's MediaPlayer once the
 * TextureView's surface exists, and stops it when the surface goes away.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final LiveViewFragment owner;
    public final Uri uri;

    public VideoSurfaceListener(LiveViewFragment owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        LiveViewFragment liveViewFragment = this.owner;
        try {
            // The surface is attached, the source is set, and the player is prepared synchronously
            // and started in one sequence. A failure at any step is printed and leaves the video
            // unplayed.
            liveViewFragment.mediaPlayer.setSurface(new Surface(surfaceTexture));
            liveViewFragment.mediaPlayer.setDataSource(liveViewFragment.context, this.uri);
            liveViewFragment.mediaPlayer.setLooping(true);
            liveViewFragment.mediaPlayer.prepare();
            liveViewFragment.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        try {
            // A failing stop is printed and ignored, so destruction still completes.
            this.owner.mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
