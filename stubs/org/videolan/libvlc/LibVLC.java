/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc), whose native code is built for Android only
 * and can't load here. It holds nothing: MediaPlayer does the stand-in's work.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void setUserAgent(String name, String http) {
    }

    public void release() {
    }
}
