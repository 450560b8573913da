package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * Follow relation in which UserId follows the target RelationId, with the kind of target in Type.
 * Construction assigns a random UUID key.
 */
public class Attention extends ModelBase {
    private String KeyId = "";
    private String RelationId = "";
    private String UserId = "";
    private String Type = "";
    private String RecordDate = "";

    /**
     * Values for Type; Type defaults to an empty string, which matches none of them until it is
     * set.
     */
    public static final String TYPE_ORG = "Orgian";
    public static final String TYPE_USER = "User";
    public static final String TYPE_Product = "Product";

    public Attention() {
        KeyId = UUID.randomUUID().toString();
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String value) {
        KeyId = value;
    }

    public String getRelationId() {
        return RelationId;
    }

    public void setRelationId(String value) {
        RelationId = value;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String value) {
        UserId = value;
    }

    public String getType() {
        return Type;
    }

    public void setType(String value) {
        Type = value;
    }

    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String value) {
        RecordDate = value;
    }
}
