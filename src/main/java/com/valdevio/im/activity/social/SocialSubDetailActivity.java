/*
 * Shows one post as a list header with its replies below it, plus an input bar for sending a new
 * reply to the post or to the author of a tapped reply. Replies are paged from the web service
 * into replyList. Replies sent from this screen are also kept in newList so that paging offsets
 * stay right and the local copies can be swapped for server copies later. The post and every reply
 * put their photos into one shared PictureWatchManager. On leaving, the post is handed back with
 * its reply list and count updated if replies changed; deleting the post instead finishes with a
 * delete result.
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
import com.valdevio.im.adapter.tieba.TiebaCommentAdapter;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.dataFramework.model.queryResult.SocialResult;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.attachment.PictureWatchManager;
import com.valdevio.im.widget.tieba.TiebaSubItemView;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 贴子子页面(跟帖列表)
 */
public class SocialSubDetailActivity extends InputRefreshListActivityBase2 implements AdapterView.OnItemClickListener, TiebaCommentAdapter.OnActionListener {

    /**
     * Intent extras read in init: the post as a Serializable Social, the optional reply target's
     * id and name, and whether the input bar starts shown (default true).
     */
    public static final String PARAME_ITEM = "item";
    public static final String PARAME_TOUSERID = "touserid";
    public static final String PARAME_TOUSERNAME = "tousername";
    public static final String PARAME_ISCOMMENT = "isComment";

    /**
     * Put under RESULT_TYPE, together with the post, when the post is deleted.
     */
    public static final String RESULT_TYPE = "type";
    public static final int RESULT_TYPE_DELETE = 0;
    public static final int RESULT_TYPE_EDIT = 1;

    private static final int REQUEST_CODE_SELECTPICTURE = 10001;
    private static final int REQUEST_CODE_VOICE = 10002;
    private Social item;
    /**
     * Replies shown in the list. It is given to the adapter at creation and is also edited
     * directly here before the adapter is notified.
     */
    private SocialList replyList;
    /**
     * Replies sent from this screen. getStart subtracts them from the paging offset, and
     * onLoadData either swaps them for the server's copies or moves them to the end.
     */
    private SocialList newList;
    private Social resitem = null;

    /**
     * Reply template built once in showSendCommentTop and reused; sendComment fills in the target,
     * a new key and the content on each send.
     */
    private Social commentItem;

    /**
     * Reply target; empty means the reply goes to the post itself.
     */
    private String toUserId;
    private String toUserName;

    private TiebaSubItemView tm_mainTie;
    private TiebaCommentAdapter adapter;
    private boolean isComment = true;
    /**
     * Set when replies are sent, refreshed or loaded; it makes onBefaultQuit copy replyList onto
     * the post.
     */
    private boolean commentChange = false;

    private PictureWatchManager pictureWatchManager;

    /**
     * 初始化参数
     */
    @Override
    public void init() {
        // The post, both lists and the picture manager are set up before super.init; setupShow and
        // createAdapter read them.
        pictureWatchManager = new PictureWatchManager();
        item = (Social) getIntent().getSerializableExtra(PARAME_ITEM);
        toUserId = getIntent().getStringExtra(PARAME_TOUSERID);
        toUserName = getIntent().getStringExtra(PARAME_TOUSERNAME);
        isComment = getIntent().getBooleanExtra(PARAME_ISCOMMENT, true);
        replyList = new SocialList();
        newList = new SocialList();

        // With 1000 per page, one load normally brings every reply of the post.
        pageSize = 1000;
        super.init();

        hideDivider();
        setPullMode(PULL_MODE_END_MORE);
        keyBoardBar.setOnActionListener(this);
        lv_list.setOnItemClickListener(this);

        // Needs item and the current account, so it runs after the post is read.
        showSendCommentTop();
        if(isComment) {
            keyBoardBar.show();
        } else {
            keyBoardBar.hide();
        }
        // Targets from the intent pass through the same filter as tapped replies.
        setToChat(toUserId, toUserName);
    }

