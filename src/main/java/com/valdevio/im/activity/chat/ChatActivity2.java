/*
 * Shows one conversation with a single account or a group and lets the user send text, picture,
 * card, organization card, product, top-message and voice messages through IMChattingHelper.
 * onCreate runs init, which builds the list and adapter only when a voip extra is present, then
 * initView wires the footer; an RxJava loader and the ACTION_BEFORT/ACTION_AFTER work in
 * doInBackground and onPostExecute fill the list a page at a time. Between onResume and onDestroy
 * the activity is the helper's report callback, so status changes and pushed messages reach the
 * adapter through onMessageReport, onPushMessage and addItemToList. Voice recording runs on a
 * dedicated HandlerThread and is coordinated by the lock-guarded record state in
 * OnChattingFooterImpl. A broadcast receiver closes the screen when the current group is dismissed
 * or the user is removed from it, and refreshes the member count when membership changes.
 */
package com.valdevio.im.activity.chat;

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
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.valdevio.im.dataFramework.model.list.GroupMemberList;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.ronglian.EC51.IMChattingHelper;
import com.valdevio.im.ronglian.EC51.SDKCoreHelper;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.EmoticonUtil;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.MessageEntity.ChatMessageUserData;
import com.valdevio.im.util.MessageEntity.PicDataItem;
import com.valdevio.im.widget.chat.AppPanelControl;
import com.valdevio.im.widget.chat.CCPChattingFooter2;
import com.valdevio.im.widget.chat.Capability;
import com.valdevio.im.widget.chat.SmileyPanel;
import com.valdevio.im.widget.chat.TopMessageView;
import com.valdevio.im.widget.refreshList.DropDownListView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 聊天界面
 *
 */
public class ChatActivity2 extends ChatActivityBase implements IMChattingHelper.OnMessageReportCallback, AbsListView.OnScrollListener {
    /**
     * The fully qualified class name serves as the log tag for every LogUtil call in this class.
     */
    private static final String TAG = "com.valdevio.im.activity.chat.ChatActivity2";

    public final static String THREAD_ID = "thread_id";
    public final static String CONTACT_USER = "contact_user";
    /**
     * init reads these two extras: the type picks account or group chat (defaulting to
     * CHATTYPE_ACCOUNT), and the voip string identifies the peer or group and doubles as the
     * session id.
     */
    public final static String PARAME_KEY_TYPE = "type";
    public final static String PARAME_KEY_VOIP = "voip";

    /**
     * Paging actions passed to asyncWork: ACTION_BEFORT loads the page older than the first row in
     * the adapter, ACTION_AFTER loads messages newer than the last row.
     */
    public static final int ACTION_BEFORT = 0;
    public static final int ACTION_AFTER = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, and results for
     * REQUEST_CODE_EMPTY_HISTORY or any code whose result is not RESULT_OK are dropped before the
     * branches run.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_CARD = 30;
    public static final int REQUEST_CODE_CARD_ORG = 31;
    public static final int REQUEST_TOPMESSAGE = 50;
    public static final int REQUEST_PRODUCT = 60;

    public static final int REQUEST_SELECT_FORWARD_TARGET = 70;

    public static final int REQUEST_CODE_SELECT_VIDEO = 23;
    public static final int REQUEST_CODE_SELECT_FILE = 24;
    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
    public static final int REQUEST_CODE_CAMERA_RESULT = 26;
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    public static final int REQUEST_CODE_SETTING = 40;
    private static final int REQUEST_CODE_MAP = 4;
    public static final int REQUEST_CODE_TEXT = 5;
    public static final int REQUEST_CODE_VOICE = 6;
    public static final int REQUEST_CODE_PICTURE = 7;
    public static final int REQUEST_CODE_LOCATION = 8;
    public static final int REQUEST_CODE_VIDEO = 14;
    public static final int REQUEST_CODE_FILE = 10;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;

    /**
     * Used twice in readyOperation: as the beep length and as the delay before stopTone is posted,
     * so the tone is cut off when its own duration ends.
     */
    public final static int TONE_LENGTH_MS = 200;

    /**
     * OnVoiceRcdStartRequest removes and re-sends this message code on mHandler with a 200 ms
     * delay, so a burst of start requests leaves only one pending message.
     */
    private static final int WHAT_ON_COMPUTATION_TIME = 10000;

    /**
     * Minimum voice length in milliseconds. doProcesOperationRecordOver multiplies the recorded
     * time by 1000 before comparing, so a recorded time of 0 counts as too short and 1 or more
     * passes.
     */
    private static final int MIX_TIME = 1000;

    /**
     * The peer or group being chatted with; starts as an empty placeholder built in init and is
     * replaced by onChatObjectChange once loadChatData finds the stored record.
     */
    protected IChatObject toChatAccount;
    protected ImChatMessageManager chatMessageManager;
    protected ChatMessageAdapter adapter;
    protected ImAccount currentAccount;

    FileUtils fileUtils;
    private EmoticonUtil emoticonUtil;
    private ChatSetting chatSetting;

    /**
     * Page size for both paging directions; a page shorter than this tells onPostExecute that no
     * older messages remain.
     */
    protected int pageSize = AppConfig.ChatPageSize;

    protected DropDownListView lv_list;
    private TopBarBtnItem tbi_plue;

    private TopMessageView v_topMessage;//一句话广播功能..

    /**
     * memberCount is appended to the title by onChatObjectChange only while it is above 0, so an
     * account chat, which never sets it, shows the bare name.
     */
    private int listTopViewHeight, memberCount = 0;
    private long computationTime = -1;
    private int mVoiceRecodeTime = 0;
    /**
     * While true, doProcesOperationRecordOver skips the MIX_TIME length check and does not send
     * mPreMessage itself.
     */
    private boolean isRecordAndSend = false;
    /**
     * True only between onResume and onPause; onPushMessage returns it so the caller learns
     * whether the conversation is on screen.
     */
    private boolean isShow = false;

    /**
     * Temporary file handed to the camera as EXTRA_OUTPUT; when REQUEST_CODE_CAMERA returns, its
     * path is passed on to TakePictureActivity if the file exists.
     */
    private File cameraFile;
    private Uri cameraUri;
    private String mFilePath;

    private CCPChattingFooter2 mChattingFooter;

    /**
     * Looper of the background voice thread created in onCreate; onDestroy quits it, which ends
     * that thread.
     */
    private Looper mChattingLooper;
    private ToneGenerator mToneGenerator;
    private Vibrator mVibrator;
    private ECHandlerHelper mHandlerHelper = new ECHandlerHelper();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts onto the voice thread; emoji setup, recording start and recording stop are all queued
     * here, so they run one after another in posting order.
     */
    private Handler mVoiceHandler;
    private ECChatManager mChatManager;

    private Toast mRecordTipsToast;

