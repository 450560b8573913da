package com.valdevio.im.dataFramework.model;

/**
 * An activity an account takes part in: the link row of the MyOrgActivity table.
 */
public class MyOrgActivity extends ModelBase {

    private static final long serialVersionUID = 1L;

    private String activityId = "";

    private String accountId = "";

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * The key is accountId + "_" + activityId, the way the other link rows build theirs.
     */
    @Override
    public Object getKeyFieldValue() {
        return accountId + "_" + activityId;
    }
}
