/*
 * Static helpers that each open one screen of the app by building an explicit Intent to a target
 * Activity, putting ids or model objects under fixed extra names, and starting it. Many of them
 * return without doing anything when the id is null or empty or the object is null. Several
 * overloads only fill in defaults and delegate to a fuller variant. The ForResult helpers,
 * openSingleSelectItem and openSelectPicture use startActivityForResult, so the result returns to
 * the given Activity or Fragment with the given request code. openCall asks for confirmation
 * before dialing.
 */
package com.valdevio.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valdevio.im.R;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.appInformation.InformationListActivity;
import com.valdevio.im.activity.attention.AppMsgListActivity;
import com.valdevio.im.activity.chat.ChatActivity3;
import com.valdevio.im.activity.common.FeedBackActivity;
import com.valdevio.im.activity.common.PictureSelectActivity;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.activity.group.CreateGroupActivity;
import com.valdevio.im.activity.group.GroupHandleActivity;
import com.valdevio.im.activity.organization.OrgMainDetailActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDetailActivity;
import com.valdevio.im.activity.organization.orgMeeting.MeetingDetailActivity;
import com.valdevio.im.activity.product.ProductDetailActivity;
import com.valdevio.im.activity.serviceProduct.ServiceProductDetailActivity;
import com.valdevio.im.activity.serviceProduct.ServiceProductListActivity;
import com.valdevio.im.activity.vcard.PersonnalShowActivity;
import com.valdevio.im.adapter.SelectListItem;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.ModelBase;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dialog.DialogFactory;

import java.util.ArrayList;

public class LinkUtils {
		/**
		 * Returns without starting anything on a null or empty voip; the card screen receives only
		 * the id, under the "voip" extra.
		 */
		public static void openAccountCard(Context context,String voip){
			if (voip == null || voip.isEmpty())
				return;
			Intent intent = new Intent(context,PersonnalShowActivity.class);
			intent.putExtra("voip", voip);
			context.startActivity(intent);
		}

	/**
	 * Passes the whole account object under "account" instead of an id; a null account opens
	 * nothing.
	 */
	public static void openAccountCard(Context context, ImAccount account){
		if (account == null)
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}

	/**
	 * setFlags replaces every flag on the Intent with flagMode, so the caller must supply the
	 * complete set of launch flags it wants.
	 */
	public static void openAccountCard(Context context, ImAccount account,int flagMode){
		if (account == null)
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("account", account);
		intent.setFlags(flagMode);
		context.startActivity(intent);
	}


	/**
	 * Marks the card with type 1 and adds waiterTel. Only voip is checked, so a null waiterTel is
	 * passed through as it is.
	 */
	public static void openServiceAccount(Context context, String voip, String waiterTel){
		if (voip == null || voip.isEmpty())
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("voip", voip);
		intent.putExtra("type", 1);
		intent.putExtra("waiterTel", waiterTel);
		context.startActivity(intent);
	}

	/**
	 * The request code comes back to this Activity's onActivityResult when the card screen
	 * finishes with a result.
	 */
	public static void openAccountCardRorResult(Activity context, String voip,int requeryCode){
		if (voip == null || voip.isEmpty())
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("voip", voip);
		context.startActivityForResult(intent,requeryCode);
	}

	public static void openAccountCardRorResult(Activity context, ImAccount account, int requeryCode){
		if (account == null)
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("account", account);
		context.startActivityForResult(intent,requeryCode);
	}

	/**
	 * Same as the plain voip card, plus the "addType" extra, which is carried through unchanged.
	 */
	public static void openAccountCard(Context context,String voip, String addfirendType){
		if (voip == null || voip.isEmpty())
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("voip", voip);
		intent.putExtra("addType", addfirendType);
		context.startActivity(intent);
	}

	public static void openAccountCard(Context context, ImAccount account, String addfirendType){
		if (account == null)
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("addType", addfirendType);
		context.startActivity(intent);
	}

