/*
 * Talks to the friend feed service to post and delete posts and replies, load feed pages and poll
 * for new activity. It has a public constructor, so callers create instances as needed, each
 * pointed at Config.getFriendPath. Reads go through post with the expected class, and writes go
 * through postResult. The feed queries take the current account from getCurrentAccountId rather
 * than from the caller.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.NewPostMessage;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.Review;
import com.valdevio.im.dataFramework.model.list.PostList;
import com.valdevio.im.dataFramework.model.queryResult.PostResult;
import com.valdevio.im.dataFramework.model.queryResult.ReviewResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

/**
 * 动态数据服务调用类
 */
public class PostService extends WebServiceBase {
    /**
     * 构造函数
     */
    public PostService() {
        this.setServicePath(Config.getFriendPath());
    }

    /**
     * 发送 评论 到服务器
     *
     * @param entity
     * @return
     */
    public ReviewResult addReplay(Review entity) {
        // Sends the reply text, the target post, the author and the user being answered.
        Map<String, String> parame = getBaseParame();
        parame.put("mode", "addreplay");
        parame.put("Contents", entity.getContents());
        parame.put("PostId", entity.getPostId());
        parame.put("UserId", entity.getUserId());
        parame.put("ToUserId", entity.getToUserId());
        ReviewResult postResult = postResult(parame, ReviewResult.class);
        return postResult;
    }

    /**
     * 发送 动态 到服务器
     *
     * @param post
     * @return
     */
    public PostResult addPost(Post post) {
        Map<String, String> parame = getBaseParame();
        parame.put("mode", "addpost");
        parame.put("PostInfo", post.getPostInfo());
        parame.put("PostType", String.valueOf(post.getPostType()));
        parame.put("ObjectId", post.getObjectId());
        // Images, thumbnails and position are sent only when non-empty. isEmpty is called on these
        // getters directly, so they must not return null.
        if (!post.getPostImages().isEmpty()) {
            parame.put("PostImages", post.getPostImages());
        }
        if (!post.getPostThumbnails().isEmpty()) {
            parame.put("PostThumbnails", post.getPostThumbnails());
        }
        parame.put("PostUrl", post.getPostUrl());
        parame.put("PostUrlTitle", post.getPostUrlTitle());
        parame.put("PostUrlThumbnail", post.getPostUrlThumbnail());
        // Longitude and latitude are sent only together with Position, so a post without a
        // position sends neither coordinate.
        if (!post.getPosition().isEmpty()) {
            parame.put("Position", post.getPosition());
            parame.put("Longitude", String.valueOf(post.getLongitude()));
            parame.put("Latitude", String.valueOf(post.getLatitude()));
        }
        // Status, like PostType, is a number turned into text with String.valueOf.
        parame.put("Status", String.valueOf(post.getStatus()));
        parame.put("Author", post.getAuthor());
        PostResult postResult = postResult(parame, PostResult.class);
        return postResult;
    }

    /**
     * Removes a post by id and returns the server's plain ResultEx.
     */
    public ResultEx deletePostToServer(String postId) {
        Map<String, String> parame = getBaseParame();
        parame.put("mode", "deletepstex");
        parame.put("keyId", postId);
        return postResult(parame);
    }

    /**
     * Loads a page of the friend feed for the current account. time and size are sent as decimal
     * strings, so a time of 0 goes out as "0".
     */
    public PostList getPostListFromServer(long time, boolean isbefore, int size) {
        Map<String, String> parame = getBaseParame();
        parame.put("mode", "getfriendpostex");
        parame.put("time", String.valueOf(time));
        parame.put("userId", getCurrentAccountId());
        parame.put("size", String.valueOf(size));
        PostList entities = post(parame, PostList.class);
        return entities;
    }

    /**
     * Loads the posts of one user. currentUserId carries the signed-in account separately from
     * userId, the user whose posts are listed.
     */
    public PostList getUserPostListFromServer(long time, String userId, int size) {
        Map<String, String> parame = getBaseParame();
        parame.put("mode", "getuserpost");
        parame.put("time", String.valueOf(time));
        parame.put("userId", userId);
        parame.put("size", String.valueOf(size));
        parame.put("currentUserId", getCurrentAccountId());
        PostList entities = post(parame, PostList.class);
        return entities;
    }

    /**
     * Polls for new feed activity after the given time for the current account and parses the
     * answer into NewPostMessage.
     */
    public NewPostMessage getNewPostMessage(long time) {
        Map<String, String> parame = getBaseParame();
        parame.put("mode", "getnewpostcall");
        parame.put("UserId", getCurrentAccountId());
        parame.put("time", String.valueOf(time));
        NewPostMessage entity = post(parame, NewPostMessage.class);
        return entity;
    }

    /**
     * Deletes a reply, keyed as id rather than the keyId used by deletePostToServer.
     */
    public ResultEx deleteReplayToServer(String replayId) {
        Map<String, String> parame = getBaseParame();
        parame.put("mode", "deletereplay");
        parame.put("id", replayId);
        return postResult(parame);
    }
}
