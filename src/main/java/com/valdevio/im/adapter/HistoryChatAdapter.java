/*
 * Lists chat messages from an IMChatMessageList, one row per message, with the message content and
 * a short form of its date. The sender's name and avatar are requested by sender id through the
 * account data loader. The listener writes them into the row's ViewHolder, which it finds in the
 * view's tag. updateList swaps in a new list and redraws.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HistoryChatAdapter extends BaseAdapter {

	private static class ViewHolder {
		TextView title;
		TextView content;
		TextView date;
		ImageView icon;
	}

	private Context context;

	private LayoutInflater inflater;

	/**
	 * items is never null, because the constructor and updateList both replace null with an empty
	 * IMChatMessageList.
	 */
	private IMChatMessageList items;

	private ImApplication imApplication;

    private ImageLoader imageLoader;
    private DisplayImageOptions userIconOpt;

	private DateUtils dateUtils;

    /**
     * The account loader comes from the ImAccountManager singleton and is shared by all rows.
     */
    private DataLoaderManger accountManager;

	public HistoryChatAdapter(Context context, IMChatMessageList items) {
        if(items == null){
	        items = new IMChatMessageList();
        }
		this.dateUtils = DateUtils.getInstance(context);
        this.accountManager = ImAccountManager.getInstance().getDataLoaderManger();
		this.dateUtils = DateUtils.getInstance(context);
		this.items = items;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imApplication = (ImApplication) context.getApplicationContext();
        this.imageLoader = ImageLoader.getInstance();
        this.userIconOpt = ImageLoadUtils.getUserOpt();
	}

	public void updateList(IMChatMessageList list){
        if(list == null){
            list = new IMChatMessageList();
        }
        this.items = list;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public IMChatMessage getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable across updateList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
                    R.layout.list_item_default_title_text_date,
					null, false);
			holder.title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.list_item_text);
			holder.date = (TextView) convertView
					.findViewById(R.id.list_item_date);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			// The tag must hold the ViewHolder before loadData runs, since the listener reads it
			// back from the view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IMChatMessage item = getItem(position);
        // The sender id keys the account request, and the row view goes along so the listener can
        // reach that row's holder.
        this.accountManager.loadData(convertView, item.getSender(), onAccountListener);

		holder.date.setText(this.dateUtils.getShowShortTime(item
				.getMessageDate()));
		holder.content.setText(item.getMessageContent());

		return convertView;
	}

    private OnLoadListener onAccountListener  = new OnLoadListener() {
        private void setupHolder(View itemView, Object data) {
            ImAccount item = (ImAccount) data;
            // A null account or a null view leaves the title and icon as they were.
            if(item == null || itemView == null)
                return;

            ViewHolder holder = (ViewHolder) itemView.getTag();
            holder.title.setText(item.getName());

            // The avatar uses the user icon options shared by every row.
            imageLoader.displayImage(item.getHead150(), holder.icon, userIconOpt);
        }

        // All three callbacks share setupHolder, so account data delivered at start, on success or
        // on error is displayed the same way.
        @Override
        public void onStart(View itemView, Object data) {
            setupHolder(itemView, data);
        }

        @Override
        public void onLoaded(View itemView, Object data) {
            setupHolder(itemView, data);
        }

        @Override
        public void onError(View itemView, Object data) {
            setupHolder(itemView, data);
        }
    };
}
