/*
 * Lets the user trim the video named in the "EXTRA_VIDEO_PATH" extra with K4LVideoTrimmer, which
 * writes its output into app_name/TrimVideo under external storage. onCreate reads the clip
 * duration to set the trimmer's maximum, then registers this activity as both of its listeners.
 * From there the trimmer's callbacks drive the flow: onTrimStarted shows the progress dialog, and
 * getResult sends the trimmed file to VideoPlayerActivity with "delete" set to "0". The next
 * button and cancelAction instead send the original path with "delete" set to "1". Each of these
 * routes finishes this screen.
 */
package belsara.fastandslow.videomaker.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import belsara.fastandslow.videomaker.R;

import java.io.File;
import java.io.IOException;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {
    /**
     * Absolute folder path that the trimmer writes into; it is created in onCreate if it does not
     * exist.
     */
    private String folder_path;
    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressDialog mProgressDialog;
    String path;
    /**
     * Clip duration in milliseconds. It stays 0 when the metadata has no duration.
     */
    long timeInMillisec;
    ImageView back, next;
    int w, h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            // The rest of onCreate needs this value. With no extra, path stays null and the
            // screen says the file is not found.
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
        }
        back = findViewById(R.id.back);
        next = findViewById(R.id.next);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips trimming: the dialog is cancelled and the original file goes to the player
                // with "delete" set to "1".
                mProgressDialog.cancel();
                File file1 = new File(path);
                Intent intent = new Intent(TrimmerActivity.this, VideoPlayerActivity.class);
                intent.putExtra("path", file1.getAbsolutePath());
                intent.putExtra("delete", "1");
                startActivity(intent);
                finish();
            }
        });
        mProgressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = path == null ? null : new File(path);

        // Only a readable file continues. Otherwise the screen shows a toast and finishes.
        if (file != null && file.canRead()) {
            // Reads the file through a file URI built from path.
            retriever.setDataSource(this, Uri.fromFile(file));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration in milliseconds becomes the trimmer's maximum, so the whole clip can be
            // selected. A missing duration string leaves it at 0.
            if (time != null) {
                // For example, a metadata string of "12500" becomes 12500 ms.
                timeInMillisec = Long.parseLong(time);
            }
            // release() throws IOException from API 33 on.
            try {
                retriever.release();
            } catch (IOException e) {
                e.toString();
            }
        } else {
            Toast.makeText(this, "File Not Found", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the rest of onCreate from running after finish.
            return;
        }
        // Built from the external storage root, app_name and "TrimVideo", joined with the platform
        // separator.
        folder_path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "TrimVideo";
        File filePath = new File(folder_path);
        // mkdirs also creates any missing parent folders, so the trimmer's destination exists
        // before it is set.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        mVideoTrimmer = findViewById(R.id.timeLine);
        // Trimmer setup is skipped if the layout has no timeLine view.
        if (mVideoTrimmer != null) {
            // The long duration is cast to int for the trimmer's maximum.
            mVideoTrimmer.setMaxDuration((int) timeInMillisec);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setDestinationPath(folder_path);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
        setDesign();
    }

    /**
     * back and next share one params object, so both get the same centred square size.
     */
    private void setDesign() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(90 * w / 1080, 90 * w / 1080);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(param);
        next.setLayoutParams(param);
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        // The work is posted to the main looper, so the dialog and the activity start run on the
        // main thread whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.cancel();
                // The URI's string form is used directly as the file path.
                File file = new File(String.valueOf(uri));
                Intent intent = new Intent(TrimmerActivity.this, VideoPlayerActivity.class);
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("delete", "0");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        File file = new File(path);
        Intent intent = new Intent(TrimmerActivity.this, VideoPlayerActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("delete", "1");
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(final String message) {
        // The dialog closes and the message is shown as a toast on the UI thread; the trimmer
        // screen stays open.
        mProgressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
