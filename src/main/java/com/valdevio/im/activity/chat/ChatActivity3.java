/*
 * Shows one conversation with a single account or a group, chosen by the voip and type extras, and
 * lets the user send text, pictures, cards, products, top messages and voice recordings. onCreate
 * runs init, which resolves the chat partner and builds the list and adapter, then initView; it
 * then starts a background looper for voice recording, loads the newest page of stored messages
 * and registers for group broadcasts. Pages load through asyncWork, with doInBackground querying
 * the message manager by the time of the first or last list item and onPostExecute placing the
 * result at the top or bottom. Outgoing messages go through sendMessage to IMChattingHelper and
 * into the adapter, while delivery reports and pushed messages come back through the callbacks
 * registered in onResume and cleared in onDestroy. Content picked in other screens returns through
 * onActivityResult, keyed by the request code constants.
 */
package com.valdevio.im.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.activity.organization.MyOrganizationListActivity;
import com.valdevio.im.activity.product.MyProductListActivity;
import com.valdevio.im.adapter.ChatMessageAdapter;
import com.valdevio.im.dataFramework.manager.GroupMemberMamager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.SettingManager;
import com.valdevio.im.dataFramework.model.ChatSetting;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.ronglian.EC51.IMChattingHelper;
import com.valdevio.im.ronglian.EC51.SDKCoreHelper;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.MessageEntity.ChatMessageUserData;
import com.valdevio.im.util.MessageEntity.PicDataItem;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.util.onLoadGroupListener;
import com.valdevio.im.widget.chat.RecordView;
import com.valdevio.im.widget.chat.TopMessageView;
import com.valdevio.im.widget.refreshList.DropDownListView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.lantavel.bean.AppBean;
import com.lantavel.utils.AppPanalUtil;
import com.lantavel.utils.EmoticonUtil2;
import com.rj.framework.structs.ResultEx;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observer;
import rx.functions.Action1;

/**
 * Also listens to its own list's scrolling to know whether the user is reading older messages,
 * which decides between jumping to new rows and showing the new-message mask.
 */
public class ChatActivity3 extends ChatActivityBase implements IMChattingHelper.OnMessageReportCallback, AbsListView.OnScrollListener{
    private static final String TAG = "com.valdevio.im.activity.chat.ChatActivity2";


    public static final String THREAD_ID = "thread_id";
    public static final String RECIPIENTS = "recipients";
    public static final String PARAME_KEY_VOIP = "voip";
    public static final String PARAME_KEY_TYPE = "type";

    private View mMsgLayoutMask;
    /**
     * Only its thread handler is used here, so that onDestroy can drop any work still queued on
     * it.
     */
    private ECHandlerHelper mHandlerHelper = new ECHandlerHelper();
    public static final int TONE_LENGTH_MS = 200;
    private static final float TONE_RELATIVE_VOLUME = 100.0F;


    /**
     * Clone of the message being forwarded, held between forwardMessage and the target-selection
     * result; its session and group flag are set only when a target comes back.
     */
    private IMChatMessage forwardMessageItem;
    /**
     * Last known group size, kept so onChatObjectChange can add the member count to the title
     * again after the chat object is reloaded. It stays 0 for one-to-one chats, so their title
     * shows the bare name.
     */
    private int memberCount = 0;
    private ChatSetting chatSetting;

    protected IChatObject toChatAccount;
    protected ImAccount currentAccount;

    protected ImChatMessageManager chatMessageManager;
    FileUtils fileUtils;

    /**
     * Messages per page, and also the threshold onPostExecute uses to decide whether older
     * messages may remain.
     */
    protected int pageSize = AppConfig.ChatPageSize;
    protected DropDownListView lv_list;
    protected ChatMessageAdapter adapter;
    private TopMessageView v_topMessage;
    private RecordView recordView;
    private XhsEmoticonsKeyBoardBar kv_bar;
    /**
     * True while the input box composes a group top message instead of ordinary text;
     * handleTopMessage changes it and handleSendTextMessage reads it.
     */
    private boolean isTopMessage = false;
    private int listTopViewHeight;

    private TopBarBtnItem tbi_plue;


    /**
     * Message whose long-press menu is open; onMenuClick acts on it once an entry is picked.
     */
    private IMChatMessage menuChatMessage;

    /**
     * Keys of the long-press menu entries; onMenuClick switches on these strings, so they must
     * stay distinct.
     */
    private static final String MENU_KEY_COPY = "copy";
    private static final String MENU_KEY_DELETE = "delete";
    private static final String MENU_KEY_RESEND = "resend";
    private static final String MENU_KEY_FORWARD = "forward";


