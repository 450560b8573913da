/*
 * Shows the detail screen for one product and lets the user like it, follow it, comment on it,
 * share it, phone its service number or chat with its service account. The product comes from the
 * launching intent, either as a full serialized object or as just a key id, and is then always
 * re-fetched by updateProduct before setupShow fills the views. Bottom-bar buttons and the top-bar
 * menu both route an integer key into menuAction. Results from the comment editor and the full
 * comment list come back through onActivityResult, which patches item's comment list and redraws
 * it. Reply state (commentParaneId, commentView) is set by the adapter's reply click and read
 * later by sendComment.
 */
package com.valdevio.im.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.common.CommentListActivity;
import com.valdevio.im.activity.common.PictureCommentActivity;
import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.adapter.AttentionUserAdapter;
import com.valdevio.im.adapter.CommentAdapter2;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.CommentManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.manager.ProductTypeManager;
import com.valdevio.im.dataFramework.manager.VCardProductManager;
import com.valdevio.im.dataFramework.manager.VotesManager;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.dataFramework.model.queryResult.VotesResult;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.util.share.ShareUtil;
import com.valdevio.im.widget.PagerPicView;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.lantavel.utils.EmoticonUtil2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ProductDetailActivity extends ImActivityBase {

    /**
     * Intent extra keys. The serialized product under "item" takes precedence, and "keyId" is read
     * only when that extra is absent.
     */
    public static final String PARAME_KEY_KEYID = "keyId";
    public static final String PARAME_KEY_ITEM = "item";

    /**
     * Request codes passed to startActivityForResult and matched against requestCode in
     * onActivityResult, despite the RESULT_ prefix on the first two.
     */
    private static final int RESULT_CODE_COMENT = 1000;
    private static final int RESULT_CODE_COMENT_LIST = 1001;
    private static final int REQUEST_CODE_SHARE_ACCOUNT = 2000;

    private VCardProduct item;
    private TextView tv_name;
    private TextView tv_area;
    private TextView tv_description;
    private PagerPicView av_pictures;
    private TextView tv_type;
    private TextView tv_userName;
    private ImageView iv_userIcon;
    private TextView tv_likeCount;
    private View btn_attention;
    private View btn_like;
    private View btn_comment;
    private View btn_waiter;
    private View btn_call;
    private InScrollListView lv_comment;
    private CommentAdapter2 commentAdapter;
    private InScrollListView lv_attention;
    private View v_commentBlock;
    private View v_commentMore;
    private TextView tv_attentionCount;
    private View v_attentionBlock;
    private View v_attentionMore;

    /**
     * Inline emoji keyboard for replies; while it is open the bottom bar is hidden, and the bar is
     * shown again when the keyboard closes.
     */
    private XhsEmoticonsKeyBoardBar keyBoardBar;
    private View v_bottomBar;

    /**
     * Post id of the comment being replied to, set when a reply is started in the comment adapter
     * and sent by sendComment as the new comment's target id; it stays null until a reply is
     * started.
     */
    private String commentParaneId;
    /**
     * Row view of the comment being replied to, handed to the adapter's addComment so the new
     * reply is placed under it.
     */
    private View commentView;
    private AttentionUserAdapter attentionAdapter;
    private View v_user;

    /**
     * Local follow state, loaded in setupData and changed only after a follow or unfollow call
     * succeeds; setupMenu mirrors it onto the attention button.
     */
    private boolean attentioned = false;

    /**
     * Menu keys shared by the bottom-bar button tags and the top-bar menu items; each must be
     * distinct because menuAction switches on them.
     */
    private static final int MENU_KEY_SERVER = 0;
    private static final int MENU_KEY_TEL = 1;
    private static final int MENU_KEY_ATTENTION = 2;
    private static final int MENU_KEY_SHARE = 3;
    private static final int MENU_KEY_LIKE = 4;
    private static final int MENU_KEY_COMMENT = 5;
    private static final int MENU_KEY_SHARE_ACCOUNT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init and setupData because setupData looks up every view
        // with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        init();
        setupData();
    }

    public void setupData() {
        setTargetName(getString(R.string.title_mysetting_product));
        // Without a serialized product, a placeholder is built from the key id alone; with neither
        // extra the screen finishes and returns before any view is bound or any request starts.
        item = (VCardProduct) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if (item == null) {
            String keyId = getIntent().getStringExtra(PARAME_KEY_KEYID);
            if (!TextUtils.isEmpty(keyId)) {
                item = new VCardProduct(keyId);
            } else {
                finish();
                return;
            }
        }

        v_bottomBar = findViewById(R.id.bottombar);
        tv_name = (TextView) findViewById(R.id.product_name);
        tv_area = (TextView) findViewById(R.id.product_area);
        tv_description = (TextView) findViewById(R.id.product_description);
        av_pictures = (PagerPicView) findViewById(R.id.product_pictures);
        tv_type = (TextView) findViewById(R.id.product_type);
        tv_userName = (TextView) findViewById(R.id.product_user_name);
        iv_userIcon = (ImageView) findViewById(R.id.product_user_icon);
        tv_likeCount = (TextView) findViewById(R.id.product_like_count);

        btn_attention = findViewById(R.id.btn_attention);
        // Each button's tag holds its menu key; onBottombarItemClick casts the tag back to int, so
        // only Integer tags may be stored here.
        btn_attention.setTag(MENU_KEY_ATTENTION);
        btn_attention.setOnClickListener(onBottombarItemClick);
        btn_like = findViewById(R.id.btn_like);
        btn_like.setTag(MENU_KEY_LIKE);
        btn_like.setOnClickListener(onBottombarItemClick);
        btn_comment = findViewById(R.id.btn_comment);
        btn_comment.setTag(MENU_KEY_COMMENT);
        btn_comment.setOnClickListener(onBottombarItemClick);
        btn_waiter = findViewById(R.id.btn_waiter);
        btn_waiter.setTag(MENU_KEY_SERVER);
        btn_waiter.setOnClickListener(onBottombarItemClick);
        btn_call = findViewById(R.id.btn_call);
        btn_call.setTag(MENU_KEY_TEL);
        btn_call.setOnClickListener(onBottombarItemClick);

        v_commentBlock = findViewById(R.id.comment_block);
        lv_comment = (InScrollListView) findViewById(R.id.product_comment_list);
        v_commentMore = findViewById(R.id.product_comment_more);
        v_commentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment list for a result; when it returns, onActivityResult
                // either replaces the preview comments or refreshes the whole product.
                Intent intent = new Intent(ProductDetailActivity.this, CommentListActivity.class);
                intent.putExtra("parentId", item.getKeyId());
                startActivityForResult(intent, RESULT_CODE_COMENT_LIST);
            }
        });

        keyBoardBar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyBoardBar.setOnKeyBoardBarViewListener(keyBoardBarViewListener);
        keyBoardBar.setBuilder(EmoticonUtil2.getBuilder(this));

        tv_attentionCount = (TextView) findViewById(R.id.product_attention_count);
        v_attentionBlock = findViewById(R.id.attention_block);
        lv_attention = (InScrollListView) findViewById(R.id.product_attention_list);
        v_attentionMore = findViewById(R.id.product_attention_more);
        v_attentionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list of users following this product, keyed by the product id as
                // relationId.
                Intent intent = new Intent(ProductDetailActivity.this, AttentionUserList.class);
                intent.putExtra("relationId", item.getKeyId());
                startActivity(intent);
            }
        });

        // 查询是否已经关注
        attentioned = AttentionManager.getInstance().checkAttention(item.getKeyId());
        // Pending comment tips for this product are cleared because the user is now looking at its
        // comments.
        MessageTipsManager.getInstance().clearMessageTips(item.getKeyId(), MessageTips.TYPE_PRODUCT_COMMENT);
        // Views are filled only after the server copy arrives, since a placeholder built from
        // keyId carries no content yet.
        updateProduct();
    }

    /**
     * Renders the current item into the views. It runs after every successful refresh, so
     * listeners are reattached and the comment and attention adapters are refilled each time;
     * item's photos must be non-null here.
     */
    private void setupShow() {
        tb_bopbar.setTitle(item.getName());
        tv_area.setText(item.getArea());
        // An empty area hides its row instead of leaving a blank line.
        if (TextUtils.isEmpty(item.getArea())) {
            tv_area.setVisibility(View.GONE);
        } else {
            tv_area.setVisibility(View.VISIBLE);
        }
        tv_name.setText(item.getName());
        tv_description.setText(item.getProductDesc());
        av_pictures.setUrls(item.getPhotos().getUrls());
        v_user = findViewById(R.id.product_user);
        v_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkUtils.openAccountCard(ProductDetailActivity.this, item.getUserId());
            }
        });

        ProductTypeManager.getInstance().setShowValue(item.getProductType(), tv_type);
        // The user name and avatar load asynchronously, keyed by tv_userName. All three callbacks
        // render the same way, and setupHolder skips a null account, so an unloaded or failed
        // account leaves the existing text and icon unchanged.
        ImAccountManager.getInstance().getDataLoaderManger().loadData(tv_userName, item.getUserId(), new OnLoadListener() {
            // The item parameter here is the loaded account; it shadows the product field of the
            // same name.
            private void setupHolder(View view, Object item) {
                ImAccount entity = (ImAccount) item;
                if (entity != null && view != null) {
                    tv_userName.setText(entity.getName());
                    ImageLoader.getInstance().displayImage(entity.getHead150(), iv_userIcon, ImageLoadUtils.getUserOpt());
                }
            }

            @Override
            public void onStart(View view, Object item) {
                setupHolder(view, item);
            }

            @Override
            public void onLoaded(View view, Object item) {
                setupHolder(view, item);

            }

            @Override
            public void onError(View view, Object item) {
                setupHolder(view, item);
            }
        });
        seLikeCount();
        setupComment();
        setupAttention();
        setupMenu();
    }

    /**
     * The label shows the product's vote count, and the like button is selected when the current
     * user has voted.
     */
    private void seLikeCount() {
        tv_likeCount.setText(getString(R.string.title_product_like_count, item.getVoteCount()));
        btn_like.setSelected(item.checkIsVote());
    }

    /**
     * The adapter is created once, on the first call; later calls only swap its contents for
     * item's current comment list.
     */
    private void setupComment() {
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter2(this, new CommentList(), getImApplication().getCurrentAccountId());
            commentAdapter.setOnCommentDeleteListener(new CommentAdapter2.OnCommentDeleteListener() {
                @Override
                public void delete(Comment comment) {
                    showProgress(true);
                    // After the adapter deletes a comment, the product's comments are reloaded
                    // from the server with a page size of 5 instead of being removed locally.
                    CommentManager.getInstance().getCommentObservable(item.getKeyId(), 0L, 5, true, true).subscribe(new Action1<CommentList>() {
                        @Override
                        public void call(CommentList comments) {
                            showProgress(false);
                            // The shown comments are replaced whenever the reload returns a list,
                            // even an empty one; a null result leaves the current list as it is.
                            if (comments != null) {
                                item.setCommentList(comments);
                                setupComment();
                            }
                        }
                    });

                }
            });
            // The adapter is attached before the add listener is registered, but both happen in
            // the same call, before any click can occur.
            lv_comment.setAdapter(commentAdapter);
            commentAdapter.setOnCommentAddListener(new CommentAdapter2.OnCommentAddListener() {
                @Override
                public void onCommentClick(int position, String postId, String toUserId, String toUserName, View view) {
                    // Remembers which comment is being answered and where its row is, then opens
                    // the keyboard; sendComment uses both values when the text is sent.
                    commentView = view;
                    commentParaneId = postId;
                    keyBoardBar.show();
                }
            });
        }

        // Clearing first keeps the preview from accumulating duplicates across repeated
        // setupComment calls.
        commentAdapter.clear();
        commentAdapter.addAll(item.getCommentList());
    }

    /**
     * The attention block is shown whenever the product carries a follower list, even an empty
     * one, with the count taken from item rather than from the list size.
     */
    private void setupAttention() {
        if (item.getAttentionUserList() != null) {
            v_attentionBlock.setVisibility(View.VISIBLE);
            if (attentionAdapter == null) {
                attentionAdapter = new AttentionUserAdapter(this, new ImAccountList());
                lv_attention.setAdapter(attentionAdapter);
                lv_attention.setOnItemClickListener(onAttentionClick);
            }
            attentionAdapter.clear();
            attentionAdapter.addAll(item.getAttentionUserList());
            tv_attentionCount.setText(getString(R.string.title_product_attention_count, item.getAttentionCount()));
        } else {
            v_attentionBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the follow button with attentioned and rebuilds the top menu; it is called again after
     * each follow toggle.
     */
    private void setupMenu() {
        btn_attention.setSelected(attentioned);
        setupTopMenu();
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        menuAction(key);
    }

    /**
     * Central dispatch for bottom-bar buttons and top-menu items. Actions that change server state
     * update local fields only after checkResult accepts the response.
     */
    private void menuAction(int key) {
        switch (key) {
            case MENU_KEY_ATTENTION:
                attention();
                break;
            case MENU_KEY_SHARE:
                // The share card uses the product name for both title and share title, the product
                // web URL, and the product icon, or a bundled default image when the icon is
                // empty.
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle(item.getName());
                shareEntity.setDescription(item.getProductDesc());
                shareEntity.setUrl(UrlLinkManager.getProductUrl(this, item.getKeyId()));
                shareEntity.setShareTitle(item.getName());
                if (TextUtils.isEmpty(item.getIcon())) {
                    shareEntity.setImageRes(R.drawable.default_image);
                } else {
                    shareEntity.setImageUrl(item.getIcon());
                }
                shareEntity.setType(ShareUtil.TYPE_PRODUCT);
                shareEntity.setTag(item);
                ShareUtil shareUtil = new ShareUtil(this, shareEntity, ShareUtil.SHART_APP_ALL);
                shareUtil.show();
                break;
            case MENU_KEY_TEL:
                // An empty service number shows an alert instead of starting a call.
                if (TextUtils.isEmpty(item.getServiceTel())) {
                    showAlert(R.string.tips_org_service_waiter_tel_empty);
                } else {
                    LinkUtils.openCall(this, item.getServiceTel());
                }
                break;
            case MENU_KEY_LIKE:
                // Toggles the like. On success the vote flag and count are adjusted locally rather
                // than re-fetched; for example, a count of 3 with no vote becomes flag 1 and count
                // 4 after a successful add, and seLikeCount redraws the label.
                if (item.checkIsVote()) {
                    showProgress(true);
                    VotesManager.getInstance().deleteVoteObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
                        @Override
                        public void call(ResultEx resultEx) {
                            showProgress(false);
                            if (checkResult(resultEx)) {
                                item.setIsVote(0);
                                item.setVoteCount(item.getVoteCount() - 1);
                                seLikeCount();
                            }
                        }
                    });
                } else {
                    showProgress(true);
                    VotesManager.getInstance().addVoteObservable(item.getKeyId()).subscribe(new Action1<VotesResult>() {
                        @Override
                        public void call(VotesResult votesResult) {
                            showProgress(false);
                            if (checkResult(votesResult)) {
                                item.setIsVote(1);
                                item.setVoteCount(item.getVoteCount() + 1);
                                seLikeCount();
                            }
                        }
                    });
                }
                break;
            case MENU_KEY_COMMENT:
                // The comment editor receives the product key id as its parent and TYPE_PRODUCT,
                // the same type sendComment uses for inline replies.
                Intent intent = new Intent(this, PictureCommentActivity.class);
                intent.putExtra("parentId", item.getKeyId());
                intent.putExtra("type", Comment.TYPE_PRODUCT);
                startActivityForResult(intent, RESULT_CODE_COMENT);
                break;
            // An empty service account shows an alert instead of opening a chat.
            case MENU_KEY_SERVER:
                if (TextUtils.isEmpty(item.getServiceAccount())) {
                    showAlert(R.string.tips_org_service_waiter_empty);
                } else {
                    LinkUtils.openAccountChat(this, item.getServiceAccount());
                }

                break;
            case MENU_KEY_SHARE_ACCOUNT:
                // Opens the target picker for a result, with the currentUser extra set to false.
                Intent intent2 = new Intent(this, TargetSelectActivity.class);
                intent2.putExtra("currentUser", false);
                startActivityForResult(intent2, REQUEST_CODE_SHARE_ACCOUNT);
                break;
        }
    }

    private void setupTopMenu() {
        // The top menu holds a single share entry; the other actions are reached through the
        // bottom-bar buttons.
        ArrayList<PopMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new PopMenuItem(getString(R.string.btn_share), MENU_KEY_SHARE, -1));
        tb_bopbar.setShowMenu(true);
        tb_bopbar.setMenuItems(menuItems);
    }

    /**
     * Shows the loading view, asks the product manager's getAndUpdate for this key id, and on
     * callback replaces item and redraws.
     */
    private void getAndUpdate() {
        showLoadingView(true);
        VCardProductManager.getInstance().getAndUpdate(item.getKeyId()).subscribe(new Action1<VCardProduct>() {
            @Override
            public void call(VCardProduct vCardProduct) {
                if (item != null) {
                    showLoadingView(false);
                    item = vCardProduct;

                    setupShow();
                } else {
                    showErrorView(true);
                }
            }
        });
    }

    /**
     * Fetches the product from the server and replaces item entirely, including its comments and
     * followers. A null result or one without a key id shows the error view and leaves the loading
     * view as it was.
     */
    private void updateProduct() {
        showLoadingView(true);
        VCardProductManager.getInstance().updateFromServerObservable(item.getKeyId()).subscribe(new Action1<VCardProduct>() {
            @Override
            public void call(VCardProduct vCardProduct) {
                if (vCardProduct != null && !TextUtils.isEmpty(vCardProduct.getKeyId())) {
                    showLoadingView(false);
                    item = vCardProduct;

                    setupShow();
                } else {
                    showErrorView(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results (resultCode other than RESULT_OK) are ignored for both comment request
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CODE_COMENT:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Comment comment = (Comment) data.getSerializableExtra("item");
                        if (comment != null) {
                            // A product fetched without comments gets an empty list here, so the
                            // new comment has somewhere to go.
                            if (item.getCommentList() == null) {
                                item.setCommentList(new CommentList());
                            }
                            CommentList commentList = item.getCommentList();
                            // The new comment goes to the front and the tail is trimmed. For
                            // example, with five comments shown, the new one makes six and the
                            // loop removes the last, leaving five.
                            commentList.add(0, comment);
                            // 只保留最新的5条评论
                            while (commentList.size() > 5) {
                                commentList.remove(commentList.size() - 1);
                            }
                            setupComment();
                        }
                    }
                }
                break;
            case RESULT_CODE_COMENT_LIST:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The full list returns the comments it wants shown; when none are
                        // returned, or no data comes back at all, the product is re-fetched
                        // instead.
                        List<Comment> news = (List<Comment>) data.getSerializableExtra("items");
                        if (news == null) {
                            updateProduct();
                        } else {
                            CommentList commentList = item.getCommentList();
                            if (commentList == null) {
                                commentList = new CommentList();
                                item.setCommentList(commentList);
                            } else {
                                // The existing list object is cleared and refilled in place rather
                                // than replaced, so item keeps the same CommentList instance.
                                commentList.clear();
                            }
                            commentList.addAll(news);
                            setupComment();
                        }
                    } else {
                        updateProduct();
                    }
                }
                break;
        }
    }

    /**
     * Toggles following the product. The flag and the button change only when the server call
     * succeeds, so a failed request leaves the screen showing the previous state.
     */
    private void attention() {
        if (attentioned) {
            showProgress(true);
            AttentionManager.getInstance().cancelAttentionObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if (checkResult(resultEx)) {
                        attentioned = false;
                        setupMenu();
                    }
                }
            });
        } else {
            showProgress(true);
            // The follow request tags the relation with the literal type "Product".
            AttentionManager.getInstance().addAttentionObservable(item.getKeyId(), "Product").subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if (checkResult(resultEx)) {
                        attentioned = true;
                        setupMenu();
                    }
                }
            });
        }
    }

    /**
     * Only the send, close and show events act; the other keyboard callbacks are left empty.
     */
    private XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener keyBoardBarViewListener = new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
        @Override
        public void OnKeyBoardStateChange(int state, int height) {

        }

        @Override
        public void OnSendBtnClick(String msg) {
            // Empty messages are dropped without a request.
            if (!TextUtils.isEmpty(msg)) {
                sendComment(msg);
            }
        }

        @Override
        public void OnVideoBtnClick() {

        }

        @Override
        public void OnMultimediaBtnClick() {

        }

        @Override
        public void OnVoiceTextBtnClick() {

        }

        @Override
        public void OnClose() {
            v_bottomBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void OnShow() {
            v_bottomBar.setVisibility(View.GONE);
        }
    };

    /**
     * Builds a reply comment whose parent is the product and whose target is the comment chosen by
     * onCommentClick. On success the input is cleared, the keyboard hidden, and the
     * server-returned comment inserted next to commentView; on failure the typed text stays in
     * place.
     */
    private void sendComment(String content) {
        Comment comment = new Comment();
        comment.setParentId(item.getKeyId());
        comment.setTargetId(commentParaneId);
        comment.setUserId(getImApplication().getCurrentAccountId());
        comment.setType(Comment.TYPE_PRODUCT);
        comment.setContent(content);

        showProgress(true);
        CommentManager.getInstance().addCommentObservable(comment, null).subscribe(new Action1<CommentResult>() {
            @Override
            public void call(CommentResult commentResult) {
                showProgress(false);
                if (checkResult(commentResult)) {
                    keyBoardBar.clearEditText();
                    keyBoardBar.hide();
                    Comment newComment = commentResult.getItem();
                    commentAdapter.addComment(newComment, commentView);
                }
            }
        });
    }

    private AdapterViewBase.OnItemClickListener onAttentionClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View v, int positon, long id) {
            // The local item here is the follower account at the clicked row; it shadows the
            // product field.
            ImAccount item = (ImAccount) parent.getItemAtPosition(positon);
            if (item != null) {
                LinkUtils.openAccountCard(ProductDetailActivity.this, item.getKeyId());
            }
        }
    };

    private View.OnClickListener onBottombarItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a tag are ignored; tagged ones are dispatched exactly like top-menu
            // items.
            if (v.getTag() != null) {
                int key = (int) v.getTag();
                menuAction(key);
            }
        }
    };
}
