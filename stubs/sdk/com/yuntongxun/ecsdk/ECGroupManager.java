package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ESpeakStatus;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's group manager (com.yuntongxun.ecsdk.ECGroupManager) of one login:
 * asks the relay of the stand-in server for a group's members. Listeners hear back on the main
 * thread, always with an ECError (200 for success).
 */
public class ECGroupManager {

    public interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
    }

    public interface OnForbidMemberSpeakStatusListener {
        void onForbidMemberSpeakStatusComplete(ECError error, String groupId, String member);
    }

    private final RelaySession session;

    ECGroupManager(RelaySession session) {
        this.session = session;
    }

    public void queryGroupMembers(final String groupId, final OnQueryGroupMembersListener listener) {
        session.execute(new Runnable() {
            @Override
            public void run() {
                ECError error = new ECError(ECError.SUCCESS, null);
                List<ECGroupMember> members = new ArrayList<ECGroupMember>();
                try {
                    members = session.groupMembers(groupId);
                } catch (IOException | JSONException e) {
                    error = new ECError(ECError.FAILED, e.toString());
                }
                final ECError result = error;
                final List<ECGroupMember> list = members;
                session.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryGroupMembersComplete(result, list);
                    }
                });
            }
        });
    }

    /**
     * The relay offers no such call (the app's own group service sets who may speak), so this
     * reports a failure.
     */
    public void forbidMemberSpeakStatus(final String groupId, final String member, ESpeakStatus status,
                                        final OnForbidMemberSpeakStatusListener listener) {
        session.post(new Runnable() {
            @Override
            public void run() {
                listener.onForbidMemberSpeakStatusComplete(new ECError(ECError.FAILED, "not offered by the relay"),
                        groupId, member);
            }
        });
    }
}
