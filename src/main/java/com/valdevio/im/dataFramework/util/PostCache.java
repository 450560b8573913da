/*
 * Holds the current account's feed posts and pending notifications in memory through a single
 * lazily created instance. Adding a post, review or vote first updates the PostList or the
 * matching post's sublist, and only when that succeeds may it append a Notifys record. saveCache
 * and loadFromCache persist the newest posts through CacheEntityManager, both using the cache type
 * postdata as their shared key. clearAll empties both lists in place without replacing them.
 */
package com.valdevio.im.dataFramework.util;

import com.valdevio.im.ImApplication;
import com.valdevio.im.dataFramework.manager.CacheEntityManager;
import com.valdevio.im.dataFramework.model.CacheEntity;
import com.valdevio.im.dataFramework.model.Notifys;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.Review;
import com.valdevio.im.dataFramework.model.Votes;
import com.valdevio.im.dataFramework.model.list.NotifysList;
import com.valdevio.im.dataFramework.model.list.PostList;
import com.valdevio.im.util.DateUtils;
import com.rj.framework.util.StringHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

public class PostCache {

    private static PostCache instance = null;

    /**
     * The instance is created on the first call and reused afterwards; its field initializers call
     * ImApplication.getInstance() at that moment.
     */
    public static PostCache getInstance() {
        if (instance == null) {
            instance = new PostCache();
        }
        return instance;
    }

    private PostList list = new PostList();
    private NotifysList nofitysList = new NotifysList();
    private ImApplication app = ImApplication.getInstance();

    public Post findEntity(String keyId) {
        return list.find(keyId);
    }

    public boolean addPost(Post entity) {
        boolean result = false;
        // Duplicates are skipped and the method returns false for them; a notification is queued
        // only when the author differs from the current account, so the user's own posts are not
        // pushed back to them.
        if (!list.exist(entity)) {
            result = list.addPost(entity);
            if (result) {
                //如果自己执行了此操作，不会推送给自己
                if (!entity.getAuthor().equals(app.getCurrentAccount().getKeyId())) {
                    Notifys notify = new Notifys();
                    notify.setKeyId(UUID.randomUUID().toString());
                    // Each Notifys gets a fresh random key, the current account as owner, the post
                    // key as its record and the author as its sender.
                    notify.setAccountId(app.getCurrentAccount().getKeyId());
                    notify.setRecordId(entity.getKeyId());
                    notify.setRecordDate(DateUtils.toFullDataTime(new Date()));
                    notify.setType("post");
                    notify.setFromId(entity.getAuthor());
                    nofitysList.add(notify);
                }
            }
        }
        return result;
    }

    /**
     * 添加评论，返回是否生成了推送
     */
    public boolean addReview(Review review) {
        boolean result = false;
        Post post = list.find(review.getPostId());
        String accoutnId = ImApplication.getInstance().getCurrentAccount().getKeyId();
        // Returns false when the post is not cached or the review is rejected; otherwise the
        // result becomes addNotify, so a review that was stored but produced no notification also
        // returns false.
        if (post != null) {
            result = post.getReviewList().addReview(review);
            if (result) {
                // For example, a review on another user's post aimed at a third user is stored but
                // returns false, while a review with an empty target or one aimed at the current
                // account creates a notification.
                boolean addNotify = false;
                //如果自己发表的最新消息，或者评论未指定对象或是评论给自己的
                //就给自己推送该评论
                if (post.isMyPost(accoutnId)) addNotify = true;
                else if (review.getToUserId().isEmpty() || review.getToUserId().equals(accoutnId))
                    addNotify = true;

                if (addNotify) {
                    Notifys notify = new Notifys();
                    notify.setKeyId(UUID.randomUUID().toString());
                    notify.setAccountId(app.getCurrentAccount().getKeyId());
                    notify.setRecordId(review.getKeyId());
                    notify.setRecordDate(DateUtils.toFullDataTime(new Date()));
                    notify.setType("review");
                    notify.setFromId(review.getUserId());
                    nofitysList.add(notify);
                }
                result = addNotify;

            }
        }
        return result;
    }

