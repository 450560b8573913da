package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/**
 * Stand-in for the IM SDK's file body (com.yuntongxun.ecsdk.im.ECFileMessageBody). A sent body
 * names its local file; the SDK uploads it and sets the URL the stand-in server serves it at,
 * which is all a received body carries.
 */
public class ECFileMessageBody extends ECMessageBody {

    private String fileName;
    private String fileExt;
    private String localUrl;
    private String remoteUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
