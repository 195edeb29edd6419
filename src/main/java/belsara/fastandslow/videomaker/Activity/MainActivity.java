/*
 * Launches the app: on creation it copies a bundled ffmpeg binary into private storage unless a
 * copy is already there, then wires two buttons. One asks the system for any video and the other
 * opens the saved-work screen. A picked video's Uri is turned into a filesystem path by getPath.
 * Only a non-null path goes on to TrimmerActivity under the EXTRA_VIDEO_PATH extra; a null path
 * shows a "File Not Found" toast instead.
 */
package belsara.fastandslow.videomaker.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import belsara.fastandslow.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher. It installs the ffmpeg executable that CreateVideo runs, picks a video for
 * TrimmerActivity and opens MyWorkActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    static final int PICK_VIDEO = 1;
    Button select_video, my_work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The copy runs synchronously on the main thread, so the first launch waits until the
        // whole binary is written.
        installFFmpeg();
        select_video = findViewById(R.id.select_video);
        my_work = findViewById(R.id.my_work);
        select_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The MIME filter limits the picker to video types; MainActivityTest checks this
                // value.
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });
        my_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyWorkActivity.class));
            }
        });
    }

    /**
     * Copies the asset "ffmpeg" to the files folder, where CreateVideo.getFFmpeg looks for it.
     */
    void installFFmpeg() {
        File ffmpeg = new File(getFilesDir(), "ffmpeg");
        // A file already present is never overwritten, even if it differs from the asset, and
        // setExecutable is skipped on this path too.
        if (ffmpeg.exists()) {
            return;
        }
        // Try-with-resources closes both streams before the permission change below.
        try (InputStream in = getAssets().open("ffmpeg"); OutputStream out = new FileOutputStream(ffmpeg)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("ERROR_", e.toString());
            // Deleting the partial copy makes the exists check fail on the next launch, so the
            // copy is tried again rather than a truncated binary being kept.
            ffmpeg.delete();
        }
        // The execute bit is what lets ProcessBuilder run the copy.
        ffmpeg.setExecutable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, does nothing.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getPath(data.getData());
            if (path == null) {
                Toast.makeText(this, "File Not Found", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(MainActivity.this, TrimmerActivity.class);
            intent.putExtra("EXTRA_VIDEO_PATH", path);
            startActivity(intent);
        }
    }

    /**
     * A file: Uri gives its path, a media-store content: Uri the path in its DATA column.
     */
    String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // A null cursor, or one with no rows, leaves path null, which the caller reports as not
        // found.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
