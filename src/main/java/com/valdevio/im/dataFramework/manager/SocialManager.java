/*
 * Wraps the social topic web service in RxJava 1 observables so screens can list, read, post,
 * reply to, close, delete and follow topics, upload or delete attachments, and fetch Tieba data.
 * Most public methods build a cold Observable whose body calls one lazily created SocialService.
 * Nothing is sent until a subscriber arrives, and each new subscription repeats the call.
 * SocialDal is supplied to the inherited ManagerBase through createDal, and the bodies read
 * mContext and getCurrentAccountId from that base. The page of the account's own topics is merged
 * with unread comment counts from MessageTipsManager before it is emitted.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.SocialDal;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.dataFramework.model.queryResult.MyTiebaResult;
import com.valdevio.im.dataFramework.model.queryResult.SocialAttachmentResult;
import com.valdevio.im.dataFramework.model.queryResult.SocialResult;
import com.valdevio.im.dataFramework.util.ImException;
import com.valdevio.im.dataFramework.webService.SocialService;
import com.valdevio.im.util.ImageLoadUtils;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SocialManager extends ManagerBase<com.valdevio.im.dataFramework.model.Social> {

    /**
     * Single shared instance, created on the first getInstance call and never replaced afterwards
     * by this class.
     */
    private static SocialManager instance;

    /**
     * Lazily builds the singleton. Only the context passed on the very first call is used; later
     * calls get the existing instance back and their context is ignored.
     */
    public static SocialManager getInstance(Context context)
    {
        if(instance==null){
            instance = new SocialManager(context);
        }
        return instance;
    }

    /**
     * Web service client shared by every observable of this manager. getWebService builds it on
     * first use rather than the constructor.
     */
    private SocialService webService;

    /**
     * Every observable body goes through this getter. The SocialService is therefore created once,
     * on whichever thread first needs it (normally an IO thread), and reused afterwards.
     */
    public SocialService getWebService(){
        if(webService==null){
            webService = new SocialService();
        }
        return webService;
    }

    /**
     * Private so that instances come only from getInstance; the context is handed straight to the
     * base constructor.
     */
    private SocialManager(Context context) {
        super(context);
    }

    /**
     * Supplies SocialDal as the data-access object that the inherited ManagerBase uses for Social
     * records.
     */
    @Override
    protected DalBase<Social> createDal(Context context) {
        return new SocialDal(context);
    }

    /**
     * Fetches one page of an organisation's topics of the given list type and emits the service
     * result unchanged, null included, then completes. subscribeOn(Schedulers.io()) keeps the
     * network call off the main thread, and observeOn(mainThread) lets subscribers touch views in
     * onNext. Every observable below uses the same pair.
     */
    public Observable<SocialList> getSocialListObservable(final String orgId, final int listType, final int curPage, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SocialList>() {
            @Override
            public void call(Subscriber<? super SocialList> subscriber) {
                SocialList list = getWebService().getorgtopic(orgId, listType, curPage, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one page of the current account's topics within an organisation and attaches unread
     * comment counts to them before emitting.
     */
    public Observable<SocialList> getMySocialListObservable(final String orgId, final int curPage, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SocialList>() {
            @Override
            public void call(Subscriber<? super SocialList> subscriber) {
                SocialList list = getWebService().getmytopicinsocial(orgId, getCurrentAccountId(), curPage, pageSize);
                // The tips lookup is skipped for a null or empty page, and that page is emitted as
                // it is.
                if(list != null && list.size() > 0 ){
                    // Tips are keyed by topic keyId. If the map holds "t1" with count 3 and the
                    // page holds t1 and t2, then t1 gets newMsgCount 3 and t2 keeps whatever count
                    // it arrived with.
                    HashMap<String,MessageTips> map = MessageTipsManager.getInstance().loadMessageCount(MessageTips.TYPE_SOCIAL_COMMENT,orgId);
                    if(map != null && map.size() > 0){
                        for (Social model : list){
                            MessageTips messageTips = map.get(model.getKeyId());
                            if(messageTips != null)
                                model.setNewMsgCount(messageTips.getTipsCount());
                        }
                    }
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the Tieba result for the current account id and emits it unchanged.
     */
    public Observable<MyTiebaResult> getMyTiebaObservable() {
        return Observable.create(new Observable.OnSubscribe<MyTiebaResult>() {
            @Override
            public void call(Subscriber<? super MyTiebaResult> subscriber) {
                MyTiebaResult tiebaResult = getWebService().getMyTieba(getCurrentAccountId());
                subscriber.onNext(tiebaResult);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads one Tieba by id, sending the current account id along, and emits it unchanged.
     */
    public Observable<Tieba> getTiebaObservable(final String tiebaId) {
        return Observable.create(new Observable.OnSubscribe<Tieba>() {
            @Override
            public void call(Subscriber<? super Tieba> subscriber) {
                Tieba item = getWebService().getTieba(tiebaId,getCurrentAccountId());
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads one page of floors under a topic keyId through getfloor. The second argument is always
     * the fixed value 0, whatever the caller passes.
     */
    public Observable<SocialList> getSubSocialListObservable(final String keyId, final int curPage, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SocialList>() {
            @Override
            public void call(Subscriber<? super SocialList> subscriber) {
                SocialList list = getWebService().getfloor(keyId, 0, curPage, pageSize);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<SocialResult> saveObservable(final Social item) {
        return Observable.create(new Observable.OnSubscribe<SocialResult>() {
            @Override
            public void call(Subscriber<? super SocialResult> subscriber) {
                SocialResult result;
                // A Social whose keyId equals its fromTopic is sent through newtopic, and any
                // other through newcontinue. keyId must not be null, or equals throws inside the
                // subscription before anything is sent.
                if (item.getKeyId().equals(item.getFromTopic())) {
                    result = getWebService().newtopic(item);
                } else {
                    result = getWebService().newcontinue(item);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts a floor in a single web call and emits its result unchanged.
     */
    public Observable<SocialResult> newfloorObservable(final Social item) {
        return Observable.create(new Observable.OnSubscribe<SocialResult>() {
            @Override
            public void call(Subscriber<? super SocialResult> subscriber) {
                SocialResult result = getWebService().newfloor(item);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a reply, then uploads the item's local attachments and swaps the uploaded versions
     * into the item's lists.
     */
    public Observable<SocialResult> replyfloorObservable(final Social item) {
        return Observable.create(new Observable.OnSubscribe<SocialResult>() {
            @Override
            public void call(Subscriber<? super SocialResult> subscriber) {
                SocialResult result;
                // With a null or empty toUserId the reply goes through replyfloor; otherwise it
                // goes through replyuser.
                if(TextUtils.isEmpty(item.getToUserId())){
                    result = getWebService().replyfloor(item);
                }
                else{
                    result = getWebService().replyuser(item);
                }
                // Attachments are handled only after the reply call returns. The emitted result is
                // still the reply's result, so upload outcomes never change what the subscriber
                // receives. The item passed in is modified in place.
                if(item.getPhotos()  != null)
                {
                    if(item.getPhotos().size() > 0)
                    {
                        SocialAttachmentList resList = new SocialAttachmentList();
                        for(SocialAttachment atta: item.getPhotos())
                        {
                            // An attachment with a local file path is compressed and uploaded
                            // under the item's keyId. One without a path is kept as it is.
                            if(!TextUtils.isEmpty(atta.getFilePath())){
                                //上传文件
                                String filePath = ImageLoadUtils.compressPic(mContext, atta.getFilePath());
                                SocialAttachmentResult saresult = getWebService().uploadphoto(item.getKeyId(),new File(filePath));
                                // A null or unsuccessful upload adds nothing, so the rebuilt list
                                // can be shorter. For example, three photos, one without a path
                                // and two local with one upload failing, give a list of two.
                                if(saresult!=null && saresult.isSuccess())
                                    resList.add(saresult.getItem());
                            }
                            else
                                resList.add(atta);
                        }
                        item.setPhotos(resList);
                    }
                }
                // Voice attachments follow the same rules as photos, except that the file is
                // uploaded uncompressed and its width value is sent with it.
                if(item.getVoiceList() != null){
                    if(item.getVoiceList().size() > 0)
                    {
                        SocialAttachmentList resList = new SocialAttachmentList();
                        for(SocialAttachment atta: item.getVoiceList())
                        {
                            if(!TextUtils.isEmpty(atta.getFilePath())){
                                SocialAttachmentResult saresult = getWebService().uploadvoice(item.getKeyId(),new File(atta.getFilePath()),atta.getWidth());
                                if(saresult!=null && saresult.isSuccess())
                                    resList.add(saresult.getItem());
                            }
                            else
                                resList.add(atta);
                        }
                        item.setVoiceList(resList);
                    }
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uploads the item's local attachments without posting any text. It always emits exactly one
     * SocialResult and never calls onError.
     */
    public Observable<SocialResult> uploadAttachmentObservable(final Social item) {
        return Observable.create(new Observable.OnSubscribe<SocialResult>() {
            @Override
            public void call(Subscriber<? super SocialResult> subscriber) {
                SocialResult result = new SocialResult();
                try
                {
                    // The result starts as a success wrapping the item. Individual uploads that
                    // fail are left out of the rebuilt lists and do not turn it into a failure.
                    result.setSuccess(true);
                    result.setItem(item);
                    if(item.getPhotos()  != null)
                    {
                        if(item.getPhotos().size() > 0)
                        {
                            SocialAttachmentList resList = new SocialAttachmentList();
                            for(SocialAttachment atta: item.getPhotos())
                            {
                                if(!TextUtils.isEmpty(atta.getFilePath())){
                                    //上传文件
                                    String filePath = ImageLoadUtils.compressPic(mContext, atta.getFilePath());
                                    SocialAttachmentResult saresult = getWebService().uploadphoto(item.getKeyId(),new File(filePath));
                                    if(saresult!=null && saresult.isSuccess())
                                        resList.add(saresult.getItem());
                                }
                                else
                                    resList.add(atta);
                            }
                            item.setPhotos(resList);
                        }
                    }
                    if(item.getVoiceList() != null){
                        if(item.getVoiceList().size() > 0)
                        {
                            SocialAttachmentList resList = new SocialAttachmentList();
                            for(SocialAttachment atta: item.getVoiceList())
                            {
                                if(!TextUtils.isEmpty(atta.getFilePath())){
                                    SocialAttachmentResult saresult = getWebService().uploadvoice(item.getKeyId(),new File(atta.getFilePath()),atta.getWidth());
                                    if(saresult!=null && saresult.isSuccess())
                                        resList.add(saresult.getItem());
                                }
                                else
                                    resList.add(atta);
                            }
                            item.setVoiceList(resList);
                        }
                    }
                }catch (Exception ex){
                    // Any exception marks the result failed with error code 30000. A list already
                    // replaced before the exception stays replaced on the item, for example the
                    // photos when a voice upload throws.
                    result.setSuccess(false);
                    result.setErrorCode(30000);
                }
                // Reached both after normal completion and after a caught exception, so the
                // subscriber always gets a result.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes a topic by keyId through deletetopic and emits the service's result.
     */
    public Observable<ResultEx> deleteObservable(final String keyId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().deletetopic(keyId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls finishtopic for keyId and emits its result unchanged.
     */
    public Observable<ResultEx> finishObservable(final String keyId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().finishtopic(keyId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads one topic by keyId with the given list type and floor count, and emits the Social
     * returned, possibly null.
     */
    public Observable<Social> getSocialObservable(final String keyId, final int listType, final int floorCount) {
        return Observable.create(new Observable.OnSubscribe<Social>() {
            @Override
            public void call(Subscriber<? super Social> subscriber) {
                Social item = getWebService().gettopic(keyId, listType, floorCount);
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the item to savecontents and emits the outcome.
     */
    public Observable<ResultEx> saveContentObservable(final Social item) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().savecontents(item);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Compresses and uploads each file path in order under topicid, then emits the resulting
     * attachments as one list, or an error. An empty files list skips the loop and emits an empty
     * list.
     */
    public Observable<List<SocialAttachment>> uploadPhotoObservable(final String topicid,final List<String> files) {
        return Observable.create(new Observable.OnSubscribe<List<SocialAttachment>>() {
            @Override
            public void call(Subscriber<? super List<SocialAttachment>> subscriber) {
                try{
                    List<SocialAttachment> resList = new ArrayList<SocialAttachment>();
                    for(String file: files)
                    {
                        String uploadFile = ImageLoadUtils.compressPic(mContext, file);
                        SocialAttachmentResult attachmentResult = getWebService().uploadphoto(topicid,new File(uploadFile));
                        // A successful result that carries no item is skipped, so the list can be
                        // shorter than files without any error being raised.
                        if(attachmentResult != null && attachmentResult.isSuccess()){
                            if(attachmentResult.getItem() != null)
                                resList.add(attachmentResult.getItem());
                        }
                        else{
                            // The first null or unsuccessful upload ends the stream with an
                            // ImException holding that result, and onNext is never called. Files
                            // uploaded before it are not undone here.
                            subscriber.onError(new ImException(0, attachmentResult));
                            return;
                        }
                    }
                    subscriber.onNext(resList);
                    subscriber.onCompleted();
                }
                catch(Exception ex){
                    // Exceptions from compression, from the service, or from a null files list
                    // reach the subscriber as onError.
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes one attachment on the server by fileId and emits the result.
     */
    public Observable<ResultEx> deleteAttachmentObservable(final String fileId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().deletefile(fileId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows the topic keyId for the current account. cancelAttentionObservable takes the same
     * arguments to undo it.
     */
    public Observable<ResultEx> attentionObservable(final String keyId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().attention(getCurrentAccountId(),keyId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Undoes attentionObservable for the current account and the given keyId.
     */
    public Observable<ResultEx> cancelAttentionObservable(final String keyId) {
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = getWebService().cancelAttention(getCurrentAccountId(),keyId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