    /**
     * Footer callbacks hold the recording state; the instance is released and nulled in onDestroy.
     */
    private OnChattingFooterImpl mChattingFooterImpl = new OnChattingFooterImpl(this);
    private OnOnChattingPanelImpl mChattingPanelImpl = new OnOnChattingPanelImpl();
    private static final float TONE_RELATIVE_VOLUME = 100.0f;


    /**
     * Overlay shown when new messages arrive while the user is scrolled away from the bottom;
     * touching it jumps to the newest row.
     */
    private View mMsgLayoutMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        // init finishes the activity when the voip extra is missing, leaving lv_list and the
        // adapter unset, so the check below must come before any view setup.
        init();
        // Without the voip extra init has finished the screen, and there is nothing to show.
        if (isFinishing()) {
            return;
        }
        initView();

        // doVoiceRecordAction reads this field and returns without stopping anything while it is
        // null.
        mChatManager = SDKCoreHelper.getECChatManager();
        // 创建语音录制线程
        HandlerThread thread = new HandlerThread(
                "ChattingVoiceRecord", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        thread.start();
        mChattingLooper = thread.getLooper();
        mVoiceHandler = new Handler(mChattingLooper);

        // Emoji data is loaded on the voice thread rather than the main thread, and only when
        // EmoticonUtil reports no emoji loaded yet.
        mVoiceHandler.post(new Runnable() {
            @Override
            public void run() {
                doEmojiPanel();
            }
        });

        // Two independent loads: the Rx loader resolves the full account or group and member list,
        // and ACTION_AFTER fetches the newest page; with the adapter still empty there is no last
        // row, so the time anchor stays 0.
        loadChatData();
        loadChatData(ACTION_AFTER);
        v_topMessage.loadData();

        // Only the three group actions handled by msgReceiver are registered; onDestroy
        // unregisters the receiver under the same lv_list check, since a finished-in-init screen
        // never reaches this point.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_KILLOF");
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_DISMISS");
        intentfilter.addAction("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE");
        BroadcastHelper.registerReceiver(this, msgReceiver, intentfilter);

    }


