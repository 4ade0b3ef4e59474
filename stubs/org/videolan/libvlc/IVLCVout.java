/*
 * Stand-in for libVLC's video output (org.videolan.libvlc): the stand-in player draws nothing, so
 * views and callbacks are taken and left alone.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public class IVLCVout {

    public interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    public void setVideoView(SurfaceView videoSurfaceView) {
    }

    public void setWindowSize(int width, int height) {
    }

    public void addCallback(Callback callback) {
    }

    public void removeCallback(Callback callback) {
    }

    public void attachViews() {
    }

    public void detachViews() {
    }
}
