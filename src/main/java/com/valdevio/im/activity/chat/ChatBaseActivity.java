/*
 * Base screen for a one-to-one or group chat. It reads the chat partner from the launching intent
 * and pages stored messages into a list. onCreate calls the subclass's setupContentView before
 * init, so a subclass can look up its views in init once super.init has set currentAccount,
 * toChatAccount and chatMessageManager. Paging uses action codes: doInBackground reads a page
 * older than the adapter's first item (ACTION_BEFORT) or newer than its last (ACTION_AFTER).
 * onPostExecute then inserts that page at the top or appends it, and tells lv_list whether more
 * may follow.
 */
package com.valdevio.im.activity.chat;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdevio.im.R;
import com.valdevio.im.adapter.ChatMessageAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.SettingManager;
import com.valdevio.im.dataFramework.model.ChatSetting;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.util.onLoadGroupListener;
import com.valdevio.im.widget.refreshList.DropDownListView;
import com.rj.framework.structs.ResultEx;

import java.io.File;

/**
 * 聊天基础界面
 * */
public abstract class ChatBaseActivity extends ChatActivityBase{

    /**
     * Intent extra key for the voip of the user or group being chatted with; when it is missing,
     * init finishes the activity.
     */
    public static final String PARAME_KEY_VOIP="voip";
    public static final String PARAME_KEY_TYPE="type";//聊天内容的类型：user，group

    /**
     * Paging action codes: ACTION_BEFORT asks for messages before the adapter's first item and
     * ACTION_AFTER for messages after its last.
     */
    public static final int ACTION_BEFORT=0;
    public static final int ACTION_AFTER=1;

    /**语音播放状态*/
    private static final int TYPE_VOICE_PLAYING = 3;
    private static final int TYPE_VOICE_STOP = 4;

    protected ImAccount currentAccount;
    /**
     * The user or group being chatted with; onChatObjectChange replaces it when the cached account
     * or the loaded group arrives, and it becomes an empty ImAccount when the intent has no voip.
     */
    protected IChatObject toChatAccount;
    /**
     * Filled in later by the SettingManager callback in init, and handed to the adapter only if
     * one exists by then.
     */
    protected ChatSetting chatSetting;

    protected ChatMessageAdapter adapter;
    protected ImChatMessageManager chatMessageManager;
    protected DropDownListView lv_list;

    private String mPlayFilename = "";

    private int mVoicePlayState = TYPE_VOICE_STOP;
    private ImageView mVoiceAnimImage;
    private AnimationDrawable mVoiceAnimation = null;
    private int playType = 0;
    private boolean isEarpiece = false;

    /**
     * Also the hasMore threshold: a page with at least this many rows signals that more may exist.
     */
    protected int pageSize=20;//默认每页获取条数

