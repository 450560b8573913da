/*
 * Coordinates playback of voice attachments. A play request either toggles the tapped item off or
 * starts it, first stopping whatever was playing and marking that item complete. If the audio file
 * is not on disk it is downloaded, and a successful download restarts the same item on the UI
 * thread. Listeners in a static list hear play, completion and download events by key id, and a
 * single static playingItem is shared by all instances. In auto-play mode a playlist with a cursor
 * lets a natural end of playback advance to the next entry, and the proximity sensor switches
 * between earpiece and speaker by restarting the current item.
 */
package com.valdevio.im.widget.tieba;

import android.text.TextUtils;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.ronglian.EC51.MediaPlayTools;
import com.valdevio.im.util.DownloadUtil;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音播放状态管理类
 */
public class VoicePlayManager implements MediaPlayTools.OnVoicePlayCompletionListener, DownloadUtil.OnDownloadListener, ProximityManager.OnProximtyListener {
    private static final String TAG = "VoicePlayManager";
    private static VoicePlayManager instance;
    /**
     * Static, so a listener added through any instance receives events caused by every other
     * instance; it stays in the list until removeVoiceListener is called.
     */
    private static ArrayList<OnVoiceListener> voiceListenerList = new ArrayList<>();
    /**
     * Static as well, so at most one item counts as playing app-wide, whichever instance started
     * it.
     */
    private static SocialAttachment playingItem;   //当前播放目标

    public interface OnVoiceListener {
        void onPlay(String keyId);

        void onPlayComplete(String keyId);

        void onDownLoad(String keyId);

        void onDownLoadComplete(String keyId);

        void onDownLoadError(String keyId);
    }

    /**
     * Read only when playVoice starts, so a change takes effect only through replay().
     */
    private boolean isEarpiece = false;  // 是否是听筒播放
    private ProximityManager proximityManager;

    /**
     * Cursor into playList, kept up to date only when autoPlay is on; onPlayComplete advances it
     * after a natural finish.
     */
    private int playIndex = 0;
    private boolean autoPlay = false;
    private ArrayList<SocialAttachment> playList = new ArrayList<>();

    public VoicePlayManager(boolean autoPlay) {
        this.autoPlay = autoPlay;
        proximityManager = ProximityManager.getInstance();
    }

    /**
     * Lazily creates a shared manager with autoPlay off, so its playlist never drives
     * auto-advance.
     */
    public static VoicePlayManager getInstance() {
        if (instance == null) {
            instance = new VoicePlayManager(false);
        }
        return instance;
    }

    /**
     * Null or empty input is ignored; entries are appended as given, including duplicates.
     */
    public void addPlayList(List<SocialAttachment> items) {
        if (items != null && items.size() > 0) {
            playList.addAll(items);
        }
    }

    public void clearPlayList() {
        playList.clear();
    }

    public boolean checkPlaying() {
        return playingItem != null;
    }

    /**
     * An index at or past the end is ignored, and a negative index is not accepted. This path does
     * not start the proximity listener or move playIndex; onPlayComplete has already advanced the
     * cursor before calling it.
     */
    public void play(int index) {
        if (index < playList.size()) {
            LogUtil.d(TAG, "playIndex:" + playIndex + ",playListSize:" + playList.size());
            SocialAttachment item = playList.get(index);
            playAction(item);
        }
    }

    public void play(SocialAttachment voiceData) {
        if (voiceData != null) {
            // Finds the item's position by key id so auto-advance continues from it. For example,
            // with keys A, B, C, tapping B sets playIndex to 1 and its completion plays C; an
            // unknown D is appended and gets index 3.
            if (autoPlay) {
                int index = -1;
                for (int i = 0; i < playList.size(); i++) {
                    if (voiceData.getKeyId().equals(playList.get(i).getKeyId())) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    playList.add(voiceData);
                    index = playList.size() - 1;
                }
                playIndex = index;
                LogUtil.d(TAG, "playIndex:" + playIndex + ",playListSize:" + playList.size());
            }
            proximityManager.startListener(AppManager.getContext(), this);
            playAction(voiceData);
        }
    }

