package com.valdevio.im.util;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.activity.account.NewFriendManagerActivity;
import com.valdevio.im.activity.common.MessageRecordListActivity;
import com.valdevio.im.activity.group.GroupRecordListActivity;
import com.valdevio.im.activity.organization.OrgRecordListActivity;
import com.valdevio.im.dataFramework.model.ImSession;

/**
 * Opens the screen of a message-list session.
 */
public class MessageActionUtils {

    /**
     * By the session's account type: the chat with an account, the group chat, an organization's
     * messages, or for a built-in session the list it stands for (friend requests, group records,
     * organization records, message records). A null session opens nothing.
     */
    public static void action(Context context, ImSession session) {
        if (session == null) {
            return;
        }
        switch (session.getAccountType()) {
            case ImSession.ACCOUNTTYPE_USER:
                LinkUtils.openAccountChat(context, session.getAccountId());
                break;
            case ImSession.ACCOUNTTYPE_GROUP:
                LinkUtils.openGroupChat(context, session.getAccountId());
                break;
            case ImSession.ACCOUNTTYPE_NEWS:
            case ImSession.ACCOUNTTYPE_ORGANIZATION:
                LinkUtils.openAttentionNews(context, session.getAccountId());
                break;
            case ImSession.ACCOUNTTYPE_STATIC:
                Class<?> screen = null;
                if (ImSession.DEFAULT_KEY_FRIEND.equals(session.getAccountId())) {
                    screen = NewFriendManagerActivity.class;
                } else if (ImSession.DEFAULT_KEY_GROUP.equals(session.getAccountId())) {
                    screen = GroupRecordListActivity.class;
                } else if (ImSession.DEFAULT_KEY_ORG.equals(session.getAccountId())) {
                    screen = OrgRecordListActivity.class;
                } else if (ImSession.DEFAULT_KEY_MSG.equals(session.getAccountId())) {
                    screen = MessageRecordListActivity.class;
                }
                if (screen != null) {
                    context.startActivity(new Intent(context, screen));
                }
                break;
        }
    }
}
