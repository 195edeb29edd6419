/*
 * Checks MyWorkActivity against files placed in the MyCretion folder on external storage. The
 * saved helper creates empty files with chosen modification times so that ordering can be
 * asserted. The first test expects the two Vid_ files listed newest first, the temp_ file removed,
 * the subfolder left out, and a tapped cell to open MuteVideoPlayActivity with that file's path.
 * The second test deletes a video from the player and expects MyWork, once restarted, to have
 * dropped it.
 */
package belsara.fastandslow.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import belsara.fastandslow.videomaker.Activity.MuteVideoPlayActivity;
import belsara.fastandslow.videomaker.Activity.MyWorkActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWorkActivityTest {
    /**
     * Creates an empty file; createNewFile must return true, so a file left behind under the same
     * name fails the test.
     */
    private File saved(String name, long modified) throws Exception {
        File file = new File(Videos.folder("MyCretion"), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Times are in milliseconds, so 2000000 sorts before 1000000 in a newest-first list.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsSavedVideosNewestFirstAndOpensOne() throws Exception {
        File older = saved("Vid_a.mp4", 1000000);
        File newer = saved("Vid_b.mp4", 2000000);
        File temp = saved("temp_c.mp4", 3000000);
        // A directory in the same folder; the count of two below shows it is not listed.
        new File(older.getParentFile(), "folder").mkdir();

        MyWorkActivity activity = Robolectric.buildActivity(MyWorkActivity.class).setup().get();

        // videos is a static list on MyWorkActivity and is read directly; the newer file (2000000)
        // must come before the older one (1000000).
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), MyWorkActivity.videos);
        assertFalse(temp.exists());
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the older file, so its path is expected in the player's extra.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MuteVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), play.getStringExtra("path"));
    }

    @Test
    public void aVideoDeletedInThePlayerLeavesMyWork() throws Exception {
        File video = saved("Vid_a.mp4", 1000000);
        ActivityController<MyWorkActivity> myWork = Robolectric.buildActivity(MyWorkActivity.class).setup();
        Intent play = new Intent().putExtra("path", MyWorkActivity.videos.get(0));
        // MyWork is paused and stopped as it would be while the player covers it.
        myWork.pause().stop();

        ActivityController<MuteVideoPlayActivity> controller = Robolectric.buildActivity(MuteVideoPlayActivity.class, play).setup();
        MuteVideoPlayActivity player = controller.get();
        player.findViewById(R.id.delete).performClick();
        // Runs tasks the player has posted on the main looper before the confirmation dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping delete alone only asks; the file goes only after submit.
        assertTrue(video.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();

        assertFalse(video.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // Once the player is gone, its position loop no longer runs.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Zero means no task is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Restarting and resuming makes MyWork read the folder again, and the emptied static list
        // shows the deleted file is not kept.
        myWork.restart().resume();
        assertTrue(MyWorkActivity.videos.isEmpty());
        assertEquals(0, ((GridView) myWork.get().findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
