/*
 * Lists the app's saved videos in a grid. getFromSdcard scans app_name + "/MyCretion" under
 * external storage, sorts files newest first, deletes any whose name contains "temp", and fills
 * the static videos list that is given to MyWorkAdapter. onResume rescans and notifies the adapter
 * so the grid matches the folder, including files deleted on the player screen. preview opens
 * MuteVideoPlayActivity for one entry.
 */
package belsara.fastandslow.videomaker.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belsara.fastandslow.videomaker.Adapter.MyWorkAdapter;
import belsara.fastandslow.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkActivity extends AppCompatActivity {
    GridView gridview;
    MyWorkAdapter adapter;
    Typeface font;
    TextView title;
    ImageView back;
    int w, h;
    File[] listFile = null;
    /**
     * Shared static list. The adapter is given this same list object, and getFromSdcard clears and
     * refills it in place rather than replacing it.
     */
    public static ArrayList<String> videos = new ArrayList<String>();
    String folder_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A path relative to external storage; for an app_name of "X" it becomes "X/MyCretion".
        folder_name = getResources().getString(R.string.app_name) + "/MyCretion";
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        gridview = findViewById(R.id.gridview);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The folder is scanned here before the adapter is created. onResume, which follows
        // onCreate, scans it again.
        videos.clear();
        getFromSdcard();
        adapter = new MyWorkAdapter(this, videos);
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        try {
            font = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
            title.setTypeface(font);
        } catch (Exception e) {
            e.toString();
        }
        setLayout();
    }

    void setLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(90 * w / 1080, 90 * w / 1080);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getFromSdcard();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds videos from the folder. The list is left empty if the folder is missing or cannot be
     * listed.
     */
    public void getFromSdcard() {
        videos.clear();
        File file = new File(Environment.getExternalStorageDirectory(), folder_name);
        // False when the folder is missing or is a plain file, which leaves videos empty.
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile == null) {
                return;
            }
            // Newest first. A file modified later returns -1 and sorts ahead; equal times return
            // 0, and Arrays.sort on objects keeps their listed order.
            Arrays.sort(listFile, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int result = 0;
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        result = -1;
                    } // Descending
                    else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        result = 1;
                    } // Descending
                    return result;
                }
            });
            for (int i = 0; i < listFile.length; i++) {
                // Any name containing "temp", such as "clip_temp.mp4", is deleted and never
                // listed. Other entries are added only if they are files, so subfolders are
                // skipped.
                if (listFile[i].getName().contains("temp")) {
                    listFile[i].delete();
                } else {
                    if (listFile[i].isFile()) {
                        videos.add(listFile[i].getAbsolutePath());
                    }
                }
            }
        }
    }



    /**
     * pos indexes videos, so it must come from the current scan.
     */
    public void preview(int pos) {
        Intent intent = new Intent(getApplicationContext(), MuteVideoPlayActivity.class);
        // The path is passed under "path", the extra MuteVideoPlayActivity reads.
        intent.putExtra("path", videos.get(pos));
        startActivity(intent);
    }
}
