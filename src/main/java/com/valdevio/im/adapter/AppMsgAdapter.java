/*
 * Binds app messages to list rows in three layouts: plain text, a single news card, and a
 * multi-news card with a stack of sub-items. getItemViewType picks the layout from each message's
 * type string, and getView sends the position to the matching builder, which reuses convertView
 * through the holder stored in its tag. Text rows ask the shared organization loader for the
 * sender, and onOrgListener paints its avatar into the row's holder once the entity is available.
 * News rows tag their clickable views with an AppMsg, so onClick can open exactly that message or
 * sub-message through LinkUtils.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.AppMsgList;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * AppMsg 列表适配器<br>
 * 主要需要显示如下列表控件：<br>
 * 1、纯文本<br>
 * 2、单条新闻<br>
 * 3、多条新闻<br>
 */
public class AppMsgAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Used for news covers and sub-item covers; orgIconOpt is the one for organization avatars in
	 * text rows.
	 */
	private DisplayImageOptions iconOpt;
	private AppMsgList list = new AppMsgList();
	private Context context;
	private DateUtils dateUtils;
	private final static int TYPE_MULTI = 0;
	private final static int TYPE_SINGLE = 1;
	private final static int TYPE_TEXT = 2;
	private final static int TYPE_COUNT = 3;
	private ImageLoader imageLoader;

	/**
	 * All three callbacks funnel into setupHolder and draw whenever the entity is non-null. The
	 * view is the row passed to loadData, and its tag is cast to BaseViewHolder, which is why any
	 * of the three holder types works here.
	 */
	private OnLoadListener onOrgListener = new OnLoadListener() {
		private void setupHolder(View view, Object data) {
			ImOrganization org = (ImOrganization) data;
			if (org != null && view != null) {
				BaseViewHolder holder = (BaseViewHolder) view.getTag();
				imageLoader.displayImage(org.getHead150(), holder.image, orgIconOpt);
			}
		}

		@Override
		public void onStart(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onLoaded(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onError(View view, Object entity) {
			setupHolder(view, entity);
		}

	};
	private DataLoaderManger orgManager;
	private DisplayImageOptions orgIconOpt;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public AppMsgAdapter(Context context, AppMsgList list) {
		this.context = context;
		// Holds the caller's list by reference, replacing the empty default; addAll then mutates
		// that same list.
		this.list = list;
		this.imageLoader = ImageLoader.getInstance();
		this.iconOpt = ImageLoadUtils.getEmptyOpt();
		this.orgIconOpt = ImageLoadUtils.getOrgOpt();
		this.dateUtils = DateUtils.getInstance(this.context);
		// The loader comes from the organization manager singleton, so rows share its loading with
		// other users of that manager.
		orgManager = ImOrganizationManager.getInstance().getDataLoaderManger();
	}

	/**
	 * 附加更多数据
	 * 
	 * @param newList
	 */
	public void addAll(List<AppMsg> newList) {
		// Null or empty input is ignored and triggers no refresh.
		if (newList != null && newList.size() > 0) {
			list.addAll(newList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 附加更多数据到指定位置
	 * 
	 * @param newList
	 */
	public void addAll(int location, List<AppMsg> newList) {
		if (newList != null && newList.size() > 0) {
			// Inserts at the given index, e.g. addAll(0, older) places older messages before every
			// existing row.
			list.addAll(location, newList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		AppMsg msg = list.get(position);
		// "Multi" maps to 0, "Single" to 1 and any other type to 2; results must stay within
		// 0..TYPE_COUNT-1 for the ListView's per-type recycling.
		return msg.getType().equals("Multi") ? TYPE_MULTI : (msg.getType().equals("Single") ? TYPE_SINGLE : TYPE_TEXT);
	}

	public AppMsg getFristItem() {
		// Returns null when the list is empty.
		return list.size() > 0 ? list.get(0) : null;
	}

	public AppMsg getLastItem() {
		return list.size() > 0 ? list.get(list.size() - 1) : null;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AppMsg getItem(int position) {
		// Returns null when the lookup throws, for instance on a position outside the list.
		AppMsg m = null;
		try {
			m = list.get(position);
		} catch (Exception e) {
		}

		return m;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		// Because the type chooses the builder, a recycled convertView reaching a builder was
		// created by that same builder, so its holder cast matches.
		switch (getItemViewType(position)) {

		case TYPE_MULTI:
			view = getMulitNewsView(position, convertView, parent);
			break;
		case TYPE_SINGLE:

			view = getSingleNewsView(position, convertView, parent);
			break;
		case TYPE_TEXT:
			view = getTextMessageView(position, convertView, parent);
			break;
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is set during binding to the main news view's message or to a sub-item's own
		// message, so the click opens the one shown.
		AppMsg msg = (AppMsg) v.getTag();
		LinkUtils.openAppMsg(context, msg);
	}

	private View getTextMessageView(int position, View convertView, ViewGroup parent) {
		TextMessageViewHolder holder;

		if (convertView == null) {
			holder = new TextMessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_textmessage, null);

			holder.timer = ((TextView) convertView.findViewById(R.id.timestamp));
			holder.image = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.message = (EmojiconTextView) convertView.findViewById(R.id.tv_chatcontent);

			convertView.setTag(holder);
		} else {
			holder = (TextMessageViewHolder) convertView.getTag();
		}

		AppMsg entity = getItem(position);
		Date date = DateUtils.getDateTime(entity.getCreateDate());
		holder.timer.setText(dateUtils.getShowTime(date));

		// Loads the organization by id against this row view; onOrgListener then draws its avatar
		// into this row's holder image.
		orgManager.loadData(convertView, entity.getOrganId(), onOrgListener);

		holder.message.setEmojiText(entity.getContents());
		return convertView;
	}

	private View getSingleNewsView(int position, View convertView, ViewGroup parent) {
		SingleNewsViewHolder holder;

		if (convertView == null) {
			holder = new SingleNewsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_singlenews, null);

			holder.timer = ((TextView) convertView.findViewById(R.id.newstime));
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			// Placeholder set once at inflation; displayImage below replaces it with the cover for
			// each bound message.
			holder.image.setImageResource(R.drawable.newsbg);
			holder.title = ((TextView) convertView.findViewById(R.id.newstitle));
			holder.detail = ((TextView) convertView.findViewById(R.id.newsdetail));
			holder.mainview = convertView.findViewById(R.id.news_mainview);
			// The listener is attached once, but the tag is refreshed on every bind, so a recycled
			// row opens its current message.
			holder.mainview.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (SingleNewsViewHolder) convertView.getTag();
		}

		AppMsg entity = getItem(position);
		Date date = DateUtils.getDateTime(entity.getCreateDate());
		holder.timer.setText(dateUtils.getShowTime(date));
		holder.title.setText(entity.getTitle());

		imageLoader.displayImage(entity.getCover(), holder.image, iconOpt);
		holder.detail.setText(entity.getDescription());
		// Updated on every bind so onClick reads the message now shown, not the one from before
		// recycling.
		holder.mainview.setTag(entity);
		return convertView;
	}

	private View getMulitNewsView(int position, View convertView, ViewGroup parent) {
		MulitNewsViewHolder holder;
		if (convertView == null) {
			holder = new MulitNewsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_multinews, null);

			holder.timer = ((TextView) convertView.findViewById(R.id.newstime));
			holder.image = (ImageView) convertView.findViewById(R.id.bignewsimage);
			holder.image.setImageResource(R.drawable.newsbg);
			holder.title = ((TextView) convertView.findViewById(R.id.bignewstitle));
			holder.newsList = (LinearLayout) convertView.findViewById(R.id.newslist);
			holder.mainnews = convertView.findViewById(R.id.mainnews);
			// Only the lead story is clickable here; each sub-item below gets its own listener and
			// tag.
			holder.mainnews.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (MulitNewsViewHolder) convertView.getTag();
		}

		AppMsg msg = getItem(position);
		Date date = DateUtils.getDateTime(msg.getCreateDate());
		holder.timer.setText(dateUtils.getShowTime(date));

		holder.title.setText(msg.getTitle());
		holder.mainnews.setTag(msg);

		imageLoader.displayImage(msg.getCover(), holder.image, iconOpt);

		// Clears sub-items left from a previous bind of this recycled row; without it stories from
		// earlier messages would pile up.
		holder.newsList.removeAllViews();
		if (msg.getSubList() != null && msg.getSubList().size() > 0) {
			for (AppMsg subMsg : msg.getSubList()) {
				// Sub-item views are inflated fresh on each bind and are not recycled.
				View subView = View.inflate(context, R.layout.list_item_newsitem, null);
				subView.setTag(subMsg);
				subView.setOnClickListener(this);

				TextView newstitle = (TextView) subView.findViewById(R.id.newstitle);
				newstitle.setText(subMsg.getTitle());

				ImageView newsview = (ImageView) subView.findViewById(R.id.newsview);
				imageLoader.displayImage(subMsg.getCover(), newsview, iconOpt);

				holder.newsList.addView(subView);
			}
		}

		return convertView;
	}

	/**
	 * 基础控件
	 */
	private class BaseViewHolder {
		/**
		 * Shared by every layout, so onOrgListener can draw into any row through this base type.
		 */
		TextView timer;
		ImageView image;
	}

	/**
	 * 文本消息
	 */
	private final class TextMessageViewHolder extends BaseViewHolder {
		EmojiconTextView message;
	}

	/**
	 * 单条新闻
	 */
	private final class SingleNewsViewHolder extends BaseViewHolder {
		View mainview;
		TextView title;
		TextView detail;
	}

	/**
	 * 多条新闻
	 */
	private final class MulitNewsViewHolder extends BaseViewHolder {
		TextView title;
		View mainnews;
		LinearLayout newsList;
	}

}