    /**
     * A target equal to the signed-in account or to the post's author is cleared, so the reply
     * goes to the post. For example, tapping your own reply brings back the generic hint.
     */
    private void setToChat(String toUserId, String toUserName) {
        this.toUserId = toUserId;
        this.toUserName = toUserName;
        // equals is called on the account id and on the post's user id, so a null toUserId from
        // the intent simply does not match and is kept.
        if(getImApplication().getCurrentAccountId().equals(toUserId) || item.getUserId().equals(toUserId)) {
            this.toUserId = "";
            this.toUserName = "";
        }
        setToChat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header view after the base teardown.
        tm_mainTie.destroy();
    }

    /**
     * Shows the generic hint when no target name is set, otherwise a hint naming the target.
     */
    private void setToChat() {
        if(TextUtils.isEmpty(toUserName)) {
            keyBoardBar.setHint(R.string.hint_reply_subuser);
        } else {
            keyBoardBar.setHint(getString(R.string.hint_reply_user, toUserName));
        }
    }

    /**
     * 退出时的操作
     * @return
     */
    @Override
    protected boolean onBefaultQuit() {
        // The post's sub list and count are replaced only after a change; for example, 12 entries
        // in replyList give a subCount of 12. The post is returned with RESULT_OK either way.
        if(commentChange) {
            item.setSubList(replyList);
            item.setSubCount(replyList.size());
        }
        Intent intent = new Intent();
        intent.putExtra(PARAME_ITEM, item);
        setResult(RESULT_OK, intent);

        return super.onBefaultQuit();
    }

    /**
     * 显示评论输入布局
     */
    private void showSendCommentTop() {
        // The template copies the topic and social id from the post and points toId at the post's
        // key. It is not pinned, and the author fields come from the current account.
        ImAccount currentUser = getImApplication().getCurrentAccount();
        commentItem = new Social();
        commentItem.setFromTopic(item.getFromTopic());
        commentItem.setUserId(currentUser.getKeyId());
        commentItem.setSocialId(item.getSocialId());
        commentItem.setToId(item.getKeyId());
        commentItem.setIsTop(0);

        commentItem.setUserName(currentUser.getName());
        commentItem.setUserHead(currentUser.getHead150());
    }

    @Override
    public void sendComment(String content) {
        // Nothing is sent only when text, voices and pictures are all empty; any one of them is
        // enough to send.
        if (TextUtils.isEmpty(content) && keyBoardBar.getVoices().isEmpty() && keyBoardBar.getPictures().isEmpty()) {
            return;
        }
        showProgress(true);

        // Target and a fresh key are set on every send because the same commentItem is reused.
        commentItem.setToUserId(toUserId);
        commentItem.setToUserName(toUserName);
        commentItem.createKeyId();
        commentItem.setContents(content);
        commentItem.setPhotos(keyBoardBar.getPictures());
        // The hasPhoto and hasVoice flags are 1 only for a non-empty attachment list; a null list
        // counts as none.
        if(commentItem.getPhotos() == null || commentItem.getPhotos().isEmpty()) {
            commentItem.setHasPhoto(0);
        } else {
            commentItem.setHasPhoto(1);
        }
        commentItem.setVoiceList(keyBoardBar.getVoices());
        if(commentItem.getVoiceList() != null && !commentItem.getVoiceList().isEmpty()) {
            commentItem.setHasVoice(1);
        } else {
            commentItem.setHasVoice(0);
        }
        SocialManager.getInstance(this).replyfloorObservable(commentItem)
                .subscribe(new Action1<SocialResult>() {
                    @Override
                    public void call(SocialResult result) {
                        showProgress(false);
                        // On failure the input bar is left as it was. On success the returned
                        // reply is marked new, its photos are registered, and it is tracked in
                        // newList and shown at once. loadMore then pages from getStart, so the
                        // server's copy can replace the local one in onLoadData.
                        if(checkResult(result)) {
                            keyBoardBar.clear();
                            showToast(R.string.send_succeed);
                            Social resitem = result.getItem();
                            if(resitem != null) {
                                resitem.setIsNew(true);
                                pictureWatchManager.addAll(resitem.getPhotos());
                                newList.add(resitem);
                                adapter.add(resitem);
                            }
                            commentChange = true;
                            loadMore();
                        }
                    }
                });
    }

