package com.valdevio.im.util.MessageEntity;

import com.valdevio.im.util.IUserDataReader;

/**
 * User data of the organization notices (orgApplyPass, orgApplyReject, orgAutoJoin,
 * orgApplyJoin), laid out like the friend notices: keyid^senderid^username^senderhead^message.
 */
public class OrgUserDataItem implements IUserDataReader {

    private String senderid;
    private String userName;
    private String message;

    public String getSenderid() {
        return senderid;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Fields are positional; the key id (0) and the head (3) are not kept. Returns the number of
     * fields read, 0 to 5.
     */
    @Override
    public int read(String[] data) {
        int index = 0;
        if (data.length > index) {
            index++;
        }
        if (data.length > index) {
            this.senderid = data[index++];
        }
        if (data.length > index) {
            this.userName = data[index++];
        }
        if (data.length > index) {
            index++;
        }
        if (data.length > index) {
            this.message = data[index++];
        }
        return index;
    }
}
