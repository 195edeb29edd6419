/*
 * Runs MainActivity under Robolectric and checks four things in one pass. The installed ffmpeg
 * really executes with -version. The pick button asks for video. A returned file: Uri reaches
 * TrimmerActivity as its plain path. The other button opens MyWorkActivity.
 */
package belsara.fastandslow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import belsara.fastandslow.videomaker.Activity.MainActivity;
import belsara.fastandslow.videomaker.Activity.MyWorkActivity;
import belsara.fastandslow.videomaker.Activity.TrimmerActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void installsFFmpegAndOpensTheTrimmerAndMyWork() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        assertTrue(ffmpeg.canExecute());
        // The exit status comes from a real child process, so the copied binary must run on the
        // machine running the tests.
        assertEquals(0, new ProcessBuilder(ffmpeg.getPath(), "-version").start().waitFor());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.select_video).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        // receiveResult feeds the result into onActivityResult under the pick intent's request
        // code.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/clip.mp4")));
        Intent trim = shadow.getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/clip.mp4", trim.getStringExtra("EXTRA_VIDEO_PATH"));

        activity.findViewById(R.id.my_work).performClick();
        assertEquals(MyWorkActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
