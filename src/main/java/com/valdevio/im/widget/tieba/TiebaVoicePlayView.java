/*
 * Shows one voice attachment as a block whose width grows with the recording length, plus a label
 * showing that length in seconds. As a VoicePlayManager.OnVoiceListener it reacts to play and
 * download events, but only to those whose id equals the attachment's key id. It starts or stops a
 * cached playing animation, shows a spinner while downloading, and resets the attachment to
 * stopped when a download fails. The attachment's width value is used as the length in seconds for
 * both the label and the block width.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.util.FileUtils;

public class TiebaVoicePlayView extends RelativeLayout implements VoicePlayManager.OnVoiceListener {

    private SocialAttachment item;

    private TextView tv_time;
    private ImageView iv_play;
    private ProgressBar pb_wait;

    private AnimationDrawable toPlayingIcon;

    private View v_block;

    private int maxLeng = 0;
    private int minLeng = 0;
    private int voicePartWidth = 0;

    public TiebaVoicePlayView(Context context) {
        super(context);
        init(null);
    }

    public TiebaVoicePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TiebaVoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    private void init(AttributeSet attrs)
    {
        maxLeng = getContext().getResources().getDimensionPixelOffset(R.dimen.tieba_voice_maxleng);
        minLeng = getContext().getResources().getDimensionPixelOffset(R.dimen.tieba_voice_minleng);
        // Integer division splits the range into 13 equal steps. For example, max 260 and min 130
        // give a step of 10.
        voicePartWidth = (maxLeng - minLeng)/13;

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_tieba_voice, this, true);

        tv_time = (TextView) findViewById(R.id.tieba_voice_time);
        iv_play = (ImageView) findViewById(R.id.tieba_voice_play);
        pb_wait = (ProgressBar) findViewById(R.id.tieba_voice_progress);
        v_block = findViewById(R.id.tieba_voice);

        // This keeps item non-null before setData is first called.
        item = new SocialAttachment();
    }

    private void setupView()
    {
        tv_time.setText(item.getWidth() + "\"");
    }


    /**
     * item must not be null, since its width is read right away.
     */
    public void setData(SocialAttachment item)
    {
        this.item = item;
        tv_time.setText(item.getWidth() + "\"");
        v_block.getLayoutParams().width = buildVoiceWidth(item.getWidth());
    }

    /**
     * Tiers, with min 130 and step 10: 2 seconds or less gives 130; 5 seconds gives 130 + 10 * 3 =
     * 160; 25 seconds gives 130 + 10 * (2 + 7) = 220; 60 seconds or more keeps maxLeng. Negative
     * values fall into the first tier.
     */
    private int buildVoiceWidth(int time)
    {
        int width = maxLeng;
        if(time <= 2){
            width = minLeng;
        }
        else if(time < 10){
            width = minLeng + voicePartWidth * (time - 2);
        }
        else if(time < 60){
            width = minLeng + voicePartWidth * (time/10 + 7);
        }

        // Caps the result so that no tier goes past maxLeng.
        if (width > maxLeng){
            width = maxLeng;
        }

        return width;
    }

    public void play()
    {
    }


    private void playAnimation(){
        AnimationDrawable drawable = getVoiceToPlayingIcon();
        iv_play.setImageDrawable(drawable);
        drawable.start();
    }

    private void stopAnimation()
    {
        if(toPlayingIcon != null){
            toPlayingIcon.stop();
        }
    }

    /**
     * The drawable is loaded once and cached, so stopAnimation stops the same one that
     * playAnimation started. Before the first play it is null, and stopping does nothing.
     */
    private AnimationDrawable getVoiceToPlayingIcon()
    {
        if(toPlayingIcon == null){
            toPlayingIcon = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.voice_to_icon);
        }
        return toPlayingIcon;
    }


    private String getFilePath()
    {
        // A local file name is derived from the file URL only once and stored back on the
        // attachment.
        if(TextUtils.isEmpty(item.getFilePath()))
        {
            item.setFilePath(FileUtils.getInstance().getVoiceFileName(item.getFileUrl()));
        }
        return item.getFilePath();
    }

    @Override
    public void onPlay(String keyId) {
        // Each callback acts only when the event id equals this attachment's key id, so many views
        // can share one manager.
        if(item.getKeyId().equals(keyId))
        {
            playAnimation();
        }
    }

    @Override
    public void onPlayComplete(String id) {
        if(item.getKeyId().equals(id))
        {
            stopAnimation();
        }
    }

    @Override
    public void onDownLoad(String id) {
        if(item.getKeyId().equals(id))
        {
            pb_wait.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDownLoadComplete(String id) {
        if(item.getKeyId().equals(id))
        {
            pb_wait.setVisibility(GONE);
            // When the download finishes while the attachment is marked as playing, play() is
            // called again.
            if(item.getState() == SocialAttachment.STATE_PLAYING) {
                play();
            }
        }
    }

    @Override
    public void onDownLoadError(String id) {
        if(item.getKeyId().equals(id)) {
            pb_wait.setVisibility(GONE);
            // Resetting to stopped means a later completion event will not trigger play().
            item.setState(SocialAttachment.STATE_STOP);
        }
    }

    public void destroy ()
    {
    }
}
