/*
 * Renders a chat conversation as a scrolling list: each message is mapped to one of several row
 * layouts (text/file, voice, picture, card, activity card, system notice), and each row is bound
 * from a reusable view holder. Shared row setup loads the sender's avatar and name asynchronously,
 * shows a timestamp only when the gap from the previous message is large enough, and shows sending
 * state. Received pictures and voice clips are downloaded on demand, and the download callbacks
 * push new states back into the list. Voice playback state lives in `mVoicePosition`. Finishing a
 * clip chains to the next voice message, and the proximity sensor reroutes the current clip
 * between earpiece and speaker.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.AppManager;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.manager.ServiceProductManager;
import com.valdevio.im.dataFramework.manager.VCardProductManager;
import com.valdevio.im.dataFramework.model.ChatSetting;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.ronglian.EC51.MediaPlayTools;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.DownloadUtil;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LanguageUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.MessageEntity.ChatMessageUserData;
import com.valdevio.im.util.MessageEntity.PicDataItem;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.widget.tieba.ProximityManager;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**
 * Also listens for account loads, which trigger a redraw, and for proximity sensor events, which
 * switch voice output between earpiece and speaker.
 */
public class ChatMessageAdapter extends BaseAdapter implements onLoadAccountListener, ProximityManager.OnProximtyListener {
	private static final String TAG = "msg";
	/**
	 * View-type ids returned by `getItemViewType`; all are distinct and lie in 0..18, which
	 * `MESSAGE_TYPE_COUNT` must cover.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
	private static final int MESSAGE_TYPE_SENT_CARD = 14;
	private static final int MESSAGE_TYPE_RECV_CARD = 15;
	private static final int MESSAGE_TYPE_STSTEM_MESSAGE = 16;
	private static final int MESSAGE_TYPE_SENT_ACTIVITY_CARD = 17;
	private static final int MESSAGE_TYPE_RECV_ACTIVITY_CARD= 18;

	/**
	 * Must be greater than the largest view-type id (18), because the list only recycles rows
	 * whose types fall in 0..count-1.
	 */
	private static final int MESSAGE_TYPE_COUNT= 19;


	/**
	 * Callback for a long press on a message bubble; its return value becomes the return value of
	 * the long-click handler, so true consumes the event.
	 */
	public interface OnItemLongClick{
		public boolean onItemLongClick(IMChatMessage message);
    }

	private OnItemLongClick onItemLongClick;

    /**
     * True while the proximity sensor reports something near, so voice playback goes to the
     * earpiece instead of the speaker.
     */
    private boolean isEarpiece = false;
	/**
	 * Pixel bounds for a voice bubble's width, plus one of 13 equal steps between them, used by
	 * `buildVoiceWidth`.
	 */
	private int voiceMaxWidthPx = 0;
	private int voiceMinWidthPx = 0;
	private int voicePartWidth = 0;
	/**
	 * Index of the message whose voice clip is playing; -1 means none. Rows compare their position
	 * against it to animate the playing icon.
	 */
	private int mVoicePosition = -1;
	/**
	 * Largest on-screen size for a picture bubble; bigger images are scaled down to fit both
	 * bounds.
	 */
	private int picMaxWidth = 0;
	private int picMaxHeight = 0;
	private static final int KEY_SENDTYPE_VALUE = 0;
    /**
     * Backing message list; every mutator below changes it and then calls `notifyDataSetChanged`.
     */
    private IMChatMessageList list;
	private Context context;
	private LayoutInflater inflater;
	private ImApplication imApplication;
	private ImageLoader imageLoader;
	private ImageSize picShowSize;
	private DisplayImageOptions pictureOpt;
	private DisplayImageOptions userIconOpt;
	private DisplayImageOptions orgIconOpt;
	private DisplayImageOptions productIconOpt;
	private IChatObject toChatAccount;
	private ImAccount currentAccount;

	private ProximityManager proximityManager;
	private DataLoaderManger accountManager;
	private DataLoaderManger imOrganizationManager;
	private VCardProductManager productManager;
	private DataLoaderManger activityManager;


	/**
	 * Caches the data-loader singletons, the dimension values and the image display options once,
	 * so that row binding does not look them up again for each row.
	 */
	public ChatMessageAdapter(Context cont, ImAccount currentAc, IChatObject chatAc, IMChatMessageList msgList) {
		dateUtils = DateUtils.getInstance(cont);
		accountManager = ImAccountManager.getInstance().getDataLoaderManger();
		imOrganizationManager = ImOrganizationManager.getInstance().getDataLoaderManger();
		productManager = VCardProductManager.getInstance();
		activityManager = OrgActivityManager.getInstance().getDataLoaderManger();

        this.currentAccount = currentAc;
        this.toChatAccount = chatAc;
		// Fills the adapter's own list with the given messages instead of keeping a reference to
		// the caller's list.
		this.list = new IMChatMessageList();
		this.list.addAll(msgList);
		this.context = cont;
		this.inflater = LayoutInflater.from(cont);
		this.imApplication = (ImApplication)cont.getApplicationContext();
		this.imageLoader=ImageLoader.getInstance();
		voiceMaxWidthPx = cont.getResources().getDimensionPixelOffset(R.dimen.char_row_item_maxwidth);
		voiceMinWidthPx = cont.getResources().getDimensionPixelOffset(R.dimen.char_voice_minwidth);
		// Splits the range between minimum and maximum width into 13 steps; for example, widths of
		// 200 and 70 give a step of (200-70)/13 = 10 px.
		voicePartWidth = (voiceMaxWidthPx-voiceMinWidthPx)/13;
		picMaxWidth = cont.getResources().getDimensionPixelOffset(R.dimen.char_row_item_pic_maxwidth);
		picMaxHeight = cont.getResources().getDimensionPixelOffset(R.dimen.char_row_item_pic_maxheight);

		// Picture requests share one target size and option set; avatar, organization and product
		// icons each get their own options.
		picShowSize = ImageLoadUtils.getOnePictureSize();
		pictureOpt = ImageLoadUtils.getPictureOpt(picShowSize,true);
		userIconOpt  = ImageLoadUtils.getUserOpt();
		orgIconOpt  = ImageLoadUtils.getOrgOpt();
		productIconOpt  = ImageLoadUtils.getPicIconOpt();
		this.proximityManager=ProximityManager.getInstance();
    }

