package com.valdevio.im.ronglian.EC51;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.valdevio.im.util.LogUtil;

import java.io.IOException;

/**
 * Plays one voice file at a time, through the loudspeaker or the earpiece, and says when it has
 * played to its end.
 */
public class MediaPlayTools {

    private static final String TAG = "MediaPlayTools";

    private static MediaPlayTools instance;

    private MediaPlayer mediaPlayer;

    private OnVoicePlayCompletionListener onVoicePlayCompletionListener;

    public interface OnVoicePlayCompletionListener {
        void OnVoicePlayCompletion();
    }

    public static synchronized MediaPlayTools getInstance() {
        if (instance == null) {
            instance = new MediaPlayTools();
        }
        return instance;
    }

    private MediaPlayTools() {
    }

    public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
        this.onVoicePlayCompletionListener = listener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    /**
     * Stops what plays and plays path; the listener is told when it has played to its end.
     *
     * @param earpiece true to play it as a call does, through the earpiece
     */
    public void playVoice(String path, boolean earpiece) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(earpiece ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer == player) {
                    stop();
                    if (onVoicePlayCompletionListener != null) {
                        onVoicePlayCompletionListener.OnVoicePlayCompletion();
                    }
                }
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            mediaPlayer = player;
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "play " + path + " failed: " + e);
            player.release();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
        }
    }
}
