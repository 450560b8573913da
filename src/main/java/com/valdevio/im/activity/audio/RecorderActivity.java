/*
 * Runs a voice-recording screen that drives a shared MediaRecordUtil through idle, recording and
 * paused states, shows a waveform and a running seconds counter, and returns the recorded file and
 * its length to the caller. The record button either starts a new file, pauses, or resumes; a
 * one-second Timer counts time and auto-pauses at the maximum. A screen wake lock is held only
 * while recording is active, and any preview playback through MediaPlayTools is stopped before
 * recording, saving or cancelling. setupShow redraws the controls from the recorder's current
 * state after every transition.
 */
package com.valdevio.im.activity.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.ronglian.EC51.MediaPlayTools;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.audio.MediaRecordUtil;
import com.valdevio.im.widget.audio.ClsOscilloscope;
import com.valdevio.im.widget.topBar.TopBarView;

import java.util.Timer;
import java.util.TimerTask;

public class RecorderActivity extends ImActivityWidthTopBase implements View.OnClickListener{
    public static final String TAG = "RecorderActivity";
    public static final String RESULT_FILE = "fileName";
    public static final String RESULT_TIME = "time";

    private TextView tv_playstate;
    private ImageView iv_record;
    private View v_cancel, v_ok, v_play;
    private TextView tv_recordtime, tv_tips;
    private SurfaceView sv_graphical;
    private ClsOscilloscope clsOscilloscope;

    private MediaRecordUtil mediaRecordUtil;