	/**
	 * Sends mode 2, distinct from the mode 1 that openPersionMore sends. keyid and message are
	 * passed without any check.
	 */
	public static void openAddFriendHandle(Context context,String voip,String message,String keyId){
		if (voip == null || voip.isEmpty())
			return;
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("voip", voip);
		intent.putExtra("mode", 2);
		intent.putExtra("keyid",keyId);
		intent.putExtra("message",message);
		context.startActivity(intent);
	}


	/**
	 * Unlike the other voip helpers, this one has no empty check, so a null voip still starts the
	 * screen with mode 1.
	 */
	public static void openPersionMore(Context context,String voip){
		Intent intent = new Intent(context,PersonnalShowActivity.class);
		intent.putExtra("voip", voip);
		intent.putExtra("mode", 1);
		context.startActivity(intent);
	}

	/**
	 * Opens by id; the ImOrganization overload passes the whole object under "item" instead.
	 */
	public static void openOrg(Context context,String orgId){
		if (orgId == null || orgId.isEmpty())
			return;
		Intent intent = new Intent(context, OrgMainDetailActivity.class);
		intent.putExtra("id", orgId);
		context.startActivity(intent);
	}

	/**
	 * Adds type 1 to the same organization screen that openOrg starts without a type.
	 */
	public static void openServiceOrg(Context context,String orgId){
		if (orgId == null || orgId.isEmpty())
			return;
		Intent intent = new Intent(context, OrgMainDetailActivity.class);
		intent.putExtra("id", orgId);
		intent.putExtra("type",1);
		context.startActivity(intent);
	}


	public static void openOrg(Context context,ImOrganization item){
		if (item == null)
			return;
		Intent intent = new Intent(context, OrgMainDetailActivity.class);
		intent.putExtra("item", item);
		context.startActivity(intent);
	}

	public static void openOrgActivity(Context context,OrgActivity item){
		if (item == null)
			return;
		Intent intent = new Intent(context, OrgActivityDetailActivity.class);
		intent.putExtra("item", item);
		context.startActivity(intent);
	}

	public static void openOrgActivity(Context context,String activityId){
		openOrgActivity(context,activityId,false);
	}

	/**
	 * TextUtils.isEmpty covers both null and empty ids. The "signin" extra is added only when
	 * true, so a call with false builds the same Intent as the two-argument overload.
	 */
	public static void openOrgActivity(Context context,String activityId, boolean needSignIn){
		if (!TextUtils.isEmpty(activityId)){
			Intent intent = new Intent(context, OrgActivityDetailActivity.class);
			intent.putExtra("activityId", activityId);
			if (needSignIn){
				intent.putExtra("signin",needSignIn);
			}
			context.startActivity(intent);
		}
	}

	public static void openOrgInformation(Context context,String orgId){
		if (orgId == null || orgId.isEmpty())
			return;
		Intent intent = new Intent(context, InformationListActivity.class);
		intent.putExtra("orgId", orgId);
		context.startActivity(intent);
	}

