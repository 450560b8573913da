/*
 * Backs a list of voice attachments plus one trailing add cell, and plays a voice when its cell is
 * tapped. The adapter keeps the list it is given, so a caller that edits that list and then calls
 * notifyDataSetChanged sees the change here. Playback goes through its own VoicePlayManager, whose
 * callbacks find the attachment by key, update its state and redraw; destroy stops playback and
 * detaches before the adapter is dropped. Delete and add taps are passed out through
 * OnAudioListener.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.util.LinkUtils;

import java.util.ArrayList;
import java.util.List;

public class TiebaAudioEditAdapter extends BaseAdapter implements View.OnClickListener, VoicePlayManager.OnVoiceListener {
    protected LayoutInflater inflater;
    private Context mContext;
    private int resource;
    private List<SocialAttachment> list;
    private OnAudioListener onAudioListener;
    private int maxCount = 0;
    /**
     * The two view types returned by getItemViewType; getViewTypeCount returns 2 to match, so a
     * recycled add cell is never handed to an attachment row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_BUTTON = 1;
    private VoicePlayManager voicePlayManager;


    @Override
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * A null list is replaced by an empty one owned by the adapter; otherwise the caller's list is
     * used as is, not copied.
     */
    public TiebaAudioEditAdapter(Context context, int resource, List<SocialAttachment> objects) {
        mContext = context;
        this.resource = resource;
        list = objects;
        if (list == null) {
            list = new ArrayList<SocialAttachment>();
        }
        init();
    }

    public TiebaAudioEditAdapter(Context context, List<SocialAttachment> objects) {
        this(context, R.layout.view_tieba_edit_audio_item, objects);
    }

    private View.OnClickListener onAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onAudioListener != null) {
                onAudioListener.onAdd();
            }
        }
    };

    private View.OnClickListener onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView.
            int position = (Integer) v.getTag();
            if (onAudioListener != null) {
                onAudioListener.onDelete(position);
            }
        }
    };

    private View.OnClickListener onPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            SocialAttachment item = getItem(position);
            if (item != null) {
                String[] urls = new String[getCount()];
                for (int i = 0; i < getCount(); i++) {
                    urls[i] = getItem(i).getPictureUrl();
                }
                LinkUtils.openPicture(getContext(), item.getPictureUrl(), urls);
            }
        }
    };

    @Override
    public int getCount() {
        // One extra cell for the add button unless a positive maxCount has been reached: with
        // maxCount 3, two items give 3 cells, three items give 3 cells and no add cell; maxCount 0
        // always adds it.
        int count = list.size();
        if (maxCount <= 0 || count < maxCount) {
            count++;
        }
        return count;
    }

    public Context getContext() {
        return mContext;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position past the last attachment is the add cell, which getCount allows only
        // once, at the end.
        return position >= list.size() ? TYPE_BUTTON : TYPE_ITEM;
    }

    private void init() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        voicePlayManager = new VoicePlayManager(true);
        // Registers this adapter so the play and download callbacks below update the rows.
        voicePlayManager.addVoiceListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        ViewHolder holder;
        if (itemViewType == TYPE_ITEM) {
            if (convertView == null) {
                // Row views are built once per recycled view; click listeners are attached here
                // and only the position tags are refreshed on reuse.
                convertView = inflater.inflate(resource, null, false);
                holder = new ViewHolder();

                holder.pb_waite = (ProgressBar) convertView.findViewById(R.id.list_item_progress);
                holder.tv_time = (TextView) convertView.findViewById(R.id.list_item_text);
                holder.v_delete = convertView.findViewById(R.id.list_item_delete);
                holder.v_picture = convertView.findViewById(R.id.list_item_pic);
                holder.v_delete.setOnClickListener(onDeleteClick);
                // Tapping the picture area goes to this adapter's onClick, which plays the
                // attachment.
                holder.v_picture.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SocialAttachment item = getItem(position);
            holder.v_delete.setTag(position);
            // Shows the attachment's width value followed by a double-quote mark.
            holder.tv_time.setText(item.getWidth() + "\"");
            holder.v_picture.setTag(position);
        } else {
            if (convertView == null) {
                // The add cell has no holder and no per-position data, so a recycled one is
                // returned unchanged.
                convertView = inflater.inflate(R.layout.view_tieba_audio_additem, null, false);
                convertView.findViewById(R.id.list_item_icon).setOnClickListener(onAddClick);
            }
        }
        return convertView;
    }

    @Override
    public SocialAttachment getItem(int position) {
        // Null for the add cell position, which is why callers check before use.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    interface OnAudioListener {
        void onAdd();

        void onDelete(int position);
    }


    public void setOnAudioListener(OnAudioListener onAudioListener) {
        this.onAudioListener = onAudioListener;
    }


    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        // Redraws because the limit changes getCount and whether the add cell appears.
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        SocialAttachment item = getItem(position);
        if (item != null) {
            play(item);
        }
    }


    private void play(SocialAttachment item) {
        voicePlayManager.play(item);
    }

    /**
     * Linear search by key used by the playback callbacks; an empty or null key returns null
     * without scanning.
     */
    private SocialAttachment getItem(String keyId) {
        if (!TextUtils.isEmpty(keyId)) {
            for (SocialAttachment item : list) {
                if (item.equals(keyId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void destroy() {
        // Stops sound and unhooks this adapter so later callbacks no longer touch its list.
        voicePlayManager.stopPlay();
        voicePlayManager.removeVoiceListener(this);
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
    public void onPlayComplete(String s) {
        SocialAttachment item = getItem(s);

        if (item != null) {
            item.setState(SocialAttachment.STATE_STOP);
            notifyDataSetChanged();
        }
    }


    @Override
    public void onDownLoad(String s) {
        SocialAttachment item = getItem(s);

        if (item != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDownLoadComplete(String s) {
        SocialAttachment item = getItem(s);

        // Playback is started again only for an attachment still in the playing state; others just
        // finish downloading.
        if (item != null && item.getState() == SocialAttachment.STATE_PLAYING) {
            play(item);
        }
    }

    @Override
    public void onDownLoadError(String s) {
        SocialAttachment item = getItem(s);

        if (item != null) {
            notifyDataSetChanged();
        }
    }


    private final class ViewHolder {
        View v_delete;
        View v_picture;
        TextView tv_time;
        ProgressBar pb_waite;

    }


}
