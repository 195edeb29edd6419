/*
 * Every external command goes through run, which merges stderr into stdout and reads all output
 * before waiting. It fails the test with that output if the exit status is not zero. make and the
 * two probes build their command lines for it. waitUntil sleeps between looper passes so
 * background threads can progress.
 */
package belsara.fastandslow.videomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Makes real MP4 clips with the host's ffmpeg, reads them back with ffprobe, and runs the main
 * looper until a background job has reported.
 */
public final class Videos {
    private Videos() {
    }

    /** The folder of that name under the app_name folder on external storage. */
    public static File folder(String name) {
        // For example, "TrimVideo" gives <external storage>/<app_name>/TrimVideo.
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + name);
    }

    public static File make(File out, int seconds, boolean sound) throws Exception {
        out.getParentFile().mkdirs();
        String d = "duration=" + seconds;
        // testsrc gives 160x120 video at 10 fps with a key frame every 10 frames, one per second.
        // -shortest ends at the shorter of video and sine, and -y overwrites an existing output.
        run(sound
                ? new String[]{"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:" + d,
                "-f", "lavfi", "-i", "sine=" + d, "-g", "10", "-pix_fmt", "yuv420p", "-shortest", out.getPath()}
                : new String[]{"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:" + d,
                "-g", "10", "-pix_fmt", "yuv420p", out.getPath()});
        return out;
    }

    public static double duration(File video) throws Exception {
        // csv=p=0 prints the bare duration in seconds, such as 2.000000.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                video.getPath()).trim());
    }

    public static boolean hasAudio(File video) throws Exception {
        // Prints one index per audio stream, so empty output means no audio.
        return !run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0",
                video.getPath()).trim().isEmpty();
    }

    /** Idles the main looper until done answers true, for at most a minute. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            // Fails once 60 seconds have passed without done returning true.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps a chatty process from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(output, process.waitFor() == 0);
        return output;
    }
}
