/*
 * Shows friend requests in a list, one row per AddFriendRecord. getView binds the message and
 * status itself, then asks the shared account DataLoaderManger to load the sender's account. The
 * onAccountListener callback fills the sender's name and avatar into the row, finding its
 * ViewHolder through the view's tag. Pending requests show an action button tagged with the row
 * position, and onClick turns that position back into a record for the registered
 * OnActionListener.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 新好友
 */
public class NewFriendAdapter extends ArrayAdapter<AddFriendRecord> implements View.OnClickListener {
    /**
     * Shared loader taken from ImAccountManager; it hands a loaded account back to
     * onAccountListener together with the row view that was passed to loadData.
     */
    private DataLoaderManger accountManager;
    private OnActionListener onActionListener;
    private Context mContext;
    protected LayoutInflater inflater;
    /**
     * All three load callbacks run the same binding, so the row shows whatever account object is
     * available at start, after loading or on error. A null account or view leaves the row's name
     * and avatar unchanged.
     */
    private OnLoadListener onAccountListener = new OnLoadListener() {
        private void setupHolder(View view, Object item){
            ImAccount entity=(ImAccount)item;
            if (entity!=null&&view!=null){
                // Relies on getView having stored the ViewHolder as the tag before loadData is
                // called with this view.
                ViewHolder holder=(ViewHolder) view.getTag();
                holder.tv_title.setText(entity.getName());
                // imageLoader and userIconOpt are declared below, but field initializers finish
                // before the constructor returns, so both are set by the time any callback fires.
                imageLoader.displayImage(entity.getHead150(), holder.iv_icon, userIconOpt);
            }
        }
        @Override
        public void onStart(View view, Object item) {
            setupHolder(view, item);
        }

        @Override
        public void onLoaded(View view, Object item) {
            setupHolder(view, item);
        }

        @Override
        public void onError(View view, Object item) {
            setupHolder(view, item);
        }
    };
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions userIconOpt = ImageLoadUtils.getUserOpt();

    public NewFriendAdapter(Context context, List<AddFriendRecord> items){
        super(context, R.layout.list_item_new_friend, items);
        mContext=context;
        accountManager=ImAccountManager.getInstance().getDataLoaderManger();
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Reuses convertView when one is given, and creates and tags a ViewHolder only for newly
     * inflated rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied to the row.
            convertView=inflater.inflate(R.layout.list_item_new_friend, null, false);
            holder=new ViewHolder();
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_status=(TextView)convertView.findViewById(R.id.new_friend_status);
            holder.btn_action=convertView.findViewById(R.id.btn_new_friend_pass);

            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }

        final AddFriendRecord msgDto=getItem(position);
        // Passes the row view itself so the loader's callback can reach the holder through its
        // tag.
        accountManager.loadData(convertView,msgDto.getSenderId(), onAccountListener);
        holder.tv_text.setText(msgDto.getMessage());
        // Only unhandled requests get the action button; every other status hides it and shows a
        // text label instead.
        if (msgDto.getStatus()==AddFriendRecord.STATUS_UNDO){
            holder.btn_action.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.GONE);

            // Stores the position so the one shared click handler, this adapter, can tell which
            // row was tapped.
            holder.btn_action.setTag(position);
            holder.btn_action.setOnClickListener(this);

        }
        else{
            holder.btn_action.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.VISIBLE);
            // Unknown status values blank the label, so a recycled row never keeps the previous
            // row's text.
            switch (msgDto.getStatus()){
                case AddFriendRecord.STATUS_PASS: holder.tv_status.setText(R.string.tips_new_friend_pass);break;
                case AddFriendRecord.STATUS_REJECT: holder.tv_status.setText(R.string.tips_new_friend_reject);break;
                case AddFriendRecord.STATUS_IGNORE: holder.tv_status.setText(R.string.tips_new_friend_ignore);break;
                default:holder.tv_status.setText("");
            }
            if (msgDto.getStatus()==AddFriendRecord.STATUS_PASS){
                holder.tv_status.setText(R.string.tips_new_friend_pass);
            }
            else if (msgDto.getStatus()==AddFriendRecord.STATUS_REJECT){
                holder.tv_status.setText(R.string.tips_new_friend_reject);
            }
        }

        return convertView;
    }


    @Override
    public void onClick(View v) {
        if (onActionListener!=null){
            // The tag is the boxed position set in getView and is unboxed here.
            int position=(int)v.getTag();
            AddFriendRecord item=getItem(position);
            onActionListener.onAction(item);
        }
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    private static class ViewHolder{
        TextView tv_title;
        TextView tv_text;
        ImageView iv_icon;
        TextView tv_status;
        View btn_action;
    }

    /**
     * Implemented by the hosting screen to act on a pending request when its button is tapped.
     */
    public interface OnActionListener
    {
        void onAction(AddFriendRecord item);
    }
}
