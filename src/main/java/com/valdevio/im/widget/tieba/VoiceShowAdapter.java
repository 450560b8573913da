/*
 * Shows a list of voice attachments as clickable bubbles whose width grows with duration, with a
 * spinner while downloading and an animation while playing. A click hands the item to a
 * VoicePlayManager, which the adapter registers with as a listener in the constructor or
 * setPlayManager. Each callback finds the item by key id in the adapter's own list, adjusts its
 * state and refreshes the rows. destroy stops playback and unregisters, since the manager keeps
 * listeners in a static list.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音展示控件适配器类
 */
public class VoiceShowAdapter extends BaseAdapter implements VoicePlayManager.OnVoiceListener, View.OnClickListener {
    private static final String TAG = "VoiceShowAdapter";
    protected LayoutInflater inflater;
    private Context mContext;
    private List<SocialAttachment> items;
    private int maxLeng = 0;
    private int minLeng = 0;
    private int voicePartWidth = 0;
    private int voiceDefaultImg = 0;
    private Object tag;

    private VoicePlayManager voicePlayManager;

    public VoiceShowAdapter(Context context, List<SocialAttachment> objects, VoicePlayManager voicePlayManager) {
        this.mContext = context;
        this.items = objects;
        if (items == null) {
            items = new ArrayList<>();
        }
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.maxLeng = context.getResources().getDimensionPixelOffset(R.dimen.tieba_voice_maxleng);
        this.minLeng = context.getResources().getDimensionPixelOffset(R.dimen.tieba_voice_minleng);
        // Splits the width range into 13 steps; with maxLeng 200 and minLeng 70 each step is 10
        // px, with integer division dropping any remainder.
        this.voicePartWidth = (maxLeng - minLeng) / 13;
        this.voiceDefaultImg = R.drawable.tieba_voice3;

        this.voicePlayManager = voicePlayManager;
        // Without a manager, the shared instance is used, which has auto-play off.
        if (this.voicePlayManager == null) {
            this.voicePlayManager = VoicePlayManager.getInstance();
        }
        this.voicePlayManager.addVoiceListener(this);
    }

    public VoiceShowAdapter(Context context, List<SocialAttachment> objects) {
        this(context, objects, null);
    }

    /**
     * Null is ignored; the old manager is unregistered first so events are not received from both.
     */
    public void setPlayManager(VoicePlayManager voicePlayManager) {
        if (voicePlayManager != null) {
            if (this.voicePlayManager != null) {
                this.voicePlayManager.removeVoiceListener(this);
            }
            this.voicePlayManager = voicePlayManager;
            this.voicePlayManager.addVoiceListener(this);
        }
    }

    public void setItems(List<SocialAttachment> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SocialAttachment getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear search returning the first item with a matching key, or null for an empty key or no
     * match.
     */
    private SocialAttachment getItem(String keyId) {
        if (!TextUtils.isEmpty(keyId)) {
            for (SocialAttachment voiceData : items) {
                if (voiceData.getKeyId().equals(keyId)) {
                    return voiceData;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_tieba_voice, null, false);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tieba_voice_time);
            holder.iv_play = (ImageView) convertView.findViewById(R.id.tieba_voice_play);
            holder.pb_wait = (ProgressBar) convertView.findViewById(R.id.tieba_voice_progress);
            holder.v_block = convertView.findViewById(R.id.tieba_voice);
            // One click listener serves all rows; the position is stored in the view's tag at each
            // bind because recycled views move between positions.
            holder.v_block.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SocialAttachment item = getItem(position);

        holder.v_block.setTag(position);
        // getWidth holds the duration, shown with a seconds mark, and is turned into a pixel
        // width.
        holder.v_block.getLayoutParams().width = buildVoiceWidth(item.getWidth());
        holder.tv_time.setText(item.getWidth() + "\"");

        if (item.getState() == SocialAttachment.STATE_PLAYING) {
            holder.pb_wait.setVisibility(View.GONE);
            // The holder's animation is set only when the view shows some other drawable, but it
            // is started on every bind.
            if (!(holder.iv_play.getDrawable() instanceof AnimationDrawable)) {
                if (holder.animationDrawable == null) {
                    holder.animationDrawable = getVoiceToPlayingIcon();
                }
                holder.iv_play.setImageDrawable(holder.animationDrawable);
            }
            holder.animationDrawable.start();
        } else if (item.getState() == SocialAttachment.STATE_DOWNLONGING) {
            holder.pb_wait.setVisibility(View.VISIBLE);
        } else {
            // Stops any animation so a recycled row does not keep animating, then restores the
            // still icon.
            if (holder.animationDrawable != null) {
                holder.animationDrawable.stop();
            }
            holder.iv_play.setImageResource(voiceDefaultImg);
            holder.pb_wait.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onPlay(String keyId) {
        SocialAttachment item = getItem(keyId);
        if (item != null) {
            item.setState(SocialAttachment.STATE_PLAYING);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayComplete(String keyId) {
        SocialAttachment item = getItem(keyId);
        if (item != null) {
            item.setState(SocialAttachment.STATE_STOP);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDownLoad(String keyId) {
        // The state is not changed here; the row shows whatever state the item in this list
        // already has.
        SocialAttachment item = getItem(keyId);
        if (item != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDownLoadComplete(String keyId) {
        SocialAttachment item = getItem(keyId);
        if (item != null) {
            // Reset to STOP so the spinner is hidden on the next bind.
            item.setState(SocialAttachment.STATE_STOP);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDownLoadError(String keyId) {
        SocialAttachment item = getItem(keyId);
        if (item != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the position written in getView.
        int position = (Integer) v.getTag();
        SocialAttachment item = getItem(position);
        if (item != null) {
            voicePlayManager.play(item);
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void destroy() {
        // Stops the globally playing item, even one started by another adapter sharing the
        // manager.
        voicePlayManager.stopPlay();
        voicePlayManager.removeVoiceListener(this);
    }

    private AnimationDrawable getVoiceToPlayingIcon() {
        return (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.tieba_voice_ami);
    }

    /**
     * Worked with minLeng 70, step 10, maxLeng 200: 2 seconds gives 70, 5 gives 100, 9 gives 140,
     * 10 gives 70 + 10 × 8 = 150, 59 gives 190, and 60 or more gives 200.
     */
    private int buildVoiceWidth(int timeLength) {
        int voiceWidth;
        if (timeLength <= 2) {
            voiceWidth = minLeng;
        } else if (timeLength < 10) {
            voiceWidth = minLeng + (voicePartWidth * (timeLength - 2));
        } else if (timeLength < 60) {
            voiceWidth = minLeng + (voicePartWidth * ((timeLength / 10) + 7));
        } else {
            voiceWidth = maxLeng;
        }

        // Caps the result at maxLeng.
        if (voiceWidth > maxLeng) {
            voiceWidth = maxLeng;
        }
        return voiceWidth;
    }

    private final class ViewHolder {
        TextView tv_time;
        ImageView iv_play;
        ProgressBar pb_wait;
        View v_block;
        AnimationDrawable animationDrawable;
    }
}
