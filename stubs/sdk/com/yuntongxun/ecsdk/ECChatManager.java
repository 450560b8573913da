package com.yuntongxun.ecsdk;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.IOException;

/**
 * Stand-in for the IM SDK's chat manager (com.yuntongxun.ecsdk.ECChatManager) of one login:
 * sends messages through the relay of the stand-in server, and records voice messages with
 * MediaRecorder (AMR) into the file of the message's voice body.
 */
public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    private static final long MAX_RECORDING_TIME = 60000;
    private static final long AMPLITUDE_INTERVAL = 200;

    private final RelaySession session;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object recordLock = new Object();
    private MediaRecorder recorder;
    private long recordingStart;

    ECChatManager(RelaySession session) {
        this.session = session;
    }

    /**
     * Gives the message a new id before it returns. The work thread uploads the file of an image
     * or voice body and hands the message to the relay; then the listener hears, once, on the main
     * thread, with the same message set SUCCESS (error 200) or FAILED, also when a new login has
     * replaced the session meanwhile.
     */
    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        message.setMsgId(ECMessage.newMsgId());
        message.setMsgStatus(ECMessage.MessageStatus.SENDING);
        session.execute(new Runnable() {
            @Override
            public void run() {
                final ECError error = session.send(message);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setMsgStatus(error.errorCode == ECError.SUCCESS
                                ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
                        if (listener != null) {
                            listener.onSendMessageComplete(error, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Records into the voice body's file until stopVoiceRecording, or for at most 60 s; the
     * listener hears the amplitude (MediaRecorder's, 0 to 32767) every 200 ms and the time-out,
     * on the main thread. Throws if the recorder can't start.
     */
    public void startVoiceRecording(ECMessage message, final OnRecordTimeoutListener listener) {
        synchronized (recordLock) {
            stopRecording();
        }
        final MediaRecorder started = new MediaRecorder();
        started.setAudioSource(MediaRecorder.AudioSource.MIC);
        started.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        started.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        started.setOutputFile(((ECFileMessageBody) message.getBody()).getLocalUrl());
        try {
            started.prepare();
            started.start();
        } catch (IOException | RuntimeException e) {
            started.release();
            throw new IllegalStateException("the recorder could not start", e);
        }
        synchronized (recordLock) {
            recorder = started;
            recordingStart = SystemClock.elapsedRealtime();
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                double amplitude;
                synchronized (recordLock) {
                    if (recorder != started) {
                        return;
                    }
                    amplitude = started.getMaxAmplitude();
                }
                listener.onRecordingAmplitude(amplitude);
                mainHandler.postDelayed(this, AMPLITUDE_INTERVAL);
            }
        }, AMPLITUDE_INTERVAL);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long duration;
                synchronized (recordLock) {
                    if (recorder != started) {
                        return;
                    }
                    duration = stopRecording();
                }
                listener.onRecordingTimeOut(duration);
            }
        }, MAX_RECORDING_TIME);
    }

    /**
     * Ends the recording; the listener hears on the main thread.
     */
    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        synchronized (recordLock) {
            stopRecording();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordingComplete();
            }
        });
    }

    /**
     * Ends the recording under way, if any, and gives its length in ms. Called with recordLock held.
     */
    private long stopRecording() {
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A stop right after the start fails: the file then holds no audio.
        }
        recorder.release();
        recorder = null;
        return SystemClock.elapsedRealtime() - recordingStart;
    }
}