    /**
     * Paging directions passed to asyncWork and switched on in doInBackground and onPostExecute:
     * ACTION_BEFORT asks for messages older than the first shown row, ACTION_AFTER for messages
     * newer than the last one.
     */
    public static final int ACTION_BEFORT = 0;
    public static final int ACTION_AFTER = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart only by these
     * values, so no two may share a number.
     */
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;
    public static final int REQUEST_CODE_VIDEO = 14;
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    private static final int REQUEST_CODE_MAP = 4;
    public static final int REQUEST_CODE_TEXT = 5;
    public static final int REQUEST_CODE_VOICE = 6;
    public static final int REQUEST_CODE_PICTURE = 7;
    public static final int REQUEST_CODE_LOCATION = 8;
    public static final int REQUEST_CODE_FILE = 10;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUEST_CODE_CAMERA_RESULT = 26;


    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    public static final int REQUEST_CODE_CARD = 30;
    public static final int REQUEST_CODE_CARD_ORG = 31;
    public static final int REQUEST_CODE_SETTING = 40;
    public static final int REQUEST_TOPMESSAGE = 50;
    public static final int REQUEST_PRODUCT = 60;
    public static final int REQUEST_SELECT_FORWARD_TARGET = 70;

    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
    public static final int REQUEST_CODE_SELECT_FILE = 24;
    public static final String CONTACT_USER = "contact_user";



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat3);
        init();
        // Without the voip extra init has finished the screen, and there is nothing to show.
        if (isFinishing()) {
            return;
        }
        // initView configures lv_list, which only init assigns, so init has to run first.
        initView();
        mChatManager = SDKCoreHelper.getECChatManager();

        // Voice recording calls are posted to this background thread through mVoiceHandler so the
        // SDK's start and stop calls stay off the UI thread; onDestroy quits this looper.
        HandlerThread handlerThread = new HandlerThread("ChattingVoiceRecord", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mChattingLooper = handlerThread.getLooper();
        mVoiceHandler = new Handler(mChattingLooper);

        // The adapter is still empty here, so doInBackground passes time 0 to getMessageAfter for
        // this first page.
        loadData(ACTION_AFTER);
        v_topMessage.loadData();

        // Broadcasts for any group arrive here; msgReceiver acts only on those whose group id
        // matches this chat.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_KILLOF");
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_DISMISS");
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE");
        BroadcastHelper.registerReceiver(this, msgReceiver, intentfilter);
    }


    /**
     * The voip extra picks the partner, and the type extra, defaulting to an account chat, picks
     * between account and group handling.
     */
    public void init() {
        super.init();
        initEmoticonsKeyBoarBar();

        listTopViewHeight = getResources().getDimensionPixelOffset(R.dimen.list_top_view_height);

        currentAccount = getImApplication().getCurrentAccount();


        String toChartVoip = getIntent().getStringExtra(PARAME_KEY_VOIP);
        int chatType = getIntent().getIntExtra(PARAME_KEY_TYPE, IChatObject.CHATTYPE_ACCOUNT);

        if( toChartVoip != null){
            if(chatType == IChatObject.CHATTYPE_ACCOUNT){
                ImAccountManager accountManager = ImAccountManager.getInstance();
                // The cached account is returned at once, and the listener may later pass a loaded
                // account to onChatObjectChange, which retitles the screen and rebuilds the footer
                // panel.
                toChatAccount = accountManager.getAccountFromCache(toChartVoip, new onLoadAccountListener() {
                    @Override
                    public void onLoad(ImAccount account) {
                        onChatObjectChange(account);
                    }
                });
            }
            else{
                // The group starts out built from its id alone; getGroup later passes the loaded
                // group to onChatObjectChange, which replaces it.
                toChatAccount = new ImGroup(toChartVoip);
                ImGroupManager.getInstance().getGroup(toChartVoip, new onLoadGroupListener() {
                    @Override
                    public void onLoadGroup(ImGroup group) {
                        onChatObjectChange(group);
                    }
                });
            }

            if(toChatAccount.getChatType() == IChatObject.CHATTYPE_GROUP){
                // Group chats fetch their member list so the title can show the count; the
                // broadcast path calls the same method with false.
                updateGroupMemberCount(true);
            }

            chatMessageManager = ImChatMessageManager.getInstance();


            // The adapter starts with an empty list; rows arrive through loadData, called from
            // onCreate.
            IMChatMessageList list = new IMChatMessageList();




            lv_list = (DropDownListView) findViewById(R.id.list);
            lv_list.setOnTopStyle(true);
            // Pulling past the top asks for the next older page; when asyncWork returns false, the
            // list is told through onTopFail.
            lv_list.setOnTopListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("DropDownListView", "load befort");
                    if (!asyncWork(ACTION_BEFORT)){
                        lv_list.onTopFail();
                    }
                }
            });

            lv_list.setBackgroundResource(R.color.bg_list);

            lv_list.setDivider(null);
            lv_list.setDividerHeight(0);

            adapter = new ChatMessageAdapter(this, currentAccount, toChatAccount, list);
            lv_list.setAdapter(adapter);

            adapter.setOnItemLongClick(new ChatMessageAdapter.OnItemLongClick() {
                @Override
                public boolean onItemLongClick(IMChatMessage item) {
                    menuChatMessage = item;
                    // Java matches case labels wherever default sits, so voice messages get their
                    // own menu: delete, plus resend only after a failed send, with no copy or
                    // forward. Every other type gets copy and delete, then resend if the send
                    // failed or forward otherwise.
                    switch (item.getMessageType()){
                        default:
                            ArrayList<KeyValueItem> defaultMenuItems = new ArrayList<>();
                            defaultMenuItems.add(new KeyValueItem(MENU_KEY_COPY, getString(R.string.menu_chat_copy)));
                            defaultMenuItems.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_chat_delete)));
                            if(item.getImState() == IMChatMessage.STATE_IM_SEND_FAILED) {
                                defaultMenuItems.add(new KeyValueItem(MENU_KEY_RESEND, getString(R.string.menu_chat_resend)));
                            }
                            else{
                                defaultMenuItems.add(new KeyValueItem(MENU_KEY_FORWARD, getString(R.string.menu_chat_forward)));
                            }

                            new DialogEx.SelectBuilder(ChatActivity3.this).
                                    setTitle(getString(R.string.dialog_title_tips)).
                                    setItems(defaultMenuItems, onMenuClick).create().show();
                            break;
                        case IMChatMessage.TYPE_MSG_VOICE:
                            ArrayList<KeyValueItem> voiceMenuItems = new ArrayList<>();
                            voiceMenuItems.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_delete_message)));
                            if(item.getImState() == IMChatMessage.STATE_IM_SEND_FAILED) {
                                voiceMenuItems.add(new KeyValueItem(MENU_KEY_RESEND, getString(R.string.menu_chat_resend)));
                            }
                            new DialogEx.SelectBuilder(ChatActivity3.this).
                                    setTitle(getString(R.string.dialog_title_tips)).
                                    setItems(voiceMenuItems, onMenuClick).create().show();
                            break;
                    }
                    return true;
                }
            });

            // Account chats and group chats get different top-bar icons; onTopbarBtnClick ignores
            // the button key and decides by chat type.
            int res = R.drawable.icon_menu_account;
            if(chatType != IChatObject.CHATTYPE_ACCOUNT){
                res = R.drawable.icon_menu_groud;
            }
            tbi_plue = new TopBarBtnItem(1, res);
            tb_bopbar.addRightBtn(tbi_plue);

            v_topMessage = (TopMessageView) findViewById(R.id.chat_top_message);
            v_topMessage.setSessionId(toChatAccount.getVoip());

            fileUtils = FileUtils.getInstance();


            // Called here once so the title and footer panel exist before the asynchronous account
            // or group load answers.
            onChatObjectChange(toChatAccount);
            getChatSetting();
        }
        else{
            toChatAccount = new ImAccount();
            finish();
        }
    }

    /**
     * Wires the emoticon keyboard bar's send and panel buttons to this screen, then attaches the
     * voice recorder to the bar's voice button.
     */
    public void initEmoticonsKeyBoarBar() {
        kv_bar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        kv_bar.setBuilder(EmoticonUtil2.getBuilder(this));

        kv_bar.setOnKeyBoardBarViewListener(new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
            @Override
            public void OnKeyBoardStateChange(int state, int height) {

            }

            @Override
            public void OnSendBtnClick(String msg) {
                // The box is cleared and top-message mode left only when a message was sent; empty
                // text makes handleSendTextMessage return false and the bar stays as it is.
                if( handleSendTextMessage(msg)){
                    kv_bar.clearEditText();
                    handleTopMessage(false);
                }

            }

            @Override
            public void OnVideoBtnClick() {

            }

            @Override
            public void OnMultimediaBtnClick() {
                // Opening the multimedia panel or switching to voice input leaves top-message
                // mode, so the next typed text goes out as an ordinary text message.
                handleTopMessage(false);
            }

            @Override
            public void OnVoiceTextBtnClick() {
                handleTopMessage(false);
            }

            @Override
            public void OnClose() {

            }

            @Override
            public void OnShow() {

            }
        });

        // RecordView drives the voice button and reports init, start, stop, cancel and pause
        // through mOnRecordLinstener.
        recordView = new RecordView(this, kv_bar, kv_bar.getVoiceButton());
        recordView.setOnRecordLinstener(mOnRecordLinstener);
    }



    /***
     * 更新群的成员数
     */
    private void updateGroupMemberCount(boolean both){
        // The observable emits the group's members; the title becomes the show name plus a
        // formatted count, so 5 members gives the name followed by "(" + value_member_count
        // formatted with 5 + ")". A null list leaves title and count untouched, while an empty
        // list sets memberCount to 0 and shows the bare name.
        GroupMemberMamager.getInstance().getAndUpdateGroupMenberObservable(toChatAccount.getVoip(), both).subscribe(new Action1<List<GroupMember>>() {
            @Override
            public void call(List<GroupMember> groupMembers) {
                LogUtil.d(TAG, "updateGroupMemberCount:"+groupMembers);
                if( groupMembers != null){
                    String name = toChatAccount.getShowName();

                    memberCount = groupMembers.size();
                    if( memberCount > 0){
                        name += "(" + getString(R.string.value_member_count, memberCount) + ")";
                    }
                    tb_bopbar.setTitle(name);

                }
            }
        });
    }

    /***
     * 获取聊天界面的一些聊天设置
     */
    private void getChatSetting(){
        // Keeps the setting for this screen and hands it to the adapter; onActivityResult calls
        // this again when the settings screen reports a change.
        SettingManager.getInstance().getChatSettingObservable(toChatAccount.getVoip()).subscribe(new Action1<ChatSetting>() {
            @Override
            public void call(ChatSetting chatSetting) {
                ChatActivity3.this.chatSetting = chatSetting;
                adapter.setChatSetting(chatSetting);
            }
        });
    }

    @Override
    public void onTopbarBtnClick(int key) {

        // Both settings screens answer under REQUEST_CODE_SETTING, where the "refresh" extra
        // reloads messages and "settingchange" reads the chat setting again.
        if (toChatAccount.getChatType() == IChatObject.CHATTYPE_ACCOUNT) {
            Intent intent = new Intent(this, AccountChatSettingActivity.class);
            intent.putExtra(PARAME_KEY_VOIP, toChatAccount.getVoip());
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        }
        else {
            Intent intent = new Intent(this, GroupChatSettingActivity.class);
            intent.putExtra(PARAME_KEY_VOIP, toChatAccount.getVoip());
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        }

    }


    protected void onDestroy() {
        super.onDestroy();
        //取消播放录音
        if(mChattingLooper != null){
            mChattingLooper.quit();
            mChattingLooper = null;
        }
        // 界面销毁时需取消UI线程的消息
        if(mHandlerHelper != null){
            // Queued callbacks are removed before each handler is dropped so nothing posted
            // earlier runs against the destroyed screen.
            mHandlerHelper.getTheadHandler().removeCallbacksAndMessages(null);
            mHandlerHelper = null;
        }

        if(mVoiceHandler != null){
            mVoiceHandler.removeCallbacksAndMessages(null);
            mVoiceHandler = null;
        }

        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mChatManager = null;
        // Clearing the report callback and chatting target stops IMChattingHelper from calling
        // back into this screen.
        IMChattingHelper.getInstance().setOnMessageReportCallback(null);
        IMChattingHelper.setChatingTarget(null);
        // Pairs with the registration at the end of onCreate, which a screen closed by init never
        // reaches.
        if (lv_list != null) {
            BroadcastHelper.unregisterReceiver(this, msgReceiver);
        }
        System.gc();
    }

    private void initView(){

        // In normal transcript mode the list follows new rows to the bottom only when it is
        // already scrolled to its end.
        lv_list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        lv_list.setItemsCanFocus(false);
        lv_list.setOnScrollListener(this);
        lv_list.setKeepScreenOn(true);
        lv_list.setStackFromBottom(false);
        lv_list.setFocusable(false);
        lv_list.setFocusableInTouchMode(false);

        // Any touch on the list hides the keyboard bar's panel; returning false lets the list
        // still scroll and take clicks.
        lv_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                kv_bar.hideAutoView();
                return false;
            }
        });

        mMsgLayoutMask = findViewById(R.id.message_layout_mask);
        // Tapping the new-message mask jumps to the newest row and consumes the touch.
        mMsgLayoutMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event){
                scrollListViewToLast();
                return true;
            }
        });

    }



    /**底部附加功能布局，有先后顺序，尽量根据应用场景而定**/
    private void setupFooterItem() {
        // The AppBean ids 0 to 5 are the keys appItemAction switches on, and the order of this
        // list is the order in the panel.
        List<AppBean> appBeans = new ArrayList<>();
        appBeans.add(new AppBean(0, R.drawable.chat_image_selector, getString(R.string.attach_picture)));

        appBeans.add(new AppBean(1, R.drawable.chat_picture_selector, getString(R.string.attach_take_pic)));
        appBeans.add(new AppBean(2, R.drawable.chat_businesscard_selector, getString(R.string.attach_card)));
        appBeans.add(new AppBean(3, R.drawable.chat_organization_selector, getString(R.string.attach_org_card)));
        // The top-message entry, id 4, appears only in group chats where isAdmin holds; because
        // onChatObjectChange rebuilds the panel, it can appear once the loaded group arrives.
        if (toChatAccount.getChatType() == IChatObject.CHATTYPE_GROUP && toChatAccount.isAdmin()) {
            appBeans.add(new AppBean(4, R.drawable.chat_topmessage_selector, getString(R.string.attach_top_message)));
        }
        appBeans.add(new AppBean(5, R.drawable.chat_product_selector, getString(R.string.attach_product)));

        AppPanalUtil.buildAppPanal(this, kv_bar, appBeans, onAppItemClickListener);
    }

    protected void onResume() {
        super.onResume();
        // isShow marks the screen as in the foreground; onPushMessage reports pushes as accepted
        // only while it is set, and onPause clears it.
        isShow = true;
        IMChattingHelper.getInstance().setOnMessageReportCallback(this);
        // Registering here routes delivery reports and pushes for this session to the screen, and
        // the session's unread count is reset every time the screen comes forward.
        IMChattingHelper.setChatingTarget(toChatAccount.getVoip());
        ImSessionManager.getInstance().clearSessionMessageCount(toChatAccount.getVoip());

    }



    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.d(TAG, "[onScroll] firstVisibleItem :" + firstVisibleItem +
                " ,visibleItemCount:" + visibleItemCount + " ,totalItemCount:" + totalItemCount);
        // Reading older messages means more than one row lies below the visible ones: first 10,
        // visible 8 and total 20 gives 18 < 19, true; first 11 gives 19 < 19, false, and the mask
        // is hidden. A partly hidden last row therefore still counts as being at the bottom.
        isViewMode = firstVisibleItem + visibleItemCount < totalItemCount - 1;
        if(!isViewMode){
            hideMsgLayoutMask();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}


    private boolean isViewMode = false;

    private int sendPicCount = 9;
    private boolean isShow = false;

    protected void onPause() {
        super.onPause();
        isShow = false;
        stopPlayVoice();
    }

    /**
     * Called from init and from the account and group load listeners. It replaces the chat object,
     * rebuilds the title with the last known member count, updates the adapter once it exists and
     * rebuilds the footer panel so admin-only entries follow the loaded object.
     */
    protected void onChatObjectChange(IChatObject account){
        toChatAccount = account;
        String name = toChatAccount.getShowName();

        if( memberCount > 0){
            name += "(" + getString(R.string.value_member_count, memberCount) + ")";
        }
        tb_bopbar.setTitle(name);

        if(adapter != null){
            adapter.changeChatAccount(toChatAccount);
        }
        setupFooterItem();
    }

    private void loadData(int action) {
        asyncWork(action);
    }

    protected void onPreExecute(int action) {


    }



    /**
     * Pages are keyed by message time: an older page starts from the first row's time and a newer
     * page from the last row's, with 0 when there is no row. Both pass pageSize to the manager,
     * and a returned list is sorted by time before it is handed on. A null list, or an action
     * other than the two constants, leaves the result unsuccessful.
     */
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();

        IMChatMessageList list = null;

        if(action == ACTION_BEFORT){
            long time = 0;
            if(adapter != null){
                IMChatMessage item = adapter.getFristItem();
                if( item != null){
                    time = item.getMessageDate().getTime();
                }
            }
            list = chatMessageManager.getMessageBefore(time, toChatAccount.getVoip(), pageSize);
        }
        else
        if(action == ACTION_AFTER){
            long time = 0;
            if(adapter != null){
                IMChatMessage item = adapter.getLastItem();
                if( item != null){
                    time = item.getMessageDate().getTime();
                }
            }
            list = chatMessageManager.getMessageAfter(time, toChatAccount.getVoip(), pageSize);
        }

        if( list != null){
            list.sortByTime();
            result.setSuccess(true);
            result.setTag(list);
        }



        return result;
    }

    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        // Older messages go in front; selecting position list.size() keeps the row that was on top
        // in view, so 20 prepended rows put the old first row at position 20. hasMore is true only
        // for a full page: 20 of 20 allows another pull, 12 ends paging. onTopComplete runs even
        // after a failed load.
        if (action == ACTION_BEFORT) {
            int selectPosition = 0;
            boolean hasMore = false;
            if (result.isSuccess()) {


                IMChatMessageList list = (IMChatMessageList) result.getTag();
                if( list != null && list.size() > 0) {

                    selectPosition = list.size();

                    adapter.addItems(0, list);

                    if( list.size() >= pageSize) {
                        hasMore = true;
                    }
                }
            }
            lv_list.onTopComplete(selectPosition, hasMore, true);
        }
        else
        if (action == ACTION_AFTER) {
            if (result.isSuccess()) {
                IMChatMessageList list = (IMChatMessageList) result.getTag();
                // New rows go at the end. A page shorter than pageSize, or an empty one, turns off
                // pulling for older messages; on the first load with an empty list this means
                // nothing older is stored.
                if ( list != null && list.size() != 0) {
                    adapter.addItems(list);
                    lv_list.setSelection(adapter.getCount());
                    if(list.size() < pageSize){
                        lv_list.setTopHasMore(false);
                    }

                } else {
                    lv_list.setTopHasMore(false);
                }
            }
            // The list is marked as set up and moved to its last row whether or not the load
            // succeeded.
            lv_list.setIsSetup(true);
            lv_list.setSelection(lv_list.getCount() - 1);

        }
    }

    private Animation mAnimation;
    /**
     * The mask appears only while the user reads older messages and it is not already shown; the
     * slide-in animation is loaded once and reused on later calls.
     */
    private void showMsgLayoutMask() {
        if (isViewMode && !mMsgLayoutMask.isShown()) {
            if (mAnimation == null) {
                mAnimation = AnimationUtils.loadAnimation(this, R.anim.buttomtip_in);

            }
            mMsgLayoutMask.setVisibility(View.VISIBLE);
            mMsgLayoutMask.startAnimation(mAnimation);
            mAnimation.start();
        }
    }

    private void hideMsgLayoutMask() {
        if (mMsgLayoutMask != null && mMsgLayoutMask.isShown()) {
            mMsgLayoutMask.setVisibility(View.GONE);
        }
    }

    /**
     * Each menu row carries one of the MENU_KEY values, and every action works on menuChatMessage,
     * set by the long press.
     */
    private AdapterView.OnItemClickListener onMenuClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            KeyValueItem selectItem = (KeyValueItem) adapterView.getItemAtPosition(i);
            switch (selectItem.getKey()){
                case MENU_KEY_COPY:
                    // Puts the message content on the clipboard as plain text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(menuChatMessage.getMessageContent());
                    break;
                case MENU_KEY_RESEND:
                    resendMessage(menuChatMessage);
                    break;
                case MENU_KEY_DELETE:
                    // Deletion from storage runs in ActionTask, which removes the row from the
                    // adapter only if the delete succeeds.
                    new ActionTask().execute(menuChatMessage);
                    break;
                case MENU_KEY_FORWARD:
                    forwardMessage(menuChatMessage);
                    break;
            }
        }
    };

    /***
     * 拍照
     */
    private Uri cameraUri;
    private File cameraFile;
    private void handleTackPicture(){

        // The photo is written to a fresh temp file passed as EXTRA_OUTPUT; cameraFile is kept so
        // onActivityResult reads the photo from this file rather than from the result intent.
        cameraFile = FileUtils.getInstance().getTempFile(null, true);
        cameraUri = Uri.fromFile(cameraFile);
        // 构建 Action 为 android.media.action.IMAGE_CAPTURE 的意图，用于打开相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }
    /***
     * 选择图片
     */
    private void handleSelectImageIntent(){
        // sendPicCount, which is 9, is passed to the picture picker together with
        // REQUEST_CODE_LOCAL.
        LinkUtils.openSelectPicture(this, sendPicCount, REQUEST_CODE_LOCAL);

    }

    /***
     * 发送个人名片
     */
    private void handleCard(){

        // The chosen account comes back under REQUEST_CODE_CARD and is sent as a card message.
        Intent intent = new Intent(this, TargetSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CARD);
    }
    private void handleOrg(){

        // Opened with MODE_SELECT; onActivityResult reads the chosen organization from the "item"
        // extra under REQUEST_CODE_CARD_ORG.
        Intent intent = new Intent(this, MyOrganizationListActivity.class);
        intent.putExtra("mode", MyOrganizationListActivity.MODE_SELECT);
        startActivityForResult(intent, REQUEST_CODE_CARD_ORG);
    }
    private void handleProduct(){
        Intent intent = new Intent(this, MyProductListActivity.class);
        startActivityForResult(intent, REQUEST_PRODUCT);
    }
    private void handleTopMessage(boolean value){
        // Acts only when the mode changes; entering sets the top-message hint and opens the
        // keyboard, leaving clears the hint, and typed text is kept either way.
        if(isTopMessage != value){
            isTopMessage = value;
            if(isTopMessage) {
                kv_bar.getEt_chat().setHint(R.string.attach_top_message);
                kv_bar.showKeyBoard();
            }
            else{
                kv_bar.getEt_chat().setHint("");
            }
        }
    }

    /**
     * The failed message is removed from storage and from the list, then a clone with a new date
     * and empty id goes through sendMessage, so it reappears as a new row at the bottom.
     */
    private void resendMessage(IMChatMessage message){
        chatMessageManager.delete(message.getMessageId());
        adapter.removeItem(message);

        IMChatMessage newMessage = message.clone();
        newMessage.setSendType(IMChatMessage.SENDTIME_SEND);
        newMessage.setMessageDate(new Date());
        newMessage.setMessageId("");
        sendMessage(newMessage);

    }

    private void forwardMessage(IMChatMessage message){
        // The clone gets this account as sender, a new date and an empty id; the target is picked
        // next, with this conversation excluded, and onActivityResult completes the send.
        forwardMessageItem = message.clone();
        forwardMessageItem.setSendType(IMChatMessage.SENDTIME_SEND);
        forwardMessageItem.setSender(currentAccount.getVoip());
        forwardMessageItem.setMessageDate(new Date());
        forwardMessageItem.setMessageId("");
        Intent intent = new Intent(this, TargetSelectActivity.class);
        intent.putExtra("dateType", TargetSelectActivity.DATA_TYPE_ACCOUNT);
        intent.putExtra("currentUser", false);
        intent.putExtra("excludeId", toChatAccount.getVoip());

        startActivityForResult(intent, REQUEST_SELECT_FORWARD_TARGET);
    }

    /**
     * Marks group messages, sets sender and unread state, then hands the message to
     * IMChattingHelper. Only when that call returns without throwing is the row added and the list
     * moved down, and top messages also go to the banner; a thrown exception is printed and
     * nothing is shown.
     */
    private void sendMessage(IMChatMessage chatMessageDetail){

        chatMessageDetail.setGroupMessage(toChatAccount.getChatType() == IChatObject.CHATTYPE_GROUP);
                chatMessageDetail.setSender(currentAccount.getVoip());
                chatMessageDetail.setIsRead(IMChatMessage.STATE_UNREAD);

        try {
            IMChattingHelper.getInstance().sendMessage(chatMessageDetail);

            if(chatMessageDetail.getMessageType() == IMChatMessage.TYPE_MSG_TOP_MESSAGE){
                v_topMessage.showMessage(chatMessageDetail);
            }
            adapter.addItem(chatMessageDetail);
            lv_list.setSelection(lv_list.getCount());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addMessageToList(IMChatMessage message){
        adapter.addItem(message);
        lv_list.setSelection(lv_list.getBottom());
    }

    private void sendPicture(String filePath){
        if( filePath != null && !filePath.isEmpty()){

            // Each compressed path emitted becomes a picture message through onSendPicutreMessage;
            // an error shows the media_no_memory toast instead.
            ImageLoadUtils.compressPictObservable(filePath, ImageLoadUtils.ChatPicSize, ImageLoadUtils.ChatPicSize, ImageLoadUtils.CLEAR_MOMORY_FALSE).
                    subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showToast(R.string.media_no_memory);
                        }

                        @Override
                        public void onNext(String s) {
                            onSendPicutreMessage(s);
                        }
                    }
                    );
        }

    }
    private void sendPictures(List<String> files){
        if( files != null && files.size() > 0){
            // Each path emitted for the batch is sent as its own picture message, so three
            // selected images that all compress give three messages.
            ImageLoadUtils.compressPictsObservable(files, ImageLoadUtils.ChatPicSize, ImageLoadUtils.ChatPicSize, ImageLoadUtils.CLEAR_MOMORY_AUTO).
                    subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showToast(R.string.media_no_memory);
                        }

                        @Override
                        public void onNext(String s) {
                            onSendPicutreMessage(s);
                        }
                    }
                    );
        }

    }
    private void sendFile(String filePath){
        if( filePath != null && !filePath.isEmpty()){

        }
    }

    /**
     * Always returns true; the load itself runs through asyncWork with ACTION_AFTER.
     */
    private boolean getNewMessage(){
        loadData(ACTION_AFTER);
        return true;
    }



    /**
     * New outgoing message of the given type addressed to this conversation's voip, with the
     * current account as sender.
     */
    private IMChatMessage createMessage(int type){
        IMChatMessage msg = new IMChatMessage(type, 0, toChatAccount.getVoip());
        msg.setSender(currentAccount.getVoip());

        return msg;
    }

    private void showTaskPicture(String filename){
        // Preview screen for a taken or picked photo; the file name it returns comes back under
        // REQUEST_CODE_CAMERA_RESULT and goes to sendPicture.
        Intent cameraIntent = new Intent(this, TakePictureActivity.class);
        cameraIntent.putExtra("filepath", filename);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA_RESULT);
    }

    /***
     * 处理各个请求返回的结果
     * @param requestCode
     * @param resultCode
     * @param data
     */



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode,
                data);
        // Only successful results are handled, and REQUEST_CODE_EMPTY_HISTORY is excluded, so
        // cancelled picks change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode != REQUEST_CODE_EMPTY_HISTORY) {
                // 拍照
                if (requestCode == REQUEST_CODE_CAMERA) {
                    // The photo is read from the file set in handleTackPicture and shown in the
                    // preview screen before anything is sent.
                    if (cameraFile != null && cameraFile.exists()){
                        showTaskPicture(cameraFile.getPath());
                    }

                } else if (requestCode == REQUEST_CODE_CAMERA_RESULT) {
                    String filename = data.getStringExtra("filename");
                    if( filename != null && !filename.isEmpty()) {
                        // not share message , a new msg
                        sendPicture(filename);
                    }
                } else if (requestCode == REQUEST_CODE_VIDEO) {
                } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) {
                } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                        // When the picker sets istaskpicture, only its first image goes through
                        // the preview screen; otherwise every selected image is compressed and
                        // sent.
                        boolean isTaskPicutre = data.getBooleanExtra("istaskpicture", false);
                        ArrayList<String> list = data.getStringArrayListExtra("selectimage");
                        if(isTaskPicutre){
                            if(list.size() > 0){
                                showTaskPicture(list.get(0));
                            }
                        }
                        else{
                            sendPictures(list);
                        }

                } else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选择的文件
                    String filename = data.getStringExtra("file_name");
                    String filePath = data.getStringExtra("file_url");
                    sendFile(filePath);
                } else if (requestCode == REQUEST_CODE_MAP) { // 地图
                } else if (requestCode == REQUEST_CODE_TEXT) {
                } else if (requestCode == REQUEST_CODE_VOICE) {
                } else if (requestCode == REQUEST_CODE_PICTURE) {
                } else if (requestCode == REQUEST_CODE_LOCATION) { // 位置
                } else if (requestCode == REQUEST_CODE_FILE) {
                } else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) { // 复制黏贴
                } else if (requestCode == REQUEST_CODE_ADD_TO_BLACKLIST) { // 黑名单
                } else if (requestCode == REQUEST_CODE_SETTING) { // 设置
                    if(data != null){
                        if(data.getBooleanExtra("refresh", false)){
                            // With the list cleared, the following newer-page load has no last row
                            // and starts again from time 0.
                            adapter.clear();
                            getNewMessage();
                        }
                        if(data.getBooleanExtra("settingchange", false)){
                            getChatSetting();
                        }

                    }
                } else if (requestCode == REQUEST_CODE_CARD) {
                    // A card carries the account's key id, name and 150 head in user data typed
                    // "card", with the show name as readable content.
                    ImAccount item = (ImAccount)data.getSerializableExtra("item");
                    if( item != null) {
                        IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_CARD);
                        ChatMessageUserData userData = new ChatMessageUserData();
                        userData.setType("card");
                        userData.setUserId(item.getKeyId());
                        userData.setUserName(item.getName());
                        userData.setIcon(item.getHead150());
                        msg.setUserData(userData.toUserDataString());
                        msg.setMessageContent(item.getShowName());
                        sendMessage(msg);
                    }

                } else if (requestCode == REQUEST_CODE_CARD_ORG) {
                    // Organization cards are built the same way but typed "orgcard".
                    ImOrganization item = (ImOrganization)data.getSerializableExtra("item");
                    if( item != null) {
                        IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_ORGCARD);
                        ChatMessageUserData userData = new ChatMessageUserData();
                        userData.setType("orgcard");
                        userData.setUserId(item.getKeyId());
                        userData.setUserName(item.getName());
                        userData.setIcon(item.getHead150());
                        msg.setUserData(userData.toUserDataString());
                        msg.setMessageContent(item.getShowName());
                        sendMessage(msg);
                    }

                } else if (requestCode == REQUEST_TOPMESSAGE) {
                    // Text from the top-message editor is sent as a top message; empty text shows
                    // tips_top_message_empty instead.
                    String text = data.getStringExtra("content");
                    if( text != null && !text.isEmpty()) {
                        IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_TOP_MESSAGE);
                        ChatMessageUserData userData = new ChatMessageUserData();
                        userData.setType("topmessage");
                        msg.setUserData(userData.toUserDataString());
                        msg.setMessageContent(text);
                        sendMessage(msg);
                    }
                    else{
                        showToast(R.string.tips_top_message_empty);
                    }
                } else if (requestCode == REQUEST_PRODUCT) {
                    // Product messages use the product's icon in user data and its name as
                    // readable content.
                    VCardProduct item = (VCardProduct)data.getSerializableExtra("item");
                    if( item != null) {
                        IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_PRODUCT);
                        ChatMessageUserData userData = new ChatMessageUserData();
                        userData.setType("product");
                        userData.setUserId(item.getKeyId());
                        userData.setUserName(item.getName());
                        userData.setIcon(item.getIcon());
                        msg.setUserData(userData.toUserDataString());
                        msg.setMessageContent(item.getName());
                        sendMessage(msg);
                    }

                }
                else if(requestCode == REQUEST_SELECT_FORWARD_TARGET){
                    // The stored clone gets the chosen target's session and group flag and goes
                    // straight to IMChattingHelper rather than through sendMessage, so no row is
                    // added to this conversation. The success toast follows the hand-off at once.
                    IChatObject selectItem = (IChatObject)data.getSerializableExtra("item");
                    if( selectItem != null){
                        forwardMessageItem.setSessionId(selectItem.getVoip());
                        forwardMessageItem.setGroupMessage(selectItem.getChatType() == IChatObject.CHATTYPE_GROUP);
                        IMChattingHelper.getInstance().sendMessage(forwardMessageItem);
                        showToast(R.string.chat_forward_succeed);
                    }

                }
            }
        }
    }

    /***
     * 发送一个text消息
     * @param text
     */

    private boolean handleSendTextMessage(CharSequence text){
        // Returns false for null or empty text so the caller keeps the input; otherwise sends a
        // top message or a text message according to isTopMessage and returns true.
        boolean handled = true;
        if(TextUtils.isEmpty(text)) {
            handled = false;
        }
        else{
            if( isTopMessage){
                IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_TOP_MESSAGE);
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("topmessage");
                msg.setUserData(userData.toUserDataString());
                msg.setMessageContent(text.toString());
                sendMessage(msg);
            }
            else{
                IMChatMessage chatMessageDetail = createMessage(IMChatMessage.TYPE_MSG_TEXT);
                chatMessageDetail.setMessageContent(text.toString());
                sendMessage(chatMessageDetail);
            }


        }
        return handled;
    }



    /**
     * 录制语音前的准备工作
     */
    protected void readyOperation(){
        // Resets the recording timers, plays a 200 ms beep, stops the tone after the same 200 ms
        // through a Handler on the calling thread's looper, then vibrates for 50 ms.
        computationTime = -1;
        mRecordTipsToast = null;
        // 播放开始录音声音
        playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
        // 延时停止播放录音
        new Handler().postDelayed(new Runnable() {
            public void run() {
                stopTone();
            }
        }, TONE_LENGTH_MS);

        vibrate(50L);
    }

    @Override
    public void onMessageReport(int error, String messageId, int status) { // 网络通知
        // A positive error shows an alert and removes the message from storage and the list.
        // Otherwise the row's status is updated; when the adapter has no such row, the stored
        // message is loaded and added, and addItemToList drops it if it belongs to another
        // session.
        if(error > 0){
            showAlert(error);
            chatMessageManager.delete(messageId);
            adapter.removeItem(messageId);
        }
        else{
            if(!adapter.changeItemStatus(messageId, status)){   //没变则没加入列表，在来个新的
                IMChatMessage message = chatMessageManager.get(messageId);
                if( message != null){
                    addItemToList(message);
                }
            }
        }

    }

    @Override
    public void onMessageReport(final IMChatMessage message) {

        if( message != null) {
            // Applied on the UI thread: an existing row is updated in place, otherwise the message
            // is appended through addItemToList.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!adapter.updateItem(message)) {
                        ChatActivity3.this.addItemToList(message);
                    }
                }
            });
        }
    }

    @Override
    public boolean onPushMessage(String sessionId, final List<IMChatMessage> msgs) {    //push 通知
        // Only pushes for this session are taken. The list update is posted to the UI thread, but
        // the return value is fixed at once: true only while isShow is set, so a push for this
        // session while paused returns false.
        boolean accepted = false;
        if(toChatAccount.getVoip().equals(sessionId)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(msgs);
                        // While the user reads older messages the mask is shown and the list stays
                        // where it is; otherwise it jumps to the last row.
                        showMsgLayoutMask();
                        if (!isViewMode) {
                            lv_list.setSelection(lv_list.getCount() - 1);
                        }
                    // Top messages in the batch go to the banner from the end of the list towards
                    // the start, so the one nearest index 0 is shown last.
                    for(int i=msgs.size()-1; i >=0; i--){
                        if(IMChatMessage.TYPE_MSG_TOP_MESSAGE == msgs.get(i).getMessageType()) {
                            v_topMessage.showMessage(msgs.get(i));
                        }
                    }
                }
            });
            if(isShow) {
                accepted = true;
            }
        }
        return accepted;
    }

    private void addItemToList(IMChatMessage message){
        // Messages for any other session are ignored.
        if(toChatAccount.getVoip().equals(message.getSessionId()) ){
            adapter.addItem(message);
            showMsgLayoutMask();
                if (!isViewMode) {
                    lv_list.setSelection(lv_list.getCount() - 1);
                }
            if( IMChatMessage.TYPE_MSG_TOP_MESSAGE == message.getMessageType()){
                v_topMessage.showMessage(message);
            }
        }
    }

    private void appItemAction(int key){

        // Keys are the AppBean ids from setupFooterItem. Every entry except 4 launches a picker,
        // closes the panel and leaves top-message mode; 4 only enters top-message mode and leaves
        // the panel as it is.
        switch (key){
            case 0:
                handleSelectImageIntent();
                kv_bar.hideAutoView();
                handleTopMessage(false);
                break;
            case 1:
                handleTackPicture();
                kv_bar.hideAutoView();
                handleTopMessage(false);
                break;
            case 2:
                handleCard();
                kv_bar.hideAutoView();
                handleTopMessage(false);
                break;
            case 3:
                handleOrg();
                kv_bar.hideAutoView();
                handleTopMessage(false);
                break;
            case 4:
                handleTopMessage(true);
                break;
            case 5:
                handleProduct();
                kv_bar.hideAutoView();
                handleTopMessage(false);
                break;
        }
    }

    private AppPanalUtil.IOnAppItemClickListener onAppItemClickListener = new AppPanalUtil.IOnAppItemClickListener() {
        @Override
        public void onAppItemClick(AppBean bean, int position) {
            appItemAction(bean.getId());
        }
    };

    private void scrollListViewToLast() {
        hideMsgLayoutMask();
        lv_list.setSelection(lv_list.getCount() - 1);
    }

    public void onSendFileMesage(String filePath) {
        if(!TextUtils.isEmpty(filePath)) {
            // The bare file name becomes the readable content, and its extension from
            // FileUtils.getExtensionName is stored with the path.
            final String fileName = new File(filePath).getName();

            IMChatMessage chatMessageDetail = createMessage(IMChatMessage.TYPE_MSG_FILE);
            chatMessageDetail.setMessageContent(fileName);
            chatMessageDetail.setFilePath(filePath);
            final String extensionName = FileUtils.getExtensionName(fileName);

            chatMessageDetail.setFileExt(extensionName);
            sendMessage(chatMessageDetail);
        }
    }

    public void onSendVoiceMessage(String filePath) {

    }

    public void onSendPicutreMessage(String filePath) {
        final String fileName = new File(filePath).getName();

        IMChatMessage chatMessageDetail = createMessage(IMChatMessage.TYPE_MSG_IMAGE);
        chatMessageDetail.setMessageContent(fileName);
        chatMessageDetail.setFilePath(filePath);

        final String extensionName = FileUtils.getExtensionName(fileName);
        chatMessageDetail.setFileExt(extensionName);


        // The picture's size, read from the file, becomes the message's user data.
        PicDataItem size = ImageLoadUtils.getPictureSize(filePath);

        chatMessageDetail.setUserData(size.toUserDataString());

        sendMessage(chatMessageDetail);
    }

    private void stopPlayVoice(){
        if(adapter!= null){
            adapter.stopVoicePlay();
        }
    }

    /**
     * Main-thread handler; OnVoiceRcdStartRequest queues WHAT_ON_COMPUTATION_TIME on it and
     * onDestroy clears it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static final int WHAT_ON_COMPUTATION_TIME = 10000;
    private long computationTime = -1;
    private Vibrator mVibrator;
    /**
     * Compared with mVoiceRecodeTime * 1000, so a computed time of 1 or more passes and 0 counts
     * as too short.
     */
    private static final int MIX_TIME = 1000;
    private int mVoiceRecodeTime = 0;
    private Looper mChattingLooper;
    private Handler mVoiceHandler;
    private boolean isRecordAndSend = false;

    /**
     * Recording goes from idle to recording on an init request and back to idle in
     * doProcesOperationRecordOver. SDK calls and their callbacks run on the voice thread while
     * button events arrive on the UI thread, so mRecordState is read and written under mLock.
     */
    private final RecordView.OnRecordLinstener mOnRecordLinstener = new RecordView.OnRecordLinstener() {


        public static final int RECORD_IDLE = 0;
        public static final int RECORD_ING = 1;
        public static final int RECORD_DONE = 2;
        public int mRecordState = RECORD_IDLE;
        Object mLock = new Object();
        protected String mAmrPathName;
        private IMChatMessage mPreMessage;
        /**
         *
         * 处理录音初始化请求
         */
        @Override
        public void OnVoiceRcdInitReuqest() {
            // A second init request while recording is ignored, and keeps the running recording's
            // file name, so only one recording runs at a time.
            if (getRecordState() == RECORD_ING) {
                return;
            }
            // The file name is the md5 of the current time in milliseconds plus ".amr", giving
            // each recording a new file in the voice directory.
            mAmrPathName = FileUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";

            // Without a voice directory no recording starts and the state stays idle.
            if (fileUtils.getVoiceDirectory() == null) {
                showToast("Path to file could not be created");
                mAmrPathName = null;
            } else {
                setRecordState(RECORD_ING);
                readyOperation();
                // The record window gets the chat area's height minus the keyboard bar's height.
                recordView.showVoiceRecordWindow(findViewById(R.id.chatting_bg_ll).getHeight() - kv_bar.getHeight());
                final ECChatManager chatManager = SDKCoreHelper.getECChatManager();
                if(chatManager != null){
                    // On the voice thread, the SDK message and mPreMessage both point at the same
                    // file; mPreMessage is what gets sent once recording ends.
                    mVoiceHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                ECMessage message  = ECMessage.createECMessage(ECMessage.Type.VOICE);
                                message.setForm(AppManager.getCurrentAccountId());

                                message.setTo(toChatAccount.getVoip());
                                message.setSessionId(toChatAccount.getVoip());
                                message.setDirection(ECMessage.Direction.SEND);
                                message.setUserData("ext=amr");
                                message.setMsgTime(System.currentTimeMillis());

                                ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(fileUtils.getVoiceDirectory(), mAmrPathName), 0);
                                message.setBody(messageBody);

                                mPreMessage = createMessage(IMChatMessage.TYPE_MSG_VOICE);
                                mPreMessage.setFileExt("amr");
                                mPreMessage.setFilePath(new File(fileUtils.getVoiceDirectory(), mAmrPathName).getPath());

                                // Reaching the SDK time limit ends the recording like a normal
                                // stop, not a cancel; amplitude updates are drawn only while the
                                // state is still recording.
                                chatManager.startVoiceRecording(message, new ECChatManager.OnRecordTimeoutListener() {
                                    @Override
                                    public void onRecordingTimeOut(long time) {
                                        doProcesOperationRecordOver(false);
                                    }

                                    @Override
                                    public void onRecordingAmplitude(double amplitude) {
                                        if (getRecordState() != RECORD_ING) {
                                            return;
                                        }
                                        /** 返回录音波幅的大小*/
                                        recordView.showVoiceRecording();
                                        recordView.displayAmplitude(amplitude);
                                    }
                                });
                            }catch (Exception e){
                                LogUtil.e(TAG, "请检查录音权限是否被禁止");
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        }

        /**
         * 处理录音开始请求
         */
        @Override
        public void OnVoiceRcdStartRequest() {

            // Removing first leaves at most one WHAT_ON_COMPUTATION_TIME pending, 200 ms after the
            // latest start request.
            mHandler.removeMessages(WHAT_ON_COMPUTATION_TIME);
            mHandler.sendEmptyMessageDelayed(WHAT_ON_COMPUTATION_TIME, 200L);

        }

        @Override
        public void OnVoiceRcdCancelRequest() {
            handleMotionEventActionUp(true);
        }

        /**
         * 处理录音停止请求
         */
        @Override
        public void OnVoiceRcdStopRequest() {
            handleMotionEventActionUp(false);
        }

        /**
         * 录音控件暂停时停止语音播放
         */
        @Override
        public void onPause() {
            stopPlayVoice();
        }

        /**
         * 录音按键事件处理
         *
         */
        private void handleMotionEventActionUp(boolean doCancle) {

            // Stop and cancel requests do nothing unless a recording is running.
            if(getRecordState() == RECORD_ING){
                doVoiceRecordAction(doCancle);
            }
        }

        private void doVoiceRecordAction(final boolean doCancle){
            if(mChatManager != null){
                // The SDK stop call runs on the voice thread, and its completion callback ends the
                // recording with the cancel flag captured here.
                mVoiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "handleMotionEventActionUp stop normal record");
                        mChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {

                            @Override
                            public void onRecordingComplete() {
                                doProcesOperationRecordOver(doCancle);
                            }
                        });
                    }
                });
            }
        }

        // The state check lets this run only once per recording, though a timeout and a stop can
        // both reach it. A missing file counts as too short, as does a computed time of 0, since 0
        // * 1000 < 1000; a time of 3 sets a duration of 3 on mPreMessage. The state returns to
        // idle before any window is touched.
        protected void doProcesOperationRecordOver(boolean cancle) {
            if (getRecordState() != RECORD_ING) {
                return;
            }
            boolean isVoiceToShort = false;
            File amrPathFile = new File(fileUtils.getVoiceDirectory(),
                    mAmrPathName);
            if (amrPathFile.exists()) {
                mVoiceRecodeTime = FileUtils
                        .calculateVoiceTime(amrPathFile.getAbsolutePath());
                if(!isRecordAndSend) {
                    if (mVoiceRecodeTime * 1000 < MIX_TIME) {
                        isVoiceToShort = true;
                    } else {
                        mPreMessage.setDuration(mVoiceRecodeTime);
                    }
                }
            } else {
                isVoiceToShort = true;
            }

            setRecordState(RECORD_IDLE);
            if( recordView != null){
                // A too-short recording that was not cancelled shows the too-short window and
                // sends nothing.
                if (isVoiceToShort && !cancle ) {
                    recordView.tooShortPopuWindow();
                    return;
                } else
                    recordView.dismissPopuWindow();
            }


            // A cancelled recording, or one with no prepared message, discards the file and resets
            // the time; otherwise the prepared message goes out through sendMessage.
            if( cancle || mPreMessage == null){
                amrPathFile.deleteOnExit();
                mVoiceRecodeTime = 0;
            }
            else {
                if(!isRecordAndSend) {
                    try {
                        sendMessage(mPreMessage);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reads and writes go through mLock because the voice thread and the UI thread both check
        // the state.
        public int getRecordState() {
            synchronized (mLock) {
                return mRecordState;
            }
        }

        public void setRecordState(int state) {
            synchronized (mLock) {
                mRecordState = state;
            }
        }
    };
    private Toast mRecordTipsToast;
    private String mFilePath;
    private ToneGenerator mToneGenerator;
    private ECChatManager mChatManager;

    /**
     * Each action carries the group id in the "griupId" extra and counts only when it matches this
     * chat's voip. Removal from the group and dismissal show an alert whose button opens the main
     * screen and closes this one; a member change refreshes the title count.
     */
    private final BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "msgReceiver:" + intent.getAction());

            if ("com.valdevio.im.INTENT_GROUP_KILLOF".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(toChatAccount.getVoip())) {
                    showMustAlert(getString(R.string.group_message_keckoff_my), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LinkUtils.openMain(ChatActivity3.this);
                            finish();
                        }
                    });
                }
            } else if ("com.valdevio.im.INTENT_GROUP_DISMISS".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(toChatAccount.getVoip())) {
                    showMustAlert(getString(R.string.group_message_dismiss), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LinkUtils.openMain(ChatActivity3.this);
                            finish();
                        }
                    });
                }
            } else if ("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(toChatAccount.getVoip())) {
                    updateGroupMemberCount(false);
                }
            }
        }
    };



    /**
     * Deletes one message from storage in doInBackground, off the UI thread, and in onPostExecute
     * removes its row from the adapter only when the delete reported success.
     */
    class ActionTask extends AsyncTask<IMChatMessage, Void, ResultEx>{

        @Override
        protected ResultEx doInBackground(IMChatMessage...params) {
            IMChatMessage message = params[0];
            ResultEx result = new ResultEx();

            result.setSuccess(chatMessageManager.delete(message.getMessageId()));
            result.setTag(message);
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            if (resultEx != null && resultEx.isSuccess()) {
                IMChatMessage message = (IMChatMessage) resultEx.getTag();
                adapter.removeItem(message);
            }
        }
    }
}
