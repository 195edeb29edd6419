/*
 * Drives TrimmerActivity, which hosts the K4LVideoTrimmer view, under Robolectric with real clips
 * made by the host's ffmpeg. start registers a 4000 ms duration with the shadow metadata retriever
 * and launches the activity with the path extra. button finds Save or Cancel by its label. The
 * tests cover a real cut handed to VideoPlayerActivity with delete "0", and skipping or
 * cancelling, which hand on the source with delete "1". They also cover leaving by back, a missing
 * path or file, a file without a known duration, and a failed cut.
 */
package belsara.fastandslow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import belsara.fastandslow.videomaker.Activity.TrimmerActivity;
import belsara.fastandslow.videomaker.Activity.VideoPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {
    /** Starts the trimmer as MainActivity does, the device's retriever telling the duration. */
    private TrimmerActivity start(File source) {
        // Metadata is keyed by the data source, so only a retriever set to this file's Uri sees
        // the 4000.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(source)), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Intent intent = new Intent().putExtra("EXTRA_VIDEO_PATH", source.getAbsolutePath());
        return Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
    }

    private static View button(TrimmerActivity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the trimmer's buttons by text; get(0) throws if no view carries that word.
        activity.findViewById(R.id.timeLine).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void savesTheChosenSpanAndOpensThePlayerOnIt() throws Exception {
        // A 4-second clip with sound, so the cut has real video and audio tracks.
        File source = Videos.make(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 4, true);
        final TrimmerActivity activity = start(source);
        K4LVideoTrimmer trimmer = activity.findViewById(R.id.timeLine);
        // Children 2 and 3 are the start and end bars, after the video view and the info line.
        SeekBar from = (SeekBar) trimmer.getChildAt(2), to = (SeekBar) trimmer.getChildAt(3);
        // A max of 4000 shows the activity passed the retriever's 4000 ms to setMaxDuration.
        assertEquals(4000, to.getMax());
        // The span is 1000 to 3000 ms, so the cut runs from 1.0 s to 3.0 s. With a key frame every
        // second (ten frames at ten per second), moving the start back to a key frame keeps it
        // near 1 s, so the result is about 2 s, within the 0.3 tolerance.
        from.setProgress(1000);
        to.setProgress(3000);
        button(activity, "Save").performClick();

        final Intent[] next = new Intent[1];
        // The cut runs on its own thread, so the main looper is pumped until the next activity is
        // started.
        Videos.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(VideoPlayerActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("0", next[0].getStringExtra("delete"));
        File cut = new File(next[0].getStringExtra("path"));
        // The trimmed file lands in the TrimVideo folder under the app_name folder.
        assertEquals(Videos.folder("TrimVideo"), cut.getParentFile());
        assertEquals(2.0, Videos.duration(cut), 0.3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipOrCancelHandsOnTheSourceAndBackLeaves() throws Exception {
        // An empty file is enough here because no cut happens on these paths.
        File source = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        assertTrue(source.createNewFile());
        // Skipping by the activity's next view and cancelling in the trimmer must behave the same.
        for (String way : new String[]{"next", "Cancel"}) {
            TrimmerActivity activity = start(source);
            (way.equals("next") ? activity.findViewById(R.id.next) : button(activity, way)).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(source.getAbsolutePath(), next.getStringExtra("path"));
            assertEquals("1", next.getStringExtra("delete"));
            assertTrue(activity.isFinishing());
        }
        // Back must close the screen too.
        TrimmerActivity activity = start(source);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingSourceIsNotFoundAndOneWithoutADurationStillOpens() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // The first intent has no path extra; the second names a file not created yet. Both must
        // close the screen with the toast.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("EXTRA_VIDEO_PATH", source.getPath())}) {
            // The reset keeps a toast from the first round from satisfying the second.
            ShadowToast.reset();
            assertTrue(Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get().isFinishing());
            assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
        }
        // The retriever here knows no duration for this file, as for a video whose metadata lacks it.
        assertTrue(source.createNewFile());
        Intent intent = new Intent().putExtra("EXTRA_VIDEO_PATH", source.getPath());
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        // Without a duration the screen still stays open, and next hands on the path.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.next).performClick();
        assertEquals(source.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void aCutThatFailsShowsItsMessageAndWritesNothing() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "notes.mp4");
        // A text file with no ftyp box, which the trimmer's cut rejects.
        Files.write(source.toPath(), "not a video".getBytes());
        final TrimmerActivity activity = start(source);
        button(activity, "Save").performClick();

        // The error comes from the trimming thread, so the looper is pumped until a toast appears.
        Videos.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The actual text is the failure message, so a mismatch shows what was shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Can't trim"));
        // The failed cut must leave the TrimVideo folder empty, and no next screen may start.
        assertEquals(0, Videos.folder("TrimVideo").list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
