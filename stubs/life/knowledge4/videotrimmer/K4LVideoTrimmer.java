/*
 * Stand-in for the trimmer view of the life.knowledge4.videotrimmer library, which no registry here
 * serves: the video, a start and an end control in milliseconds, an info line, Save and Cancel.
 * Save cuts the chosen span of the source into a new MP4 in the destination folder with mp4parser.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {
    private final VideoView mVideoView;
    private final TextView mInfo;
    private final SeekBar mStart, mEnd;
    private Uri mSrc;
    private String mDestinationPath;
    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mInfo = new TextView(context);
        mInfo.setTextColor(Color.WHITE);
        addView(mInfo);
        mStart = new SeekBar(context);
        mEnd = new SeekBar(context);
        addView(mStart);
        addView(mEnd);
        Button save = new Button(context);
        save.setText("Save");
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);

        SeekBar.OnSeekBarChangeListener span = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end.
                if (seekBar == mStart && progress > mEnd.getProgress()) {
                    mEnd.setProgress(progress);
                } else if (seekBar == mEnd && progress < mStart.getProgress()) {
                    mStart.setProgress(progress);
                }
                showInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVideoView.seekTo(seekBar.getProgress());
            }
        };
        mStart.setOnSeekBarChangeListener(span);
        mEnd.setOnSeekBarChangeListener(span);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnK4LVideoListener != null) {
                    mOnK4LVideoListener.onVideoPrepared();
                }
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trim(mStart.getProgress(), mEnd.getProgress());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnTrimVideoListener.cancelAction();
            }
        });
    }

    /**
     * In this stub the value becomes the range of both bars in milliseconds, and the end bar jumps
     * to it. In the library it is the longest span a user may pick, given in seconds.
     */
    public void setMaxDuration(int maxDuration) {
        mStart.setMax(maxDuration);
        mEnd.setMax(maxDuration);
        mEnd.setProgress(maxDuration);
        showInfo();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        mOnK4LVideoListener = onK4LVideoListener;
    }

    public void setDestinationPath(String destinationPath) {
        mDestinationPath = destinationPath;
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        mVideoView.setVideoURI(videoURI);
    }

    public void setVideoInformationVisibility(boolean visible) {
        mInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showInfo() {
        mInfo.setText(String.format(Locale.US, "Start %.1f s   End %.1f s   Length %.1f s", mStart.getProgress() / 1000f,
                mEnd.getProgress() / 1000f, (mEnd.getProgress() - mStart.getProgress()) / 1000f));
    }

    private void trim(final long startMs, final long endMs) {
        mOnTrimVideoListener.onTrimStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File out = new File(mDestinationPath, "Trim_" + System.currentTimeMillis() + ".mp4");
                try {
                    cut(mSrc.getPath(), out, startMs / 1000.0, endMs / 1000.0);
                    mOnTrimVideoListener.getResult(Uri.parse(out.getAbsolutePath()));
                } catch (Exception e) {
                    out.delete();
                    mOnTrimVideoListener.onError("Can't trim this video: " + e);
                }
            }
        }).start();
    }

    /**
     * Writes the samples from start to end (in seconds) of every track into out. The start moves
     * back to the sync sample before it, so that the cut begins on a key frame.
     */
    private static void cut(String source, File out, double start, double end) throws IOException {
        // mp4parser reads other files without end, so only a file that opens with an ftyp box goes on.
        byte[] head = new byte[8];
        DataInputStream in = new DataInputStream(new FileInputStream(source));
        try {
            in.readFully(head);
        } finally {
            in.close();
        }
        if (!new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
            throw new IOException("not an MP4 file");
        }
        List<Track> tracks = MovieCreator.build(source).getTracks();
        if (tracks.isEmpty()) {
            throw new IOException("no tracks");
        }
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double time = 0, syncTime = 0;
                long[] durations = track.getSampleDurations();
                for (int i = 0; i < durations.length && time <= start; i++) {
                    if (Arrays.binarySearch(sync, i + 1) >= 0) {
                        syncTime = time;
                    }
                    time += (double) durations[i] / track.getTrackMetaData().getTimescale();
                }
                start = syncTime;
            }
        }
        Movie movie = new Movie();
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            int from = durations.length, to = durations.length;
            double time = 0;
            for (int i = 0; i < durations.length; i++) {
                if (from == durations.length && time >= start) {
                    from = i;
                }
                if (time >= end) {
                    to = i;
                    break;
                }
                time += (double) durations[i] / track.getTrackMetaData().getTimescale();
            }
            movie.addTrack(new CroppedTrack(track, from, Math.max(from, to)));
        }
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream stream = new FileOutputStream(out);
        try {
            container.writeContainer(stream.getChannel());
        } finally {
            stream.close();
        }
    }
}
