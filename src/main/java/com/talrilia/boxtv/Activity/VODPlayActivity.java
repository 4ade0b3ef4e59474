/*
 * Plays one video-on-demand URL full screen through LibVLC and shows a control overlay over it.
 * onCreate looks up views and wires listeners in InitViews, builds a player in SetPlayer, then
 * calls PlayVideo, which tears that player down, builds a new one and starts the static vod_url.
 * Player events arrive in onEvent: the first Playing event fills the audio and subtitle track
 * lists that the settings panel shows and that item clicks apply back to the player, and each
 * Playing event starts the UpdatePlayTime loop that refreshes the times and seek bar every 100 ms.
 * A 5-second CountDownTimer hides the overlay after the last tap or key press, and onDestroy stops
 * the loop and frees the player.
 */
package com.talrilia.boxtv.Activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilia.boxtv.Activity.Adapter.VlcPlayerSettingsListAdapter;
import com.talrilia.boxtv.Activity.DataModel.AudioTrackSetget;
import com.talrilia.boxtv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VODPlayActivity extends Activity  implements MediaPlayer.EventListener, IVLCVout.Callback {

    /**
     * Read once, in onCreate, so a caller has to set it before starting this activity; with the
     * empty default, PlayVideo parses an empty Uri.
     */
    public static String vod_url = "";
    //VLC SETTINGS
    int device_width, device_height;
    /**
     * Both are replaced on every SetPlayer call, and ReleasePlayer frees both, so any other
     * reference to an old instance must not be kept.
     */
    LibVLC mLibVLC;
    MediaPlayer mMediaPlayer;
    SurfaceView vod_vlc_video_player;
    ImageView ivvodcontrolplaypause , ivvodcontrolsettings;
    TextView start_time_vodplayer,end_time_vodplayer;
    SeekBar seekBar_vodplayer;
    /**
     * Created in onCreate after InitViews; the listeners only read it when clicked, by which time
     * it exists. Every cancel() followed by start() restarts the full 5 seconds.
     */
    CountDownTimer Player_control_remove;
    FrameLayout flvodplaycontrols;
    TextView subtitles_playback_vlcplayer , audio_playback_vlcplayer;
    LinearLayout layout_seekbar_vlcplayer, total_settings_layout_vlcplayer;
    ListView listview_playback_vlcplayer;
    /**
     * Filled once in onEvent and shared by the settings adapter and the item click handler; a row
     * position i maps to the track id stored at index i.
     */
    ArrayList<AudioTrackSetget> audioTrackList, subtitleTrackList;
    VlcPlayerSettingsListAdapter settingsListAdapter;
    TextView current_section_vlcplayer, tvforlistviewempty;
    FrameLayout close_button_vlcplayer;
    ArrayList<HashMap> all_video_contents_list;
    /**
     * Both hold milliseconds, from getTime and getLength, and are cast to long or int wherever
     * they are formatted or put on the seek bar.
     */
    double starttime = 0;
    double finalTime = 0;
    /**
     * Stays 0 until the first UpdatePlayTime run sets the seek bar maximum, then 1, so later runs
     * leave the maximum alone.
     */
    public int oneTimeOnly = 0;
    /**
     * Created with no looper argument while the activity is built on the main thread, so
     * UpdatePlayTime runs on the UI thread and may touch views.
     */
    private Handler myHandler = new Handler();
    boolean is_track_lists_filled = false;
    /**
     * Any value other than "audio", including the initial empty string, makes an item click act on
     * the subtitle list.
     */
    String flag_audio_subtitle = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // InitViews must run before SetPlayer, because SetPlayer attaches vod_vlc_video_player,
        // which is only assigned inside InitViews.
        super.onCreate(savedInstanceState);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Set Content View
        setContentView(R.layout.vod_play);

        //Set Windows Width and Height
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Full screen size in pixels, later handed to the VLC output window in SetPlayer.
        device_width = displayMetrics.widthPixels;
        device_height = displayMetrics.heightPixels;

        //Init all views
        InitViews();

        //Set Player
        SetPlayer();

        //Control time
        Player_control_remove = new CountDownTimer(5000, 1000) {
            // Nothing happens per tick; only the end of the 5000 ms period matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {
                    flvodplaycontrols.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // PlayVideo releases the player SetPlayer has just built and builds a new one before
        // starting the media.
        PlayVideo(vod_url);
    }


    @Override
    protected void onPause() {
        try{
            // Cancelled here so onFinish does not run while the activity is paused.
            Player_control_remove.cancel();
        }catch(Exception e){e.printStackTrace();}
        super.onPause();
    }

    /**
     * The track lists are created here, before any player exists, so onEvent can append to them
     * and the adapters never receive null.
     */
    void InitViews(){

        audioTrackList = new ArrayList<AudioTrackSetget>();
        subtitleTrackList = new ArrayList<AudioTrackSetget>();

        vod_vlc_video_player = findViewById(R.id.vod_vlc_video_player);
        ivvodcontrolplaypause = findViewById(R.id.ivvodcontrolplaypause);
        ivvodcontrolsettings = findViewById(R.id.ivvodcontrolsettings);
        start_time_vodplayer = findViewById(R.id.start_time_vodplayer);
        end_time_vodplayer = findViewById(R.id.end_time_vodplayer);
        seekBar_vodplayer =  findViewById(R.id.seekBar_vodplayer);
        flvodplaycontrols = findViewById(R.id.flvodplaycontrols);
        subtitles_playback_vlcplayer = findViewById(R.id.subtitles_playback_vlcplayer);
        audio_playback_vlcplayer = findViewById(R.id.audio_playback_vlcplayer);
        listview_playback_vlcplayer = findViewById(R.id.listview_playback_vlcplayer);
        total_settings_layout_vlcplayer = findViewById(R.id.total_settings_layout_vlcplayer);
        close_button_vlcplayer = findViewById(R.id.close_button_vlcplayer);
        current_section_vlcplayer = findViewById(R.id.current_section_vlcplayer);
        tvforlistviewempty = findViewById(R.id.tvforlistviewempty);


        vod_vlc_video_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    //Show Control Layout
                    flvodplaycontrols.setVisibility(View.VISIBLE);
                    // Cancel first so a countdown already running does not hide the overlay early;
                    // start then counts the full 5 seconds again.
                    Player_control_remove.cancel();
                    Player_control_remove.start();


            }
        });

        ivvodcontrolplaypause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                    // The icon shows what the next press does: the play icon after pausing and the
                    // other icon after resuming.
                    if(mMediaPlayer.isPlaying())
                    {
                        mMediaPlayer.pause();
                        ivvodcontrolplaypause.setImageResource(R.drawable.icon_play);
                    }else{
                        mMediaPlayer.play();
                        ivvodcontrolplaypause.setImageResource(R.drawable.icon_pos);
                    }



                }catch (Exception e){e.printStackTrace();}
            }
        });

        seekBar_vodplayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgress() calls from UpdatePlayTime also reach this listener, with fromUser
                // false. Without this check every 100 ms refresh would seek the player to where it
                // already is.
                if (fromUser) {
                    // Progress is in milliseconds because the maximum comes from getLength. For
                    // progress 125000, toMinutes gives 2 and toSeconds gives 125 - 120 = 5, shown
                    // as "02:05".
                    starttime = progress;
                    start_time_vodplayer.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) starttime),
                            TimeUnit.MILLISECONDS.toSeconds((long) starttime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) starttime))));
                    seekBar_vodplayer.setProgress((int) starttime);
                    // Jumps the player to the chosen position; UpdatePlayTime then reads the new
                    // time back from the player.
                    mMediaPlayer.setTime(progress);
                    myHandler.postDelayed(UpdatePlayTime, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ivvodcontrolsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus goes to the subtitles entry so a remote control can move through the panel
                // straight away.
                total_settings_layout_vlcplayer.setVisibility(View.VISIBLE);
                subtitles_playback_vlcplayer.requestFocus();
            }
        });

        audio_playback_vlcplayer .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag_audio_subtitle = "audio";

                current_section_vlcplayer .setText(audio_playback_vlcplayer .getText().toString());
                // A new adapter wraps the shared audio list on each click, so it always shows the
                // list's current contents.
                settingsListAdapter = new VlcPlayerSettingsListAdapter(VODPlayActivity.this, R.layout.layout_child_settings_vlcplayer, audioTrackList);
                listview_playback_vlcplayer.setAdapter(settingsListAdapter);
                int current_playing_track =  mMediaPlayer.getAudioTrack();
                // With more than one track, the row whose id equals the playing track is selected
                // (ids 1 and 2 with track 2 playing selects row 1); with none, the empty message
                // is shown; with exactly one, row 0 is selected.
                if (audioTrackList.size() > 1) {
                    for (int i = 0; i < audioTrackList.size(); i++) {

                        if (current_playing_track== audioTrackList.get(i).getTrack_id()) {
                            listview_playback_vlcplayer.setSelection(i);
                        }
                    }
                    tvforlistviewempty.setVisibility(View.GONE);
                }else if(audioTrackList.size()==0){
                    tvforlistviewempty.setVisibility(View.VISIBLE);
                    tvforlistviewempty.setText("Not vailable");
                }else{
                    tvforlistviewempty.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(0);
                }
            }
        });

        subtitles_playback_vlcplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    flag_audio_subtitle = "subtitle";

                    current_section_vlcplayer.setText(subtitles_playback_vlcplayer.getText().toString());
                    // Same steps as the audio entry, over the subtitle list and the current
                    // subtitle track.
                    settingsListAdapter = new VlcPlayerSettingsListAdapter(VODPlayActivity.this, R.layout.layout_child_settings_vlcplayer, subtitleTrackList);
                    listview_playback_vlcplayer.setAdapter(settingsListAdapter);
                    int current_playing_track =  mMediaPlayer.getSpuTrack();
                if (subtitleTrackList.size() > 1) {
                    for (int i = 0; i < subtitleTrackList.size(); i++) {

                        if (current_playing_track== subtitleTrackList.get(i).getTrack_id()) {
                            listview_playback_vlcplayer.setSelection(i);
                        }
                    }
                    tvforlistviewempty.setVisibility(View.GONE);
                }else if(subtitleTrackList.size()==0){
                    tvforlistviewempty.setVisibility(View.VISIBLE);
                    tvforlistviewempty.setText("No Subtitles Avaiable");
                }else{
                    tvforlistviewempty.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(0);
                }
            }
        });

        listview_playback_vlcplayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // i is a position in the list the adapter currently holds, and flag_audio_subtitle
                // records which list that is.
                if(flag_audio_subtitle.equalsIgnoreCase("audio")){
                    mMediaPlayer.setAudioTrack(audioTrackList.get(i).getTrack_id());
                    total_settings_layout_vlcplayer.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(i);
                }else{

                    mMediaPlayer.setSpuTrack(subtitleTrackList.get(i).getTrack_id());
                    total_settings_layout_vlcplayer.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(i);
                }

            }
        });

        close_button_vlcplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total_settings_layout_vlcplayer.setVisibility(View.GONE);
            }
        });
    }

    void SetPlayer(){

        final ArrayList<String> options = new ArrayList<String>();
        // OpenSL ES audio output, audio time stretching and verbose logging.
        options.add("--aout=opensles");
        options.add("--audio-time-stretch"); // time stretching
        options.add("-vvv"); // verbosity
        mLibVLC = new LibVLC(this, options);
        // The same string is given as the application name and as the HTTP user agent.
        mLibVLC.setUserAgent("Lavf53.32.100", "Lavf53.32.100");
        mMediaPlayer = new MediaPlayer(mLibVLC);

        mMediaPlayer.setEventListener(this);
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        // The output is bound to the surface and sized to the screen before attachViews, which
        // comes last.
        vout.setVideoView(vod_vlc_video_player);
        vout.setWindowSize(device_width, device_height);
        vout.addCallback(this);
        vout.attachViews();


    }


    /**
     * Stops playback, unhooks the surface and frees the player and LibVLC. Exceptions are caught so
     * a failure at any step does not interrupt PlayVideo or onDestroy.
     */
    void ReleasePlayer(){

        try{
            // Playback stops before the views are detached, and the MediaPlayer is released before
            // the LibVLC instance it was created from.
            mMediaPlayer.stop();
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
            mMediaPlayer.release();
            mLibVLC.release();

        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * Playing can fire more than once for the same media, for example after a pause and resume.
     * is_track_lists_filled makes sure the track lists are filled only on the first Playing event,
     * so entries are not added twice.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {

        if (event.type == MediaPlayer.Event.Playing)
        {
            // A stream that cannot seek gets no seek bar and no settings button; a seekable one
            // shows both.
            if(!mMediaPlayer.isSeekable()){
                seekBar_vodplayer.setVisibility(View.GONE);
                ivvodcontrolsettings.setVisibility(View.GONE);
            }else
            {
                seekBar_vodplayer.setVisibility(View.VISIBLE);
                ivvodcontrolsettings.setVisibility(View.VISIBLE);
            }

            myHandler.postDelayed(UpdatePlayTime, 100);
            if(!is_track_lists_filled){

            MediaPlayer.TrackDescription[] subtitle_list =  mMediaPlayer.getSpuTracks();
            MediaPlayer.TrackDescription[] audio_track_list =  mMediaPlayer.getAudioTracks();
                if(audio_track_list != null){
                    // the first audio entry is skipped
                    for (int k = 1; k < audio_track_list.length; k++)
                    {

                    AudioTrackSetget audioTrackChildModel = new AudioTrackSetget();
                    audioTrackChildModel.setTrack_name(audio_track_list[k].name);
                    audioTrackChildModel.setTrack_id(audio_track_list[k].id);
                    audioTrackList.add(audioTrackChildModel);

                    }
                }
                // Unlike the audio loop, every subtitle entry is kept, starting at index 0.
                if(subtitle_list!=null) {


                        for (int k = 0; k < subtitle_list.length; k++) {
                        AudioTrackSetget subtitleTrackChildModel = new AudioTrackSetget();
                        subtitleTrackChildModel.setTrack_name(subtitle_list[k].name);
                        subtitleTrackChildModel.setTrack_id(subtitle_list[k].id);
                        subtitleTrackList.add(subtitleTrackChildModel);
                    }
                }
            is_track_lists_filled = true;

                // Once the lists are filled, the panel is preloaded with the subtitle section, so
                // opening settings shows subtitles first, under the same selection rules as the
                // subtitles click handler.
                flag_audio_subtitle = "subtitle";
                current_section_vlcplayer.setText(subtitles_playback_vlcplayer.getText().toString());
                settingsListAdapter = new VlcPlayerSettingsListAdapter(VODPlayActivity.this, R.layout.layout_child_settings_vlcplayer, subtitleTrackList);
                listview_playback_vlcplayer.setAdapter(settingsListAdapter);
                int current_playing_track =  mMediaPlayer.getSpuTrack();
                if (subtitleTrackList.size() > 1) {
                    for (int i = 0; i < subtitleTrackList.size(); i++) {

                        if (current_playing_track== subtitleTrackList.get(i).getTrack_id()) {
                            listview_playback_vlcplayer.setSelection(i);
                        }
                    }
                    tvforlistviewempty.setVisibility(View.GONE);
                }else if(subtitleTrackList.size()==0){
                    tvforlistviewempty.setVisibility(View.VISIBLE);
                    tvforlistviewempty.setText("No Subtitles Avaiable");
                }else{
                    tvforlistviewempty.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(0);
                }

        }
        }else if(event.type == MediaPlayer.Event.EncounteredError) {

            // Only a short message is shown; there is no retry, and the activity stays open.
            Toast.makeText(VODPlayActivity.this,"Play Error",Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Reposts itself every 100 ms until onDestroy removes it. Times show minutes and seconds with
     * no hour field, so 3725000 ms reads "62:05".
     */
    private Runnable UpdatePlayTime = new Runnable() {
        public void run() {
            starttime =  mMediaPlayer.getTime();
            start_time_vodplayer.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes((long) starttime),
                    TimeUnit.MILLISECONDS.toSeconds((long) starttime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) starttime))));
            // Length in milliseconds; it becomes the seek bar maximum only on the first run.
            finalTime = mMediaPlayer.getLength();

            try{
                end_time_vodplayer.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
            }catch (Exception e){e.printStackTrace();}
            if(oneTimeOnly == 0){
                // The maximum is taken from the length read on that first run and is not updated
                // on later runs.
                seekBar_vodplayer.setMax((int) finalTime);
                oneTimeOnly = 1;
            }
            seekBar_vodplayer.setProgress((int) starttime);
            myHandler.postDelayed(UpdatePlayTime, 100);
        }
    };
    /**
     * Required by IVLCVout.Callback; neither surface callback takes any action.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    protected void onDestroy() {
        // The updater and the player are stopped before the activity is torn down.
        myHandler.removeCallbacks(UpdatePlayTime);
        ReleasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


                // The center key on a remote shows the overlay the same way as tapping the video,
                // and the event is still passed to super.
                if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){

                    //Show Control Layout
                    flvodplaycontrols.setVisibility(View.VISIBLE);
                    Player_control_remove.cancel();
                    Player_control_remove.start();

                }

        return super.onKeyDown(keyCode, event);
    }



    void PlayVideo(String video_url){


                // Kept hidden until playback starts; the Playing event shows it for a seekable stream.
                seekBar_vodplayer.setVisibility(View.INVISIBLE);
                // Each call ends with a new LibVLC and MediaPlayer, so the track lists and the
                // seek bar maximum flag carry over unchanged from before.
                ReleasePlayer();
                SetPlayer();

                Media media = new Media(mLibVLC, Uri.parse(video_url));
                mMediaPlayer.setMedia(media);
                // The local Media reference is released once the player has been given the media.
                media.release();

                mMediaPlayer.play();

                try {
                    if (mMediaPlayer != null) {
                        // Volume is set after play() has been called; any exception here is
                        // swallowed.
                        mMediaPlayer.setVolume(100);
                    }
                }catch (Exception e){}


    }



    @Override
    public void onBackPressed() {
        // Back first closes the settings panel if it is open; only a press with the panel closed
        // finishes the activity.
        if( total_settings_layout_vlcplayer.getVisibility()==View.VISIBLE) {
            total_settings_layout_vlcplayer.setVisibility(View.GONE);
        }else{
            finish();
            // finish() does not return early, so both static flags are still set to true after it
            // is called.
            WebViewActivityEXO.isFromVodPlay = true;
            WebViewActivity.isFromVodPlay= true;
        }

    }
}