    private DateUtils dateUtils;

	/**
	 * Replacing the setting redraws all rows, because name visibility in `setupBaseView` and in
	 * `onAccountListener` depends on `isShowName`.
	 */
	public void setChatSetting(ChatSetting chatSetting) {
		this.setting = chatSetting;
		notifyDataSetChanged();
	}

	private ChatSetting setting = new ChatSetting();

	/**
	 * Appends to the end of the list; a null list is ignored and causes no redraw.
	 */
	public void addItems(List<IMChatMessage> msgList) {
		if(msgList!=null){
			this.list.addAll(msgList);
			notifyDataSetChanged();
		}
	}


	/**
	 * Replaces the first message with the same id at its current index, so its place in the list
	 * does not change; returns false when the message is null or the id is not present.
	 */
	public boolean updateItem(IMChatMessage message) {
		if(message!=null){
			for(int i=0;i<list.size();i++){
				if(message.getMessageId().equals(list.get(i).getMessageId())){
					list.remove(i);
					list.add(i,message);
					notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}

    public void removeItem(IMChatMessage message){
        if(message!=null){
            list.remove(message);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Scans from the end, removes only the last message with a matching id, and delegates the
     * removal and redraw to the object overload.
     */
    public void removeItem(String messageId){
        if(messageId!=null&&!messageId.isEmpty()){
            for(int i=list.size()-1;i>-1;i--){
                if(messageId.equals(list.get(i).getMessageId())){
                	removeItem(list.get(i));
                	return;
                }
            }
        }
    }


    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }


	/**
	 * Inserts a block of messages at `start`; for example, earlier history is placed at 0 so that
	 * it appears above the current rows.
	 */
	public void addItems(int start, IMChatMessageList msgList) {
		if(msgList!=null){
			this.list.addAll(start, msgList);
			notifyDataSetChanged();
		}
	}

	public void addItem(IMChatMessage msg) {
		if(msg!=null){
			this.list.add(msg);
			notifyDataSetChanged();
		}
	}

	/**
	 * Only a non-empty id and a non-negative status are accepted; the message is changed in place,
	 * and false is returned when any check or the lookup fails.
	 */
	public boolean changeItemStatus(String messageId, int status) {
		if(messageId!=null&&!messageId.isEmpty()&&status>-1){
			IMChatMessage msg = list.find(messageId);
			if(msg!=null){
				msg.setImState(status);
				notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null instead of throwing when the list is empty; `getLastItem` does the same.
	 */
	public IMChatMessage getFristItem() {
		if(list.size()>0)
			return list.get(0);
		return null;
	}

	public IMChatMessage getLastItem() {
		if(list.size()>0)
			return list.get(list.size()-1);
		return null;
	}

	public IMChatMessage getItemByMessageId(String messageId) {
		IMChatMessage msg = list.find(messageId);
		return msg;
	}

	/**
	 * Only the stored reference is swapped; no redraw happens. `onHeadClick` reads the chat type
	 * from this object the next time an avatar is tapped.
	 */
	public void changeChatAccount(IChatObject toChatAccount) {
		this.toChatAccount = toChatAccount;
	}

	public void changeCurrentAccount(ImAccount currentAccount) {
		this.currentAccount = currentAccount;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Besides returning the message, marks whether it sits at index 0; `setupDate` depends on that
	 * flag to avoid reading the entry before index 0.
	 */
	@Override
	public IMChatMessage getItem(int position) {
        IMChatMessage msg = list.get(position);
        msg.setFristItem(position == 0);
		return msg;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Selects the row layout from the content kind and the direction; the sent and received
	 * variants of a kind get different ids, so a recycled row always has the matching inflated
	 * layout.
	 */
	@Override
	public int getItemViewType(int position) {
		IMChatMessage message = getItem(position);
		int type;
		
		switch (message.getMessageType()) {
		case IMChatMessage.TYPE_MSG_FILE:
			if (message.isSend()) {
				type = MESSAGE_TYPE_SENT_FILE;
			} else {
				type = MESSAGE_TYPE_RECV_FILE;
			}
			break;
		case IMChatMessage.TYPE_MSG_VOICE:
			if (message.isSend()) {
				type = MESSAGE_TYPE_SENT_VOICE;
			} else {
				type = MESSAGE_TYPE_RECV_VOICE;
			}
			break;
		case IMChatMessage.TYPE_MSG_IMAGE:
			if (message.isSend()) {
				type = MESSAGE_TYPE_SENT_IMAGE;
			} else {
				type = MESSAGE_TYPE_RECV_IMAGE;
			}
			break;
		case IMChatMessage.TYPE_MSG_CARD:
		// Contact, organization, product, order, link, app-message and information messages all
		// share the generic card layout, and `getCardView` tells them apart by the user-data type
		// string.
		case IMChatMessage.TYPE_MSG_ORGCARD:
		case IMChatMessage.TYPE_MSG_PRODUCT:
		case IMChatMessage.TYPE_MSG_ORDER:
		case IMChatMessage.TYPE_MSG_LINK:
		case IMChatMessage.TYPE_MSG_APPMSG:
		case IMChatMessage.TYPE_MSG_INFORMATION:

			if (message.isSend()) {
				type = MESSAGE_TYPE_SENT_CARD;
			} else {
				type = MESSAGE_TYPE_RECV_CARD;
			}
			break;
		// System notices have a single layout regardless of direction.
		case IMChatMessage.TYPE_MSG_SYSTEM_MESSAGE:
			type = MESSAGE_TYPE_STSTEM_MESSAGE;
			break;
		case IMChatMessage.TYPE_MSG_ACTIVITY:
			if (message.isSend()) {
				type = MESSAGE_TYPE_SENT_ACTIVITY_CARD;
			} else {
				type = MESSAGE_TYPE_RECV_ACTIVITY_CARD;
			}
			break;

			
		// Any kind not matched above is shown as a plain text row.
		default:
			if (message.isSend()) {
				type = MESSAGE_TYPE_SENT_TXT;
			} else {
				type = MESSAGE_TYPE_RECV_TXT;
			}
			break;
		}
		
		return type;
	}

    /**
     * Tells the list how many distinct row layouts can be recycled separately.
     */
    @Override
	public int getViewTypeCount() {

		return MESSAGE_TYPE_COUNT;
	}

	/**
	 * Each row builder reuses `convertView` when possible; the list only passes back a view of the
	 * same view type, so the holder cast inside each builder matches.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// This call and the next both go through `getItem`, which refreshes the message's
		// first-item flag before the row is bound.
		int viewType=getItemViewType(position);

		final IMChatMessage message =  getItem(position);

		switch (viewType) {
		case MESSAGE_TYPE_RECV_TXT:
		case MESSAGE_TYPE_SENT_TXT:
		case MESSAGE_TYPE_RECV_FILE:
		case MESSAGE_TYPE_SENT_FILE:
			convertView = getTextView(convertView,message, position);
			break;
		case MESSAGE_TYPE_RECV_VOICE:
		case MESSAGE_TYPE_SENT_VOICE:
			convertView = getVoiceView(convertView,message, position);
			break;
		case MESSAGE_TYPE_RECV_IMAGE:
		case MESSAGE_TYPE_SENT_IMAGE:
			convertView = getImageView(convertView,message, position);
			break;
		case MESSAGE_TYPE_RECV_CARD:
		case MESSAGE_TYPE_SENT_CARD:
			convertView = getCardView(convertView,message, position);
			break;
		case MESSAGE_TYPE_STSTEM_MESSAGE:
			convertView = getSystemMessageView(convertView,message, position);
			break;
		case MESSAGE_TYPE_RECV_ACTIVITY_CARD:
		case MESSAGE_TYPE_SENT_ACTIVITY_CARD:
			convertView = getActivityCardView(convertView,message, position);
			break;
		}
		
		return convertView;
	}

	/**
	 * Builds a picture bubble. Display size is computed once per message and cached as the
	 * message's tag. Sent pictures load from the local path; received ones load, download or show
	 * an error icon according to their download state.
	 */
	private View getImageView(View convertView, IMChatMessage message, int position) {
        ViewHolderImage holder = null;
		// The holder is attached to the view as its tag before `setupBaseView` runs, because the
		// asynchronous account loader reads that tag back from the view.
		if (convertView == null) {
			holder = new ViewHolderImage();
			if (message.isSend()) {
				convertView = inflater.inflate(R.layout.row_sent_picture, null);
			} else {
				convertView = inflater.inflate(R.layout.row_received_picture, null);
			}
			this.loadHolderBase(convertView,holder,position);
			
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
			convertView.setTag(holder);
		}	else{
			holder = (ViewHolderImage) convertView.getTag();
		}
		// A plain position tag on the bubble feeds `onPictureClick`; the long-click position uses
		// a separate keyed tag set in `setupBaseView`, so the two tags do not collide.
		this.setupBaseView(convertView,holder, message, position);
		holder.pb_wait.setTag(position);
		holder.ly_pop.setTag(position);
		holder.ly_pop.setOnClickListener(onPictureClick);



		// The parsed size is stored as the message's tag, so the scaling below runs only the first
		// time a message is bound.
		PicDataItem picDataItem = null;

		if(message.getTag() instanceof PicDataItem)
		{
			picDataItem = (PicDataItem)message.getTag();
		}
		else
		{
			picDataItem = PicDataItem.read(message.getUserData());
			message.setTag(picDataItem);

			int picWidth = picDataItem.getWidth();
			int picHeight = picDataItem.getHeigh();

			// Scales by the smaller of the two ratios so that both bounds hold and the aspect
			// ratio is kept; for example, 800x600 with a 300x400 limit gives ratios 0.375 and
			// 0.667, so 0.375 is used, producing 300x225.
			if(picDataItem.getWidth() > picMaxWidth || picDataItem.getHeigh() > picMaxHeight)
			{
				float scalew = picMaxWidth/(float)picWidth;
				float scaleh = picMaxHeight/(float)picHeight;

				float scale = scalew < scaleh ? scalew : scaleh;

				picWidth = (int)(picWidth * scale);
				picHeight = (int)(picHeight * scale);

				picDataItem.setWidth(picWidth);
				picDataItem.setHeigh(picHeight);
			}
		}


		// A zero or negative size falls back to WRAP_CONTENT.
		if(picDataItem.getWidth()>0&&picDataItem.getHeigh()>0){
			holder.iv_picture.getLayoutParams().width = picDataItem.getWidth();
			holder.iv_picture.getLayoutParams().height = picDataItem.getHeigh();
		}
		else
		{
			holder.iv_picture.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.iv_picture.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}


		// Tags the image view with the path it is about to show.
		holder.iv_picture.setTag(message.getShowFilePath());

		// Sent pictures always have a local file; received pictures depend on the download state
		// kept on the message.
		if(message.isSend()){
			imageLoader.displayImage(message.getShowFilePath(), holder.iv_picture, pictureOpt);
		}else{
			holder.pb_wait.setVisibility(View.GONE);
			// The received state here means the file has not arrived yet: a placeholder image is
			// shown and a download is queued.
			if(message.getImState() == IMChatMessage.STATE_IM_RECEIVEED){
				//目标图片未找到,需要下载
				holder.iv_picture.setImageResource(R.drawable.default_image);
				startDownload(message);
			}else if(message.getImState() == IMChatMessage.STATE_IM_DOWNLOADED) {
				imageLoader.displayImage(message.getShowFilePath(), holder.iv_picture, pictureOpt);
			}else if(message.getImState() == IMChatMessage.STATE_IM_DOWNLOAD_ERROR) {
				holder.iv_picture.setImageResource(R.drawable.icon_pic_error);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Builds a voice bubble whose width grows with clip length. The speaker icon animates only on
	 * the row at `mVoicePosition`. Received clips show a progress bar while downloading, an unread
	 * dot until they are played, and no length when the download fails.
	 */
	private View getVoiceView(View convertView, IMChatMessage message, int position) {
        ViewHolderVoice holder = null;
		if (convertView == null) {
			holder = new ViewHolderVoice();
			if (message.isSend()) {
				convertView = inflater.inflate(R.layout.row_sent_voice, null);
			} else {
				convertView = inflater.inflate(R.layout.row_received_voice, null);
			}
			this.loadHolderBase(convertView,holder,position);
			holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
			holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
			holder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
			if (message.isSend()) {
				// Each holder gets its own animation drawable, inflated once, according to the
				// bubble direction.
				holder.animationDrawable = (AnimationDrawable) context.getResources().getDrawable(
						R.drawable.voice_to_icon);
			} else {
				holder.animationDrawable = (AnimationDrawable) context.getResources().getDrawable(
						R.drawable.voice_from_icon);}
			
			convertView.setTag(holder);
		}	else{
			holder = (ViewHolderVoice) convertView.getTag();
		}
		this.setupBaseView(convertView,holder, message, position);
		holder.message =  message;
		// The whole holder is stored as the tag so that `voiceOnClick` can read the row position
		// that `setupBaseView` set.
		holder.ly_pop.setTag(holder);
		holder.ly_pop.setOnClickListener(voiceOnClick);
		
		// Duration is truncated to whole seconds before the width is derived.
		holder.ly_pop.getLayoutParams().width = this.buildVoiceWidth((int)message.getDuration());

        // A sent clip always has its length and plays from the local file, so it has no download
        // states.
        if (message.isSend()) {
			holder.tv_length.setText(message.getDuration() + "\"");
			if (mVoicePosition == position) {
				holder.iv_voice.setImageDrawable(holder.animationDrawable);
				holder.animationDrawable.start();
			} else {
				holder.iv_voice.setImageResource(R.drawable.chatto_voice_playing);
			}
		} else {
			// While a received clip is downloading, the length and unread marker are hidden, the
			// progress bar is shown and a download is queued.
			if(message.getImState() == IMChatMessage.STATE_IM_RECEIVEED){
				holder.tv_length.setText("");
				holder.pb_wait.setVisibility(View.VISIBLE);
				holder.tv_length.setVisibility(View.GONE);
				holder.iv_unread.setVisibility(View.GONE);
				holder.iv_voice.setImageResource(R.drawable.chatfrom_voice_playing);
				startDownload(message);
			}else if(message.getImState() == IMChatMessage.STATE_IM_DOWNLOADED) {
				holder.tv_length.setText(message.getDuration() + "\"");
				holder.pb_wait.setVisibility(View.GONE);
				holder.tv_length.setVisibility(View.VISIBLE);
				if (message.isReaded()) {
					holder.iv_unread.setVisibility(View.GONE);
				} else {
					holder.iv_unread.setVisibility(View.VISIBLE);
				}


				// Rows that are not playing stop their animation, because a recycled holder may
				// still be running the animation from another message.
				if (mVoicePosition == position) {
					holder.iv_voice.setImageDrawable(holder.animationDrawable);
					holder.animationDrawable.start();
				} else {
					holder.animationDrawable.stop();
					holder.iv_voice.setImageResource(R.drawable.chatfrom_voice_playing);
				}
			}else if(message.getImState() == IMChatMessage.STATE_IM_DOWNLOAD_ERROR) {
				holder.tv_length.setText("");
				holder.pb_wait.setVisibility(View.GONE);
				holder.tv_length.setVisibility(View.GONE);
				holder.iv_unread.setVisibility(View.GONE);
				holder.animationDrawable.stop();
				holder.iv_voice.setImageResource(R.drawable.chatfrom_voice_playing);
			}
		}


		holder.pb_wait.setTag(position);
		return convertView;
	}

	/**
	 * Maps seconds to a bubble width in steps; with a 70 px minimum and 10 px steps, 5 s gives
	 * 70+10*3 = 100 and 25 s gives 70+10*(2+7) = 160.
	 */
	private int buildVoiceWidth(int duration){
		int width;
		// Clips of two seconds or less all share the minimum width.
		if(duration<=2){
			width = voiceMinWidthPx;
		}else if(duration<10){
			// From 3 to 9 seconds each second adds one step, so 9 s is 7 steps.
			width = voiceMinWidthPx + voicePartWidth * (duration-2);
		}else if(duration<60){
			// From 10 to 59 seconds each started ten seconds adds a step, continuing from 8 steps
			// at 10 s up to 12 steps at 59 s.
			width = voiceMinWidthPx + voicePartWidth * ((duration/10)+7);
		}else{
			width = voiceMaxWidthPx;
		}
		// The final clamp keeps the result from exceeding the maximum width.
		if(width>voiceMaxWidthPx){
			width=voiceMaxWidthPx;
		}

		return width;
	}

	/**
	 * 获取文本消息的布局
	 */
	private View getTextView(View convertView, IMChatMessage message, int position) {
		ViewHolderText holder = null;

		if (convertView == null) {
			holder = new  ViewHolderText();
			if (message.isSend()) {
				convertView = inflater.inflate(R.layout.row_sent_message, null);
			} else {
				convertView = inflater.inflate(R.layout.row_received_message, null);
			}
			this.loadHolderBase(convertView,holder,position);
			holder.tv_contenty = (EmojiconTextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		}	else{
			holder = (ViewHolderText) convertView.getTag();
		}

		holder.tv_contenty.setEmojiText(message.getMessageContent());
		this.setupBaseView(convertView,holder, message, position);


		return convertView;
	}

	/**
	 * 获取系统消息的布局
	 */
	private View getSystemMessageView(View convertView, IMChatMessage message, int position) {
		ViewHolderSystem holder = null;

		if (convertView == null) {
			holder = new  ViewHolderSystem();
			// System notices use one layout for both directions, and `setupBaseView` is not run
			// here, so these rows show no avatar, name or send state.
			convertView = inflater.inflate(R.layout.row_system_message, null);
			this.loadHolderBase(convertView,holder,position);
			holder.tv_contenty =  (TextView) convertView.findViewById(R.id.system_message);
			convertView.setTag(holder);
		}	else{
			holder = (ViewHolderSystem) convertView.getTag();
		}

		holder.tv_contenty.setText(message.getMessageContent());
		// Only the timestamp logic of the shared row setup applies to system notices.
		this.setupDate(holder,message, position);


		return convertView;
	}

	/**
	 * 获取活动卡片消息的布局
	 */
	private View getActivityCardView(View convertView, IMChatMessage message, int position) {
		ViewHolderActivityCard holder = null;

		if (convertView == null) {
			holder = new  ViewHolderActivityCard();
			if (message.isSend()) {
				convertView = inflater.inflate(R.layout.row_sent_card_activity, null);
			} else {
				convertView = inflater.inflate(R.layout.row_received_card_activity, null);
			}
			this.loadHolderBase(convertView,holder,position);
			holder.tv_activity_title =  (TextView) convertView.findViewById(R.id.activity_card_name);
			holder.tv_activity_address =  (TextView) convertView.findViewById(R.id.activity_card_address);
			holder.tv_activity_time =  (TextView) convertView.findViewById(R.id.activity_card_time);
			holder.tv_activity_orgname =  (TextView) convertView.findViewById(R.id.activity_card_orgname);
			holder.v_activity_link =  convertView.findViewById(R.id.activity_card_go);
			holder.v_activity_link.setOnClickListener(onActivityLinkClick);

			convertView.setTag(holder);
		}	else{
			holder = (ViewHolderActivityCard) convertView.getTag();
		}

		this.setupBaseView(convertView,holder, message, position);


		// The extend data carries the activity id in the user-id field and the activity title in
		// the name field.
		ChatMessageUserData userData = (ChatMessageUserData) message.getExtendData();

		if(userData!=null){
			holder.tv_activity_title.setText(userData.getUserName());
			// The activity id stored as a tag is what `onActivityLinkClick` opens.
			holder.v_activity_link.setTag(userData.getUserId());
			activityManager.loadData(convertView,userData.getUserId(),onActivityLoadListener);
		}





		return convertView;
	}


	/**
	 * 获取名片类消息的布局
	 */
	private View getCardView(View convertView, IMChatMessage message, int position) {
		ViewHolderCard holder = null;

		if (convertView == null) {
			holder = new  ViewHolderCard();
			if (message.isSend()) {
				convertView = inflater.inflate(R.layout.row_sent_card, null);
			} else {
				convertView = inflater.inflate(R.layout.row_received_card, null);
			}
			this.loadHolderBase(convertView,holder,position);
			holder.tv_card_name =  (TextView) convertView.findViewById(R.id.card_name);
			holder.tv_card_title =  (TextView) convertView.findViewById(R.id.card_title);
			holder.iv_card_icon =  (ImageView) convertView.findViewById(R.id.card_icon);
			convertView.setTag(holder);
		}	else{
			holder = (ViewHolderCard) convertView.getTag();
		}


		// Card details come from the message's extend data; each type string chooses the title
		// label, the source of the name and icon, and the action taken by `onCardClick`.
		ChatMessageUserData userData = (ChatMessageUserData) message.getExtendData();
		if(userData!=null){
			holder.ly_pop.setTag(userData);
			holder.ly_pop.setOnClickListener(onCardClick);
            // Contact and organization cards look up name and icon asynchronously by id, while the
            // other card types take them straight from the user data.
            if("card".equals(userData.getType())){
                holder.tv_card_title.setText(R.string.message_card_user);
				accountManager.loadData(convertView,userData.getUserId(),onAccountCardListener);
            }else if("orgcard".equals(userData.getType())){
                holder.tv_card_title.setText(R.string.message_card_org);
				imOrganizationManager.loadData(convertView, userData.getUserId(), onOrgCardListener);
            }else if("product".equals(userData.getType())){
                holder.tv_card_title.setText(R.string.message_card_product);
				holder.tv_card_name.setText(userData.getUserName());
				imageLoader.displayImage(userData.getIcon(), holder.iv_card_icon, productIconOpt);
            }else if("order".equals(userData.getType())){
                holder.tv_card_title.setText(R.string.message_card_order);

				// Adds the tag as a second line only when it is non-empty; for example, name
				// "Order A" and tag "2 items" become "Order A\n2 items", and an empty name gives
				// just the tag.
				String text = userData.getUserName();
				if(!TextUtils.isEmpty(userData.getTag())){
					if(text.length()>0)
						text += "\n";
					text += userData.getTag();
				}
				holder.tv_card_name.setText(text);
				imageLoader.displayImage(userData.getIcon(), holder.iv_card_icon, productIconOpt);
			}else if("activity".equals(userData.getType())){
                holder.tv_card_title.setText(R.string.message_card_activity);
				holder.tv_card_name.setText(userData.getUserName());
				imageLoader.displayImage(userData.getIcon(), holder.iv_card_icon, productIconOpt);
			}else if("web".equals(userData.getType())){
                holder.tv_card_title.setText(R.string.message_card_link);
				holder.tv_card_name.setText(userData.getUserName());
				imageLoader.displayImage(userData.getIcon(), holder.iv_card_icon, productIconOpt);
			}else if("appmsg".equals(userData.getType())){
				holder.tv_card_title.setText(R.string.message_card_appmsg);
				holder.tv_card_name.setText(userData.getUserName());
				imageLoader.displayImage(userData.getIcon(), holder.iv_card_icon, productIconOpt);
			}else if("informationg".equals(userData.getType())){
				holder.tv_card_title.setText(R.string.message_card_information);
				holder.tv_card_name.setText(userData.getUserName());
				imageLoader.displayImage(userData.getIcon(), holder.iv_card_icon, productIconOpt);
			}
		}

        this.setupBaseView(convertView,holder, message, position);

		
		return convertView;
	}

	
	/**
	 * Looks up the views shared by all layouts; a view missing from a layout leaves its field
	 * null, which is why `tv_name` is null-checked later.
	 */
	private void loadHolderBase(View convertView,ViewHolderBase holder,int position){
		holder.iv_icon =  (ImageView) convertView.findViewById(R.id.iv_userhead);
		holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_time = (TextView) convertView.findViewById(R.id.timestamp);
		holder.pb_wait = (ProgressBar) convertView.findViewById(R.id.pb_sending);
		holder.iv_status = (ImageView) convertView.findViewById(R.id.msg_status);
		holder.ly_pop = convertView.findViewById(R.id.ly_pop);
	}
	
	/**
	 * The first row always shows its time; any other row shows it only when
	 * `DateUtils.isCloseEnough` says it is not close to the previous message's time.
	 */
	private void setupDate(ViewHolderBase holder,IMChatMessage message, int position){
		if(message.isFristItem()){
			holder.tv_time.setText(dateUtils.getShowTime(message.getMessageDate()));
			holder.tv_time.setVisibility(View.VISIBLE);
		}else{
			// For any row after index 0, the previous message is read straight from the list.
			if(DateUtils.isCloseEnough(message.getMessageDate().getTime(), list.get(position-1).getMessageDate().getTime())){
				holder.tv_time.setVisibility(View.GONE);
			}else{
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(dateUtils.getShowTime(message.getMessageDate()));
			}
		}
	}
	
	/**
	 * Shared binding for every layout except system notices: records position and direction in the
	 * holder, wires the avatar click, requests the sender's account, sets the timestamp, shows
	 * sending state and enables the long press.
	 */
	private void setupBaseView(View convertView,ViewHolderBase holder,IMChatMessage message, int position){
		holder.position = position;
        holder.isSend = message.isSend();
		holder.iv_icon.setTag(message.getSender());
		holder.iv_icon.setOnClickListener(onHeadClick);
		// The name line appears only on received messages, and only when the chat setting asks for
		// names.
		if(holder.tv_name!=null){
			if(setting.isShowName()){
				if(!message.isSend()){
					holder.tv_name.setVisibility(View.VISIBLE);
				}else{
					holder.tv_name.setVisibility(View.GONE);
				}
			}else{
				holder.tv_name.setVisibility(View.GONE);
			}
		}
		// Avatar and name are filled by `onAccountListener` once the sender's account is
		// available; the loader is handed the row view so that it can find the holder through the
		// view's tag.
		accountManager.loadData(convertView,message.getSender(),this.onAccountListener);

		this.setupDate(holder, message, position);

		 // Received messages leave the progress bar and status icon as the specific row builder
		 // set them.
		 if (message.isSend()) {
			 switch(message.getImState()){
				 case IMChatMessage.STATE_IM_SENDING:
					 holder.pb_wait.setVisibility(View.VISIBLE);
					 holder.iv_status.setVisibility(View.GONE);
					 break;
				 case IMChatMessage.STATE_IM_SEND_SUCCESS:
					 holder.pb_wait.setVisibility(View.GONE);
					 holder.iv_status.setVisibility(View.GONE);
					 break;
				 case IMChatMessage.STATE_IM_SEND_FAILED:
					 holder.pb_wait.setVisibility(View.GONE);
					 holder.iv_status.setVisibility(View.VISIBLE);
					 break;
				 default:
					 break;
			 }
        }
		
		// The keyed tag keeps the position separate from the bubble's plain tag, which other row
		// builders use for their own click data.
		holder.ly_pop.setTag(R.id.chat_pop_position, position);
		holder.ly_pop.setOnLongClickListener(onPopLongClick);
	}

	public OnItemLongClick getOnItemLongClick() {
		return onItemLongClick;
	}

	public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
		this.onItemLongClick = onItemLongClick;
	}

	public int getmVoicePosition() {
		return mVoicePosition;
	}

	/**
	 * Playback code updates this value and then redraws so that the icon animation follows the new
	 * position.
	 */
	public void setmVoicePosition(int mVoicePosition) {
		this.mVoicePosition = mVoicePosition;
	}

	@Override
	public void onLoad(ImAccount imAccount) {
		notifyDataSetChanged();
	}

	/**
	 * When something comes near the sensor, the current clip restarts through the earpiece.
	 */
	@Override
	public void onNear() {
		isEarpiece = true;
		replay();
	}

	/**
	 * When the object moves away, the current clip restarts through the speaker.
	 */
	@Override
	public void onLeave() {
		isEarpiece = false;
		replay();
	}

	/**
	 * Only resets the output flag; unlike near or leave, the clip is not restarted.
	 */
	@Override
	public void onListenerStop(){
		isEarpiece = false;
	}

	/**
	 * Does nothing unless a clip is playing; otherwise it stops playback, clears the playing
	 * position, stops the sensor and redraws.
	 */
	public void stopVoicePlay(){
		MediaPlayTools instance = MediaPlayTools.getInstance();
		if(instance.isPlaying()){
			instance.stop();
			mVoicePosition = -1;
			proximityManager.stopListener();
			notifyDataSetChanged();
		}
	}

	/**
	 * Restarts the clip at `mVoicePosition` from the beginning with the current output choice; the
	 * bounds check ignores a stale position after the list has shrunk.
	 */
	private void replay() {
		if (mVoicePosition > -1 &&mVoicePosition < list.size()) {
			IMChatMessage message = getItem(mVoicePosition);
			MediaPlayTools instance = MediaPlayTools.getInstance();
			if (instance.isPlaying()) {
				instance.stop();
			}
			String fileLocalPath = message.getFilePath();
			instance.playVoice(fileLocalPath, isEarpiece);
			notifyDataSetChanged();
		}
	}

	/**
	 * Tapping a clip plays it, or stops it if it is the clip already playing. Received clips that
	 * are not downloaded are fetched instead of played. When a clip ends, the next voice message
	 * further down the list plays automatically.
	 */
	private void playVoice(final int position) {
		final IMChatMessage message = getItem(position);
		// A received clip plays only after a successful download; for any other state, tapping
		// queues the download again.
		if(!message.isSend()&&message.getImState() != IMChatMessage.STATE_IM_DOWNLOADED){
			startDownload(message);
		}else {
			MediaPlayTools instance = MediaPlayTools.getInstance();
			if (instance.isPlaying()) {
				instance.stop();
			}

			// Tapping the row that is already playing acts as a stop toggle: playback has just
			// been stopped above, so this only clears the state.
			if (mVoicePosition == position) {
				mVoicePosition = -1;
				proximityManager.stopListener();
				notifyDataSetChanged();
			} else {
				// The completion callback acts only if this clip is still the current one, so a
				// callback from an older clip cannot change playback after the user picked
				// another.
				instance.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener(){
					@Override
					public void OnVoicePlayCompletion() {
						if(position==mVoicePosition){
							// Searches forward from the finished clip, plays the first voice
							// message found, and otherwise stops the proximity listener and resets
							// the position.
							boolean hadNext=false;
							//开始播放距离最近的一条语音消息
							for(int i=(mVoicePosition+1);i<list.size();i++){
								IMChatMessage msg = list.get(i);
								if(msg.getMessageType() == IMChatMessage.TYPE_MSG_VOICE){
									playVoice(i);
									hadNext=true;
									break;
								}
							}
							if(!hadNext){
								proximityManager.stopListener();
								mVoicePosition = -1;
								notifyDataSetChanged();
							}
						}
					}
				});

				// The position is set before playback starts so that the completion listener and
				// the redraw both see this clip as current.
				mVoicePosition = position;
				String fileLocalPath = message.getFilePath();
				instance.playVoice(fileLocalPath, isEarpiece);
				proximityManager.startListener(context, this);
				setmVoicePosition(position);
				// Playing a clip marks it read both in memory and in storage, which hides the
				// unread dot on the next redraw.
				message.setReaded(true);
				ImChatMessageManager.getInstance().updateReadObservable(message.getMessageId(), true).subscribe();
				notifyDataSetChanged();
			}
		}
	}

	//-----------------listener begin-----------------------
	private View.OnClickListener onPictureClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// The plain tag set in `getImageView` holds the row position.
			int position = (int) view.getTag();
			IMChatMessage mes = list.get(position);
			if(mes!=null){
				// Opens the preview with every picture path in the conversation and the tapped
				// picture as the starting one; a received picture that has not finished
				// downloading is queued for download instead.
				if(mes.getImState() == IMChatMessage.STATE_IM_DOWNLOADED||mes.isSend()){
					String[] pics = list.getPictureList();
					Intent intent = new Intent(context,PreviewActivity.class);
					intent.putExtra("urls", pics);
					intent.putExtra("url", mes.getShowFilePath());
					context.startActivity(intent);
				}else{
					startDownload(mes);
				}
			}
		}
	};


	/**
	 * The activity id stored as the link's tag is opened only when it is non-empty.
	 */
	private View.OnClickListener onActivityLinkClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			String activityId = (String)view.getTag();
			if(!TextUtils.isEmpty(activityId)){
				LinkUtils.openOrgActivity(context,activityId, false);
			}
		}
	};


	/**
	 * Fills address, date range and organization name on the activity card; every load phase runs
	 * the same fill, and a null object or view skips it.
	 */
	private OnLoadListener onActivityLoadListener = new OnLoadListener(){
		private void setupHolder(View view,Object target){

			OrgActivity orgActivity = (OrgActivity)target;
			// The holder is read back from the view's tag, so this view must be the row that
			// `getActivityCardView` handed to the loader.
			if(orgActivity!=null&&view!=null){
				ViewHolderActivityCard holder = (ViewHolderActivityCard)view.getTag();
				holder.tv_activity_address.setText(orgActivity.getAddress());

				holder.tv_activity_time.setText(dateUtils.buildActivityDate3(orgActivity.getStartDate(), orgActivity.getEndDate()));
				holder.tv_activity_orgname.setText(orgActivity.getOrgName());
			}
		}

		@Override
		public void onStart(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onLoaded(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onError(View view, Object target) {
			this.setupHolder(view, target);
		}
	};


	/**
	 * Puts the contact's name and avatar on a contact card; every load phase runs the same fill,
	 * and a null account is skipped.
	 */
	private OnLoadListener onAccountCardListener = new OnLoadListener(){
		private void setupHolder(View view,Object target){
			ImAccount account = (ImAccount)target;
			if(account!=null&&view!=null){
				ViewHolderCard holder = (ViewHolderCard)view.getTag();
				holder.tv_card_name.setText(account.getName());
				imageLoader.displayImage(account.getHead150(), holder.iv_card_icon, userIconOpt);
			}
		}

		@Override
		public void onStart(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onLoaded(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onError(View view, Object target) {
			this.setupHolder(view, target);
		}
	};


	/**
	 * Puts the organization's name and icon on an organization card, using the organization icon
	 * options instead of the user ones.
	 */
	private OnLoadListener onOrgCardListener = new OnLoadListener(){
		private void setupHolder(View view,Object target){
			ImOrganization org = (ImOrganization)target;
			if(org!=null&&view!=null){
				ViewHolderCard holder = (ViewHolderCard)view.getTag();
				holder.tv_card_name.setText(org.getName());
				imageLoader.displayImage(org.getHead150(), holder.iv_card_icon, orgIconOpt);
			}
		}

		@Override
		public void onStart(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onLoaded(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onError(View view, Object target) {
			this.setupHolder(view, target);
		}
	};


	/**
	 * Routes a card tap by the same type strings used in `getCardView`; most types open by id, an
	 * order builds a web detail URL from the order id and the current account, and a link opens
	 * the URL stored in the tag.
	 */
	private View.OnClickListener onCardClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			ChatMessageUserData data = (ChatMessageUserData) view.getTag();
			if("card".equals(data.getType())){
				LinkUtils.openAccountCard(context, data.getUserId());
			}else if("orgcard".equals(data.getType())){
				LinkUtils.openOrg(context, data.getUserId());
			}else if("order".equals(data.getType())){
				String url = ServiceProductManager.getInstance().getWebService().
						getWebOrderDetailUrl(data.getUserId(),imApplication.getCurrentAccountId());
				LinkUtils.openWeb(context,url);
			}else if("product".equals(data.getType())){
				LinkUtils.openProduct(context, data.getUserId());
			}else if("web".equals(data.getType())){
				LinkUtils.openWeb(context, data.getTag());
			}else if("appmsg".equals(data.getType())){
				LinkUtils.openAppMsg(context, data.getUserId());
			}else if("informationg".equals(data.getType())){
				LinkUtils.openInformation(context, data.getUserId());
			}

		}
	};

	/**
	 * Resolves the message from the keyed position tag and hands it to the external callback;
	 * without a callback it returns false, so the long press is not consumed.
	 */
	private View.OnLongClickListener onPopLongClick = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View view) {
			int position = (int) view.getTag(R.id.chat_pop_position);
			IMChatMessage tarmessage=null;
			boolean rtn=false;
			if(onItemLongClick!=null){
				tarmessage = list.get(position);
				rtn =onItemLongClick.onItemLongClick(tarmessage);
			}
			return rtn;
		}
	};


	/**
	 * Opens the sender's profile from the id stored on the avatar; in a group chat a group-search
	 * key is passed as the add type, otherwise an empty string is passed.
	 */
	private View.OnClickListener onHeadClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			String addType = "";
	    	if(toChatAccount.getChatType() == IChatObject.CHATTYPE_GROUP){
	    		addType = LanguageUtils.getLanguageKeys().GroupSearch;
	    	}
			LinkUtils.openAccountCard(context, (String) view.getTag(),addType);
		}
	};


	/**
	 * Fills avatar and display name for each row's sender; the name is set only under the same
	 * conditions that made it visible in `setupBaseView`.
	 */
	private OnLoadListener onAccountListener  = new OnLoadListener(){

		private void setupHolder(View view,Object target){
			ImAccount account = (ImAccount)target;
			if(account!=null&&view!=null){
				ViewHolderBase holder = (ViewHolderBase)view.getTag();
				imageLoader.displayImage(account.getHead150(), holder.iv_icon, userIconOpt);
				// `isSend` comes from the holder, because the loader passes only the view and the
				// loaded account, not the message.
				if(holder.tv_name!=null&&setting.isShowName()&&holder.isSend==false){
					holder.tv_name.setText(account.getShowName());
				}
			}
		}

		@Override
		public void onStart(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onLoaded(View view, Object target) {
			this.setupHolder(view, target);
		}

		@Override
		public void onError(View view, Object target) {
			this.setupHolder(view, target);
		}
	};



	/**
	 * Plays or toggles the clip at the row position that `setupBaseView` stored in the holder.
	 */
	View.OnClickListener voiceOnClick = new View.OnClickListener() {//播放录音
		@Override
		public void onClick(View view) {
			ViewHolderVoice holder = (ViewHolderVoice) view.getTag();
			playVoice(holder.position);
		}
	};

	/**
	 * Queues a file download keyed by message id, to the message's local file path; the received
	 * state is what row builders render as downloading, so it is forced here and the list is
	 * redrawn when it changes.
	 */
	private void startDownload(final IMChatMessage message){
        DownloadUtil.getInstance().addDownload(message.getMessageId(), message.getFileUrl(), message.getFilePath(), onFileDownload);
		if(message.getImState() != IMChatMessage.STATE_IM_RECEIVEED){
			message.setImState(IMChatMessage.STATE_IM_RECEIVEED);
			notifyDataSetChanged();
		}
	}

    /**
     * Download results update both storage and, when the message is shown, the in-memory copy;
     * redraws are posted to the UI thread with `runOnUiThread` because the adapter may only be
     * notified from that thread.
     */
    private DownloadUtil.OnDownloadListener onFileDownload = new DownloadUtil.OnDownloadListener(){
        @Override
        public void onSucceed(String id, String filePath) {
			ImChatMessageManager.getInstance().updateState(id, IMChatMessage.STATE_IM_DOWNLOADED);
			// A message no longer in the adapter is still marked downloaded in storage; only a
			// message that is present causes a redraw.
			IMChatMessage msg = list.getById(id);
        	boolean dataChange = false;
			if(msg==null){
				msg = ImChatMessageManager.getInstance().get(id);
			}else{
				dataChange = true;
			}
			if (msg != null) {
				msg.setImState(IMChatMessage.STATE_IM_DOWNLOADED);
				// Voice duration is recomputed from the downloaded file, so the length label and
				// bubble width reflect the real clip.
				if(msg.getMessageType() == IMChatMessage.TYPE_MSG_VOICE){
					msg.setDuration(FileUtils.calculateVoiceTime(filePath));
				}
				ImChatMessageManager.getInstance().update(msg);

				if(dataChange){
					msg.setImState(IMChatMessage.STATE_IM_DOWNLOADED);
					AppManager.getImApplication().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			}
        }

		// Records the failure in storage and, when the message is shown, changes it in place so
		// the row shows the error state.
		@Override
		public void onError(String id) {
			ImChatMessageManager.getInstance().updateState(id, IMChatMessage.STATE_IM_DOWNLOAD_ERROR);
			IMChatMessage msg = list.getById(id);
			if(msg!=null){
				msg.setImState(IMChatMessage.STATE_IM_DOWNLOAD_ERROR);
				AppManager.getImApplication().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}
	};

	//-----------------listener end-----------------------




	public class ViewHolderBase {
		/**
		 * Position of the bound message, refreshed on each bind; voice taps read it to know which
		 * clip to play.
		 */
		int position;
        /**
         * Direction of the bound message, kept here so that the asynchronous name fill can tell
         * sent rows from received ones.
         */
        boolean isSend = false;
		ImageView iv_icon;
		ImageView iv_status;
		TextView tv_name;
		TextView tv_time;
		ProgressBar pb_wait;
		View ly_pop;
	}
	
	public class ViewHolderText extends ViewHolderBase{
		EmojiconTextView tv_contenty;
	}

	public class ViewHolderSystem extends ViewHolderBase{
		TextView tv_contenty;
	}
	
	/**
	 * Carries its own animation drawable so that each voice row can start or stop its animation
	 * independently.
	 */
	public class ViewHolderVoice extends ViewHolderBase{
		ImageView iv_voice;
		TextView tv_length;
		ImageView iv_unread;
		AnimationDrawable animationDrawable;
		IMChatMessage message;
	}
	
	public class ViewHolderImage extends ViewHolderBase{
		ImageView iv_picture;
	}

	public class ViewHolderCard extends ViewHolderBase{
		ImageView iv_card_icon;
		TextView tv_card_name;
		TextView tv_card_title;
	}


	public class ViewHolderActivityCard extends ViewHolderBase{
		TextView tv_activity_title;
		TextView tv_activity_address;
		TextView tv_activity_time;
		TextView tv_activity_orgname;
		View v_activity_link;
	}
}
