/*
 * Shows one social post with its reply floors, and lets the user reply with text, pictures and
 * voice or edit, extend, finish, delete and share the post. init sets up a placeholder post
 * holding only the key id from the intent, and load() then fetches the real post with its first
 * page of floors. A successful load builds the menu and the reply template. A reply is first
 * created with newfloorObservable and then gets its attachments uploaded; the floor the server
 * returns is shown at once and kept in newList until a later page brings it back.
 * pictureWatchManager is kept filled with the photos of the post, its continuation posts and the
 * shown floors, and child screens report back through onActivityResult request codes.
 */
package com.valdevio.im.activity.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.InputRefreshListActivityBase2;
import com.valdevio.im.activity.audio.RecorderActivity;
import com.valdevio.im.adapter.tieba.TiebaReplyItemAdapter;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.dataFramework.model.queryResult.SocialResult;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.util.share.ShareUtil;
import com.valdevio.im.widget.attachment.PictureWatchManager;
import com.lantavel.utils.EmoticonUtil2;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 驴圈帖子内容页
 */
public class SocialDetailActivity extends InputRefreshListActivityBase2 implements TiebaReplyItemAdapter.OnActionListener, AdapterView.OnItemClickListener {

    /**
     * 传入参数Key
     */
    public static final String PARAME_KEYID = "keyid";

    /**
     * 返回类型Key
     */
    public static final String RESULT_TYPE = "type";
    /**
     * 返回类型为删除值
     */
    public static final int RESULT_TYPE_DELETE = 0;
    /**
     * 返回类型为编辑值
     */
    public static final int RESULT_TYPE_EDIT = 1;

    /**
     * Request codes tell onActivityResult which child screen answered; the addition and edit codes
     * share one branch there.
     */
    private static final int REQUEST_CODE_COMMENT = 10000;
    private static final int REQUEST_CODE_SELECTPICTURE = 10001;
    private static final int REQUEST_CODE_VOICE = 10002;
    private static final int REQUEST_CODE_ADDISTION = 10003;
    private static final int REQUEST_CODE_EDIT = 10004;

    /**
     * Keys handed to PopMenuItem in setupMenu and matched in onTopbarMenuItemClick, so each value
     * must stay distinct.
     */
    private static final int MEMU_EDIT = 0;
    private static final int MEMU_ADDITIONAL = 1;
    private static final int MEMU_DELETE = 2;
    private static final int MEMU_FINISH = 3;
    private static final int MENU_KEY_SHARE = 4;


    /**
     * The main post. It holds only a key id until load() or refreshData() replaces it with the
     * server copy.
     */
    private Social item;
    /**
     * Template for the next reply floor. It stays null until load() succeeds and
     * showSendCommentTop() runs, and sendComment reuses the same object for every send.
     */
    private Social commentItem;
    /**
     * replyList is the list the adapter is built on. newList holds floors this user posted here
     * that were shown locally before a fetched page contained them.
     */
    private SocialList replyList;
    private SocialList newList;
    private TiebaReplyItemAdapter adapter;
    private PictureWatchManager pictureWatchManager;

