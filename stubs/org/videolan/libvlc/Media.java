/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): the URI that MediaPlayer opens.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** The player keeps what it needs of the media, so there is nothing to free here. */
    public void release() {
    }
}