    /**
     * Defaults in seconds, replaced from AppConfig in initData; time is compared against these
     * limits.
     */
    private int minRecordTime = 1;
    private int maxRecordTime = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        initData();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock must exist before any click, since startRecord and pauseRecord use wl
        // without a null check; initData runs first but only touches views and the recorder.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "RecorderActivity"); // 保持唤醒状态
    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        super.setupTopar(topBar);
        topBar.setTitle(R.string.title_activity_record);
    }

    private void initData(){
        minRecordTime = AppConfig.TiebaRecordMinTime;
        maxRecordTime = AppConfig.TiebaRecordMaxTime;

        mediaRecordUtil = MediaRecordUtil.getInstance();
        tv_tips = (TextView)findViewById(R.id.tv_tips);
        iv_record = (ImageView) findViewById(R.id.btn_record);
        v_cancel = findViewById(R.id.btn_cancel);
        v_ok = findViewById(R.id.btn_ok);
        v_play = findViewById(R.id.btn_play);
        tv_recordtime = (TextView) findViewById(R.id.tv_recordtime);
        sv_graphical = (SurfaceView) findViewById(R.id.sv_graphical);
        tv_playstate = (TextView)findViewById(R.id.tv_playstate);
        iv_record.setOnClickListener(this);
        v_cancel.setOnClickListener(this);
        v_ok.setOnClickListener(this);
        v_play.setOnClickListener(this);
        clsOscilloscope = new ClsOscilloscope(sv_graphical);
        clsOscilloscope.setBackgroudColor(getResources().getColor(R.color.bg_audiorecord));
        clsOscilloscope.setPaintColor(getResources().getColor(R.color.record_point));
        // Draws the controls for whatever state the shared recorder instance is already in, rather
        // than assuming idle.
        setupShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clsOscilloscope.destroy();
        // Clearing the recorder here also runs when the activity finishes after save.
        mediaRecordUtil.clear();
        // Released only if held, because pausing may already have released it.
        if(wl.isHeld())
            wl.release();
    }

    private void setupShow(){
        // Any state other than these three leaves the views as they were.
        switch (mediaRecordUtil.getState()){
            case MediaRecordUtil.STATE_IDLE:
                v_cancel.setVisibility(View.INVISIBLE);
                v_ok.setVisibility(View.INVISIBLE);
                tv_recordtime.setVisibility(View.INVISIBLE);
                sv_graphical.setVisibility(View.INVISIBLE);
                iv_record.setImageResource(R.drawable.icon_audio_record);
                v_play.setVisibility(View.INVISIBLE);
                tv_tips.setText(R.string.tips_audio_startrecord);
                break;
            // Paused shows the play button so the partial recording can be previewed; recording
            // hides it.
            case MediaRecordUtil.STATE_PAUSED:
                v_cancel.setVisibility(View.VISIBLE);
                v_ok.setVisibility(View.VISIBLE);
                tv_recordtime.setVisibility(View.VISIBLE);
                sv_graphical.setVisibility(View.VISIBLE);
                iv_record.setImageResource(R.drawable.icon_audio_record);
                v_play.setVisibility(View.VISIBLE);
                tv_tips.setText(R.string.tips_audio_place);
                break;
            case MediaRecordUtil.STATE_RECORDING:
                v_cancel.setVisibility(View.VISIBLE);
                v_ok.setVisibility(View.VISIBLE);
                tv_recordtime.setVisibility(View.VISIBLE);
                sv_graphical.setVisibility(View.VISIBLE);
                v_play.setVisibility(View.INVISIBLE);
                iv_record.setImageResource(R.drawable.icon_audio_pares);
                tv_tips.setText(R.string.tips_audio_recording);
                break;
        }
    }

    PowerManager.WakeLock wl = null;
    /**
     * Acts as a toggle for the one record button: idle starts a fresh file, recording pauses,
     * paused resumes.
     */
    private void startRecord(){
        if(mediaRecordUtil.getState() == MediaRecordUtil.STATE_IDLE){
            /* 加锁 */
            wl.acquire();
            stopPlay();
            mediaRecordUtil.startRecordAndFile();
            // Only a fresh start resets the counter; resuming from pause keeps counting from the
            // previous total.
            time=0;
            startSetTime();
            setupShow();
            // The oscilloscope is started after the recorder so it can read from the recorder's
            // MediaRecorder.
            clsOscilloscope.start(mediaRecordUtil.getmMediaRecorder());
        }else if(mediaRecordUtil.getState() == MediaRecordUtil.STATE_RECORDING){//状态为2时点击,则暂停录音
            pauseRecord();
        }else if(mediaRecordUtil.getState() == MediaRecordUtil.STATE_PAUSED){
            stopPlay();
            // Resuming is refused once the limit is reached, e.g. with a 300 s maximum and time at
            // 300 only the alert is shown.
            if(time >= maxRecordTime){
                showAlert(R.string.tips_record_time_max);
            }else{
                /* 加锁*/
                wl.acquire();
                mediaRecordUtil.startRecordAndFile();
                startSetTime();
                setupShow();
                clsOscilloscope.start(mediaRecordUtil.getmMediaRecorder());
            }
        }
    }

    /**
     * Stops the clock before redrawing so the displayed time matches time; it is called from the
     * UI thread, including when the timer reaches the limit.
     */
    private void pauseRecord(){
        /* 解锁 */
        if(wl.isHeld())
            wl.release();
        mediaRecordUtil.pauseRecord();
        stopSetTime();
        clsOscilloscope.pause();
        setupShow();
    }

    private void save(){
        stopPlay();
        // Pausing first stops the timer so time is final before it is checked and returned.
        pauseRecord();
        if(time < minRecordTime)
            showAlert(R.string.tips_record_time_min);
        else{
            showProgress(true);
            // The half-second delay with a progress indicator runs before the result is built; the
            // handler posts to the thread that created the activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    Intent data = new Intent();
                    data.putExtra(RESULT_FILE, mediaRecordUtil.getFileName());
                    // RESULT_TIME carries whole seconds counted by the timer, not a duration read
                    // from the file.
                    data.putExtra(RESULT_TIME, getTime());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }, 500);
        }
    }

    /**
     * Recording stays paused whether or not the dialog is confirmed; only confirmation closes the
     * screen.
     */
    private void cancel(){
        pauseRecord();
        stopPlay();
        showConfirm(getString(R.string.tips_audio_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Toggles preview playback of the current file and keeps the button label in step, including
     * when playback ends on its own through the completion listener.
     */
    private void play(){
        String path = mediaRecordUtil.getFileName();
        LogUtil.d(TAG, "play:" + path);
        MediaPlayTools mediaPlayTools = MediaPlayTools.getInstance();
        if(mediaPlayTools.isPlaying()){
            mediaPlayTools.stop();
            setupStopShow();
        }else{
            mediaPlayTools.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
                @Override
                public void OnVoicePlayCompletion() {
                    setupStopShow();
                }
            });
            mediaPlayTools.playVoice(path, false);
            setupPlayShow();
        }
    }

    private void setupPlayShow(){
        tv_playstate.setText(R.string.btn_audio_stop);
    }

    private void setupStopShow() {
        tv_playstate.setText(R.string.btn_audio_listening);
    }

    private void stopPlay(){
        MediaPlayTools mediaPlayTools = MediaPlayTools.getInstance();
        if(mediaPlayTools.isPlaying()){
            mediaPlayTools.stop();
            setupStopShow();
        }
    }

    @Override
    protected boolean onBefaultQuit() {
        boolean handle = false;
        stopPlay();
        pauseRecord();
        if(!TextUtils.isEmpty(mediaRecordUtil.getFileName())){
            handle = true;
            showConfirm(getString(R.string.tips_audio_leave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mediaRecordUtil.clear();
                    finish();
                }
            });
        }
        return handle;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity because this one listener serves all four buttons.
        if(v.equals(iv_record)){
            startRecord();
        }else if(v.equals(v_cancel)){
            cancel();
        }else if(v.equals(v_ok)){
            save();
        }else if(v.equals(v_play)){
            play();
        }
    }

    /**
     * Seconds recorded so far, written by the timer thread and read on the UI thread.
     */
    private int time;
    private Timer timer;

    public int getTime() {
        return time;
    }

    private android.os.Handler handler = new android.os.Handler();

    private void startSetTime() {
        // start timer
        timer = new Timer(true);
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                time++;
                setTime();
                // On reaching the limit the pause is posted to the UI thread, because pauseRecord
                // touches views and runs on the timer thread otherwise.
                if(time >= maxRecordTime){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pauseRecord();
                            showAlert(R.string.tips_record_time_max);
                        }
                    });
                }
            }
        };
        // First tick one second after starting, then every second, so the counter reads 1 after
        // the first full second.
        timer.schedule(task, 1000, 1000);
    }

    protected void stopSetTime() {
        // stop timer
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Formats time as mm:ss with zero padding; e.g. 75 gives m=1, s=15 and shows 01:15. Hours are
     * computed but not shown, so 3725 shows 02:05.
     */
    private void setTime(){
        int t = time;
        int h = t / 60 / 60;
        t = t % (3600);
        int m = t / 60;
        int s = t % 60;
        StringBuilder sb = new StringBuilder();
        if ( m < 10 ) {
            sb.append("0");
        }
        sb.append(m).append(":");
        if ( s < 10 ){
            sb.append("0");
        }
        sb.append(s);
        final String timeStr = sb.toString();
        // The text is set on the UI thread because setTime is called from the timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_recordtime.setText(timeStr);
            }
        });
    }

}
