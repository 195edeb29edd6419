/*
 * Plays one video file whose path arrives in the "path" intent extra, with a seek bar, elapsed and
 * total time labels, a play/pause toggle, and share and delete actions. onCreate starts playback
 * and the seekUpdation loop, which reposts itself through seekHandler every 10 ms to keep the seek
 * bar and labels in step with the VideoView; onDestroy removes that runnable. The seek bar
 * listener sends user drags back to the player. Button and dialog sizes are scaled from the screen
 * width w against a 1080-pixel reference. A frame grabbed at start is set as the view background
 * when the screen pauses, and cleared once play is pressed.
 */
package belsara.fastandslow.videomaker.Activity;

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
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import belsara.fastandslow.videomaker.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MuteVideoPlayActivity extends AppCompatActivity {
    public static ProgressDialog progress;
    VideoView bg_video;
    TextView title, start_time, end_time;
    ImageView play_pause, share, delete, back;
    Typeface font;
    String new_url;
    /**
     * Screen width and height in pixels, read in onCreate; every scaled size in this class is
     * derived from w.
     */
    int w, h;
    /**
     * Frame taken from the video in onCreate and used as the paused background; it stays null if
     * the retriever throws.
     */
    Bitmap bitmap;
    LinearLayout play_lay;
    RelativeLayout unt, center_lay;
    Handler seekHandler = new Handler();
    SeekBar player_seek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_video_play);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bg_video = findViewById(R.id.bg_video);
        progress = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progress.setMessage("Removing...");
        progress.setCancelable(false);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        unt = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        // The path is read from the extras bundle and then used for playback, sharing, deletion
        // and the thumbnail frame.
        new_url = getIntent().getExtras().getString("path");
        bg_video.setVideoPath(new_url);
        bg_video.start();
        // Starts the refresh loop, which reposts itself every 10 ms until onDestroy removes it.
        seekUpdation();
        // On completion the icon switches back to play and the seek bar goes to 0; the refresh
        // loop keeps running and reads the player position on its next tick.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play_click1);
                player_seek.setProgress(0);
            }
        });
        // If the font asset cannot be loaded the exception is ignored, and the three labels keep
        // their default typeface.
        try {
            font = Typeface.createFromAsset(getAssets(), "Montserrat-Light.otf");
            title.setTypeface(font);
            start_time.setTypeface(font);
            end_time.setTypeface(font);
        } catch (Exception e) {
            e.toString();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused and the icon reset before the chooser opens, so the video is
                // not left running behind it.
                bg_video.pause();
                play_pause.setImageResource(R.drawable.play_click1);
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("video/*");
                File file = new File(new_url);
                Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share bg_video"));
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the frame that onPause set as the background, so the video surface shows
                // again.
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
        // Failures here are ignored and leave bitmap null.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(new_url);
            // getFrameAtTime takes microseconds, so 1000 asks for a frame about 1 ms into the
            // clip.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.toString();
        }
        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The refresh loop's own setProgress calls also trigger this callback with
                // fromUser false; without this check the player would seek to its own position
                // every 10 ms.
                if (fromUser) {
                    bg_video.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        setLayout();
    }

    /**
     * Pauses the video and shows a confirm dialog. Yes deletes the file at new_url, shows a toast
     * only if the delete succeeds, and then leaves the screen either way. No just dismisses, and
     * the video stays paused.
     */
    private void dialogDesign() {
        bg_video.pause();
        play_pause.setImageResource(R.drawable.play_click1);
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dailog);
        ImageView yes = dialog.findViewById(R.id.submit);
        ImageView no = dialog.findViewById(R.id.cancel);
        // The buttons are sized at 300 by 95 reference pixels. For w = 720 that is 300*720/1080 =
        // 200 by 95*720/1080 = 63 (integer division). Weight 1 splits the row evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300 * w / 1080, 95 * w / 1080);
        params.weight = 1;
        yes.setLayoutParams(params);
        no.setLayoutParams(params);
        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        LinearLayout laysyb = dialog.findViewById(R.id.laysyb);
        // The dialog body is 931 by 513 reference pixels, so on a 1080-wide screen it is exactly
        // 931 by 513.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(931 * w / 1080, 513 * w / 1080);
        mainLay.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.BELOW, R.id.mainLay);
        // The negative top margin pulls laysyb 40 reference pixels up, so it overlaps the bottom
        // of mainLay.
        params2.setMargins(0, -40 * w / 1080, 0, 0);
        laysyb.setLayoutParams(params2);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                File file = new File(new_url);
                if (file.delete()) {
                    Toast.makeText(MuteVideoPlayActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                }
                // onBackPressed stops playback and then closes the screen.
                onBackPressed();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * While the screen is not in front, the frame grabbed in onCreate is set as the paused view's
     * background until play is pressed again.
     */
    @Override
    protected void onPause() {
        bg_video.pause();
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play_click1);
        super.onPause();
    }

    /**
     * Multiplying before dividing keeps integer precision. For w = 720, 90*720/1080 = 60 px for
     * each square icon.
     */
    void setLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(90 * w / 1080, 90 * w / 1080);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(90 * w / 1080, 90 * w / 1080);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        delete.setLayoutParams(params1);
        share.setLayoutParams(params1);
        // The play/pause icon is not square: 32 by 46 reference pixels, which is 21 by 30 at w =
        // 720.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(32 * w / 1080, 46 * w / 1080);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(params3);
        // The seek bar thumb is the seekbar_thumb drawable scaled to the screen by createThumb.
        final Bitmap thumb = createThumb(BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb));
        player_seek.setThumb(new BitmapDrawable(getResources(), thumb));
    }

    /**
     * Posted by seekUpdation. This single instance is also what onDestroy passes to
     * removeCallbacks, so both must refer to the same object.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    // Refreshes the time labels and seek bar, then schedules itself again.
    public void seekUpdation() {
        // Minutes, plus the seconds left after whole minutes. For 125000 ms that is 2 minutes and
        // 125 - 120 = 5 seconds, giving "02:05". Minutes are not capped, so 3725000 ms gives
        // "62:05".
        String stt = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration())));
        end_time.setText(stt);
        // The max is set to the duration in milliseconds on every tick, so progress can be set
        // straight from getCurrentPosition.
        player_seek.setMax(bg_video.getDuration());
        String sct = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition())));
        start_time.setText(sct);
        player_seek.setProgress(bg_video.getCurrentPosition());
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
        // Stops and releases the player before the activity closes. Both back and delete go
        // through here.
        bg_video.stopPlayback();
        super.onBackPressed();
    }

    /**
     * Scales a bitmap to a square whose side is the source height scaled by w/1080. For a 48 px
     * high image and w = 720, the side is 720*48/1080 = 32. The source width is not used.
     */
    public Bitmap createThumb(Bitmap bitmap) {
        int size = w * bitmap.getHeight() / 1080;
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
