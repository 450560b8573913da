/*
 * Builds and shows a bottom share menu whose grid entries come from bit flags in showValue, and
 * dims the host activity while it is open. The constructor inflates the layout, sets the title
 * from the ShareEntity and adds one PopMenuItem per enabled flag, with the flag stored as the
 * item's action. Each show overload dims the activity window to showbgAlpha, and dismiss restores
 * full opacity and then drops the activity reference. A tapped item goes first to the optional
 * OnShareItemClickListener: a true return closes the popup, otherwise onShareClick receives the
 * flag.
 */
package com.valdevio.im.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.adapter.ShareMenuAdapter;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class SharePopWindow extends PopupWindow implements View.OnClickListener, AdapterViewBase.OnItemClickListener {

	public interface OnShareItemClickListener{
		 public boolean onShareItemClick(int whichShart);
	}

	public static final int SHART_APP_CHAT = 0x01;
	public static final int SHART_APP_FRIENDS = 0x02;
	public static final int SHART_APP_CONTACT = 0x04;
	public static final int SHART_APP_WEIXIN = 0x08;
	public static final int SHART_APP_WEIXIN_FRIENDS = 0x10;
	public static final int SHART_APP_COPY = 0x20;
	/**
	 * Each flag is a distinct bit, so ALL is 0x3F. A caller passing SHART_APP_WEIXIN |
	 * SHART_APP_COPY (0x28) gets exactly two grid items.
	 */
	public static final int SHART_APP_ALL = SHART_APP_CHAT | SHART_APP_FRIENDS | SHART_APP_CONTACT
			| SHART_APP_WEIXIN | SHART_APP_WEIXIN_FRIENDS | SHART_APP_COPY;

	private View contentView;

	private Activity activity;
	/**
	 * Alpha written to the whole activity window while the popup is shown; 1.0f is written back on
	 * dismiss.
	 */
	private float showbgAlpha = 0.7f;

	private TextView tv_title;
	private InScrollGridView gv_items;
	private View v_cancel;

	private ShareMenuAdapter adapter;
	private int showValue = SHART_APP_ALL;
	private ShareEntity shareEntity;
	private OnShareItemClickListener onShareItemClickListener;


	/**
	 * shareEntity must be non-null, because its title is read for the header text during
	 * construction.
	 */
	public SharePopWindow(final ActivityBase context, int showValue, ShareEntity shareEntity) {
		super(context);
		this.showValue = showValue;
		this.shareEntity = shareEntity;
		this.activity = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_share, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// ARGB colour: black with alpha 0xB0, drawn behind the popup content.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);

		gv_items = (InScrollGridView) contentView.findViewById(R.id.share_items);
		gv_items.setNumColumns(5);
		gv_items.setOnItemClickListener(this);

		tv_title = (TextView) contentView.findViewById(R.id.share_title);
		v_cancel = contentView.findViewById(R.id.btn_cancel);
		v_cancel.setOnClickListener(this);

		tv_title.setText(activity.getString(R.string.dialog_share_title,shareEntity.getShareTitle()));

		// Item order comes from the order of these checks, not from the flag values: WEIXIN,
		// WEIXIN_FRIENDS, CHAT, FRIENDS, COPY. The flag passed as the second argument is what
		// getAction returns in onItemClick.
		List<PopMenuItem> itemList = new ArrayList<PopMenuItem>();
		if((showValue & SHART_APP_WEIXIN) !=0){
			itemList.add(new PopMenuItem(activity.getString(R.string.btn_share_weixin),SHART_APP_WEIXIN,R.drawable.icon_share_weixin));
		}
		if((showValue & SHART_APP_WEIXIN_FRIENDS) !=0){
			itemList.add(new PopMenuItem(activity.getString(R.string.btn_share_weixin_friends),SHART_APP_WEIXIN_FRIENDS,R.drawable.icon_share_weixin_friends));
		}
		if((showValue & SHART_APP_CHAT) !=0){
			itemList.add(new PopMenuItem(activity.getString(R.string.btn_share_app_chat),SHART_APP_CHAT,R.drawable.icon_share_app_chat));
		}
		if((showValue & SHART_APP_FRIENDS) !=0){
			itemList.add(new PopMenuItem(activity.getString(R.string.btn_share_app_friends),SHART_APP_FRIENDS,R.drawable.icon_share_app_friends));
		}
		if((showValue & SHART_APP_COPY) !=0){
			itemList.add(new PopMenuItem(activity.getString(R.string.btn_share_copy),SHART_APP_COPY,R.drawable.icon_share_copy));
		}

		adapter = new ShareMenuAdapter(activity,itemList);
		gv_items.setAdapter(adapter);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * Every show overload calls the superclass first and then dims the activity, so any way of
	 * opening the popup applies the same background effect.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		setBg(true);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		setBg(true);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		setBg(true);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		setBg(true);
	}

	@Override
	public void dismiss() {
		// Alpha must be restored before activity is nulled, because backgroundAlpha returns
		// without doing anything once the reference is gone.
		super.dismiss();
		setBg(false);
		activity = null;
	}

	private void setBg(boolean show) {
		if (show) {
			backgroundAlpha(showbgAlpha);
		} else {
			backgroundAlpha(1.0f);
		}
	}

	/**
	 * Changes the alpha of the activity's own window attributes, not the popup's. It does nothing
	 * after dismiss has cleared the activity.
	 */
	public void backgroundAlpha(float bgAlpha) {
		if (activity == null) {
			return;
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	public void openShare() {
		 // The activity's content root is used only as the parent token for showAtLocation; with
		 // BOTTOM | CENTER_HORIZONTAL and zero offsets, the popup sits centred on the bottom edge.
		 View view = activity.getWindow().getDecorView()
					.findViewById(android.R.id.content);

		showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void onShareClick(int type){

	}


	/**
	 * A null item is ignored. The listener's boolean decides whether the popup closes here or the
	 * flag is passed on to onShareClick, which is also used when no listener is set.
	 */
	@Override
	public void onItemClick(AdapterViewBase parent, View v, int positon,
			long pid) {
		PopMenuItem item = (PopMenuItem) parent.getItemAtPosition(positon);
		if(item != null){
			if(onShareItemClickListener !=null){
				if(onShareItemClickListener.onShareItemClick(item.getAction())){
					dismiss();
				}else{
					onShareClick(item.getAction());
				}
			}else{
				onShareClick(item.getAction());
			}

		}

	}



	public void setOnShareItemClickListener(
			OnShareItemClickListener onShareItemClickListener) {
		this.onShareItemClickListener = onShareItemClickListener;
	}

}