    @Override
    public void init() {

        // These fields are set before super.init() because createAdapter() passes
        // pictureWatchManager, replyList and item to the adapter.
        this.pictureWatchManager = new PictureWatchManager();

        this.item = new Social();
        String _keyId = getIntent().getStringExtra(PARAME_KEYID);
        this.item.setKeyId(_keyId);

        this.replyList = new SocialList();
        this.newList = new SocialList();
        super.init();
        this.keyBoardBar.setHint(R.string.hint_reply_mainuser);
        // The keyboard bar calls back into sendComment, onAddPic and onAddVoice on this activity.
        this.keyBoardBar.setOnActionListener(this);

        hideDivider();
        setPullMode(PULL_MODE_END_MORE);

        // load() fetches the post asynchronously, and the message tips for comments on this post
        // are cleared at the same time.
        load();
        MessageTipsManager.getInstance().clearMessageTipsAsny(this.item.getKeyId(), MessageTips.TYPE_SOCIAL_COMMENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public void firstLoad() {
        // Only the flag is cleared here; the first page of floors arrives through load() instead
        // of the base class loader.
        isFrist = false;
    }

    /**
     * 顶部菜单选择事件
     *
     * @param key
     */
    @Override
    public void onTopbarMenuItemClick(int key) {
        switch (key) {
            case MEMU_EDIT:
                Intent intent2 = new Intent(this, SocialEditActivity.class);
                intent2.putExtra("item", this.item);
                startActivityForResult(intent2, REQUEST_CODE_EDIT);
                break;
            case MEMU_ADDITIONAL:
                Intent intent = new Intent(this, SocialAddActivity.class);
                intent.putExtra("orgId", this.item.getSocialId());
                intent.putExtra("FromTopic", this.item.getFromTopic());
                startActivityForResult(intent, REQUEST_CODE_ADDISTION);
                break;
            case MEMU_DELETE:
                delete();
                break;
            case MEMU_FINISH:
                socialFinish();
                break;
            case MENU_KEY_SHARE:
                // The share description is the post text with emoticons stripped. It falls back to
                // the default string when the text is empty or nothing is left after stripping.
                ShareEntity entity = new ShareEntity();
                entity.setTitle(getString(R.string.social_share_default_content));
                String desc = null;
                if (!TextUtils.isEmpty(this.item.getContents())) {
                    desc = EmoticonUtil2.clearCharSequence(this.item.getContents());
                }
                if (TextUtils.isEmpty(desc)) {
                    desc = getString(R.string.social_share_default_content);
                }
                entity.setDescription(desc);
                entity.setUrl(UrlLinkManager.getTiebaShareUrl(this, this.item.getKeyId()));
                entity.setShareTitle(entity.getTitle());
                entity.setImageRes(R.drawable.icon_menu_social);
                entity.setTag(this.item);
                ShareUtil share = new ShareUtil(this, entity, 56);
                share.show();
                break;
        }
    }

    /**
     * 创建待发送的评论对象
     */
    private void showSendCommentTop() {
        // The reply is addressed to the main post: fromTopic and toId are both its key id and
        // socialId is copied from it. The current account supplies the user id, name and head
        // image.
        ImAccount logmember = getImApplication().getCurrentAccount();

        this.commentItem = new Social();
        this.commentItem.setFromTopic(this.item.getKeyId());
        this.commentItem.setUserId(logmember.getKeyId());
        this.commentItem.setSocialId(item.getSocialId());
        this.commentItem.setToId(item.getKeyId());
        this.commentItem.setIsTop(1);
        this.commentItem.setUserName(logmember.getName());
        this.commentItem.setUserHead(logmember.getHead150());
    }

    /**
     * Deletes the main post after confirmation. On success it returns RESULT_TYPE_DELETE to the
     * caller and closes, so nothing on this screen is updated.
     */
    private void delete(){
        showConfirm(getString(R.string.tips_social_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(true);
                SocialManager.getInstance(SocialDetailActivity.this).deleteObservable(SocialDetailActivity.this.item.getKeyId()).subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx result) {
                        showProgress(false);

                        if(checkResult(result)){
                            Intent intent = new Intent();
                            intent.putExtra(RESULT_TYPE, RESULT_TYPE_DELETE);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                });
            }
        });
    }

