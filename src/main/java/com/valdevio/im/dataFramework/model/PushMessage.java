/*
 * Carries one push message as plain fields: ids and names for both sides, message texts, a type, a
 * record date string and an integer status. There is no explicit constructor, so KeyId stays empty
 * until setKeyId is called, and getKeyFieldValue reports whatever key is set.
 */
package com.valdevio.im.dataFramework.model;

public class PushMessage extends ModelBase {

    private String KeyId = "";

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    private String FormId = "";

    public String getFormId() {
        return FormId;
    }

    public void setFormId(String formId) {
        FormId = formId;
    }

    private String FormMessage = "";

    public String getFormMessage() {
        return FormMessage;
    }

    public void setFormMessage(String formMessage) {
        FormMessage = formMessage;
    }

    private String ToId = "";

    public String getToId() {
        return ToId;
    }

    public void setToId(String toId) {
        ToId = toId;
    }

    private String ToMessage = "";

    public String getToMessage() {
        return ToMessage;
    }

    public void setToMessage(String toMessage) {
        ToMessage = toMessage;
    }

    private String Type = "";

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * The date is kept as the string it was given, with no parsing or format check in this class.
     */
    private String RecordDate = "";

    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String recordDate) {
        RecordDate = recordDate;
    }

    /**
     * Defaults to 0; this class gives no meaning to any value.
     */
    private int Status = 0;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    private String FromName = "";

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        FromName = fromName;
    }

    private String ToName = "";

    public String getToName() {
        return ToName;
    }

    public void setToName(String toName) {
        ToName = toName;
    }

    /**
     * Reads through getKeyId, so an instance whose key was never set reports the empty string as
     * its key.
     */
    @Override
    public Object getKeyFieldValue() {
        return this.getKeyId();
    }
}
