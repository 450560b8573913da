/*
 * Adds, deletes and pages comments through the common web service. Each call is exposed as an
 * Observable that runs the network work on the io scheduler and delivers on the Android main
 * thread. Adding is a two-step chain: the comment is posted first, then each photo is tagged with
 * the new comment's key and uploaded through AttachmentManager. Each observable emits the service
 * result once and completes, so subscribers must check for null or failure themselves.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.CommentDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.rj.framework.structs.ResultEx;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentManager extends ManagerBase<Comment> {
    private static CommentManager instance = null;

    public static CommentManager getInstance() {
        if (instance == null)
            instance = new CommentManager(AppManager.getContext());
        return instance;
    }

    private CommentManager(Context context) {
        super(context);
        // Sets the inherited servicePath to the organisation activity path.
        servicePath = Config.getOrgActivityPath();
    }

    public CommonService getWebService() {
        return CommonService.getInstance();
    }

    @Override
    protected DalBase<Comment> createDal(Context context) {
        return new CommentDal(context);
    }

    public Observable<CommentResult> addCommentObservable(final Comment item, final AttachmentList photos) {
        return Observable.create(new Observable.OnSubscribe<CommentResult>() {
            @Override
            public void call(Subscriber<? super CommentResult> subscriber) {
                CommentResult result = getWebService().addComment(item);
                // Photos are uploaded only after the comment exists, because each attachment needs
                // the new comment's key as its parent id. A failed post skips all uploads.
                if (result != null && result.isSuccess()) {
                    Comment comment = result.getItem();
                    if (photos != null && !photos.isEmpty()) {
                        // Uploads run one after another on the io thread. The returned attachments
                        // replace the comment's photos in input order.
                        AttachmentList resultList = new AttachmentList();
                        AttachmentManager attachmentManager = AttachmentManager.getInstance();
                        for (Attachment item : photos) {
                            item.setParentId(comment.getKeyId());
                            resultList.add(attachmentManager.addToService(item));
                        }
                        result.getItem().setPhotos(resultList);
                    }
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResultEx> deleteCommentObservable(final String keyId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().deleteComment(keyId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The service call takes loadSub ahead of loadpic, the reverse of this method's parameter
     * order.
     */
    public Observable<CommentList> getCommentObservable(final String parentId, final long utctime, final int size, final boolean loadpic, final boolean loadSub) {
        return Observable.create(new Observable.OnSubscribe<CommentList>() {
            @Override
            public void call(Subscriber<? super CommentList> subscriber) {
                CommentList result = getWebService().getComment(parentId, utctime, size, loadSub, loadpic);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