    /**
     * Deletes a single reply floor after confirmation. On success it removes the floor from
     * replyList and refreshes the adapter without reloading from the server.
     */
    private void delete(final Social item){
        showConfirm(getString(R.string.tips_social_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(true);
                SocialManager.getInstance(SocialDetailActivity.this).deleteObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx result) {
                        showProgress(false);

                        if(checkResult(result)){
                            replyList.remove(item);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        });
    }

    /**
     * 结束贴吧
     */
    private void socialFinish(){
        // Finishes the post after confirmation. On success only the local state is set to finished
        // and the menu is rebuilt from the post's rights.
        showConfirm(getString(R.string.tips_social_finish), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(true);
                SocialManager.getInstance(SocialDetailActivity.this).finishObservable(SocialDetailActivity.this.item.getKeyId()).subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx result) {
                        showProgress(false);

                        if(checkResult(result)){
                            SocialDetailActivity.this.item.setState(Social.STATE_FINISH);
                            setupMenu();
                        }

                    }
                });
            }
        });
    }

    /**
     * 发送评论
     *
     * @param text 输入内容
     */
    @Override
    public void sendComment(String text) {
        // A reply is sent if at least one of text, voice or pictures is present. For example,
        // empty text with one picture still sends.
        if (!TextUtils.isEmpty(text) || !this.keyBoardBar.getVoices().isEmpty() || !this.keyBoardBar.getPictures().isEmpty()) {
            showProgress(true);
            // A new key id is created on every send because the same commentItem object is reused
            // for each reply.
            this.commentItem.createKeyId();
            this.commentItem.setContents(text);
            this.commentItem.setPhotos(this.keyBoardBar.getPictures());
            this.commentItem.setVoiceList(this.keyBoardBar.getVoices());
            // The hasPhoto and hasVoice flags are derived from the attached lists: 1 when the list
            // is non-empty, 0 when it is null or empty.
            if(commentItem.getPhotos() != null && commentItem.getPhotos().size() > 0) {
                commentItem.setHasPhoto(1);
            }else{
                commentItem.setHasPhoto(0);
            }
            if(commentItem.getVoiceList() != null && commentItem.getVoiceList().size() > 0) {
                commentItem.setHasVoice(1);
            }else{
                commentItem.setHasVoice(0);
            }
            // RESULT_OK is set before the request finishes, so the caller sees a change even if
            // the user leaves before it completes.
            setResult(RESULT_OK);
            // postItem captures the object that was posted, so the callback uploads attachments
            // for that floor.
            final Social postItem = this.commentItem;
            // The floor is created first, and its attachments are uploaded only when that creation
            // passes checkResult.
            SocialManager.getInstance(this).newfloorObservable(this.commentItem).subscribe(new Action1<SocialResult>() {
                @Override
                public void call(SocialResult result) {
                    showProgress(false);
                    if (checkResult(result)) {
                        uploadAttachemnt(postItem);
                    }
                }
            });
        }
    }

    private void uploadAttachemnt(final Social item){
        showProgress(true);
        SocialManager.getInstance(this).uploadAttachmentObservable(item).subscribe(new Action1<SocialResult>() {
            @Override
            public void call(SocialResult result) {
                showProgress(false);
                if(checkResult(result)) {
                    // On success the input is cleared and the returned floor is appended, marked
                    // new. It is recorded in newList so paging and merging can account for it, and
                    // then loadMore() fetches the next page.
                    keyBoardBar.clear();
                    showToast(R.string.send_succeed);
                    Social new_item = result.getItem();
                    if (new_item != null) {
                        new_item.setIsNew(true);
                        adapter.addComment(new_item);
                        newList.add(new_item);
                        pictureWatchManager.addAll(new_item.getPhotos());
                    }
                    loadMore();
                }
            }
        });
    }

    @Override
    protected int getStart() {
        // Floors added locally are excluded from the paging offset. For example, if the adapter
        // counts 21 items and one is in newList, the next request starts at 20.
        return this.adapter.getitemCount() - this.newList.size();
    }

    @Override
    protected void setupShow() {
        this.tb_bopbar.setTitle("");
    }

    @Override
    protected BaseAdapter createAdapter() {
        this.adapter = new TiebaReplyItemAdapter(this, this.replyList);
        this.adapter.setMainSocial(this.item);
        this.adapter.setPictureWatchManager(this.pictureWatchManager);
        this.adapter.setOnActionListener(this);
        this.adapter.setCurrentUserId(getImApplication().getCurrentAccountId());
        return this.adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        // The page counts as a success only when it is non-empty. Error code 101 is set whenever
        // fewer than pageSize rows come back. With pageSize 20, 7 rows give success plus 101, 0
        // rows give only 101, and a null list gives neither.
        ResultEx result = new ResultEx();

        SocialList _list = SocialManager.getInstance(SocialDetailActivity.this).getWebService().getfloor(
                SocialDetailActivity.this.item.getKeyId(), 0, start, pageSize);
        if (_list != null) {
            if (_list.size() > 0) {
                result.setSuccess(true);
                result.setTag(_list);
            }
            if (_list.size() < pageSize) {
                result.setErrorCode(101);
            }
        }

        return result;
    }

    @Override
    protected void onRefreshData(ResultEx result) {
        if (result != null && result.isSuccess()) {
            // A refresh replaces all adapter items with the fetched page and then rebuilds the
            // picture list from the current data.
            this.adapter.clear();
            SocialList list = (SocialList) result.getTag();
            this.adapter.addItems(list);
            refreshPictureList();
        }
    }

    @Override
    protected void onLoadData(ResultEx result) {
        if (result != null && result.isSuccess()) {

            SocialList list = (SocialList) result.getTag();
            // A floor from newList that appears in the fetched page is dropped from newList and
            // replyList, because the page already holds it. The floors still in newList are
            // removed from replyList and appended after the page, so they stay below the server
            // floors. For example, with newList [A,B] and A in the page, A is dropped and B moves
            // to the end of the page.
            if (this.newList.size() > 0) {
                for (int i = 0; i < this.newList.size(); i++) {
                    for (int j = 0; j < list.size(); j++) {
                        // The photos of locally added floors are taken out here, and the loop
                        // below adds them back for every floor that ends up in the page list.
                        pictureWatchManager.removeAll(this.newList.get(i).getPhotos());
                        if (this.newList.get(i).getKeyId().equals(list.get(j).getKeyId())) {
                            Social item = this.newList.remove(i);
                            i--;
                            this.replyList.remove(item);
                            break;
                        }
                    }
                }
                this.replyList.removeAll(newList);
                list.addAll(newList);
            }

            // For each floor, its own photos are added, plus those of its sub-replies up to
            // getShowCount or the sub-list size, whichever is smaller.
            for (Social _item : list) {
                pictureWatchManager.addAll(_item.getPhotos());

                if(_item.getSubList() != null && _item.getSubList().size() > 0){
                    for(int i=0; i<_item.getShowCount() && i<_item.getSubList().size(); i++){
                        pictureWatchManager.addAll(_item.getSubList().get(i).getPhotos());
                    }

                }
            }

            adapter.addItems(list);
        }
    }

    /**
     * 回复楼层中的评论
     */
    @Override
    public void onCommentAdd(int position, String parentId, String toId, String toName, View view) {
        // Replying to a comment inside a floor opens the floor's detail screen, addressed to the
        // given target user.
        Social item = this.adapter.getItem(position);
        openSubDetial(item, toId, toName);
    }

    @Override
    public void onCommentDelete(String id, Object item) {

    }

    @Override
    public void onDelete(int position, Social item) {
        if(item != null) {
            // The delete path is chosen by key id. A match with the main post deletes the whole
            // post and closes the screen; any other floor is removed from the list only.
            if (item.getKeyId().equals(this.item.getKeyId())) {
                delete();
            } else {
                delete(item);
            }
        }
    }

    @Override
    public void onCommentMore(int position, Social item) {
        // The picture list is rebuilt from the current post, continuation posts and floors.
        refreshPictureList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The floor detail screen returns its floor, and it is found in replyList by key id. If
        // none matches, the list is left as is.
        if(requestCode == REQUEST_CODE_COMMENT){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                Social item = (Social) data.getSerializableExtra("item");
                if (item != null) {
                    // Only RESULT_TYPE_DELETE means the floor was deleted on the detail screen. Any
                    // other value, including a missing one (-1), replaces the floor in place with
                    // the returned copy.
                    int type = data.getIntExtra("type", -1);
                    if (type == SocialSubDetailActivity.RESULT_TYPE_DELETE) {
                        for (int i = 0; i < this.replyList.size(); i++) {
                            if (item.getKeyId().equals(this.replyList.get(i).getKeyId())) {
                                this.replyList.remove(i);
                                this.adapter.notifyDataSetChanged();
                                refreshPictureList();
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < this.replyList.size(); i++) {
                            if (item.getKeyId().equals(this.replyList.get(i).getKeyId())) {
                                Social oldItem = this.replyList.remove(i);
                                this.replyList.add(i, item);
                                this.adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        refreshPictureList();
                    }
                }
            }
        }else if(requestCode == REQUEST_CODE_SELECTPICTURE){
            if(resultCode == RESULT_OK){
                ArrayList<String> pics = data.getStringArrayListExtra("selectimage");
                // Each selected picture path is wrapped in an attachment and passed to the
                // keyboard bar. An empty selection adds nothing.
                if(pics.size() > 0){
                    List<SocialAttachment> attachments = new ArrayList<>();
                    for(String pic : pics){
                        SocialAttachment item = new SocialAttachment();
                        item.setFilePath(pic);
                        attachments.add(item);
                    }
                    this.keyBoardBar.addPictures(attachments);
                }
            }
        } else if (requestCode == REQUEST_CODE_ADDISTION || requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == RESULT_OK) {
                // After an edit or addition, only the main post is fetched again; the floors
                // already shown are kept.
                setResult(RESULT_OK);
                refreshData();
            }
        }else if (requestCode == REQUEST_CODE_VOICE){
            if(resultCode == RESULT_OK){
                String filePath = data.getStringExtra("fileName");
                // The recording duration comes back as "time", defaulting to 0, and is stored in
                // the attachment's width field.
                int duration = data.getIntExtra("time", 0);
                SocialAttachment attachment = new SocialAttachment();
                attachment.setFilePath(filePath);
                attachment.setWidth(duration);
                this.keyBoardBar.addVoice(attachment);
            }
        }
    }

    /**
     * Builds the top menu from the post's rights and is called after load and after finishing the
     * post.
     */
    private void setupMenu(){
        List<PopMenuItem> menuItems = new ArrayList<>();

        // Editing and adding to the post need modify rights and finishing needs close rights.
        // Share is always offered.
        if (this.item.getRight().isCanModify()) {
            menuItems.add(new PopMenuItem(getString(R.string.btn_edit), MEMU_EDIT, -1));
            menuItems.add(new PopMenuItem(getString(R.string.menu_additional), MEMU_ADDITIONAL, -1));
        }

        if (this.item.getRight().isCanClose()) {
            menuItems.add(new PopMenuItem(getString(R.string.menu_tieba_finish), MEMU_FINISH, -1));
        }
        menuItems.add(new PopMenuItem(getString(R.string.btn_share), MENU_KEY_SHARE, -1));
        // The reply right also decides whether the input bar is shown at all.
        if (this.item.getRight().isCanReply()) {
            this.keyBoardBar.show();
        }else {
            this.keyBoardBar.hide();
        }
        this.tb_bopbar.setMenuItems(menuItems);
    }

    /**
     * Fetches the post together with its first pageSize floors in one request. On success the post
     * replaces the placeholder, and its floors, when present, replace replyList.
     */
    private void load() {
        showLoadingView(true);

        SocialManager.getInstance(this).getSocialObservable(this.item.getKeyId(), 0, this.pageSize).subscribe(new Action1<Social>() {
            @Override
            public void call(Social item) {
                if (item != null) {
                    SocialDetailActivity.this.item = item;

                    // Photos are collected in the same order refreshPictureList uses: main post,
                    // then continuation posts, then each floor with its shown sub-replies.
                    pictureWatchManager.addAll(SocialDetailActivity.this.item.getPhotos());
                    if (SocialDetailActivity.this.item.getContinueList() != null && SocialDetailActivity.this.item.getContinueList().size() > 0){
                        for(Social social : SocialDetailActivity.this.item.getContinueList()){
                            pictureWatchManager.addAll(social.getPhotos());
                        }
                    }

                    if (item.getSubList() != null && item.getSubList().size() > 0) {
                        SocialDetailActivity.this.replyList.clear();
                        SocialDetailActivity.this.replyList.addAll(item.getSubList());

                        // The adapter may not exist yet when the callback fires, so it is only
                        // refreshed and updated when it is non-null.
                        if(SocialDetailActivity.this.adapter != null){
                            SocialDetailActivity.this.adapter.notifyDataSetChanged();
                        }

                        for (Social reply_item : SocialDetailActivity.this.replyList) {
                            pictureWatchManager.addAll(reply_item.getPhotos());
                            if(reply_item.getSubList() != null && reply_item.getSubList().size() > 0){
                                for(int i=0; i<reply_item.getShowCount() && i<reply_item.getSubList().size(); i++){
                                    pictureWatchManager.addAll(reply_item.getSubList().get(i).getPhotos());
                                }
                            }
                        }
                    }

                    if(SocialDetailActivity.this.adapter != null){
                        SocialDetailActivity.this.adapter.setMainSocial(item);
                    }
                    boolean hasMore = true;
                    // No more pages exist when the sub-list is null, already covers getSubCount,
                    // or is shorter than a page. For example, with getSubCount 45 and pageSize 20,
                    // 20 floors leave more to load, while 12 floors do not.
                    if(item.getSubList() == null || item.getSubList().size() >= item.getSubCount() ||
                            item.getSubList().size() < SocialDetailActivity.this.pageSize){
                        hasMore = false;
                    }
                    SocialDetailActivity.this.lv_list.onBottomComplete(hasMore, true);
                    showLoadingView(false);
                    setupMenu();

                    // The reply template is built only after a successful load. A null post shows
                    // the error view instead, and commentItem stays unset.
                    showSendCommentTop();
                } else {
                    showErrorView(true);
                }
            }
        });
    }


    /**
     * The picture list is cleared first so removed or replaced floors do not leave stale photos
     * behind.
     */
    private void refreshPictureList(){
        this.pictureWatchManager.clear();
        this.pictureWatchManager.addAll(SocialDetailActivity.this.item.getPhotos());

        if (SocialDetailActivity.this.item.getContinueList() != null
                && SocialDetailActivity.this.item.getContinueList().size() > 0){
            for(Social social : SocialDetailActivity.this.item.getContinueList()){
                pictureWatchManager.addAll(social.getPhotos());
            }
        }

        for (Social reply_item : SocialDetailActivity.this.replyList) {
            pictureWatchManager.addAll(reply_item.getPhotos());
            if(reply_item.getSubList() != null && reply_item.getSubList().size() > 0){
                for(int i=0; i<reply_item.getShowCount() && i<reply_item.getSubList().size(); i++){
                    pictureWatchManager.addAll(reply_item.getSubList().get(i).getPhotos());
                }
            }
        }
    }

    private void refreshData(){
        showProgress(true);

        // A page size of 1 is requested because only the main post's fields are needed here;
        // replyList is not touched.
        SocialManager.getInstance(this).getSocialObservable(this.item.getKeyId(), 0, 1).subscribe(new Action1<Social>() {
            @Override
            public void call(Social item) {
                showProgress(false);
                if(item != null){
                    SocialDetailActivity.this.item = item;
                    if(SocialDetailActivity.this.adapter != null) {
                        SocialDetailActivity.this.adapter.setMainSocial(item);
                    }

                    refreshPictureList();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a floor opens its detail screen with no specific reply target.
        Social item = (Social) parent.getItemAtPosition(position);
        openSubDetial(item, "", "");
    }

    /**
     * The reply right is passed as isComment, and the detail screen's answer returns under
     * REQUEST_CODE_COMMENT, where the floor is replaced or removed.
     */
    private void openSubDetial(Social item, String toId, String toName){
        if(item != null) {
            Intent _intent = new Intent(this, SocialSubDetailActivity.class);
            _intent.putExtra("item", item);
            _intent.putExtra("touserid", toId);
            _intent.putExtra("tousername", toName);
            _intent.putExtra("isComment", this.item.getRight().isCanReply());
            startActivityForResult(_intent, REQUEST_CODE_COMMENT);
        }
    }

    @Override
    public void onAddPic(int count) {
        // count is passed through unchanged to the picture picker, and the chosen paths come back
        // under REQUEST_CODE_SELECTPICTURE.
        LinkUtils.openSelectPicture(this, count, REQUEST_CODE_SELECTPICTURE);
    }

    @Override
    public void onAddVoice() {
        Intent intent = new Intent(this, RecorderActivity.class);
        startActivityForResult(intent, REQUEST_CODE_VOICE);
    }
}