    /**
     * 界面装载时的处理
     */
    @Override
    protected void setupShow() {
        // The post becomes the list header. Tapping it points the reply back at the post, and its
        // delete action removes the whole post.
        tb_bopbar.setTitle("");
        tm_mainTie = new TiebaSubItemView(this);
        tm_mainTie.setPictureWatchManager(pictureWatchManager);
        tm_mainTie.setShowComment(false);
        tm_mainTie.setShowDividing(true);
        tm_mainTie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToChat("", "");
            }
        });
        tm_mainTie.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        lv_list.addHeaderView(tm_mainTie);
        tm_mainTie.setData(item);
        pictureWatchManager.addAll(item.getPhotos());
    }

    /**
     * 获得开始位置。。。
     * @return
     */
    @Override
    protected int getStart() {
        // 计算 replyList.size() 计算补过加载的数据
        return replyList.size() - newList.size();
    }

    /**
     * 加载更多处理
     */
    @Override
    public void loadMore() {
        super.loadMore();
    }

    /**
     * 创建Adapter对象
     * @return Adapter数据
     */
    @Override
    protected BaseAdapter createAdapter() {
        // replyList is the adapter's data from the start.
        adapter = new TiebaCommentAdapter(this, R.layout.list_item_tieba_common2, replyList);
        adapter.setOnActionListener(this);
        adapter.setPictureWatchManager(pictureWatchManager);
        return adapter;
    }

    /**
     * 装载数据处理
     * @param start 开始位置
     * @return 结果
     */
    @Override
    protected ResultEx loadData(int start) {
        ResultEx result = new ResultEx();
        SocialList list;
        // start comes from getStart. With 20 entries in replyList, 2 of them sent here, paging
        // resumes at 18, because the server knows nothing of the local copies' positions.
        list = SocialManager.getInstance(this).getWebService().getfloorsub(item.getKeyId(), 0, start, pageSize);
        result.setTag(list);
        // A load is a success only when at least one reply comes back. A null or empty page leaves
        // success unset, and both handlers below then ignore it. Error code 101 is set on every
        // result.
        if(list != null && list.size() > 0) {
            result.setSuccess(true);
        }
        result.setErrorCode(101);
        return result;
    }

    /**
     * 下拉刷新处理
     * @param resultEx 结果
     */
    @Override
    protected void onRefreshData(ResultEx resultEx) {
        // A refresh discards local new replies and rebuilds the picture set: the post's photos
        // first, then each reply's in order.
        if(resultEx != null && resultEx.isSuccess()) {
            newList.clear();
            pictureWatchManager.clear();
            pictureWatchManager.addAll(item.getPhotos());
            adapter.clear();
            SocialList list = (SocialList) resultEx.getTag();
            if(list != null && list.size() > 0) {
                for (Social social : list) {
                    pictureWatchManager.addAll(social.getPhotos());
                }
            }
            adapter.addAll(list);
            commentChange = true;
        }
    }

    /**
     * 上拉加载数据处理
     * @param resultEx 结果
     */
    @Override
    protected void onLoadData(ResultEx resultEx) {
        // Merges the page with locally sent replies so that none is shown twice and the local ones
        // stay last.
        if(resultEx != null && resultEx.isSuccess()) {
            commentChange = true;
            SocialList list = (SocialList) resultEx.getTag();
            if(newList.size() > 0) {
                // Example: newList [A, B] and a page [X, A]. A is dropped from newList and
                // replyList, so the server's A is kept. B is taken out of replyList and appended,
                // giving [X, A, B].
                for (int i = 0; i < newList.size(); i++) {
                    // Each local reply's photos are removed first, and added back below through
                    // list, so none is registered twice.
                    pictureWatchManager.removeAll(newList.get(i).getPhotos());
                    for (int j = 0; j < list.size(); j++) {
                        if(newList.get(i).getKeyId().equals(list.get(j).getKeyId())) {
                            Social social = newList.remove(i);
                            // Steps back so the element that slid into slot i is checked next.
                            i--;
                            replyList.remove(social);
                            break;
                        }
                    }
                }
                // Local replies the server did not return are appended after the page, keeping
                // them at the end.
                replyList.removeAll(newList);
                list.addAll(newList);
            }
            if(list != null && list.size() > 0) {
                for (Social social : list) {
                    pictureWatchManager.addAll(social.getPhotos());
                }
            }
            adapter.addAll(list);
        }
    }

    @Override
    protected void onPreExecute(int action) {

    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
    }

    @Override
    public void onAddPic(int count) {
        // count is passed straight to the picture picker.
        LinkUtils.openSelectPicture(this, count, REQUEST_CODE_SELECTPICTURE);
    }

    @Override
    public void onAddVoice() {
        Intent intent = new Intent(this, RecorderActivity.class);
        startActivityForResult(intent, REQUEST_CODE_VOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode ==REQUEST_CODE_SELECTPICTURE) {
            if (resultCode == RESULT_OK) {
                // Each returned path under "selectimage" becomes one attachment; an empty
                // selection adds nothing.
                ArrayList<String> paths = data.getStringArrayListExtra("selectimage");
                if (paths.size() > 0) {
                    List<SocialAttachment> list = new ArrayList<>();
                    for (String path : paths) {
                        SocialAttachment attachment = new SocialAttachment();
                        attachment.setFilePath(path);
                        list.add(attachment);
                    }
                    keyBoardBar.addPictures(list);
                }
            }
        }else if (requestCode == REQUEST_CODE_VOICE) {
            if (resultCode == RESULT_OK) {
                // The recording's file name and length arrive as "fileName" and "time"; the length
                // is stored in the attachment's width.
                String fileName = data.getStringExtra("fileName");
                int time = data.getIntExtra("time", 0);

                SocialAttachment attachment = new SocialAttachment();
                attachment.setFilePath(fileName);
                attachment.setWidth(time);
                keyBoardBar.addVoice(attachment);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions include the header added in setupShow. A header added without data yields null
        // here, so the null check skips it and the header's own click listener handles it.
        Social social = (Social) adapterView.getItemAtPosition(i);
        if(social != null) {
            // Tapping a reply makes the next reply go to that reply's author, unless
            // setToChat clears it.
            setToChat(social.getUserId(), social.getUserName());
        }
    }

    /**
     * 删除跟帖回调
     * @param position 位置
     * @param item 数据项
     * @param adapter 适配器对象
     */
    @Override
    public void onDelete(int position, final Social item, TiebaCommentAdapter adapter) {
        if(item != null) {
            delete(item);
        }
    }

    /**
     * 删除
     */
    private void delete(){
        // Deletes the post after the user confirms. On success it returns RESULT_TYPE_DELETE with
        // the post and finishes; on failure the screen stays.
        showConfirm(getString(R.string.tips_social_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(true);
                SocialManager.getInstance(SocialSubDetailActivity.this).deleteObservable(item.getKeyId())
                        .subscribe(new Action1<ResultEx>() {
                            @Override
                            public void call(ResultEx resultEx) {
                                showProgress(false);
                                if(checkResult(resultEx)) {
                                    Intent intent = new Intent();
                                    intent.putExtra(RESULT_TYPE, RESULT_TYPE_DELETE);
                                    intent.putExtra(PARAME_ITEM, item);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
            }
        });
    }

    /**
     * 删除
     * @param item 删除数据项
     */
    private void delete(final Social item){
        // The parameter shadows the post field, so item here is the reply. On success it is
        // dropped from both lists, which keeps getStart's offset matching what the server still
        // holds.
        showConfirm(getString(R.string.tips_social_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(true);
                SocialManager.getInstance(SocialSubDetailActivity.this).deleteObservable(item.getKeyId())
                        .subscribe(new Action1<ResultEx>() {
                            @Override
                            public void call(ResultEx resultEx) {
                                showProgress(false);
                                if(checkResult(resultEx)) {
                                    replyList.remove(item);
                                    newList.remove(item);
                                    SocialSubDetailActivity.this.adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
    }
}
