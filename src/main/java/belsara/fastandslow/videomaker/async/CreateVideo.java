/*
 * Re-times a video by running a bundled ffmpeg binary as a child process on an AsyncTask
 * background thread. The speed tag picks a setpts factor for the frames and, when audio is kept, a
 * matching chain of atempo filters; otherwise audio is dropped with -an. The output path is
 * cleared before the run, and whether it exists afterwards is the task's result, which
 * onPostExecute hands on the main thread to the VideoPlayerActivity that must be the context. Each
 * run is waited on by draining stderr and polling exitValue, and the process is destroyed in a
 * finally block.
 */
package belsara.fastandslow.videomaker.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import belsara.fastandslow.videomaker.Activity.VideoPlayerActivity;
import belsara.fastandslow.videomaker.R;

import java.io.File;
import java.io.IOException;

public class CreateVideo extends AsyncTask<Void, Void, Boolean> {

    String VideoPath;
    String folder_path;
    String fileName;
    Context mContext;
    String StringButton;
    Boolean AudioCheck ;
    String AudioValue,opath;
    String VideoDura;
    float vspeed, aspeed;

    public CreateVideo(Context mContext_, String VideoPath, String fileName, String SpeedTag, Boolean Checked, String dura, float vspeed_, float aspeed_) {
        // Output lands in the app-named folder on external storage as
        // MyCretion/Vid_<fileName>.mp4; this class does not create the folder.
        folder_path = Environment.getExternalStorageDirectory()+"/"+ mContext_.getResources().getString(R.string.app_name)+"/MyCretion";
        mContext = mContext_;
        this.VideoPath = VideoPath;
        this.fileName = fileName;
        StringButton=SpeedTag;
        AudioCheck = Checked;
        VideoDura=dura;
        vspeed=vspeed_;
        aspeed=aspeed_;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        // ffmpeg option that drops every audio stream; passed only on the muted path.
        String extraforMute = "-an";
        opath = folder_path + File.separator + "Vid_" + fileName + ".mp4";

        // Deleting an earlier file first keeps the final exists() check from reporting success
        // when this run writes nothing.
        File checkPath = new File(opath);
        if (checkPath.exists()){
            checkPath.delete();
        }
            // Tags map to setpts factors: 4x becomes 0.25, so a 20 s clip lasts 5 s, and 1/4x
            // becomes 4.0, so it lasts 80 s. AudioValue is the second atempo stage for each case.
            if(StringButton.equals("4x")){
                StringButton="0.25";
                AudioValue="2.0";
            }
            else if(StringButton.equals("3x")){
                StringButton="0.33";
                AudioValue="2.0";
            }
            else if(StringButton.equals("2x")){
                StringButton="0.5";
                AudioValue="2.0";
            }
            else if(StringButton.equals("1/4x")){
                StringButton="4.0";
                AudioValue="0.5";

            }
            if (AudioCheck) {
                Process process = null;
                // Two atempo stages multiply: 0.5*0.5 = 0.25, so the audio slows by the same
                // factor of four as the frames.
                if(StringButton.equals("4.0")&&AudioValue.equals("0.5")){
                    String[] comand1 = {getFFmpeg(mContext), "-i", VideoPath, "-filter_complex", "setpts="+StringButton+"*PTS;atempo=0.5,atempo="+AudioValue, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-preset", "ultrafast", opath};
                    try {
                        process = Runtime.getRuntime().exec(comand1);
                        // Exits only once stderr has reached end of stream and the process has
                        // exited; the bytes read are discarded.
                        while (process.getErrorStream().read() != -1 || !isProcessCompleted(process)) { }
                    } catch (IOException e) {
                        Log.e("ERROR_",e.toString());
                    } finally {
                        destroyProcess(process);
                    }
                }
                else if(StringButton.equals("0.5")&&AudioValue.equals("2.0")) {
                    // The half-speed case uses a single atempo=2.0 stage, so it labels the
                    // filtered video and audio outputs and selects them with -map instead of
                    // chaining filters.
                    String[] comand1 = {getFFmpeg(mContext), "-i", VideoPath, "-filter_complex", "[0:v]setpts=" + StringButton + "*PTS[v];[0:a]atempo=" + AudioValue + "[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", opath};
                    try {
                        process = Runtime.getRuntime().exec(comand1);
                        while (process.getErrorStream().read() != -1 || !isProcessCompleted(process)) { }
                    } catch (IOException e) {
                        Log.e("ERROR_",e.toString());
                    } finally {
                        destroyProcess(process);
                    }
                }
                else if(StringButton.equals("0.33")&&AudioValue.equals("2.0")){
                    // 1.5*2.0 = 3.0 audio tempo, matching the 0.33 frame factor of roughly three
                    // times faster.
                    String[] comand1 = {getFFmpeg(mContext), "-i", VideoPath, "-filter_complex", "setpts="+StringButton+"*PTS;atempo=1.5,atempo="+AudioValue, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-preset", "ultrafast", opath};
                    try {
                        process = Runtime.getRuntime().exec(comand1);
                        while (process.getErrorStream().read() != -1 || !isProcessCompleted(process)) { }
                    } catch (IOException e) {
                        Log.e("ERROR_",e.toString());
                    } finally {
                        destroyProcess(process);
                    }
                }
                else if(StringButton.equals("0.25")&&AudioValue.equals("2.0")){
                    // 2.0*2.0 = 4.0 audio tempo for the 0.25 frame factor.
                    String[] comand1 = {getFFmpeg(mContext), "-i", VideoPath, "-filter_complex", "setpts="+StringButton+"*PTS;atempo=2.0,atempo="+AudioValue, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-preset", "ultrafast", opath};
                    try {
                        process = Runtime.getRuntime().exec(comand1);
                        while (process.getErrorStream().read() != -1 || !isProcessCompleted(process)) { }
                    } catch (IOException e) {
                        Log.e("ERROR_",e.toString());
                    } finally {
                        destroyProcess(process);
                    }
                }
            } else {
                // Every muted branch makes the same call, so only the four factor strings reach
                // ffmpeg; any other value runs nothing and the result is false.
                if(StringButton.equals("4.0")){
                    CreateFinalVideoWithoutAudio(StringButton, extraforMute);
                }
                else if(StringButton.equals("0.5")){
                    CreateFinalVideoWithoutAudio(StringButton, extraforMute);
                }
                else if(StringButton.equals("0.33")){
                 CreateFinalVideoWithoutAudio(StringButton, extraforMute);
                }
                else if(StringButton.equals("0.25")){
                    CreateFinalVideoWithoutAudio(StringButton, extraforMute);
                }
            }
        // Errors are only logged; the result tells whether ffmpeg wrote the video.
        return new File(opath).exists();
    }


    /**
     * Muted variant: applies setpts to the video only, with -an so no audio track is written.
     */
    private void CreateFinalVideoWithoutAudio(String stringButton, String extraforMute) {
        Process process = null;
        String[] comand1 = {getFFmpeg(mContext), "-i", VideoPath, "-filter_complex", "setpts="+stringButton+"*PTS", extraforMute, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-preset", "ultrafast", opath};
        try {
            process = Runtime.getRuntime().exec(comand1);
            while (process.getErrorStream().read() != -1 || !isProcessCompleted(process)) { }
        } catch (IOException e) {
            Log.e("ERROR_",e.toString());
        } finally {
            destroyProcess(process);
        }
    }


    /**
     * Null-safe so finally blocks can call it when exec threw before a process existed; it also
     * runs after a normal exit.
     */
    public static void destroyProcess(Process ffmpegProc) {
        if (ffmpegProc != null) {
            ffmpegProc.destroy();
        }
    }
    /**
     * exitValue throws while the process is still running. A null process counts as finished.
     * Callers first read ffmpeg's progress from stderr to its end, so that a full pipe never
     * stops ffmpeg.
     */
    public static boolean isProcessCompleted(Process ffmpegProc) {
        if (ffmpegProc != null) {
            try {
                ffmpegProc.exitValue();
            } catch (IllegalThreadStateException e) {
                return false;
            }
            return true;
        }
        return true;
    }
    @Override
    protected void onPreExecute() {
        Log.e("Create","Start");
        super.onPreExecute();
    }
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The context must be a VideoPlayerActivity. It receives opath only if ffmpeg wrote it.
        Log.e("Create","End");
        if (aBoolean) {
            ((VideoPlayerActivity)mContext).Complete(opath);
        } else {
            ((VideoPlayerActivity)mContext).Failed();
        }

        super.onPostExecute(aBoolean);
    }

    /**
     * Path of an executable named ffmpeg in the app's private files directory; if it is missing or
     * cannot run, exec throws IOException, which the callers only log.
     */
    public String getFFmpeg(Context ctx){

        File ffmpegFile = new File(getFilesDirectory(ctx).getAbsolutePath() +File.separator + "ffmpeg");
        return ffmpegFile.getAbsolutePath();
    }

    public File getFilesDirectory(Context context){
        return context.getFilesDir();
    }


}
