/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc), whose native code is built for Android
 * only and can't load here. It shows no picture and makes no sound. play() opens the media's URI
 * (a file or an HTTP URL) and reads what the media holds as Java properties: length (ms),
 * seekable (true or false), audio and spu (comma-separated track names). Then it sends Playing to
 * the listener on the main thread, or EncounteredError when the URI can't be opened. Like libVLC,
 * each track list starts with a "Disable" entry of id -1 and is null when there is no such track.
 * Time runs on the main looper's clock while playing.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EncounteredError = 0x10a;
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout();
    private EventListener listener;
    private Media media;
    private boolean opened, playing, seekable, released;
    private long length, time, startedAt;
    private int volume, audioTrack = -1, spuTrack = -1;
    private TrackDescription[] audioTracks, spuTracks;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        opened = false;
    }

    public void play() {
        if (!opened) {
            opened = open();
        }
        if (opened) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
        final Event event = new Event(opened ? Event.Playing : Event.EncounteredError);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }

    private boolean open() {
        Properties media_info = new Properties();
        try {
            InputStream in = "file".equals(media.uri.getScheme())
                    ? new FileInputStream(media.uri.getPath()) : new URL(media.uri.toString()).openStream();
            try {
                media_info.load(in);
            } finally {
                in.close();
            }
            length = Long.parseLong(media_info.getProperty("length", "0"));
        } catch (Exception e) {
            return false;
        }
        seekable = Boolean.parseBoolean(media_info.getProperty("seekable"));
        audioTracks = tracks(media_info.getProperty("audio"));
        spuTracks = tracks(media_info.getProperty("spu"));
        audioTrack = audioTracks == null ? -1 : audioTracks[1].id;
        spuTrack = -1;
        time = 0;
        return true;
    }

    private static TrackDescription[] tracks(String names) {
        if (names == null || names.trim().isEmpty()) {
            return null;
        }
        String[] name = names.split(",");
        TrackDescription[] tracks = new TrackDescription[name.length + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < name.length; i++) {
            tracks[i + 1] = new TrackDescription(i + 1, name[i].trim());
        }
        return tracks;
    }

    public void pause() {
        time = getTime();
        playing = false;
    }

    public void stop() {
        playing = false;
        time = 0;
    }

    public void release() {
        stop();
        listener = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return seekable;
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        long now = playing ? time + SystemClock.uptimeMillis() - startedAt : time;
        return length > 0 ? Math.min(now, length) : now;
    }

    public void setTime(long time) {
        this.time = time;
        startedAt = SystemClock.uptimeMillis();
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    public TrackDescription[] getSpuTracks() {
        return spuTracks;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }
}
