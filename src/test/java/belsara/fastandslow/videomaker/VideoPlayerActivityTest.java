/*
 * Drives VideoPlayerActivity under Robolectric with real clips from the host's ffmpeg. start
 * passes path and delete extras as TrimmerActivity does; shown reads which drawable resource an
 * ImageView got; save taps save, types a name and submits the dialog. The first test covers the
 * default choices (1x, no audio), swapping the pressed images, play/pause, share and delete. The
 * second saves at 2x with sound as Vid_<name>.mp4 in MyCretion at half length and removes the
 * input given with delete "0". The third covers refusals of 1x, an empty name and a taken name,
 * then a silent 4x save that keeps the input given with delete "1".
 */
package belsara.fastandslow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import belsara.fastandslow.videomaker.Activity.MainActivity;
import belsara.fastandslow.videomaker.Activity.MuteVideoPlayActivity;
import belsara.fastandslow.videomaker.Activity.VideoPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /** Starts the player as TrimmerActivity does. */
    private static ActivityController<VideoPlayerActivity> start(File video, String delete) {
        Intent intent = new Intent().putExtra("path", video.getAbsolutePath()).putExtra("delete", delete);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private static int shown(VideoPlayerActivity activity, int id) {
        // getCreatedFromResId returns the resource id the drawable was loaded from, so results
        // compare with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps save and answers the name dialog; returns its name field. */
    private static EditText save(VideoPlayerActivity activity, String name) {
        activity.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.entertext);
        // The returned field carries any error set when the name is refused.
        field.setText(name);
        dialog.findViewById(R.id.submit).performClick();
        return field;
    }

    @Test
    public void showsTheChoicesSharesAndDeletes() throws Exception {
        // A 1-second silent clip suffices, as sharing and deleting need no sound.
        File video = Videos.make(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), 1, false);
        ActivityController<VideoPlayerActivity> player = start(video, "1");
        VideoPlayerActivity activity = player.get();
        assertEquals(R.drawable.a_1x_press, shown(activity, R.id._1_x));
        assertEquals(R.drawable.noaudio_press, shown(activity, R.id.no_audio));
        activity.findViewById(R.id._1_4_x).performClick();
        activity.findViewById(R.id.withAudio).performClick();
        assertEquals(R.drawable.a_1_4x_press, shown(activity, R.id._1_4_x));
        assertEquals(R.drawable.a_1x_unpress, shown(activity, R.id._1_x));
        assertEquals(R.drawable.audio_press, shown(activity, R.id.withAudio));
        assertEquals(R.drawable.noaudio_unpress, shown(activity, R.id.no_audio));
        // The first tap swaps the button to the play image and the second back to pause.
        activity.findViewById(R.id.play_pause).performClick();
        assertEquals(R.drawable.play_click1, shown(activity, R.id.play_pause));
        activity.findViewById(R.id.play_pause).performClick();
        assertEquals(R.drawable.pause_click1, shown(activity, R.id.play_pause));

        activity.findViewById(R.id.share).performClick();
        // Share starts a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.delete).performClick();
        // Runs tasks the player has posted before the confirmation dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertFalse(video.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Once the screen is gone, its position loop no longer runs.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Zero means no task is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void savesAtTheChosenSpeedWithSound() throws Exception {
        // Setting up MainActivity installs ffmpeg into the files folder first. Files.write then
        // truncates that file in place, so the script keeps the execute bit the install set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As on a device, a long encode prints more progress than a pipe holds before it ends.
        Files.write(new File(main.getFilesDir(), "ffmpeg").toPath(), ("#!/bin/sh\n"
                + "yes 'frame=  100 fps= 25 time=00:00:04.00' | head -c 200000 >&2\nexec ffmpeg \"$@\"\n").getBytes());
        // A 4-second clip with sound in TrimVideo, as a trim would leave it.
        File trimmed = Videos.make(new File(Videos.folder("TrimVideo"), "Trim_1.mp4"), 4, true);
        final VideoPlayerActivity activity = start(trimmed, "0").get();
        activity.findViewById(R.id._2_x).performClick();
        activity.findViewById(R.id.withAudio).performClick();
        // At 2x the 4 s clip should come out near 2 s.
        save(activity, "clip");

        final Intent[] next = new Intent[1];
        Videos.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        File saved = new File(Videos.folder("MyCretion"), "Vid_clip.mp4");
        assertEquals(MuteVideoPlayActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), next[0].getStringExtra("path"));
        assertEquals(2.0, Videos.duration(saved), 0.3);
        assertTrue(Videos.hasAudio(saved));
        // The input given with delete "0" is gone after the save.
        assertFalse(trimmed.exists());
    }

    @Test
    public void refusesOneTimesAnEmptyNameAndATakenNameAndSavesWithoutSound() throws Exception {
        // Installs the real ffmpeg binary, which the save below runs.
        Robolectric.buildActivity(MainActivity.class).setup();
        File source = Videos.make(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), 2, true);
        File taken = new File(Videos.folder("MyCretion"), "Vid_taken.mp4");
        taken.getParentFile().mkdirs();
        // An empty file under the name the dialog will be given as taken.
        assertTrue(taken.createNewFile());
        final VideoPlayerActivity activity = start(source, "1").get();

        // No speed has been chosen, so the default 1x is refused with a toast and no dialog opens.
        activity.findViewById(R.id.save).performClick();
        assertEquals("Please Select Another Value...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id._4x).performClick();
        // An empty name is refused with an error on the field.
        assertEquals("Please Provide any name.... you can't save file....", save(activity, "").getError().toString());
        // "taken" maps to Vid_taken.mp4, which exists, so it is refused too.
        assertEquals("Already Exit. Please change File Name...", save(activity, "taken").getError().toString());
        // The taken file keeps its zero length, so it was not overwritten.
        assertEquals(0, taken.length());

        // Sound was never chosen, so the default no-audio choice applies.
        save(activity, "mute");
        Videos.waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null);
        File saved = new File(Videos.folder("MyCretion"), "Vid_mute.mp4");
        // 2 s at 4x gives 0.5 s.
        assertEquals(0.5, Videos.duration(saved), 0.3);
        assertFalse(Videos.hasAudio(saved));
        // The input given with delete "1" is kept.
        assertTrue(source.exists());
    }
}
