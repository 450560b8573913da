/*
 * Binds a list of Tieba items to rows that show a name, attention and topic counts, contents, an
 * icon and one action button. Each row is inflated once from the layout resource and reused
 * through a ViewHolder kept in its tag, and every getView call binds the row's data again. All
 * action buttons use this adapter as their click listener. The row position stored in the button's
 * tag goes to an optional OnActionListener, which decides what the click does.
 */
package com.valdevio.im.adapter.tieba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IntentTiebaAdapter extends ArrayAdapter<Tieba> implements View.OnClickListener {

    private Context mContext;
    private int resource;

    private ImageLoader imageLoader;
    private DisplayImageOptions iconOpt;

    /**
     * Uses the intent-style row layout. The three-argument constructor accepts another layout, but
     * that layout must contain the same view ids with the same view types.
     */
    public IntentTiebaAdapter(Context context, List<Tieba> objects) {
        this(context, R.layout.list_item_tieba_intent, objects);
    }

    public IntentTiebaAdapter(Context context, int textViewResourceId, List<Tieba> objects) {
        super(context, textViewResourceId, objects);

        this.resource = textViewResourceId;
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
        iconOpt = ImageLoadUtils.getPicIconOpt();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;

        if(view==null){
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(this.resource, null);
            vh.tv_title = (TextView) view.findViewById(R.id.list_item_title);
            vh.tv_text = (TextView) view.findViewById(R.id.list_item_text);
            vh.tv_content = (TextView) view.findViewById(R.id.list_item_content);
            vh.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            vh.btn_action = (Button) view.findViewById(R.id.list_item_button);
            // The listener is attached only when a row is first inflated. Recycled rows keep it,
            // so only the button's tag has to be refreshed below.
            vh.btn_action.setOnClickListener(this);
            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }

        Tieba item = getItem(i);
        // Set on every bind because a recycled button may still carry the position of the row it
        // showed before.
        vh.btn_action.setTag(i);

        vh.tv_title.setText(item.getName());
        vh.tv_text.setText(getContext().getString(R.string.tieba_attentcount, item.getAttentionCount(), item.getTopicCount()));
        vh.tv_content.setText(item.getContents());
        imageLoader.displayImage(item.getIcon(), vh.iv_icon, iconOpt);

        // Cancel takes precedence, so the button reads cancel-attention when both flags are
        // nonzero. INVISIBLE, unlike GONE, keeps the button's space in the row.
        if(item.getRight().getCanCancelAttention()!=0){
            vh.btn_action.setVisibility(View.VISIBLE);
            vh.btn_action.setText(R.string.cancel_attention);
        } else if(item.getRight().getCanAttention()!=0){
            vh.btn_action.setVisibility(View.VISIBLE);
            vh.btn_action.setText(R.string.attention);
        }else {
            vh.btn_action.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private OnActionListener onActionListener;
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
    @Override
    public void onClick(View view) {
        // Reads the position written in getView. The click is ignored when no listener is set.
        int position = (Integer) view.getTag();
        if(onActionListener!=null){
            onActionListener.onAttention(position);
        }

    }


    static public interface OnActionListener{
        // 关注
        public void onAttention(int position);
    }

    private static class ViewHolder{
        TextView tv_title;
        TextView tv_text;
        TextView tv_content;
        ImageView iv_icon;
        Button btn_action;
    }

}
