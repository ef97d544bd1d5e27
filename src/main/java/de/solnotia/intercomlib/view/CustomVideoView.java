/*
 * A VideoView base class, extended by AspectRatioVideoView, whose overrides all pass straight to
 * VideoView. Because the attach and detach hooks are final, subclasses cannot change window attach
 * or detach handling.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView
{

    public CustomVideoView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * The error listener, path and URI setters stay overridable, unlike the window hooks.
     */
    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener)
    {
        super.setOnErrorListener(listener);
    }

    @Override
    public void setVideoPath(final String path)
    {
        super.setVideoPath(path);
    }

    @Override
    public void setVideoURI(final Uri uri)
    {
        super.setVideoURI(uri);
    }

}
