/*
 * Uploads, deletes and lists photo attachments through one shared instance bound to
 * Config.getImageUploadPath. Uploads send the parent id as KeyId, put the file in a separate file
 * map under the part name "file", and read the answer as AttachmentResult. Listing names the
 * parent as parentId instead.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.queryResult.AttachmentResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 照片服务Web接口
 */
public class PhotoService  extends WebServiceBase {
    /**
     * Volatile so the double-checked locking in getInstance publishes a complete instance.
     */
    private static volatile PhotoService instance;

    /**
     * 获取该类唯一实例
     *
     * @return
     */
    public static PhotoService getInstance() {
        // Locks only while the instance is missing; the inner check keeps a second thread from
        // creating another one.
        if (instance == null) {
            synchronized (PhotoService.class) {
                if (instance == null) {
                    instance = new PhotoService();
                }
            }
        }

        return instance;
    }

    private PhotoService() {
        this.setServicePath(Config.getImageUploadPath());
    }

    /**
     * 上传照片
     *
     * @param parent
     * @param file
     * @return
     */
    public AttachmentResult add(String parent, File file) {
        // Delegates with maxcount 0, which is sent as the string "0"; what zero means is decided
        // by the server.
        return add(parent, file, 0);
    }


    /**
     * 上传照片
     *
     * @param parent      父对象ID
     * @param file        照片文件
     * @param maxcount 最大数量
     * @return
     */
    public AttachmentResult add(String parent, File file, int maxcount) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "uploadfile");
        parames.put("KeyId", parent);
        // maxcount travels as text, so 9 becomes "9".
        parames.put("maxcount", String.valueOf(maxcount));
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        AttachmentResult result = postResult(parames, files, AttachmentResult.class);
        return result;
    }

    /**
     * 删除照片
     *
     * @param attachmentId
     * @return
     */
    public ResultEx delete(String attachmentId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "deletefile");
        // For deletion, KeyId names the attachment itself, not its parent.
        parames.put("KeyId", attachmentId);
        ResultEx result = postResult(parames, ResultEx.class);
        return result;
    }
    /**
     * 获取照片列表
     *
     * @param parentId
     * @return
     */
    public AttachmentList getList(String parentId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getfile");
        parames.put("parentId", parentId);
        AttachmentList result = post(parames, AttachmentList.class);
        return result;
    }

    /**
     * 上传多媒体照片
     *
     * @param parent      父对象ID
     * @param file        照片文件
     * @return
     */
    public AttachmentResult addImage(String parent, File file) {
        // Works like add but uses mode "uploadimage" and sends no maxcount.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "uploadimage");
        parames.put("KeyId", parent);
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        AttachmentResult result = postResult(parames, files, AttachmentResult.class);
        return result;
    }
}
