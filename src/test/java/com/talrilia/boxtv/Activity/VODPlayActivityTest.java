/*
 * Runs VODPlayActivity on a small text file of key=value lines (length, seekable, audio, spu)
 * describing the media. It checks the time labels and seek bar, the auto-hiding controls, pause
 * and seek, the track settings panel and Back handling. runFor advances the main looper by virtual
 * time, so timed updates happen without real waiting.
 */
package com.talrilia.boxtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrilia.boxtv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VODPlayActivityTest {
    @Rule
    public TemporaryFolder films = new TemporaryFolder();
    ActivityController<VODPlayActivity> controller;

    /** Starts the player as the portal does, on a media file that the libVLC stand-in reads. */
    VODPlayActivity play(String media) throws Exception {
        File film = films.newFile();
        Files.write(film.toPath(), media.getBytes());
        // The player takes its source from the static vod_url, as WebViewActivity.playVod sets it,
        // so it must be set before building.
        VODPlayActivity.vod_url = Uri.fromFile(film).toString();
        controller = Robolectric.buildActivity(VODPlayActivity.class).setup();
        // Runs any work the start queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void runFor(long millis) {
        // idleFor advances the paused looper's clock and runs the delayed tasks due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(VODPlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsMediaAndTimeFollows() throws Exception {
        VODPlayActivity activity = play("length=125000\nseekable=true\n");
        // After 2050 ms the elapsed label shows 00:02, and the 125000 ms total shows 02:05 as
        // mm:ss.
        runFor(2050);
        assertEquals("00:02", text(activity, R.id.start_time_vodplayer));
        assertEquals("02:05", text(activity, R.id.end_time_vodplayer));
        SeekBar seekBar = activity.findViewById(R.id.seekBar_vodplayer);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(125000, seekBar.getMax());
        // The bar must track the player's time within 100 ms.
        assertEquals(activity.mMediaPlayer.getTime(), seekBar.getProgress(), 100);

        int progress = seekBar.getProgress();
        controller.destroy();
        // Destroy releases the player and stops the periodic updates: another second passes with
        // the bar unchanged.
        assertTrue(activity.mMediaPlayer.isReleased());
        runFor(1000);
        assertEquals(progress, seekBar.getProgress());
    }

    @Test
    public void emptyUrlIsPlayError() throws Exception {
        // An empty URL fails to play and toasts Play Error.
        VODPlayActivity.vod_url = "";
        Robolectric.buildActivity(VODPlayActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlsShowHidePauseAndSeek() throws Exception {
        VODPlayActivity activity = play("length=125000\nseekable=true\n");
        View controls = activity.findViewById(R.id.flvodplaycontrols);
        // A tap on the video shows the controls; 5.1 s later they are gone, and D-pad centre shows
        // them again.
        activity.findViewById(R.id.vod_vlc_video_player).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        runFor(5100);
        assertEquals(View.GONE, controls.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, controls.getVisibility());

        ImageView playPause = activity.findViewById(R.id.ivvodcontrolplaypause);
        // Play/pause toggles the player and swaps the icon: icon_play while paused, icon_pos while
        // playing.
        playPause.performClick();
        assertFalse(activity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(activity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_pos, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        SeekBar seekBar = activity.findViewById(R.id.seekBar_vodplayer);
        // A user-made progress change seeks the player to that position and updates the elapsed
        // label, so 60000 ms reads 01:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        assertEquals(60000, activity.mMediaPlayer.getTime());
        assertEquals("01:00", text(activity, R.id.start_time_vodplayer));
    }

    @Test
    public void settingsPanelSwitchesTracks() throws Exception {
        // The panel opens on Subtitles, where a Disable row precedes the one subtitle track,
        // giving two rows; the audio list has no such row.
        VODPlayActivity activity = play("length=1000\nseekable=true\naudio=English,French\nspu=English\n");
        View panel = activity.findViewById(R.id.total_settings_layout_vlcplayer);
        ListView tracks = activity.findViewById(R.id.listview_playback_vlcplayer);
        activity.findViewById(R.id.ivvodcontrolsettings).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Subtitles", text(activity, R.id.current_section_vlcplayer));
        assertEquals(2, tracks.getCount());
        assertEquals("Disable", ((TextView) tracks.getAdapter().getView(0, null, tracks)).getText().toString());

        activity.findViewById(R.id.audio_playback_vlcplayer).performClick();
        assertEquals("Audio", text(activity, R.id.current_section_vlcplayer));
        assertEquals(2, tracks.getCount());
        assertEquals("French", ((TextView) tracks.getAdapter().getView(1, null, tracks)).getText().toString());
        // Choosing row 1, French, sets the player's audio track to 2 and closes the panel.
        shadowOf(tracks).performItemClick(1);
        assertEquals(2, activity.mMediaPlayer.getAudioTrack());
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.ivvodcontrolsettings).performClick();
        activity.findViewById(R.id.audio_playback_vlcplayer).performClick();
        // Reopening the audio list selects the current track's row.
        assertEquals(1, tracks.getSelectedItemPosition());
        // The first Back only closes the panel; the second finishes the player and sets
        // WebViewActivity.isFromVodPlay, so the portal keeps its page on resume.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        // The flag is static and shared across tests, so it is cleared before and after being
        // checked.
        WebViewActivity.isFromVodPlay = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(WebViewActivity.isFromVodPlay);
        WebViewActivity.isFromVodPlay = false;
    }

    @Test
    public void settingsPanelSaysWhenNoTracks() throws Exception {
        VODPlayActivity activity = play("length=1000\n");
        // With no tracks, the empty-list text names the section shown: subtitles first, audio
        // after switching.
        assertEquals("No Subtitles Avaiable", text(activity, R.id.tvforlistviewempty));
        activity.findViewById(R.id.audio_playback_vlcplayer).performClick();
        assertEquals("Not vailable", text(activity, R.id.tvforlistviewempty));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvforlistviewempty).getVisibility());
    }
}
