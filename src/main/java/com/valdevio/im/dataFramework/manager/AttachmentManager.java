/*
 * Handles photo attachments both locally and on the server: local rows are grouped by ParentId and
 * replaced wholesale, while uploads, deletes and listings go through PhotoService.
 * uploadAttachments compresses picked images and uploads them one by one inside an Rx Observable,
 * reporting a single ResultEx whose tag carries the attachments that reached the server.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.dal.AttachmentDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.queryResult.AttachmentResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.PhotoService;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AttachmentManager extends ManagerBase<Attachment>{
    private static AttachmentManager instance;
    public static AttachmentManager getInstance(){
        if(instance == null){
            instance = new AttachmentManager(AppManager.getContext());
        }
        return instance;
    }

    public PhotoService getWebService(){
        return  PhotoService.getInstance();
    }

    private String servicePath = Config.getAttachmentPath();
    private AttachmentManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<Attachment> createDal(Context context) {
        return new AttachmentDal(context);
    }

    public AttachmentList getList(String parentId){
        return (AttachmentList)dal.getList("ParentId=?", new String[]{parentId});
    }

    /**
     * Replaces every stored attachment of ParentId with list; a null or empty list just clears
     * them.
     */
    public void updateList(String ParentId,List<Attachment> list){
        dal.delete("ParentId=?", new String[]{ParentId});
        if(list!= null && list.size()>0){
            dal.addList(list);
        }
    }


    /**
     * Nothing runs until subscription; compression and uploads then happen on an IO thread and the
     * single ResultEx is delivered on the main thread. maxCount is passed through to each upload
     * call.
     */
    public Observable<ResultEx> uploadAttachments(final Context context, final List<String> files, final int maxCount){
       return Observable.create(new Observable.OnSubscribe<ResultEx>() {

            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = new ResultEx();
               List<String> cfiles = com.valdevio.im.util.ImageLoadUtils.compressPics(context,files);
                // A null result from compressPics is reported with the media_no_memory message,
                // success is never set, and no upload is attempted.
                if (cfiles == null){
                    result.setMsg(context.getResources().getString(R.string.media_no_memory));
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
                else {
                    result.setSuccess(true);
                    AttachmentList attachmentList = new AttachmentList();
                    for(String filePath:cfiles){
                        AttachmentResult attachmentResult = getWebService().add(getCurrentAccountId(), new File(filePath), maxCount);
                        // Each failure replaces result, so the last failed upload decides what is
                        // reported: with three files where the second fails, subscribers get the
                        // second upload's result, tagged with the two attachments that succeeded.
                        if(attachmentResult!=null && attachmentResult.isSuccess()){
                            attachmentList.add(attachmentResult.getItem());
                        }else {
                            result = attachmentResult != null ? attachmentResult : new ResultEx();
                        }
                    }
                    result.setTag(attachmentList);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Uploads the item's file under its ParentId and returns the server's copy on success; on
     * failure the given item comes back unchanged, and a null item returns null.
     */
    public Attachment addToService(Attachment item) {
        if (item != null){
            AttachmentResult result = getWebService().add(item.getParentId(), new File(item.getFileUrl()));
            if(result!=null && result.isSuccess()){
                return result.getItem();
            }
        }
        return item;
    }

    public AttachmentResult addToService(String parent,File file) {
        return getWebService().add(parent, file);
    }


    public ResultEx deleteToService(String attachmentId) {
        return getWebService().delete(attachmentId) ;
    }

    public AttachmentList getListFromService(String parentId) {
        return getWebService().getList(parentId) ;
    }
}