    /**
     * 添加赞，返回是否生成了推送
     */
    public boolean addVotes(Votes votes) {
        boolean result = false;
        Post post = list.find(votes.getPostId());
        if (post != null) {

            String accoutnId = ImApplication.getInstance().getCurrentAccount().getKeyId();
            result = post.getVotesList().addVotes(votes);

            // Only votes on the current account's own posts create a notification; a vote on
            // someone else's post is stored, yet the method returns false.
            boolean addNotify = false;
            //如果是自己发表的最新消息
            if (result && post.isMyPost(accoutnId))
                addNotify = true;

            if (addNotify) {
                Notifys notify = new Notifys();
                notify.setKeyId(UUID.randomUUID().toString());
                notify.setAccountId(app.getCurrentAccount().getKeyId());
                notify.setRecordId(votes.getKeyId());
                notify.setRecordDate(DateUtils.toFullDataTime(new Date()));
                notify.setType("votes");
                notify.setFromId(votes.getUserId());
                nofitysList.add(notify);
            }
            result = addNotify;
        }
        return result;
    }

    //删除赞记录
    public void removeVotes(String keyid){
        Iterator<Post> iter = this.list.iterator();
        while(iter.hasNext()) {
            Post post = iter.next();
            // Every post is scanned; the inner loop breaks right after removeEntity, so its
            // iterator is not advanced over a list that was changed outside it, and the search
            // moves on to the next post.
            Iterator<Votes> iterVotes = post.getVotesList().iterator();
            while (iterVotes.hasNext()){
                Votes vote = iterVotes.next();
                if (vote.getKeyId().equals(keyid)){
                    post.getVotesList().removeEntity(keyid);
                    break;
                }
            }
        }

    }

    public PostList getList() {
        // The field starts as an empty PostList, so this branch runs only after setList(null). It
        // then loads the logged-in account's cached posts. It falls back to an empty list when the
        // user is not logged in, when loading leaves the list null, or on any exception.
        if (list ==null){
            try {
                if (ImApplication.getInstance().isLogined()) {
                    String accountId = ImApplication.getInstance().getCurrentAccount().getKeyId();
                    loadFromCache(accountId);
                    if (list==null){
                        list = new PostList();
                    }

                } else {
                    list =  new PostList();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                list = new PostList();
            }
        }
        return list;
    }

    public void setList(PostList list) {
        this.list = list;
    }

    public void clearNotify() {
        nofitysList.clear();
    }

    public NotifysList getNofitysList() {
        return nofitysList;
    }

    public void setNofitysList(NotifysList nofitysList) {
        this.nofitysList = nofitysList;
    }

    public boolean hasNofity(){
        return nofitysList.size() > 0;
    }


    ////////////////////
    // 数据缓存处理部分
    ////////////////////

    public String getNewDate() {

        // Uses the add date of the first post in the list; an empty list yields today's day string
        // with 00:00:00 appended.
        if (list.size() > 0) {
            return list.get(0).getAddDate();
        } else {
            return DateUtils.toFullDay(new Date()) + " 00:00:00";
        }
    }


    /**
     * 保存刚刚最新消息数据
     *
     * @param accountId
     */
    public void saveCache(String accountId) {
        CacheEntity entity = new CacheEntity();
        entity.setKeyId(UUID.randomUUID().toString());
        entity.setAccountId(accountId);
        entity.setRecordDate(DateUtils.toFullDataTime(new Date()));
        entity.setCacheType("postdata");
        // Stores at most the first 15 posts: with 40 cached posts, items 0 to 14 are copied into a
        // new PostList and serialized, while a list of 15 or fewer is serialized as it is.
        if (list.size() <= 15) {
            String content = StringHelper.toSerializString(list);
            // The content stays unset when serialization returns null, and the entity is still
            // saved.
            if (content != null) entity.setContent(content);
        } else {
            PostList postList = new PostList();
            for (int i = 0; i < 15; i++) {
                postList.addPost(list.get(i));
            }
            String content = StringHelper.toSerializString(postList);
            if (content != null) entity.setContent(content);
        }
        CacheEntityManager manager = new CacheEntityManager(ImApplication.getInstance());
        manager.saveEntity(accountId, entity);
    }

    /**
     * 获取最后缓存的最新消息信息
     *
     * @param accountId
     */
    public void loadFromCache(String accountId) {
        CacheEntityManager manager = new CacheEntityManager(ImApplication.getInstance());
        CacheEntity entity = manager.getEntity(accountId, "postdata");
        // The list is replaced only when the stored content deserializes to a PostList; otherwise
        // the current list is left unchanged.
        if (entity != null && !entity.getContent().isEmpty()) {
            Object object = StringHelper.toObject(entity.getContent());
            if (object != null && object instanceof PostList) {
                list = (PostList) object;
            }
        }
    }

    public void clearAll() {
        if (list != null) list.clear();
        if (nofitysList != null) nofitysList.clear();
    }


}