    // 状态: 0 空闲, 1 下载中, 2 播放中
    private void playAction(SocialAttachment voiceData) {
        // Acts as a toggle on the item's state: STOP starts it, PLAYING stops it, and an item
        // still downloading falls through both branches, so a tap during download does nothing.
        if (voiceData.getState() == SocialAttachment.STATE_STOP) {
            // 开始播放
            voiceData.setState(SocialAttachment.STATE_PLAYING);
            MediaPlayTools mediaPlayTools = MediaPlayTools.getInstance();
            // The previous item is completed without auto-advance, so switching items never
            // triggers auto-advance to the next entry.
            if (mediaPlayTools.isPlaying()) {
                mediaPlayTools.stop();
            }
            // The previous item is only reset and announced, so the proximity listener keeps
            // running for the new item.
            if (playingItem != null && playingItem != voiceData) {
                callPlayComplete(playingItem);
            }
            playingItem = voiceData;

            String fileName = getFilePath(voiceData);
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.exists()) {
                    mediaPlayTools.setOnVoicePlayCompletionListener(this);
                    mediaPlayTools.playVoice(fileName, isEarpiece);
                    onPlay(voiceData);
                } else {
                    // playingItem already points at this item, which is how onDownLoadComplete
                    // recognises it and starts playback once the file arrives.
                    startDownload(voiceData);
                }
            }
        } else if (voiceData.getState() == SocialAttachment.STATE_PLAYING) {
            // 结束播放
            voiceData.setState(SocialAttachment.STATE_STOP);

            if (playingItem != null) {
                // Compared by key rather than identity, so a different object for the same
                // attachment still stops the real playback.
                if (voiceData.getKeyId().equals(playingItem.getKeyId())) {
                    stopPlay();
                    LogUtil.d(TAG, "StopPlaying:" + voiceData.getKeyId());
                } else {
                    // A stale PLAYING item that is not the current one is just reset, announced
                    // and the proximity listener stopped.
                    onPlayComplete(voiceData, false);
                    LogUtil.d(TAG, "StopNoPlaying:" + voiceData.getKeyId());
                }
            } else {
                onPlayComplete(voiceData, false);
                LogUtil.d(TAG, "StopNoPlaying:" + voiceData.getKeyId());
            }
        }
    }

    /**
     * 重新播放
     */
    public void replay() {
        if (playingItem != null) {
            SocialAttachment item = playingItem;
            // stopPlayAction clears playingItem and sets the state to STOP, so playAction then
            // takes its start branch and plays from the beginning with the current isEarpiece. The
            // proximity listener is left running, unlike stopPlay.
            stopPlayAction();
            playAction(item);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        proximityManager.stopListener();
        stopPlayAction();
    }

    private void stopPlayAction() {
        MediaPlayTools mediaPlayTools = MediaPlayTools.getInstance();
        if (mediaPlayTools.isPlaying()) {
            mediaPlayTools.stop();
        }
        if (playingItem != null) {
            this.callPlayComplete(playingItem);
            playingItem = null;
        }
    }

    private void startDownload(SocialAttachment voiceData) {
        // Skips queueing the item again when it is already marked as downloading.
        if (voiceData.getState() != SocialAttachment.STATE_DOWNLONGING) {
            voiceData.setState(SocialAttachment.STATE_DOWNLONGING);
            // The key id is the download key, which onSucceed and onError hand back to identify
            // the item.
            DownloadUtil.getInstance().addDownload(voiceData.getKeyId(), voiceData.getFileUrl(), voiceData.getFilePath(), this);
            onDownLoad(voiceData);
        }
    }

    public void addVoiceListener(OnVoiceListener onVoiceListener) {
        if (onVoiceListener != null) {
            voiceListenerList.add(onVoiceListener);
        }
    }

    public void removeVoiceListener(OnVoiceListener onVoiceListener) {
        if (onVoiceListener != null) {
            voiceListenerList.remove(onVoiceListener);
        }
    }

    private void callPlayComplete(SocialAttachment voiceData) {
        LogUtil.d(TAG, "onPlayComplete:" + voiceData.getKeyId());
        // State is reset before listeners run, so they observe STOP.
        voiceData.setState(SocialAttachment.STATE_STOP);

        for (OnVoiceListener onVoiceListener : voiceListenerList) {
            onVoiceListener.onPlayComplete(voiceData.getKeyId());
        }
    }

    private void onPlayComplete(SocialAttachment voiceData, boolean autoNext) {
        if (voiceData != null) {
            voiceData.setState(SocialAttachment.STATE_STOP);
            callPlayComplete(voiceData);
            // autoNext is true only from OnVoicePlayCompletion. With three entries, finishing
            // index 2 makes playIndex 3, which is not below 3, so the sensor stops instead of
            // playing.
            if (autoNext && autoPlay) {
                playIndex++;
                if (playIndex < playList.size()) {
                    play(playIndex);
                } else {
                    //结束距离感应监听
                    proximityManager.stopListener();
                }
            } else {
                //结束距离感应监听
                proximityManager.stopListener();
            }
        }
    }

    private void onPlay(SocialAttachment voiceData) {
        // With no listeners registered, the state is left as playAction set it.
        if (voiceData != null && !voiceListenerList.isEmpty()) {
            voiceData.setState(SocialAttachment.STATE_PLAYING);

            for (OnVoiceListener onVoiceListener : voiceListenerList) {
                onVoiceListener.onPlay(voiceData.getKeyId());
            }
        }
    }

    private void onDownLoad(SocialAttachment voiceData) {
        if (voiceData != null && !voiceListenerList.isEmpty()) {
            for (OnVoiceListener onVoiceListener : voiceListenerList) {
                onVoiceListener.onDownLoad(voiceData.getKeyId());
            }
        }
    }

    private void onDownLoadComplete(final String keyId) {
        // Posted to the UI thread through the application, where it runs alongside tap handling
        // and list refreshes.
        AppManager.getImApplication().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playingItem != null && playingItem.getKeyId().equals(keyId)) {
                    // The item is in the downloading state here; resetting it to STOP makes
                    // playAction take its start branch and play the new file.
                    playingItem.setState(SocialAttachment.STATE_STOP);
                    playAction(playingItem);
                } else if (!voiceListenerList.isEmpty()) {
                    for (OnVoiceListener onVoiceListener : voiceListenerList) {
                        onVoiceListener.onDownLoadComplete(keyId);
                    }
                }
            }
        });
    }

    private void onDownLoadError(final String keyId) {
        AppManager.getImApplication().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed download for the current item clears it and stops the sensor; listeners
                // are told of the error in every case.
                if (playingItem != null && playingItem.getKeyId().equals(keyId)) {
                    playingItem.setState(SocialAttachment.STATE_STOP);
                    playingItem = null;
                    proximityManager.stopListener();
                }
                if (!voiceListenerList.isEmpty()) {
                    for (OnVoiceListener onVoiceListener : voiceListenerList) {
                        onVoiceListener.onDownLoadError(keyId);
                    }
                }
            }
        });
    }

    /**
     * Derives the local path from the URL once and stores it on the item, so the existence check
     * and the download use the same path.
     */
    private String getFilePath(SocialAttachment item) {
        if (TextUtils.isEmpty(item.getFilePath())) {
            item.setFilePath(FileUtils.getInstance().getVoiceFileName(item.getFileUrl()));
        }
        return item.getFilePath();
    }

    @Override
    public void OnVoicePlayCompletion() {
        // playingItem is cleared first so that, when auto-advance calls playAction, the finished
        // item is not announced complete a second time.
        SocialAttachment item = playingItem;
        playingItem = null;
        onPlayComplete(item, true);
    }

    @Override
    public void onSucceed(String key, String filename) {
        onDownLoadComplete(key);
    }

    @Override
    public void onError(String key) {
        onDownLoadError(key);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Switches to the earpiece and restarts the current item from the start; nothing happens if no
     * item is playing.
     */
    @Override
    public void onNear() {
        isEarpiece = true;
        replay();
    }

    @Override
    public void onLeave() {
        isEarpiece = false;
        replay();
    }

    @Override
    public void onListenerStop() {
        // Only resets the flag, without restarting playback.
        isEarpiece = false;
    }
}