	/**
	 * Single and group chat share ChatActivity3 and differ only in the "type" extra (0 here, 1 in
	 * openGroupChat). FLAG_ACTIVITY_CLEAR_TOP means that if a ChatActivity3 is already in the
	 * task, the activities above it are finished instead of a second chat being stacked on top.
	 */
	public static void openAccountChat(Context context,String voip){
		if (voip == null || voip.isEmpty())
			return;
		Intent intent = new Intent(context, ChatActivity3.class);
		intent.putExtra("voip", voip);
		intent.putExtra("type", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void openGroupChat(Context context,String voip){
		if (voip == null || voip.isEmpty())
			return;
		Intent intent = new Intent(context, ChatActivity3.class);
		intent.putExtra("voip", voip);
		intent.putExtra("type", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	/**
	 * The tapped image goes under "url" and the full set under "urls"; neither is checked for
	 * null.
	 */
	public static void openPicture(Context context,String imageId, String[] imageIds){
		Intent newintent = new Intent(context, PreviewActivity.class);
		newintent.putExtra("url", imageId);
		newintent.putExtra("urls", imageIds);
		context.startActivity(newintent);
	}

	/**
	 * CLEAR_TOP returns to an existing MainActivity in the task by finishing everything above it.
	 */
	public static void openMain(Context context){
		Intent intent = new Intent(context,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void openAttentionNews(Context context,String orgId){
		Intent newintent=new Intent(context, AppMsgListActivity.class);
		newintent.putExtra("orgid",orgId);
		context.startActivity(newintent);
	}

	/**
	 * The defaults are sharing shown and no title; the chain ends in the four-argument overload.
	 */
	public static void openWeb(Context context,String url){
		openWeb(context,url,true);
	}

	public static void openWeb(Context context,String url,boolean showShare){
		openWeb(context,url,showShare,null);
	}

	public static void openWeb(Context context,String url,boolean showShare,String title){
		Intent newintent=new Intent(context, WebActivity.class);
		newintent.putExtra("url",url);
		newintent.putExtra("showShare",showShare);
		// A null or empty title is left out entirely rather than stored as an empty extra.
		if(!TextUtils.isEmpty(title)){
			newintent.putExtra("title",title);
		}
		context.startActivity(newintent);
	}

	/**
	 * Same as the four-argument form, plus a ModelBase tag, which is put even when it is null.
	 */
	public static void openWeb(Context context,String url,boolean showShare,String title, ModelBase tag){
		Intent newintent=new Intent(context, WebActivity.class);
		newintent.putExtra("url",url);
		newintent.putExtra("showShare",showShare);
		newintent.putExtra("tag", tag);
		if(!TextUtils.isEmpty(title)){
			newintent.putExtra("title",title);
		}
		context.startActivity(newintent);
	}

	/**
	 * Delegates to QRcodeManager with the fixed type "user"; no Intent is built in this method.
	 */
	public static void openAccountQrcode(Context context,String voip){
		QRcodeManager.showQRCode(context, voip, "user");
	}

	/**
	 * The service product screens take the list type as an int; the two detail overloads send
	 * either the full item under "item" or only the "id".
	 */
	public static void openServiceProductList(Context context,int type){
		Intent newIntent = new Intent(context, ServiceProductListActivity.class);
		newIntent.putExtra("type",type);
		context.startActivity(newIntent);
	}

	public static void openServiceProduct(Context context,ServiceProduct item){
		Intent newIntent = new Intent(context, ServiceProductDetailActivity.class);
		newIntent.putExtra("item",item);
		context.startActivity(newIntent);
	}

	public static void openServiceProduct(Context context,String id){
		Intent newIntent = new Intent(context, ServiceProductDetailActivity.class);
		newIntent.putExtra("id",id);
		context.startActivity(newIntent);
	}

	/**
	 * Shows a confirm dialog whose message is tips_phone_call formatted with the number, and the
	 * dialog's listener does the dialing. ACTION_CALL places the call directly and needs the
	 * CALL_PHONE permission. A SecurityException from a missing grant lands in the catch and is
	 * only printed.
	 */
	public static void openCall(final Context context, final String phone){
		if (phone == null || phone.isEmpty())
			return;
		DialogFactory.buildConfirmDialog(context, context.getString(R.string.dialog_title_tips), context.getString(R.string.tips_phone_call, phone), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_CALL);
					// For the phone "12345", the data becomes tel:12345.
					intent.setData(Uri.parse("tel:"+phone));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	public static void openCreateGroup(Context context){
		Intent intent = new Intent(context,CreateGroupActivity.class);
		context.startActivity(intent);
	}

	public static void openProduct(Context context,String id){
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("keyId",id);
		context.startActivity(intent);
	}

	/**
	 * Opens the group screen with type 0; the id goes under "voip" with no empty check.
	 */
	public static void openJoinGroup(Context context,String id){
		Intent intent = new Intent(context,GroupHandleActivity.class);
		intent.putExtra("voip",id);
		intent.putExtra("type",0);
		context.startActivity(intent);
	}

	/**
	 * A fixed preset of type 1 with showmore true; the other overload lets the caller choose the
	 * type and pass a target id and hint.
	 */
	public static void openFeedback(Context context){
		Intent intent = new Intent(context, FeedBackActivity.class);
		intent.putExtra("type",1);
		intent.putExtra("showmore",true);
		context.startActivity(intent);
	}
	public static void openFeedback(Context context,String targetId,int type,int hintMassage){
		Intent intent = new Intent(context, FeedBackActivity.class);
		intent.putExtra("targetId",targetId);
		intent.putExtra("type",type);
		intent.putExtra("hintMessage",hintMassage);
		context.startActivity(intent);
	}


	/**
	 * Shared by both openSelectPicture overloads so they send the same extras; the request code is
	 * applied by the callers when they start the Activity.
	 */
	private static Intent createSelectPictureIntent(Context context,int selectCount,int requestCode){
		Intent newIntent = new Intent(context, PictureSelectActivity.class);
		newIntent.putExtra("selectCount", selectCount);
		return newIntent;
	}
	public static void openSelectPicture(Activity activity, int selectCount, int requestCode){
		Intent newIntent =  createSelectPictureIntent(activity,selectCount,requestCode);
		activity.startActivityForResult(newIntent,requestCode);
	}
	/**
	 * Starting through the Fragment routes the result to the Fragment's own onActivityResult.
	 * Because getActivity supplies the Intent's context, the fragment must be attached when this
	 * is called.
	 */
	public static void openSelectPicture(Fragment fragment, int selectCount,int requestCode){
		Intent newIntent =  createSelectPictureIntent(fragment.getActivity(),selectCount,requestCode);
		fragment.startActivityForResult(newIntent,requestCode);
	}
	public static void openMeeting(Context context,String keyId) {
		Intent newIntent = new Intent(context, MeetingDetailActivity.class);
		newIntent.putExtra("keyId", keyId);
		context.startActivity(newIntent);
	}

	/**
	 * Builds an Information holding only the key id and flags it as empty, so the object overload
	 * can still open it; the URL depends only on the key id.
	 */
	public static void openInformation(Context context,String keyId){
		Information item = new Information(keyId);
		item.setEmptyItem(true);
		openInformation(context,item);
	}

	/**
	 * The page URL comes from Config.getInformationPath for the item's key id, and the item itself
	 * goes along as "tag"; a null item does nothing.
	 */
	public static void openInformation(Context context,Information item){
		if (item != null){
			Intent newintent=new Intent(context, WebActivity.class);
			newintent.putExtra("url", Config.getInformationPath(item.getKeyId()));
			newintent.putExtra("showShare",true);
			newintent.putExtra("title",item.getTitle());
			newintent.putExtra("tag",item);
			context.startActivity(newintent);
		}

	}


	/**
	 * Same scheme as openInformation, but with AppMsg and Config.getNewsPath.
	 */
	public static void openAppMsg(Context context,String keyId){
		AppMsg item = new AppMsg(keyId);
		item.setEmptyItem(true);
		openAppMsg(context,item);
	}

	public static void openAppMsg(Context context,AppMsg item){
		if (item != null){
			Intent newintent=new Intent(context, WebActivity.class);
			newintent.putExtra("url", Config.getNewsPath(item.getKeyId()));
			newintent.putExtra("showShare",true);
			newintent.putExtra("title",item.getTitle());
			newintent.putExtra("tag",item);
			context.startActivity(newintent);
		}

	}

	/**
	 * Sends selecttype 0 with the list as a parcelable ArrayList; the result comes back to this
	 * Activity with requeryCode.
	 */
	public static void openSingleSelectItem(Activity context,ArrayList<SelectListItem> items, int requeryCode){
		Intent newintent=new Intent(context, SelectItemActivity.class);
		newintent.putParcelableArrayListExtra("items",items);
		newintent.putExtra("selecttype",0);
		context.startActivityForResult(newintent,requeryCode);
	}
}
