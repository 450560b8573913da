/*
 * Base for chat screens, which checks login on create and resume and plays alerts for incoming
 * chat and session broadcasts while the screen is in the foreground. Two receivers are registered
 * in onResume and removed in onPause, with the message receiver at a higher priority than the base
 * receiver. It also owns a lock-guarded ToneGenerator created once from the current music volume
 * and released on destroy, a lazily fetched vibrator, and a helper that maps external storage
 * state to two flags for subclasses.
 */
package com.valdevio.im.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LogUtil;

public abstract class ChatActivityBase extends ImActivityBase {

    public static final int TONE_LENGTH_MS = 200;
    /**
     * The tone volume relative to other sounds in the stream.
     */
    private final static float TONE_RELATIVE_VOLUME = 100.0F;

    private ToneGenerator mToneGenerator;
    /**
     * Guards creation, use and release of mToneGenerator, which may be touched from different
     * calls and threads.
     */
    private Object mToneGeneratorLock = new Object();


    /** The audio stream used for tones */
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    private Vibrator mVibrator;

    private AudioManager mAudioManager = null;
    private PowerManager mPowerManager;
    private WindowManager mWindowManager;

    /**
     * Set by updateExternalStorageState; both stay false until it is called.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLogin();
        // Runs after checkLogin so system services and the tone generator are ready before the
        // screen is used.
        initScreenStates();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released under the lock so playTone can't start a tone on a generator being released.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
        mAudioManager = null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
        /* 注册对话广播 */
        IntentFilter chatMsgFilter = new IntentFilter();
        chatMsgFilter.addAction("com.valdevio.im.INTENT_IM_RECIVE");
        // Priority 3 is above the base filter's 1, so for ordered broadcasts this receiver is
        // reached first.
        chatMsgFilter.setPriority(3);
        BroadcastHelper.registerReceiver(this, msgReceiver, chatMsgFilter);
        IntentFilter baseFilter = new IntentFilter();
        baseFilter.addAction("com.valdevio.im.INTENT_INVALIDPROXY");
        baseFilter.addAction("com.valdevio.im.INTENT_SESSION_ACTION");
        baseFilter.setPriority(1);
        BroadcastHelper.registerReceiver(this, baseReceiver, baseFilter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        BroadcastHelper.unregisterReceiver(this, msgReceiver);
        // Unregistering here pairs with registering in onResume, so alerts only play while the
        // screen is in front.
        BroadcastHelper.unregisterReceiver(this, baseReceiver);
    }

    private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.valdevio.im.INTENT_INVALIDPROXY":
                    onLoginAtOther();
                    break;
                case "com.valdevio.im.INTENT_SESSION_ACTION":
                    // Aborting stops lower-priority receivers of an ordered broadcast from also
                    // alerting for the same event.
                    abortBroadcast();
                    playVibrateAndSoundRing();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("com.valdevio.im.INTENT_IM_RECIVE".equals(action)) {
                abortBroadcast();
                // Senders can set this extra to true to deliver a message quietly; the default
                // false plays the alert.
                if(!intent.getBooleanExtra("chat_message_notips", false))
                    playVibrateAndSoundRing();
            }
        }
    };

    protected void onReceiveBroadcast(Intent intent){

    }

    void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        // Mounted means readable and writable, read-only mounted means readable only, and any
        // other state means neither.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // Subclasses override this empty hook to react to the computed flags.
        handleExternalStorageState(mExternalStorageAvailable, mExternalStorageWriteable);
    }

    void handleExternalStorageState(boolean available, boolean writeable) {

    }

    /**
     * Gets the system services and creates the local tone generator.
     */
    private void initScreenStates() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The power manager is fetched only together with the window manager, on the first
            // call.
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }

        // create local tone generator if necessary
        synchronized (mToneGeneratorLock) {
            // Created once; a failure leaves it null, and playTone then logs and returns without
            // sound.
            if (mToneGenerator == null) {
                try {
                    // The tone volume is the ratio of streamVolume to maxVolume times 100, e.g. 7 of
                    // 15 gives 46.
                    int streamVolume = mAudioManager.getStreamVolume(STREAM_TYPE);
                    int maxVolume = mAudioManager.getStreamMaxVolume(STREAM_TYPE);
                    // Float division keeps the ratio below one from rounding to zero before
                    // scaling.
                    float f = (float) streamVolume / maxVolume;
                    int volume = (int) (TONE_RELATIVE_VOLUME * f);
                    mToneGenerator = new ToneGenerator(STREAM_TYPE, volume);
                } catch (RuntimeException e) {
                    LogUtil.d("Exception caught while creating local tone generator: " + e);
                    mToneGenerator = null;
                }
            }
        }
    }


    /**
     * Plays the specified tone for durationMs milliseconds.
     */
    public void playTone(int tone, int durationMs) {
        // Do nothing if the phone is in silent or vibrate mode.
        int ringerMode = mAudioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            // Covers the case where creation failed or onDestroy already released it.
            if (mToneGenerator == null) {
                LogUtil.d("playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * Stop the tone if it is played.
     */
    public void stopTone() {
        // Calling stopTone when no tone is playing is allowed.
        if (mToneGenerator != null) mToneGenerator.stopTone();
    }

    /**
     * Vibrates for the given number of milliseconds.
     */
    public synchronized void vibrate(long milliseconds) {
        // Fetched on first use; synchronized so two callers don't fetch it at the same time.
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(milliseconds);
    }

}
