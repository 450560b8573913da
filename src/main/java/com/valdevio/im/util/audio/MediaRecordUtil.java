package com.valdevio.im.util.audio;

import android.media.MediaRecorder;

import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a voice (AMR) that can be paused and resumed: each run is recorded to a file of its
 * own, and on each pause the runs so far are joined into one file, getFileName().
 */
public class MediaRecordUtil {

    private static final String TAG = "MediaRecordUtil";

    /**
     * Every AMR file starts with this header; the frames follow it.
     */
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    public static final int STATE_IDLE = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_RECORDING = 2;

    private static MediaRecordUtil instance;

    private MediaRecorder mMediaRecorder;
    private final List<File> segments = new ArrayList<>();
    private File segment;
    private String fileName;
    private int state = STATE_IDLE;

    public static synchronized MediaRecordUtil getInstance() {
        if (instance == null) {
            instance = new MediaRecordUtil();
        }
        return instance;
    }

    private MediaRecordUtil() {
    }

    /**
     * Starts recording, or goes on after a pause.
     */
    public void startRecordAndFile() {
        if (state == STATE_RECORDING) {
            return;
        }
        File dir = FileUtils.getInstance().getVoiceDirectory();
        if (dir == null) {
            return;
        }
        segment = new File(dir, FileUtils.md5(String.valueOf(System.nanoTime())) + ".amr");
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(segment.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            state = STATE_RECORDING;
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "start record failed: " + e);
            releaseRecorder();
        }
    }

    /**
     * Stops the current run and joins all runs into getFileName(); nothing happens when not
     * recording.
     */
    public void pauseRecord() {
        if (state != STATE_RECORDING) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "stop record failed: " + e);
        }
        releaseRecorder();
        segments.add(segment);
        state = STATE_PAUSED;
        try {
            fileName = join();
        } catch (IOException e) {
            LogUtil.e(TAG, "join record failed: " + e);
            if (fileName != null) {
                new File(fileName).delete();
                fileName = null;
            }
        }
    }

    /**
     * Stops any recording and forgets it; the runs are deleted, a joined file handed on is kept.
     */
    public void clear() {
        if (state == STATE_RECORDING) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
            }
            releaseRecorder();
            segment.delete();
        }
        for (File file : segments) {
            file.delete();
        }
        segments.clear();
        fileName = null;
        state = STATE_IDLE;
    }

    /**
     * STATE_IDLE (0), STATE_PAUSED (1, something recorded) or STATE_RECORDING (2).
     */
    public int getState() {
        return state;
    }

    /**
     * The recorded voice as of the last pause, or null.
     */
    public String getFileName() {
        return fileName;
    }

    public MediaRecorder getmMediaRecorder() {
        return mMediaRecorder;
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * One AMR file of the runs' frames, in order, under a new name.
     */
    private String join() throws IOException {
        File out = new File(segments.get(0).getParentFile(),
                FileUtils.md5(String.valueOf(System.nanoTime())) + ".amr");
        OutputStream os = new FileOutputStream(out);
        try {
            os.write(AMR_HEADER);
            byte[] buffer = new byte[8192];
            for (File file : segments) {
                if (!file.exists()) {
                    continue;
                }
                InputStream is = new FileInputStream(file);
                try {
                    is.skip(AMR_HEADER.length);
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    is.close();
                }
            }
        } finally {
            os.close();
        }
        if (fileName != null) {
            new File(fileName).delete();
        }
        return out.getAbsolutePath();
    }
}
