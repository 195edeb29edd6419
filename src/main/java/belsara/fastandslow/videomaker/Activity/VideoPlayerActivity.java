/*
 * Plays a video file passed in the launching intent and lets the user pick a speed label, an audio
 * choice and a pair of values derived from the seek bar, then hands these to CreateVideo to write
 * a new file. onCreate wires every control, starts playback and starts a loop that repaints the
 * time labels and seek bar every 10 ms through seekUpdation and run. The speed label lives in
 * StringButton and the audio choice in AudioCheck, and checkButtonSelection repaints the buttons
 * from those two fields after each change. Saving asks for a name, starts CreateVideo and shows a
 * blocking progress dialog. Complete and Failed are the public callbacks that end that wait, and
 * next opens MuteVideoPlayActivity on the result.
 */
package belsara.fastandslow.videomaker.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import belsara.fastandslow.videomaker.R;
import belsara.fastandslow.videomaker.async.CreateVideo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * new_url is the source video, new_url_1 the candidate output path, filePrefix the name the
     * user typed, and deletePathVideo the "delete" extra, which next compares against "0".
     */
    String new_url,new_url_1,filePrefix,deletePathVideo;
    ImageView back, share, delete,save;
    VideoView bg_video;
    /**
     * True when the withAudio button is chosen and false for no_audio; it starts false and is
     * passed to CreateVideo as it stands.
     */
    Boolean AudioCheck;
    TextView title,start_time,end_time;
    RelativeLayout unt, center_lay;
    /**
     * Both stay 0 until the user finishes a drag on the seek bar; onStopTrackingTouch then sets
     * them from the snapped progress, and saving passes them to CreateVideo.
     */
    private float seekValue , seekValueSlow;
    Typeface font;
    String folder_name,folder_path;
    Bitmap bitmap;
    LinearLayout play_lay;
    SeekBar player_seek;
    ImageView _1_4_x,_1_x,_2_x,_3x,_4x,no_audio,withAudio;
    ImageView play_pause;
    /**
     * VideoDura holds the duration metadata as a string of milliseconds. StringButton holds the
     * chosen speed label, one of "1/4x", "1x", "2x", "3x" or "4x".
     */
    String VideoDura,StringButton;
    /**
     * Screen size in pixels; sizes in this screen are scaled as value * w / 1080, so the layout is
     * drawn against a 1080-pixel-wide reference.
     */
    int w,h;
    /**
     * Created on the main thread, so run and every repaint it triggers execute on the UI thread.
     */
    Handler seekHandler = new Handler();
    private ProgressDialog mProgressDialog;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bg_video = findViewById(R.id.bg_video);
        folder_name = getResources().getString(R.string.app_name);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        save = findViewById(R.id.save);
        title = findViewById(R.id.title);

        unt = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);

        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause= findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);

        _1_4_x= findViewById(R.id._1_4_x);
        _1_x= findViewById(R.id._1_x);
        _2_x= findViewById(R.id._2_x);
        _3x= findViewById(R.id._3x);
        _4x= findViewById(R.id._4x);
        no_audio= findViewById(R.id.no_audio);
        withAudio= findViewById(R.id.withAudio);


        // The launching intent must carry extras, because they are read here without a null check.
        Bundle extras = getIntent().getExtras();
        new_url = extras.getString("path");
        deletePathVideo = extras.getString("delete");

        bg_video.setVideoPath(new_url);
        bg_video.start();
        // This starts the position loop, which re-posts itself every 10 ms through run until
        // onDestroy removes it.
        seekUpdation();

        // Reads the duration once. The string is later passed unchanged to CreateVideo.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(VideoPlayerActivity.this, Uri.parse(new_url));
        VideoDura = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release() throws IOException from API 33 on.
        try {
            retriever.release();
        } catch (IOException e) {
            e.toString();
        }

        // These defaults match the first paint in checkButtonSelection: 1x pressed and no_audio
        // pressed.
        StringButton = "1x";
        AudioCheck = false;

        // Built once and reused for every save; it is not cancelable, so the back key cannot hide
        // it while a conversion runs.
        mProgressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Converting...");

        // At the end of playback the icon returns to play and the bar to 0, although the position
        // loop sets the bar again from getCurrentPosition on its next pass.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play_click1);
                player_seek.setProgress(0);
            }
        });

        // If the font asset is missing or unreadable, the exception is swallowed and the labels
        // keep the default typeface.
        try {
            font = Typeface.createFromAsset(getAssets(), "Montserrat-Light.otf");
            title.setTypeface(font);
            start_time.setTypeface(font);
            end_time.setTypeface(font);
        } catch (Exception e) {
            e.toString();
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving at 1x is refused, so a conversion never starts with the "1x" label.
                if(!StringButton.equals("1x")){
                    saveDialogDesign();
                }else {
                    Toast.makeText(VideoPlayerActivity.this, "Please Select Another Value...", Toast.LENGTH_SHORT).show();
                }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused first, so the player is idle while the chooser is on top.
                bg_video.pause();
                play_pause.setImageResource(R.drawable.play_click1);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                File f = new File(new_url);
                Uri uri = Uri.parse("file://" + f.getAbsolutePath());
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share bg_video"));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the still frame that onPause put behind the video, so the playing picture
                // is visible again.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play_click1);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause_click1);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDesign();
            }
        });

        // Grabs the frame at 1000 microseconds, since getFrameAtTime takes microseconds, to show
        // as a still in onPause. If anything fails, bitmap stays null.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(new_url);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.toString();
        }

        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The setProgress calls from the loop and from
                // the snapping below arrive with fromUser false.
                if (fromUser) {
                    bg_video.seekTo(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snap the progress to the nearest multiple of 5
                int mRemainder = seekBar.getProgress() % 5;
                // For example, progress 23 gives remainder 3 and rounds up to 25, and progress 22
                // gives remainder 2 and rounds down to 20. This setProgress arrives with fromUser
                // false, so the video itself is not moved to the snapped value.
                if (mRemainder >= 3) {
                    int newProgress = seekBar.getProgress() - mRemainder + 5;
                    player_seek.setProgress(newProgress);

                } else {
                    int newProgress = (seekBar.getProgress() - mRemainder);
                    player_seek.setProgress(newProgress);
                }

                // Progress 25 and above gives a positive seekValue of progress * 0.04, e.g. 25
                // gives 1.0 and 50 gives 2.0, and leaves seekValueSlow at whatever it held before.
                if (player_seek.getProgress() >= 25) {
                    seekValue = player_seek.getProgress() * 0.04F;
                }

                // Below 25, each band of five sets a negative seekValue and a seekValueSlow: 20 to
                // 24 gives -1.5 and 0.9, 15 to 19 gives -2 and 0.8, 10 to 14 gives -2.5 and 0.7, 5
                // to 9 gives -3 and 0.6, and 0 to 4 gives -4 and 0.5. The bands do not overlap, so
                // at most one of these blocks runs.
                if (player_seek.getProgress() < 25 && player_seek.getProgress() >= 20) {

                    seekValue = (float) -1.5;
                    seekValueSlow = (float) 0.9;

                }

                if (player_seek.getProgress() < 20 && player_seek.getProgress() >= 15) {

                    seekValue = (float) -2;
                    seekValueSlow = (float) 0.8;

                }

                if (player_seek.getProgress() < 15 && player_seek.getProgress() >= 10) {

                    seekValue = (float) -2.5;
                    seekValueSlow = (float) 0.7;

                }
                if (player_seek.getProgress() < 10 && player_seek.getProgress() >= 5) {

                    seekValue = (float) -3;
                    seekValueSlow = (float) 0.6;

                }

                if (player_seek.getProgress() < 5 && player_seek.getProgress() >= 0) {

                    seekValue = (float) -4;
                    seekValueSlow = (float) 0.5;

                }

            }
        });

        // Sizing, listeners and the first button paint run only after every view above has been
        // found.
        setLayout();
        ButtonSelecter();
        checkButtonSelection();
    }

    /**
     * Resets every button except _1_x to unpressed, then presses the chosen one. Each non-1x
     * branch unpresses _1_x itself, and the 1x branch presses it, so a label matching no branch
     * leaves _1_x as it was.
     */
    private void checkButtonSelection() {
        _3x.setImageResource(R.drawable.a_3x_unpress);
        _2_x.setImageResource(R.drawable.a_2x_unpress);
        _4x.setImageResource(R.drawable.a_4x_unpress);
        _1_4_x.setImageResource(R.drawable.a_1_4x_unpress);
        no_audio.setImageResource(R.drawable.noaudio_unpress);
        withAudio.setImageResource(R.drawable.audio_unpress);

        if(StringButton.equals("1/4x")){
            _1_4_x.setImageResource(R.drawable.a_1_4x_press);
            _1_x.setImageResource(R.drawable.a_1x_unpress);
        }else if(StringButton.equals("1x")){
            _1_x.setImageResource(R.drawable.a_1x_press);
        }else if(StringButton.equals("2x")){
            _1_x.setImageResource(R.drawable.a_1x_unpress);
            _2_x.setImageResource(R.drawable.a_2x_press);
        }else if(StringButton.equals("3x")){
            _1_x.setImageResource(R.drawable.a_1x_unpress);
            _3x.setImageResource(R.drawable.a_3x_press);
        }else if(StringButton.equals("4x")){
            _1_x.setImageResource(R.drawable.a_1x_unpress);
            _4x.setImageResource(R.drawable.a_4x_press);
        }

        // The audio pair is painted from AudioCheck, so exactly one of no_audio and withAudio
        // looks pressed.
        if(!AudioCheck){
            no_audio.setImageResource(R.drawable.noaudio_press);
            withAudio.setImageResource(R.drawable.audio_unpress);
            AudioCheck = false;
        }else {
            no_audio.setImageResource(R.drawable.noaudio_unpress);
            withAudio.setImageResource(R.drawable.audio_press);
            AudioCheck = true;
        }
    }

    /**
     * Each speed button stores its label, repaints through checkButtonSelection and shows the
     * label in a toast. The audio buttons do the same with AudioCheck, whose toast reads "true" or
     * "false".
     */
    private void ButtonSelecter() {
        _1_4_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringButton = "1/4x";
                checkButtonSelection();
                Toast.makeText(VideoPlayerActivity.this, StringButton, Toast.LENGTH_SHORT).show();
            }
        });

        _1_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringButton = "1x";
                checkButtonSelection();
                Toast.makeText(VideoPlayerActivity.this, StringButton, Toast.LENGTH_SHORT).show();
            }
        });

        _2_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringButton = "2x";
                checkButtonSelection();
                Toast.makeText(VideoPlayerActivity.this, StringButton, Toast.LENGTH_SHORT).show();
            }
        });

        _3x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringButton = "3x";
                checkButtonSelection();
                Toast.makeText(VideoPlayerActivity.this, StringButton, Toast.LENGTH_SHORT).show();
            }
        });

        _4x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringButton = "4x";
                checkButtonSelection();
                Toast.makeText(VideoPlayerActivity.this, StringButton, Toast.LENGTH_SHORT).show();
            }
        });

        no_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkButtonSelection runs next and repaints withAudio from AudioCheck, so the
                // drawable set on this line is replaced at once.
                withAudio.setImageDrawable(getResources().getDrawable(R.drawable.noaudio_unpress));
                AudioCheck = false;
                checkButtonSelection();
                Toast.makeText(VideoPlayerActivity.this, AudioCheck.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        withAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioCheck= true;
                checkButtonSelection();
                Toast.makeText(VideoPlayerActivity.this, AudioCheck.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the name dialog; a conversion can start only from its submit button.
     */
    private void saveDialogDesign() {
        bg_video.pause();
        play_pause.setImageResource(R.drawable.play_click1);

        final Dialog dialog = new Dialog(VideoPlayerActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.savevideo_dialog);
        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        LinearLayout laysyb = dialog.findViewById(R.id.laysyb);
        // The dialog body is 931 by 513 reference units. On a 720-pixel-wide screen that is 620 by
        // 342 pixels after integer division.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((931 * w) / 1080, (513 * w) / 1080);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLay.setLayoutParams(layoutParams);

        // Asks for the keyboard to appear as soon as the dialog opens, so the user can type into
        // the name field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ImageView submit = dialog.findViewById(R.id.submit);
        ImageView cancel = dialog.findViewById(R.id.cancel);
        final EditText entertext = dialog.findViewById(R.id.entertext);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((853 * w) / 1080, (106 * w) / 1080);
        layoutParams3.setMargins((60 * w) / 1080, (100 * w) / 1080, (60 * w) / 1080, 0);
        entertext.setLayoutParams(layoutParams3);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((300 * w) / 1080, (95 * w) / 1080);
        layoutParams2.weight = 1;
        submit.setLayoutParams(layoutParams2);
        cancel.setLayoutParams(layoutParams2);


        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams5.addRule(RelativeLayout.BELOW, R.id.mainLay);
        // The negative top margin pulls the button row up over the bottom of the body by 20
        // reference units.
        layoutParams5.setMargins(0, (-20 * w) / 1080, 0, 0);
        laysyb.setLayoutParams(layoutParams5);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filePrefix = entertext.getText().toString();

                // Any non-empty name is accepted and is used verbatim inside the file name.
                if (!filePrefix.isEmpty() && filePrefix.length() != 0 && !filePrefix.equals("") && filePrefix != null) {
                    // The output folder is external storage, then the app name, then MyCretion,
                    // and the file is Vid_<name>.mp4; the name "a" gives .../MyCretion/Vid_a.mp4.
                    folder_path = Environment.getExternalStorageDirectory() + "/" +
                            getString(R.string.app_name) + File.separator + "MyCretion";

                    new_url_1 = folder_path + File.separator + "Vid_" + filePrefix + ".mp4";

                    File exists_Path = new File(new_url_1);
                    File video_path = new File(folder_path);

                    // The folder is created before the existence check, and the result of mkdirs
                    // is not checked.
                    if (!video_path.exists()) {
                        video_path.mkdirs();
                    }

                    // If a file with this name already exists, the dialog stays open with an error
                    // and nothing is started.
                    if (exists_Path.exists()) {
                        entertext.setError("Already Exit. Please change File Name...");
                    } else {

                        folder_path = Environment.getExternalStorageDirectory() + File.separator +
                                getString(R.string.app_name) + File.separator + "MyCretion";

                        // The conversion runs in the background. The progress dialog shown below
                        // stays up because it is not cancelable, and it is dismissed only in
                        // next() or Failed().
                        CreateVideo createVideo = new CreateVideo(VideoPlayerActivity.this, new_url,filePrefix,StringButton,AudioCheck, VideoDura, seekValue, seekValueSlow);
                        // seekValue and seekValueSlow are passed as they stand, so both are 0 if
                        // the bar was never dragged.
                        createVideo.execute();
                        play_pause.setImageResource(R.drawable.play_click1);
                        bg_video.pause();
                        dialog.dismiss();
                        mProgressDialog.show();
                    }
                } else {
                    entertext.setError("Please Provide any name.... you can't save file....");
                    entertext.setFocusable(true);
                }
            }
        });
        dialog.show();

    }

    /**
     * Asks for confirmation before deleting the source video at new_url.
     */
    private void dialogDesign() {
        bg_video.pause();
        play_pause.setImageResource(R.drawable.play_click1);
        final Dialog dialog = new Dialog(VideoPlayerActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dailog);

        ImageView yes = dialog.findViewById(R.id.submit);
        ImageView no = dialog.findViewById(R.id.cancel);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((308 * w) / 1080, (118 * w) / 1080);
        layoutParams1.weight = 1;
        yes.setLayoutParams(layoutParams1);
        no.setLayoutParams(layoutParams1);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((914 * w) / 1080, (584 * w) / 1080);
        mainLay.setLayoutParams(layoutParams);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                File file = new File(new_url);
                // The toast appears only when the delete succeeds, but the screen is left either
                // way through onBackPressed, which also stops playback.
                if (file.delete()) {
                    Toast.makeText(VideoPlayerActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * When the screen leaves the foreground, the player pauses and the saved early frame is shown
     * behind it, so the view does not go blank. The play_pause button clears it again.
     */
    @Override
    protected void onPause() {
        bg_video.pause();
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play_click1);
        super.onPause();
    }

    /**
     * Re-entry point for the position loop: each pass repaints and then schedules this same
     * runnable again.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    void setLayout() {

        // Back and save are square 90-unit icons, e.g. 60 pixels on a 720-pixel-wide screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((90*w)/1080,(90*w)/1080);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((90*w)/1080,(90*w)/1080);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        save.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((32*w)/1080,(46*w)/1080);
        layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(layoutParams4);

        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((247*w)/1080, (75*w)/1080);
        layoutParams5.setMargins(0,0,(40*w)/1080,0);
        withAudio.setLayoutParams(layoutParams5);

        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((247*w)/1080, (75*w)/1080);
        layoutParams6.setMargins((40*w)/1080,0,0,0);
        no_audio.setLayoutParams(layoutParams6);

        // All five speed buttons share one LayoutParams object with weight 1, so they split the
        // row evenly.
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams((116*w)/1080, (115*w)/1080);
        layoutParams7.weight=1;
        _1_4_x.setLayoutParams(layoutParams7);
        _1_x.setLayoutParams(layoutParams7);
        _2_x.setLayoutParams(layoutParams7);
        _3x.setLayoutParams(layoutParams7);
        _4x.setLayoutParams(layoutParams7);

        // The thumb image is rescaled to the screen width before it is set on the bar.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        icon = createThumb(icon);
        player_seek.setThumb(new BitmapDrawable(getResources(), icon));
    }


    public void seekUpdation() {

        // Formats milliseconds as mm:ss. For 125000 ms, toMinutes gives 2 and toSeconds gives 125,
        // and 125 - 120 leaves 5 seconds, so the label reads "02:05"; minutes above 99 print with
        // more digits.
        String stt = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration())));
        end_time.setText(stt);

        // Max and progress are both in milliseconds, so the bar position equals the playback
        // position.
        player_seek.setMax(bg_video.getDuration());
        String sct = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition())));
        start_time.setText(sct);
        player_seek.setProgress(bg_video.getCurrentPosition());
        // Each pass also resets the max and the end label, so they follow the duration once the
        // player knows it.
        seekHandler.postDelayed(run, 10);

    }

    @Override
    protected void onDestroy() {
        // Ends the position loop, which would otherwise keep this finished screen alive.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // stopPlayback ends playback before the screen goes away. The back button, the delete
        // confirmation and system back all come through here.
        bg_video.stopPlayback();
        super.onBackPressed();
    }

    public Bitmap createThumb(Bitmap bitmap) {
        // The height is used for both sides, so the thumb comes out square; a 60-pixel-high image
        // on a 720-pixel-wide screen becomes 40 by 40.
        int size = (bitmap.getHeight() * w) / 1080;
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * Success callback for the conversion; it forwards the path of the written file to next.
     */
    public void Complete(String outputPath){
        next(outputPath);
    }

    /**
     * Entry point when ffmpeg wrote no file. The source stays, and the user may try again.
     */
    public void Failed(){
        // Dismissing the blocking dialog makes the controls usable again, and the chosen settings
        // are kept.
        mProgressDialog.dismiss();
        Toast.makeText(VideoPlayerActivity.this, "Can't convert this video", Toast.LENGTH_SHORT).show();
    }

    public void next(String outputPath){
        mProgressDialog.dismiss();
        // A "delete" extra of "0" means the source file is removed once the new file exists. The
        // extra must be present, because equals is called on it directly.
        if (deletePathVideo.equals("0")) {
            File file = new File(new_url);
            file.delete();
        }
        // The new screen receives only the output path, under the same "path" key that this screen
        // reads. Calling finish removes this player from the back stack.
        Intent intent = new Intent(VideoPlayerActivity.this, MuteVideoPlayActivity.class);
        intent.putExtra("path",outputPath);
        startActivity(intent);
        finish();
    }

}