    @Override
    public void init() {
        super.init();
        // Reads the pixel height of the list's top view.
        listTopViewHeight = getResources().getDimensionPixelOffset(R.dimen.list_top_view_height);
        currentAccount = getImApplication().getCurrentAccount();
        String toChartVoip = getIntent().getStringExtra(PARAME_KEY_VOIP);
        int chatType = getIntent().getIntExtra(PARAME_KEY_TYPE, IChatObject.CHATTYPE_ACCOUNT);
        // A voip extra is required; without it a blank ImAccount keeps later null checks on
        // toChatAccount from failing, and the activity finishes.
        if (toChartVoip != null) {
            if (chatType == IChatObject.CHATTYPE_ACCOUNT) {
                // The placeholder is flagged empty so loadChatData knows to replace it with the
                // stored account or group.
                ImAccount account = new ImAccount(toChartVoip);
                account.setEmptyItem(true);
                toChatAccount = account;
            } else {
                ImGroup group = new ImGroup(toChartVoip);
                group.setEmpty(true);
                toChatAccount = group;
            }
            chatMessageManager = ImChatMessageManager.getInstance();


            // The adapter starts with an empty list; rows arrive from the paging work and from
            // send and receive callbacks.
            IMChatMessageList list = new IMChatMessageList();
            lv_list = (DropDownListView) findViewById(R.id.list);
            lv_list.setOnTopStyle(true);
            // Pulling at the top of the list requests the older page; when asyncWork reports false
            // the list is told the load failed so its top indicator resets.
            lv_list.setOnTopListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("DropDownListView", "load befort");
                    if (!asyncWork(ACTION_BEFORT))
                        lv_list.onTopFail();
                }
            });

            lv_list.setBackgroundResource(R.color.bg_list);
            lv_list.setDivider(null);
            lv_list.setDividerHeight(0);

            adapter = new ChatMessageAdapter(this, currentAccount, toChatAccount, list);
            lv_list.setAdapter(adapter);
            // The long-pressed message is kept in menuChatMessage for onMenuClick. Voice rows
            // offer delete, plus resend after a failed send; other rows offer copy and delete,
            // then resend when the send failed and forward otherwise, so resend and forward never
            // appear together.
            adapter.setOnItemLongClick(new ChatMessageAdapter.OnItemLongClick() {
                @Override
                public boolean onItemLongClick(IMChatMessage message) {
                    menuChatMessage = message;

                    switch (message.getMessageType()) {
                        case IMChatMessage.TYPE_MSG_VOICE:
                            // 语音消息：只提供删除和重发
                            ArrayList<KeyValueItem> items = new ArrayList<>();
                            items.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_delete_message)));
                            if (message.getImState() == IMChatMessage.STATE_IM_SEND_FAILED)
                                items.add(new KeyValueItem(MENU_KEY_RESEND, getString(R.string.menu_chat_resend)));

                            DialogEx.SelectBuilder selectBuilder = new DialogEx.SelectBuilder(ChatActivity2.this);
                            selectBuilder.setTitle(getString(R.string.dialog_title_tips))
                                    .setItems(items, onMenuClick).create().show();
                            break;
                        default:
                            items = new ArrayList<>();
                            items.add(new KeyValueItem(MENU_KEY_COPY, getString(R.string.menu_chat_copy)));
                            items.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_chat_delete)));
                            if (message.getImState() == IMChatMessage.STATE_IM_SEND_FAILED)
                                items.add(new KeyValueItem(MENU_KEY_RESEND, getString(R.string.menu_chat_resend)));
                            else
                                items.add(new KeyValueItem(MENU_KEY_FORWARD, getString(R.string.menu_chat_forward)));

                            selectBuilder = new DialogEx.SelectBuilder(ChatActivity2.this);
                            selectBuilder.setTitle(getString(R.string.dialog_title_tips))
                                    .setItems(items, onMenuClick).create().show();
                            break;
                    }


                    return true;
                }
            });

            // The top-bar icon depends only on the chat type read from the intent.
            int res;
            if (chatType == IChatObject.CHATTYPE_ACCOUNT)
                res = R.drawable.icon_menu_account;
            else
                res = R.drawable.icon_menu_groud;
            // onTopbarBtnClick ignores the key and chooses the settings screen by chat type.
            tbi_plue = new TopBarBtnItem(1, res);
            tb_bopbar.addRightBtn(tbi_plue);

            v_topMessage = (TopMessageView) findViewById(R.id.chat_top_message);
            // The top message view is bound to the session id, which is the same voip string.
            v_topMessage.setSessionId(toChatAccount.getVoip());

            fileUtils = FileUtils.getInstance();
            emoticonUtil = EmoticonUtil.getInstace(this);

            // Sets the title and builds the footer panel before the full chat object is loaded;
            // loadChatData calls this again with the real data.
            onChatObjectChange(toChatAccount);
            getChatSetting();

        } else {
            toChatAccount = new ImAccount();
            finish();
        }
    }

    /**
     * Subscribes to the manager's member observable for this group. On a non-null list it stores
     * the member count, finds the entry whose user id equals the current account's voip and copies
     * its role to the group, using an empty role if none match, then refreshes title and footer.
     * Only the member-change broadcast for the current group calls this, so the cast to ImGroup
     * holds.
     */
    private void updateGroupMemberCount(boolean both) {
        GroupMemberMamager.getInstance().getAndUpdateGroupMenberObservable(toChatAccount.getVoip(), both)
                .subscribe(new Action1<List<GroupMember>>() {
                    @Override
                    public void call(List<GroupMember> groupMembers) {
                        LogUtil.d(TAG, "updateGroupMemberCount:" + groupMembers);
                        if (groupMembers != null) {
                            memberCount = groupMembers.size();
                            ImGroup group = (ImGroup) toChatAccount;
                            if (group != null) {
                                String role = "";
                                for (GroupMember item : groupMembers) {
                                    if (currentAccount.getVoip().equals(item.getUserId())) {
                                        role = item.getRole();
                                        break;
                                    }
                                }
                                group.setMemberRole(role);
                                onChatObjectChange(toChatAccount);
                            }
                        }
                    }
                });
    }


    /**
     * Called from init and again when the settings screen returns settingchange; the result is
     * kept and handed to the adapter.
     */
    private void getChatSetting() {
        SettingManager.getInstance().getChatSettingObservable(toChatAccount.getVoip())
                .subscribe(new Action1<ChatSetting>() {
                    @Override
                    public void call(ChatSetting chatSetting) {
                        ChatActivity2.this.chatSetting = chatSetting;
                        adapter.setChatSetting(chatSetting);
                    }
                });
    }

    /**
     * Opens the account or group settings screen; its REQUEST_CODE_SETTING result can request a
     * message reload or a settings refetch.
     */
    @Override
    public void onTopbarBtnClick(int key) {
        if (toChatAccount.getChatType() == IChatObject.CHATTYPE_ACCOUNT) {
            Intent intent = new Intent(this, AccountChatSettingActivity.class);
            intent.putExtra("voip", toChatAccount.getVoip());
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        } else {
            Intent intent = new Intent(this, GroupChatSettingActivity.class);
            intent.putExtra("voip", toChatAccount.getVoip());
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: voice looper, footer, the helper's thread handler queue, the voice
        // and main handlers, then the footer callbacks. Nulling the handlers makes later code that
        // checks them skip its work.
        super.onDestroy();
        if (mChattingLooper != null) {
            mChattingLooper.quit();
            mChattingLooper = null;
        }

        if (mChattingFooter != null) {
            mChattingFooter.onDestory();
            mChattingFooter = null;
        }

        if (mHandlerHelper != null) {
            mHandlerHelper.getTheadHandler().removeCallbacksAndMessages(null);
            mHandlerHelper = null;
        }

        if (mVoiceHandler != null) {
            mVoiceHandler.removeCallbacksAndMessages(null);
            mVoiceHandler = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mChatManager = null;


        if (mChattingFooterImpl != null) {
            mChattingFooterImpl.release();
            mChattingFooterImpl = null;
        }
        mChattingPanelImpl = null;

        // Clearing the callback and chat target stops IMChattingHelper from reporting into this
        // destroyed activity.
        IMChattingHelper.getInstance().setOnMessageReportCallback(null);
        IMChattingHelper.setChatingTarget(null);
        // Pairs with the registration in onCreate, which a screen closed by init never reaches.
        if (lv_list != null) {
            BroadcastHelper.unregisterReceiver(this, msgReceiver);
        }
        System.gc();

    }

    private void doEmojiPanel() {
        // An emoji count of 0 means the emoji set has not been loaded yet.
        if (emoticonUtil.getEmojiSize() == 0)
            emoticonUtil.initEmoji();
    }

    private void initView() {
        // TRANSCRIPT_MODE_NORMAL: the list follows new items only when it is
        // already at the bottom.
        lv_list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // Rows do not take focus, and touches on the list go to the listener below.
        lv_list.setItemsCanFocus(false);
        lv_list.setOnScrollListener(this);
        lv_list.setKeepScreenOn(true);

        lv_list.setStackFromBottom(false);
        lv_list.setFocusable(false);
        lv_list.setFocusableInTouchMode(false);
        // Touching the list hides the keyboard and the footer panel; returning false leaves the
        // event to the list so scrolling still works.
        lv_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                if (mChattingFooter != null)
                    mChattingFooter.hideBottomPanel();
                return false;
            }
        });

        mMsgLayoutMask = findViewById(R.id.message_layout_mask);
        // Returning true consumes the touch, so it only triggers the jump to the newest row.
        mMsgLayoutMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollListViewToLast();
                return true;
            }
        });

        mChattingFooter = (CCPChattingFooter2) findViewById(R.id.nav_footer);
        // The footer must be found before setupFooterItem and the listeners below, which all use
        // it.
        setupFooterItem();

        mChattingFooter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Footer actions go to mChattingFooterImpl and panel entries to mChattingPanelImpl.
        mChattingFooter.setOnChattingFooterLinstener(mChattingFooterImpl);
        mChattingFooter.setOnChattingPanelClickListener(mChattingPanelImpl);

        mChattingFooter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * 初始化输入底部选择条
     */
    private void setupFooterItem() {
        // Capability ids 0 to 5 are the keys handled in OnOnChattingPanelImpl.OnMenuItemClick. Id
        // 4, top message, is added only for groups where the current user is admin; because
        // onChatObjectChange rebuilds this list, a role update can add or remove that entry.
        if (mChattingFooter != null) {
            AppPanelControl control = new AppPanelControl();
            List<Capability> capabilities = new ArrayList<Capability>();
            capabilities.add(new Capability(getString(R.string.attach_picture), R.drawable.chat_image_selector, 0));
            capabilities.add(new Capability(getString(R.string.attach_take_pic), R.drawable.chat_picture_selector, 1));
            capabilities.add(new Capability(getString(R.string.attach_card), R.drawable.chat_businesscard_selector, 2));
            capabilities.add(new Capability(getString(R.string.attach_org_card), R.drawable.chat_organization_selector, 3));
            if (toChatAccount.getChatType() == IChatObject.CHATTYPE_GROUP && toChatAccount.isAdmin())
                capabilities.add(new Capability(getString(R.string.attach_top_message), R.drawable.chat_topmessage_selector, 4));
            capabilities.add(new Capability(getString(R.string.attach_product), R.drawable.chat_product_selector, 5));

            control.setCapabilities(capabilities);
            mChattingFooter.setAppPanelControl(control);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isShow turns true here and false in onPause.
        isShow = true;
        // Each resume resets the footer to the default panel and rebuilds the smiley panel.
        mChattingFooter.switchChattingPanel(SmileyPanel.APP_PANEL_NAME_DEFAULT);
        mChattingFooter.initSmileyPanel();

        // While registered, message status reports and pushes are delivered to this activity;
        // onDestroy clears both registrations.
        IMChattingHelper.getInstance().setOnMessageReportCallback(this);
        IMChattingHelper.setChatingTarget(toChatAccount.getVoip());
        mChattingFooter.setVisibility(View.VISIBLE);
        // The unread count of this session is cleared on every resume.
        ImSessionManager.getInstance().clearSessionMessageCount(toChatAccount.getVoip());
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.d(TAG, "[onScroll] firstVisibleItem :" + firstVisibleItem +
                " ,visibleItemCount:" + visibleItemCount +
                " ,totalItemCount:" + totalItemCount);
        // isViewMode means the user has scrolled up. With 50 rows, first visible 40 and 8 visible,
        // 48 < 49 gives true; scrolling to first visible 41 makes 49 < 49 false, and the
        // new-message mask is hidden.
        isViewMode = firstVisibleItem + visibleItemCount < totalItemCount - 1;
        if (!isViewMode) {
            hideMsgLayoutMask();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, is intercepted: an open bottom panel is
        // closed and the event consumed, otherwise the normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LogUtil.d(TAG, "keycode back , chatfooter mode: " + mChattingFooter.getMode());
            if (!mChattingFooter.isButtomPanelNotVisibility()) {
                hideBottom();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Voice playback stops whenever the screen leaves the foreground.
        isShow = false;
        stopPlayVoice();
    }


    private void hideBottom() {
        hideSoftKeyboard();
        if (mChattingFooter != null)
            mChattingFooter.hideBottomPanel();
    }

    /**
     * Title is the chat object's display name plus the member count when above 0, for example
     * "Team" with 5 members gives the name followed by the formatted count in parentheses. The
     * adapter is given the new object and the footer panel is rebuilt.
     */
    protected void onChatObjectChange(IChatObject account) {
        this.toChatAccount = account;
        String name = toChatAccount.getShowName();
        if (memberCount > 0)
            name += "(" + getString(R.string.value_member_count, memberCount) + ")";
        tb_bopbar.setTitle(name);
        if (adapter != null)
            adapter.changeChatAccount(toChatAccount);

        setupFooterItem();
    }


    private void loadChatData(int action) {
        // The asyncWork result is ignored here; only the top-pull listener in init checks it.
        asyncWork(action);
    }


    @Override
    protected void onPreExecute(int action) {

    }


    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The result stays unsuccessful unless the message manager returns a list, including for
        // any action other than the two paging ones.
        ResultEx result = new ResultEx();
        IMChatMessageList list = null;
        if (action == ACTION_BEFORT) {
            // ACTION_BEFORT anchors on the first row's date and asks for pageSize messages before
            // it; with no rows the anchor is 0.
            long time = 0;
            if (adapter != null) {
                IMChatMessage message = adapter.getFristItem();
                if (message != null)
                    time = message.getMessageDate().getTime();
            }
            list = chatMessageManager.getMessageBefore(time, toChatAccount.getVoip(), pageSize);
        } else if (action == ACTION_AFTER) {
            // ACTION_AFTER anchors on the last row's date and asks for messages after it; with no
            // rows the anchor is 0.
            long time = 0;
            if (adapter != null) {
                IMChatMessage message = adapter.getLastItem();
                if (message != null)
                    time = message.getMessageDate().getTime();
            }
            list = chatMessageManager.getMessageAfter(time, toChatAccount.getVoip(), pageSize);
        }
        if (list != null) {
            // The page is sorted by time so it can be prepended or appended to the adapter
            // directly.
            list.sortByTime();
            result.setSuccess(true);
            result.setTag(list);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // Older messages are inserted at index 0, and selectPosition equals their count so the row
        // that was first stays at the top of the view. With a pageSize of 20, a page of 20 means
        // more may exist, while 12 means the oldest message has been reached.
        if (action == ACTION_BEFORT) {
            int selectPosition = 0;
            boolean hasMore = false;
            if (result.isSuccess()) {
                IMChatMessageList list = (IMChatMessageList) result.getTag();
                if (list != null && list.size() > 0) {
                    selectPosition = list.size();
                    adapter.addItems(0, list);
                    if (list.size() >= pageSize)
                        hasMore = true;
                }
            }
            lv_list.onTopComplete(selectPosition, hasMore, true);
        } else if (action == ACTION_AFTER) {
            // After the newest page is appended, a short or empty page also marks the top as
            // exhausted, so the pull-to-load header is turned off for short conversations.
            if (result.isSuccess()) {
                IMChatMessageList list = (IMChatMessageList) result.getTag();
                if (list != null && list.size() != 0) {
                    adapter.addItems(list);
                    lv_list.setSelection(adapter.getCount());
                    if (list.size() < pageSize) {
                        lv_list.setTopHasMore(false);
                    }
                } else {
                    lv_list.setTopHasMore(false);
                }
            }
            // The list is marked set up and jumps to its last row even when the load failed.
            lv_list.setIsSetup(true);
            lv_list.setSelection(lv_list.getCount() - 1);
        }
    }

    private Animation mAnimation;
    private boolean isViewMode = false;

    /**
     * The mask only appears while the user is scrolled up and it is not already visible; the
     * animation is loaded once and reused.
     */
    private void showMsgLayoutMask() {
        if (isViewMode && !mMsgLayoutMask.isShown()) {
            if (mAnimation == null)
                mAnimation = AnimationUtils.loadAnimation(this, R.anim.buttomtip_in);

            mMsgLayoutMask.setVisibility(View.VISIBLE);
            mMsgLayoutMask.startAnimation(mAnimation);
            mAnimation.start();
        }
    }

    private void hideMsgLayoutMask() {
        if (mMsgLayoutMask != null && mMsgLayoutMask.isShown())
            mMsgLayoutMask.setVisibility(View.GONE);
    }

    private void handleTackPicture() {
        // A fresh temp file receives the camera output through EXTRA_OUTPUT; onActivityResult
        // reads it back from cameraFile.
        cameraFile = FileUtils.getInstance().getTempFile(null, true);
        cameraUri = Uri.fromFile(cameraFile);
        startActivityForResult(new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CODE_CAMERA);
    }


    /**
     * Maximum number of pictures the picture selector may return in one pick.
     */
    private int sendPicCount = 9;

    private void handleSelectImageIntent() {
        LinkUtils.openSelectPicture(this, sendPicCount, REQUEST_CODE_LOCAL);
    }

    private void handleCard() {
        Intent intent = new Intent(this, TargetSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CARD);
    }

    private void handleOrg() {
        Intent intent = new Intent(this, MyOrganizationListActivity.class);
        intent.putExtra("mode", MyOrganizationListActivity.MODE_SELECT);
        startActivityForResult(intent, REQUEST_CODE_CARD_ORG);
    }

    private void handleProduct() {
        Intent intent = new Intent(this, MyProductListActivity.class);
        startActivityForResult(intent, REQUEST_PRODUCT);
    }

    private void handleTopMessage() {
        // Text state 1 makes OnSendTextMessageRequest send the next text as a top message instead
        // of a plain text message.
        mChattingFooter.setupTextState(1);
    }


    /**
     * The failed message is deleted from storage and the list, then a clone with a new date,
     * SENDTIME_SEND and a reset id goes through sendMessage, which adds it back at the bottom.
     */
    private void resendMessage(IMChatMessage message) {
        chatMessageManager.delete(message.getMessageId());
        adapter.removeItem(message);

        IMChatMessage newMessage = message.clone();
        newMessage.setSendType(IMChatMessage.SENDTIME_SEND);
        newMessage.setMessageDate(new Date());
        newMessage.setMessageId("");
        sendMessage(newMessage);

    }

    private IMChatMessage forwardMessageItem;

    /**
     * The clone is kept in forwardMessageItem until the target picker returns
     * REQUEST_SELECT_FORWARD_TARGET; the current chat is excluded from the choices.
     */
    private void forwardMessage(IMChatMessage message) {
        forwardMessageItem = message.clone();
        forwardMessageItem.setSendType(IMChatMessage.SENDTIME_SEND);
        forwardMessageItem.setSender(currentAccount.getVoip());
        forwardMessageItem.setMessageDate(new Date());
        forwardMessageItem.setMessageId("");

        Intent intent = new Intent(ChatActivity2.this, TargetSelectActivity.class);
        intent.putExtra("dateType", TargetSelectActivity.DATA_TYPE_ACCOUNT);
        intent.putExtra("currentUser", false);
        intent.putExtra("excludeId", toChatAccount.getVoip());
        startActivityForResult(intent, REQUEST_SELECT_FORWARD_TARGET);
    }


    private void sendMessage(IMChatMessage chatMessageDetail) {
        // Group flag, sender and unread state are set here for every outgoing message, overriding
        // what the caller set.
        chatMessageDetail.setGroupMessage(toChatAccount.getChatType() == IChatObject.CHATTYPE_GROUP);
        chatMessageDetail.setSender(currentAccount.getVoip());
        chatMessageDetail.setIsRead(IMChatMessage.STATE_UNREAD);

        try {
            // The row is added only after the helper's send returns; if it throws, the exception
            // is printed and the message is not shown in the list.
            IMChattingHelper.getInstance().sendMessage(chatMessageDetail);
            if (chatMessageDetail.getMessageType() == IMChatMessage.TYPE_MSG_TOP_MESSAGE)
                v_topMessage.showMessage(chatMessageDetail);
            adapter.addItem(chatMessageDetail);
            lv_list.setSelection(lv_list.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addMessageToList(IMChatMessage message) {
        adapter.addItem(message);
        lv_list.setSelection(lv_list.getBottom());
    }


    private void sendPicture(String filePath) {
        // A null or empty path is ignored.
        if (filePath == null || filePath.isEmpty())
            return;

        // Compresses to ChatPicSize in both dimensions; each compressed path emitted becomes one
        // picture message, and a failure shows the out-of-memory toast.
        ImageLoadUtils.compressPictObservable(filePath, ImageLoadUtils.ChatPicSize, ImageLoadUtils.ChatPicSize, ImageLoadUtils.CLEAR_MOMORY_FALSE)
                .subscribe(new Observer<String>() {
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
                });
    }

    private void sendPictures(List<String> files) {
        if (files == null || files.size() <= 0)
            return;

        // Same flow as sendPicture but for a list, one picture message per emitted path; an empty
        // or null list sends nothing.
        ImageLoadUtils.compressPictsObservable(files, ImageLoadUtils.ChatPicSize, ImageLoadUtils.ChatPicSize, ImageLoadUtils.CLEAR_MOMORY_AUTO)
                .subscribe(new Observer<String>() {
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
                });
    }


    private void sendFile(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {

        }
    }

    /**
     * Loads messages newer than the last row; after adapter.clear the anchor is 0, so the newest
     * page is fetched again.
     */
    private boolean getNewMessage() {
        loadChatData(ACTION_AFTER);
        return true;
    }

    private IMChatMessage createMessage(int messageType) {
        // The chat object's voip is used as the session id of the new message, and the current
        // account is the sender.
        IMChatMessage msg = new IMChatMessage(messageType, 0, toChatAccount.getVoip());
        msg.setSender(currentAccount.getVoip());
        return msg;
    }

    private void showTaskPicture(String filename) {
        // The preview screen returns the chosen file under "filename" with
        // REQUEST_CODE_CAMERA_RESULT, which then goes to sendPicture.
        Intent intent = new Intent(this, TakePictureActivity.class);
        intent.putExtra("filepath", filename);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || requestCode == REQUEST_CODE_EMPTY_HISTORY)
            return;

        if (requestCode == REQUEST_CODE_CAMERA) {
            // 拍摄图片
            if (cameraFile != null && cameraFile.exists()) {
                this.showTaskPicture(cameraFile.getPath());
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_RESULT) {
            // The camera result passes through TakePictureActivity before sending: capture, then
            // preview, then sendPicture.
            String filename = data.getStringExtra("filename");
            if (filename != null && !filename.isEmpty())
                sendPicture(filename);

        } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) {

        } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片


            // When the picker flags istaskpicture, only the first selected image is routed through
            // the preview screen; otherwise every selected image is compressed and sent.
            boolean isTaskPicutre = data.getBooleanExtra("istaskpicture", false);
            ArrayList<String> list = data.getStringArrayListExtra("selectimage");
            if (isTaskPicutre) {
                if (list.size() > 0)
                    showTaskPicture(list.get(0));
            } else {
                sendPictures(list);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选择的文件
            String fileName = data.getStringExtra("file_name");
            String filePath = data.getStringExtra("file_url");
            sendFile(filePath);
        } else if (requestCode == REQUEST_CODE_MAP) {

        } else if (requestCode == REQUEST_CODE_TEXT ||
                requestCode == REQUEST_CODE_VOICE ||
                requestCode == REQUEST_CODE_PICTURE ||
                requestCode == REQUEST_CODE_LOCATION ||
                requestCode == REQUEST_CODE_VIDEO) {

        } else if (requestCode == REQUEST_CODE_FILE) {

        } else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {

        } else if (requestCode == REQUEST_CODE_ADD_TO_BLACKLIST) {

        } else if (requestCode == REQUEST_CODE_SETTING) {// 聊天设置界面返回
            if (data != null) {
                // refresh clears the list and reloads the newest page; settingchange refetches the
                // chat setting. Both flags can apply to one result.
                if (data.getBooleanExtra("refresh", false)) {
                    adapter.clear();
                    getNewMessage();
                }
                if (data.getBooleanExtra("settingchange", false))
                    getChatSetting();
            }
        } else if (requestCode == REQUEST_CODE_CARD) {
            // A selected account becomes a card message: user data of type card carries its id,
            // name and head150 icon, and the visible content is its display name.
            ImAccount account = (ImAccount) data.getSerializableExtra("item");
            if (account != null) {
                IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_CARD);
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("card");
                userData.setUserId(account.getKeyId());
                userData.setUserName(account.getName());
                userData.setIcon(account.getHead150());
                msg.setUserData(userData.toUserDataString());
                msg.setMessageContent(account.getShowName());
                sendMessage(msg);
            }
        } else if (requestCode == REQUEST_CODE_CARD_ORG) {
            // Same shape as the account card, with type orgcard and the organization's data.
            ImOrganization item = (ImOrganization) data.getSerializableExtra("item");
            if (item != null) {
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
            String text = data.getStringExtra("content");
            // Empty top-message text is refused with a toast instead of being sent.
            if (text != null && !text.isEmpty()) {
                IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_TOP_MESSAGE);
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("topmessage");
                msg.setUserData(userData.toUserDataString());
                msg.setMessageContent(text);
                sendMessage(msg);
            } else {
                showToast(R.string.tips_top_message_empty);
            }
        } else if (requestCode == REQUEST_PRODUCT) {
            // Product messages carry the product id, name and icon in user data and show the
            // product name as content.
            VCardProduct item = (VCardProduct) data.getSerializableExtra("item");
            if (item != null) {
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
        } else if (requestCode == REQUEST_SELECT_FORWARD_TARGET) {
            // The forwarded clone is pointed at the chosen session and sent directly through the
            // helper, without sendMessage, so it is not added to this conversation's list.
            IChatObject selectItem = (IChatObject) data.getSerializableExtra("item");
            if (selectItem != null) {
                forwardMessageItem.setSessionId(selectItem.getVoip());
                forwardMessageItem.setGroupMessage(selectItem.getChatType() == IChatObject.CHATTYPE_GROUP);
                IMChattingHelper.getInstance().sendMessage(forwardMessageItem);
                showToast(R.string.chat_forward_succeed);
            }
        }
    }

    private void handleSendTextMessage(CharSequence text) {
        // Null or empty text is ignored.
        if (!TextUtils.isEmpty(text)) {
            IMChatMessage chatMessageDetail = createMessage(IMChatMessage.TYPE_MSG_TEXT);
            chatMessageDetail.setMessageContent(text.toString());
            sendMessage(chatMessageDetail);
        }
    }

    protected void readyOperation() {
        // Resets the record timing state, beeps for TONE_LENGTH_MS, schedules stopTone after the
        // same delay, and vibrates.
        computationTime = -1;
        mRecordTipsToast = null;
        playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTone();
            }
        }, TONE_LENGTH_MS);
        vibrate(50);
    }

    @Override
    public void onMessageReport(int error, String messageId, int status) {
        // A positive error shows an alert and removes the message from storage and the list.
        // Otherwise the status is applied to the matching row; if no row has that id, the stored
        // message is loaded and added when it belongs to this session.
        if (error > 0) {
            showAlert(error);
            chatMessageManager.delete(messageId);
            adapter.removeItem(messageId);
        } else {
            if (!adapter.changeItemStatus(messageId, status)) {
                //消息不在列表中
                IMChatMessage message = chatMessageManager.get(messageId);
                if (message != null)
                    addItemToList(message);
            }
        }
    }


    @Override
    public void onMessageReport(final IMChatMessage message) {
        // Runs on the UI thread: an existing row is updated in place, otherwise the message is
        // added if it belongs to this session.
        if (message != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!adapter.updateItem(message))
                        addItemToList(message);
                }
            });
    }

    @Override
    public boolean onPushMessage(final String sessionId, final List<IMChatMessage> msgs) {
        boolean doNotify = false;
        // Only pushes for the current session are handled; the return value is true only when the
        // session matches and the screen is resumed.
        if (toChatAccount.getVoip().equals(sessionId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(msgs);
                    // The mask appears only if the user is scrolled up; otherwise the list jumps
                    // to the newest row.
                    showMsgLayoutMask();
                    if (!isViewMode)
                        lv_list.setSelection(lv_list.getCount() - 1);
                    // The loop walks from last to first, so each top message in the batch is
                    // passed to showMessage, the earliest one last.
                    for (int i = msgs.size() - 1; i >= 0; i--) {
                        if (IMChatMessage.TYPE_MSG_TOP_MESSAGE == msgs.get(i).getMessageType())
                            v_topMessage.showMessage(msgs.get(i));

                    }
                }
            });
            doNotify = isShow;
        }
        return doNotify;
    }

    private void addItemToList(IMChatMessage message) {
        // Messages for other sessions are ignored, since reports can arrive for any conversation.
        if (toChatAccount.getVoip().equals(message.getSessionId())) {
            adapter.addItem(message);
            showMsgLayoutMask();
            if (!isViewMode)
                lv_list.setSelection(lv_list.getCount() - 1);
            if (IMChatMessage.TYPE_MSG_TOP_MESSAGE == message.getMessageType())
                v_topMessage.showMessage(message);

        }
    }

    /**
     * Used by the mask touch and by OnInEditMode; hides the mask and jumps to the newest row.
     */
    private void scrollListViewToLast() {
        hideMsgLayoutMask();
        lv_list.setSelection(lv_list.getCount() - 1);
    }

    public void onSendFileMesage(String filePath) {
        // Empty paths send nothing; the file name becomes the visible content and its extension is
        // stored separately.
        if (!TextUtils.isEmpty(filePath)) {
            String fileName = new File(filePath).getName();
            IMChatMessage chatMessageDetail = createMessage(IMChatMessage.TYPE_MSG_FILE);
            chatMessageDetail.setMessageContent(fileName);
            chatMessageDetail.setFilePath(filePath);
            String extensionName = FileUtils.getExtensionName(fileName);
            chatMessageDetail.setFileExt(extensionName);
            sendMessage(chatMessageDetail);
        }
    }

    public void onSendVoiceMessage(String filePath) {
    }


    public void onSendPicutreMessage(String filePath) {
        // Same as a file message, plus the picture size from getPictureSize stored as user data.
        String fileName = new File(filePath).getName();
        IMChatMessage chatMessageDetail = createMessage(IMChatMessage.TYPE_MSG_IMAGE);
        chatMessageDetail.setMessageContent(fileName);
        chatMessageDetail.setFilePath(filePath);
        String extensionName = FileUtils.getExtensionName(fileName);
        chatMessageDetail.setFileExt(extensionName);
        PicDataItem size = ImageLoadUtils.getPictureSize(filePath);
        chatMessageDetail.setUserData(size.toUserDataString());
        sendMessage(chatMessageDetail);
    }

    private void stopPlayVoice() {
        if (adapter != null)
            adapter.stopVoicePlay();
    }


    /**
     * Runs on the io scheduler and delivers on the main thread. For accounts it emits the stored
     * account only while the placeholder is empty; a null lookup is emitted and skipped by the
     * instanceof checks. For groups it emits the group with its role, then cached members, then
     * members from the service after syncing and saving them, recomputing the role before the last
     * emission. The main-thread side applies chat objects with onChatObjectChange and member lists
     * as memberCount followed by a title refresh.
     */
    private void loadChatData() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (toChatAccount.getChatType() == IChatObject.CHATTYPE_ACCOUNT) {
                    if (toChatAccount.isEmpty()) {
                        ImAccount account = ImAccountManager.getInstance().getAccount(toChatAccount.getVoip());
                        subscriber.onNext(account);
                    }
                } else if (toChatAccount.getChatType() == IChatObject.CHATTYPE_GROUP) {
                    ImGroup group = (ImGroup) toChatAccount;
                    ImGroupManager manager = ImGroupManager.getInstance();
                    if (toChatAccount.isEmpty()) {
                        // The stored group replaces the placeholder only when one is found;
                        // otherwise the placeholder is kept and still emitted.
                        ImGroup temp = manager.getGroup(toChatAccount.getVoip());
                        if (temp != null)
                            group = temp;
                    }

                    String role = manager.getGroupRole(toChatAccount.getVoip());
                    group.setMemberRole(role);

                    subscriber.onNext(group);

                    GroupMemberMamager groupMemberMamager = GroupMemberMamager.getInstance();
                    GroupMemberList list = groupMemberMamager.getGroupMembers(group.getKeyId());
                    if (list != null && !list.isEmpty()) {
                        subscriber.onNext(list);
                    }
                    list = groupMemberMamager.getGroupMemberService(group.getKeyId());
                    if (list != null && !list.isEmpty()) {
                        groupMemberMamager.synsGroupMemberMore(group.getKeyId(), list, null);
                        groupMemberMamager.saveList(list);
                        //重新处理一下角色
                        role = manager.getGroupRole(toChatAccount.getVoip());
                        group.setMemberRole(role);
                        subscriber.onNext(list);
                    }
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof IChatObject) {
                            IChatObject chatObject = (IChatObject) o;
                            onChatObjectChange(chatObject);

                        } else if (o instanceof GroupMemberList) {
                            GroupMemberList list = (GroupMemberList) o;
                            memberCount = list.size();
                            onChatObjectChange(toChatAccount);
                        }
                    }
                });

    }


    /************************************************************************************
     * 处理聊天内容的长按菜单
     ***********************************************************************************/

    private static final String MENU_KEY_COPY = "copy";
    /**
     * These keys are stored in the long-press menu items and matched by onMenuClick.
     */
    private static final String MENU_KEY_DELETE = "delete";
    private static final String MENU_KEY_RESEND = "resend";
    private static final String MENU_KEY_FORWARD = "forward";
    /**
     * Set by the adapter's long-click listener before the menu shows, and read when an entry is
     * picked.
     */
    private IMChatMessage menuChatMessage;

    private AdapterView.OnItemClickListener onMenuClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Copy puts the message content on the clipboard; delete runs ActionTask off the main
            // thread; resend and forward use the clone-based helpers above.
            KeyValueItem selectItem = (KeyValueItem) parent.getItemAtPosition(position);
            switch (selectItem.getKey()) {
                case MENU_KEY_COPY:
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(menuChatMessage.getMessageContent());
                    break;
                case MENU_KEY_DELETE:
                    new ActionTask().execute(menuChatMessage);
                    break;
                case MENU_KEY_RESEND:
                    resendMessage(menuChatMessage);
                    break;
                case MENU_KEY_FORWARD:
                    forwardMessage(menuChatMessage);
                    break;
            }
        }
    };

    /**
     * Deletes the stored message in the background and removes its row on the main thread only
     * when the delete reported success.
     */
    class ActionTask extends AsyncTask<IMChatMessage, Void, ResultEx> {

        @Override
        protected ResultEx doInBackground(IMChatMessage... params) {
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


    private class OnChattingFooterImpl implements CCPChattingFooter2.OnChattingFooterLinstener {
        public static final int RECORD_IDLE = 0;
        public static final int RECORD_ING = 1;
        public static final int RECORD_DONE = 2;
        /**
         * Recording state shared by the main thread, the voice thread and the recording callbacks;
         * every read and write goes through the mLock-guarded accessors at the bottom.
         */
        public int mRecordState = RECORD_IDLE;
        Object mLock = new Object();
        ChatActivity2 mActivity;
        protected String mAmrPathName;

        public OnChattingFooterImpl(ChatActivity2 ctx) {
            mActivity = ctx;
        }


        @Override
        public void OnVoiceRcdInitReuqest() {
            // A second init request while a recording is running is ignored, and keeps the running
            // recording's file name; the state is set before the recording task is posted, so
            // repeated presses cannot start two recordings.
            if (getRecordState() == RECORD_ING) {
                return;
            }
            // The voice file name is an md5 of the current time in milliseconds plus ".amr",
            // stored in the voice directory.
            mAmrPathName = FileUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";
            // Without a voice directory the state stays idle and nothing is recorded.
            if (fileUtils.getVoiceDirectory() == null) {
                showToast("Path to file could not be created");
                mAmrPathName = null;
            } else {
                setRecordState(RECORD_ING);
                readyOperation();
                // The recording window height is the chat background's height minus the footer's
                // height.
                mChattingFooter.showVoiceRecordWindow(ChatActivity2.this.findViewById(R.id.chatting_bg_ll).getHeight()
                        - mChattingFooter.getHeight());
                final ECChatManager chatManager = SDKCoreHelper.getECChatManager();
                if (chatManager != null) {
                    // 录音在语音线程中进行
                    mVoiceHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Builds the outgoing voice message addressed to the current chat,
                                // with its body pointing at the new file, and a matching local
                                // mPreMessage that is sent once recording ends.
                                final ECMessage message = ECMessage.createECMessage(ECMessage.Type.VOICE);
                                message.setForm(AppManager.getCurrentAccountId());
                                message.setTo(toChatAccount.getVoip());
                                message.setSessionId(toChatAccount.getVoip());
                                message.setDirection(ECMessage.Direction.SEND);
                                message.setUserData("ext=" + "amr");
                                message.setMsgTime(System.currentTimeMillis());
                                ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(fileUtils.getVoiceDirectory(),
                                        mAmrPathName), 0);
                                message.setBody(messageBody);

                                mPreMessage = createMessage(IMChatMessage.TYPE_MSG_VOICE);
                                mPreMessage.setFileExt("amr");
                                mPreMessage.setFilePath(new File(fileUtils.getVoiceDirectory(), mAmrPathName).getPath());

                                chatManager.startVoiceRecording(message
                                        , new ECChatManager.OnRecordTimeoutListener() {

                                            @Override
                                            public void onRecordingTimeOut(long duration) {
                                                // On timeout the recording is processed as not
                                                // cancelled, so whatever was captured is sent if it
                                                // is long enough.
                                                doProcesOperationRecordOver(false);
                                            }

                                            @Override
                                            public void onRecordingAmplitude(double amplitude) {
                                                // Amplitude updates only reach the footer while
                                                // still recording, so late callbacks after stop are
                                                // ignored.
                                                if (mChattingFooter != null && getRecordState() == RECORD_ING) {
                                                    mChattingFooter.showVoiceRecording();
                                                    mChattingFooter.displayAmplitude(amplitude);
                                                }
                                            }
                                        });

                            } catch (Exception e) {
                                LogUtil.e(TAG, "\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650\u662f\u5426\u88ab\u7981\u6b62");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }


        }

        @Override
        public void OnVoiceRcdStartRequest() {
            mHandler.removeMessages(WHAT_ON_COMPUTATION_TIME);
            mHandler.sendEmptyMessageDelayed(WHAT_ON_COMPUTATION_TIME, 200);
        }

        @Override
        public void OnVoiceRcdCancelRequest() {
            // Cancel and stop both end the recording; only the cancel flag differs, and it decides
            // whether the clip is sent or discarded.
            handleMotionEventActionUp(true);
        }

        @Override
        public void OnVoiceRcdStopRequest() {
            handleMotionEventActionUp(false);
        }

        @Override
        public void OnSendTextMessageRequest(CharSequence text) {
            // Text state 1, set by handleTopMessage, turns the typed text into a top message
            // carrying user data of type topmessage.
            if (mChattingFooter.getTextState() == 1) {
                IMChatMessage msg = createMessage(IMChatMessage.TYPE_MSG_TOP_MESSAGE);
                ChatMessageUserData userData = new ChatMessageUserData();
                userData.setType("topmessage");
                msg.setUserData(userData.toUserDataString());
                msg.setMessageContent(text.toString());
                sendMessage(msg);
            } else {
                handleSendTextMessage(text);
            }
        }

        @Override
        public void OnUpdateTextOutBoxRequest(CharSequence text) {

        }

        @Override
        public void OnSendCustomEmojiRequest(int emojiid, String emojiName) {

        }

        @Override
        public void OnEmojiDelRequest() {

        }

        @Override
        public void OnInEditMode() {
            scrollListViewToLast();
        }

        @Override
        public void onPause() {
            stopPlayVoice();
        }

        @Override
        public void onResume() {

        }

        private IMChatMessage mPreMessage;

        @Override
        public void release() {
            mActivity = null;
            mPreMessage = null;
        }

        /**
         * Stop and cancel do nothing unless a recording is running.
         */
        private void handleMotionEventActionUp(boolean doCancle) {
            if (getRecordState() == RECORD_ING) {
                doVoiceRecordAction(doCancle);
            }
        }


        private void doVoiceRecordAction(boolean doCancle) {
            if (mChatManager == null) {
                return;
            }
            // The stop is queued on the voice thread behind the start task, so it cannot run
            // before recording begins; the completion listener then processes the file.
            mVoiceHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()), "handleMotionEventActionUp stop normal record");
                    mChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                        @Override
                        public void onRecordingComplete() {
                            doProcesOperationRecordOver(doCancle);
                        }
                    });
                }
            });
        }

        protected void doProcesOperationRecordOver(boolean cancle) {
            // Timeout and stop completion can both arrive; the first one sets the state back to
            // idle, so the second finds it not recording and does nothing.
            if (getRecordState() == RECORD_ING) {
                boolean isVoiceToShort = false;
                File amrPathFile = new File(fileUtils.getVoiceDirectory(), mAmrPathName);
                if (amrPathFile.exists()) {
                    // A clip under MIX_TIME, or a missing file, counts as too short; otherwise its
                    // duration is stored on mPreMessage.
                    mVoiceRecodeTime = FileUtils.calculateVoiceTime(amrPathFile.getAbsolutePath());
                    if (!isRecordAndSend) {
                        if (mVoiceRecodeTime * 1000 < MIX_TIME) {
                            isVoiceToShort = true;
                        } else {
                            mPreMessage.setDuration(mVoiceRecodeTime);
                        }
                    }
                } else
                    isVoiceToShort = true;

                setRecordState(RECORD_IDLE);
                if (mChattingFooter != null) {
                    // A too-short, non-cancelled clip shows the warning popup and returns without
                    // sending or discarding the file.
                    if (isVoiceToShort && !cancle) {
                        mChattingFooter.tooShortPopuWindow();
                        return;
                    }
                    mChattingFooter.dismissPopuWindow();
                }

                if (!cancle && mPreMessage != null) {
                    if (!isRecordAndSend) {
                        try {
                            ChatActivity2.this.sendMessage(mPreMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On cancel, or with no prepared message, the file is marked with deleteOnExit
                    // and the recorded time reset to 0.
                    amrPathFile.deleteOnExit();
                    mVoiceRecodeTime = 0;
                }
            }
        }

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
    }


    private class OnOnChattingPanelImpl implements CCPChattingFooter2.OnChattingPanelClickListener {
        @Override
        public void OnMenuItemClick(int key) {
            // Keys match the capability ids from setupFooterItem; each opens its flow and then
            // collapses the bottom panel, and unknown keys are ignored.
            switch (key) {
                case 0:
                    ChatActivity2.this.handleSelectImageIntent();
                    hideBottomPanel();
                    break;
                case 1:
                    ChatActivity2.this.handleTackPicture();
                    hideBottomPanel();
                    break;
                case 2:
                    ChatActivity2.this.handleCard();
                    hideBottomPanel();
                    break;
                case 3:
                    ChatActivity2.this.handleOrg();
                    hideBottomPanel();
                    break;
                case 4:
                    ChatActivity2.this.handleTopMessage();
                    hideBottomPanel();
                    break;
                case 5:
                    ChatActivity2.this.handleProduct();
                    hideBottomPanel();
                    break;
                default:
                    break;
            }
        }

        private void hideBottomPanel() {
            mChattingFooter.hideBottomPanel();
        }
    }

    public static final String RECIPIENTS = "recipients";

    private final BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "msgReceiver:" + intent.getAction());
            // Removal from or dismissal of the current group shows an alert that must be
            // confirmed, which then opens the main screen and finishes; broadcasts for other
            // groups are ignored. The group id is read from the extra "griupId".
            if ("com.valdevio.im.INTENT_GROUP_KILLOF".equals(intent.getAction())) {
                final String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(toChatAccount.getVoip())) {
                    showMustAlert(getString(R.string.group_message_keckoff_my), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LinkUtils.openMain(ChatActivity2.this);
                            finish();
                        }
                    });
                }
            } else if ("com.valdevio.im.INTENT_GROUP_DISMISS".equals(intent.getAction())) {
                final String groupId = intent.getStringExtra("griupId");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(toChatAccount.getVoip())) {
                    showMustAlert(getString(R.string.group_message_dismiss), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LinkUtils.openMain(ChatActivity2.this);
                            finish();
                        }
                    });
                }
            } else if ("com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE".equals(intent.getAction())) {
                final String groupId = intent.getStringExtra("griupId");
                // A membership change for the current group refreshes the member count and the
                // user's role.
                if (!TextUtils.isEmpty(groupId) && groupId.equals(toChatAccount.getVoip()))
                    updateGroupMemberCount(false);
            }
        }
    };


}
