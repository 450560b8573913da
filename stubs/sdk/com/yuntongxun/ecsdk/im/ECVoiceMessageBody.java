package com.yuntongxun.ecsdk.im;

import java.io.File;

/**
 * Stand-in for the IM SDK's voice body (com.yuntongxun.ecsdk.im.ECVoiceMessageBody). The file is
 * where the recorder writes and what a send uploads; duration is in seconds.
 */
public class ECVoiceMessageBody extends ECFileMessageBody {

    private int duration;

    public ECVoiceMessageBody(File file, int duration) {
        if (file != null) {
            String name = file.getName();
            setLocalUrl(file.getAbsolutePath());
            setFileName(name);
            setFileExt(name.substring(name.lastIndexOf('.') + 1));
        }
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