    protected boolean isFrist=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init so that views which subclasses look up in init already exist.
        setupContentView();
        init();
    }

    protected abstract void setupContentView();

    /**初始化当前界面显示内容*/
    protected void loadData(int action){
        asyncWork(action);
    }

    @Override
    public void init() {
        super.init();

        currentAccount=getImApplication().getCurrentAccount();
        String toChartVoip= getIntent().getStringExtra(ChatBaseActivity.PARAME_KEY_VOIP);
        // A missing type extra means a one-to-one account chat; any other value takes the group
        // branch.
        int chatType=getIntent().getIntExtra(ChatBaseActivity.PARAME_KEY_TYPE,IChatObject.CHATTYPE_ACCOUNT);
        if (toChartVoip!=null) {
            //初始化会话内容
            if (chatType == IChatObject.CHATTYPE_ACCOUNT){
                ImAccountManager accountManager=ImAccountManager.getInstance();
                // The account returned now comes from the cache; if onLoad later delivers an
                // account, onChatObjectChange runs again to refresh the title and adapter.
                this.toChatAccount = accountManager.getAccountFromCache(toChartVoip, new onLoadAccountListener() {
                    @Override
                    public void onLoad(final ImAccount account) {
                        onChatObjectChange(account);
                    }
                });
                // Sets the title at once; onChatObjectChange calls getShowName, so toChatAccount
                // must not be null here.
                onChatObjectChange(toChatAccount);
            }else{
                // A group built from the voip alone keeps toChatAccount non-null and carries the
                // voip the message queries use until getGroup delivers the full group.
                this.toChatAccount = new ImGroup(toChartVoip);
                ImGroupManager.getInstance().getGroup(toChartVoip, new onLoadGroupListener() {
                    @Override
                    public void onLoadGroup(ImGroup group) {
                        onChatObjectChange(group);
                    }
                });
                onChatObjectChange(toChatAccount);
            }
            // Must be set before any paging work, since doInBackground calls it directly.
            chatMessageManager = ImChatMessageManager.getInstance();

            // The setting may arrive before or after the adapter is built; if it comes first, only
            // chatSetting keeps it.
            SettingManager.getInstance().getChatSettingItem(toChartVoip, new SettingManager.OnLoadSettingListent() {
                @Override
                public void onLoadSetting(ChatSetting setting) {
                    chatSetting = setting;
                    if (adapter != null) {
                        adapter.setChatSetting(setting);
                    }
                }
            });
        }else{
            // Keeps toChatAccount non-null while the activity finishes.
            this.toChatAccount=new ImAccount();
            finish();
        }
    }

    /**会话对象发生变化，重新加载界面显示*/
    protected void onChatObjectChange(IChatObject chatAccount){
        // Called from init as well as from the load callbacks; when no adapter exists yet, only
        // the title changes and the subclass must hand toChatAccount to its adapter itself.
        this.toChatAccount=chatAccount;
        tb_bopbar.setTitle(toChatAccount.getShowName());
        if (adapter!=null){
            adapter.changeChatAccount(toChatAccount);
        }
    }

    @Override
    protected void onPreExecute(int action) {
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();

        IMChatMessageList messages = null;

        if (action==ACTION_BEFORT){
            // Anchor time is the first item's date, or 0 when there is no adapter or no item; e.g.
            // a first item dated 1000 ms leads to getMessageBefore(1000, voip, 20) with the
            // default page size.
            long time = 0;
            if (adapter != null) {
                IMChatMessage firstMessage = adapter.getFristItem();
                if (firstMessage != null)
                    time = firstMessage.getMessageDate().getTime();
            }
            messages=chatMessageManager.getMessageBefore(time,toChatAccount.getVoip(),pageSize);
        }else if (action==ACTION_AFTER){
            // Anchor time is the last item's date, or 0 when there is none.
            long time = 0;
            if (adapter != null) {
                IMChatMessage lastMessage = adapter.getLastItem();
                if (lastMessage != null)
                    time = lastMessage.getMessageDate().getTime();
            }
            messages=chatMessageManager.getMessageAfter(time, toChatAccount.getVoip(), pageSize);
        }
        // Only a returned list marks the result successful, and that list travels to onPostExecute
        // as the tag.
        if (messages != null) {
            if (messages!=null)
                messages.sortByTime();
            result.setSuccess(true);
            result.setTag(messages);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if (result.isSuccess()) {
            if (action==ACTION_BEFORT){
                //将消息加入适配器
                int addCount = 0;
                boolean hasMore = false;
                if (result.isSuccess()) {
                    IMChatMessageList messages = (IMChatMessageList)result.getTag();

                    if (messages != null && messages.size() > 0) {
                        addCount = messages.size();
                        // Inserted at position 0 so the older page goes above the rows already
                        // shown.
                        adapter.addItems(0, messages);

                        // With pageSize 20, a page of 20 sets hasMore; a page of 7 leaves it
                        // false, so the top loader is told nothing more is expected.
                        if (messages.size() >= pageSize)
                            hasMore = true;
                    }
                }

                lv_list.onTopComplete(addCount, hasMore, true);
            }else if (action==ACTION_AFTER){
                //将消息加入适配器
                boolean hasMore = false;
                if (result.isSuccess()) {
                    IMChatMessageList messages = (IMChatMessageList)result.getTag();

                    if (messages != null && messages.size() > 0) {
                        adapter.addItems(messages);
                        // Scrolls to the end so the newly appended messages are in view.
                        lv_list.setSelection(adapter.getCount());

                        if (messages.size() >= pageSize)
                            hasMore = true;
                    }
                }

                lv_list.onBottomComplete(hasMore, true);
            }
        }
    }
    /********文件播放相关**************/

    void ViewPlayAnim(ImageView iView, String filename, int type) {
    }

    private String releaseVoiceAnim(String path, int type) {
        return "";
    }

    /**
     * 检查本地文件是否存在
     */
    boolean isLocalAmr(String path) {
        // Returns true only when a file exists at path; otherwise it shows a short toast and
        // returns false.
        boolean flag = false;
        File imFile = new File(path);
        if (imFile.exists()) {
            flag = true;
        } else {
            Toast.makeText(this, R.string.toast_local_voice_file_does_not_exist,Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

}
