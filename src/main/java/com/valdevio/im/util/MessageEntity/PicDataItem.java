/*
 * Stores an image's width and height and converts them to and from the text form
 * "chatpic|:width^height". The static read splits a full string itself and passes the field part
 * to the array read, while toUserDataString produces the matching text.
 */
package com.valdevio.im.util.MessageEntity;

import com.valdevio.im.util.IUserDataReader;

public class PicDataItem implements IUserDataReader {

    public final static String ACTION_CHATMESSAGE_TYPE_PICTURE = "chatpic";

    public PicDataItem(){
    }

    public PicDataItem(int width, int height){
        setWidth(width);
        setHeigh(height);
    }

    private int width;
    private int heigh;

    /**
     * Each element is parsed as an int. index advances before parseInt runs, so an unparsable
     * value leaves that dimension unchanged (0 on a new item) and still counts: ["abc","300"]
     * gives width 0 and height 300, and returns 2.
     */
    @Override
    public int read(String[] data) {
        int index = 0;
        if(data.length>index){
            try {
                this.setWidth(Integer.parseInt(data[index++]));
            }catch (Exception e){
            }
        }
        if(data.length>index){
            try {
                this.setHeigh(Integer.parseInt(data[index++]));
            }catch (Exception e){
            }
        }
        return index;
    }

    /**
     * A null or empty string yields a 0 by 0 item, and any text after a second "|:" is ignored.
     */
    public static PicDataItem read( String dataString) {
        PicDataItem item = new PicDataItem();
        String[] datas;
        String action = null;
        String userData = null;
        if (dataString != null && !dataString.isEmpty()) {
            datas = dataString.split(UserDataItem.SEPARATOR_1);
            if (datas.length > 0) {
                action = datas[0];
            }
            if (datas.length > 1) {
                userData = datas[1];
            }
        }else {
            return item;
        }

        if (userData != null && !userData.isEmpty()) {
            String[] subdatas = userData.split(UserDataItem.SEPARATOR_2);
            item.read(subdatas);
        }

        return item;
    }

    /**
     * For 640 by 480 this gives "chatpic|:640^480", which the static read turns back into the same
     * sizes.
     */
    public String toUserDataString() {
        StringBuilder builder = new StringBuilder();
        builder.append(ACTION_CHATMESSAGE_TYPE_PICTURE).append(UserDataItem.SEPARATOR_I_1);
        builder.append(this.getWidth()).append(UserDataItem.SEPARATOR_I_2);
        builder.append(this.getHeigh());
        return builder.toString();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeigh() {
        return heigh;
    }

    public void setHeigh(int heigh) {
        this.heigh = heigh;
    }
}
