/*
 * Builds and sends group requests to the group service path: creating, reading, editing and
 * deleting groups, searching, invitations and their approval or rejection, admin roles, leaving,
 * kicking members and muting. Each method takes a map from getBaseParame(), puts the operation
 * name under "mode", adds its arguments as strings, and sends it through post, postShortTime or
 * postResult. post returns ImGroup or ImGroupList, and postResult returns ResultEx or a typed
 * result. Most methods name the acting user under "accountId" and the affected member under
 * "userId". Kickoff is an exception: it uses "sender" and "receiver". Only
 * getGroupFromServerShortTime uses postShortTime.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;
import com.valdevio.im.dataFramework.model.queryResult.CreateGroupResult;
import com.valdevio.im.dataFramework.model.queryResult.GroupResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class ImGroupService extends WebServiceBase {
    /**
     * Points the base class at the group service path from Config, not the account service path.
     */
    public ImGroupService() {
        setServicePath(Config.getGroupPath());
    }

    /**
     * 创建群
     */
    public CreateGroupResult createGroup(String groutName, String declared, int category, String accountId) {
        // The category integer is sent as a decimal string. The response is read as a
        // CreateGroupResult.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "creategroup");
        parames.put("accountId", accountId);
        parames.put("name", groutName);
        parames.put("declared", declared);
        parames.put("category", String.valueOf(category));
        return postResult(parames, CreateGroupResult.class);
    }

    /**
     * 从服务端获取群信息
     */
    public ImGroupList getGroupFromService(String accountId) {
        // Lists the groups of accountId as an ImGroupList built by post.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getgroups");
        parames.put("accountId", accountId);
        return post(parames, ImGroupList.class);
    }

    /**
     * 在服务端解散群
     */
    public ResultEx deleteGroupService(String groupKeyId, String accountId) {
        // Sends the group to dissolve together with the acting account.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "deletegroup");
        parames.put("accountId", accountId);
        parames.put("groupId", groupKeyId);
        return postResult(parames);
    }

    /**
     * 在服务端修改群信息
     *
     * @param item 待修改群信息
     */
    public ResultEx editGroupService(ImGroup item, String accountId) {
        // Copies the key, name, declared text and description from item into the request. A null
        // item throws NullPointerException before anything is sent.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "modifygroup");
        parames.put("accountId", accountId);
        parames.put("groupId", item.getKeyId());
        parames.put("name", item.getName());
        parames.put("declared", item.getDeclared());
        parames.put("description", item.getDescription());
        return postResult(parames);
    }

    /**
     * 群管理员邀请某人入群
     *
     * @param groupKeyId 群的KeyId
     * @param accountIds 邀请成员的KeyId
     * @param message    群管理员附言
     * @return 邀请结果
     */
    public ResultEx adminInviteService(String groupKeyId, String accountIds, String message, String accountId) {
        // The acting admin goes under "accountId" and the invitee ids under "userId". accountIds
        // is passed through unchanged as one string.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "admininvite");
        parames.put("accountId", accountId);
        parames.put("groupId", groupKeyId);
        parames.put("userId", accountIds);
        parames.put("message", message);
        return postResult(parames);
    }

    /**
     * 群管理员同意进群邀请
     *
     * @param inviteId 邀请ID
     * @return 邀请结果
     */
    public ResultEx adminPassService(String inviteId, String accountId) {
        // Approvals and rejections refer only to the invite id, not to a group id.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "adminconfirm");
        parames.put("accountId", accountId);
        parames.put("inviteId", inviteId);
        return postResult(parames);
    }

    /**
     * 群管理员拒绝进群邀请
     *
     * @param inviteId 邀请ID
     * @param message  申请理由
     * @return 邀请结果
     */
    public ResultEx adminRejectService(String inviteId, String message, String accountId) {
        // Same as adminPassService, plus a message under "message".
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "adminreject");
        parames.put("accountId", accountId);
        parames.put("inviteId", inviteId);
        parames.put("message", message);
        return postResult(parames);
    }

    /**
     * 用户拒绝进群邀请
     *
     * @param inviteId 邀请ID
     * @param message  申请理由
     * @return 邀请结果
     */
    public ResultEx rejectService(String inviteId, String message, String accountId) {
        // The user-side rejection uses the same keys as adminRejectService but a different
        // operation name.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "rejectinvitation");
        parames.put("accountId", accountId);
        parames.put("inviteId", inviteId);
        parames.put("message", message);
        return postResult(parames);
    }

    /**
     * 用户同意进群邀请
     *
     * @param inviteId 邀请ID
     * @return 邀请结果
     */
    public ResultEx passService(String inviteId, String accountId) {
        // The user-side counterpart of adminPassService, with its own operation name.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "agreeinvitation");
        parames.put("accountId", accountId);
        parames.put("inviteId", inviteId);
        return postResult(parames);
    }

    /**
     * 申请加入群
     *
     * @param groupKeyId 目标群的KeyId
     * @param message    申请附言
     * @return 邀请结果
     */
    public ResultEx applyService(String groupKeyId, String message, String currentAccountId) {
        // currentAccountId is the applicant. The target group goes under "groupId".
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "applygroup");
        parames.put("accountId", currentAccountId);
        parames.put("groupId", groupKeyId);
        parames.put("message", message);
        return postResult(parames);
    }

    /**
     * 邀请好友入群
     *
     * @param groupKeyId 群的KeyId
     * @param accountIds 邀请成员的KeyId
     * @param message    群管理员附言
     * @return 邀请结果
     */
    public ResultEx inviteService(String groupKeyId, String accountIds, String message, String currentAccountId) {
        // Uses the same keys as adminInviteService, but names a different operation.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "invitemyfriends");
        parames.put("accountId", currentAccountId);
        parames.put("groupId", groupKeyId);
        parames.put("userId", accountIds);
        parames.put("message", message);
        return postResult(parames);
    }

    /**
     * 群主将成员转让为管理员
     *
     * @param groupKeyId 群的KeyId
     * @param accountId  被转让用户的KeyId
     * @return 操作结果
     */
    public ResultEx setAdminService(String groupKeyId, String accountId, String currentAccountId) {
        // The parameter named accountId is the member being promoted and is sent as "userId". The
        // caller's id, currentAccountId, goes under "accountId".
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "setadmin");
        parames.put("accountId", currentAccountId);
        parames.put("groupId", groupKeyId);
        parames.put("userId", accountId);
        return postResult(parames);
    }

    /**
     * 群主取消某人管理员身份
     *
     * @param groupKeyId 群的KeyId
     * @param accountId  被取消管理员身份用户的KeyId
     * @return 操作结果
     */
    public ResultEx cannelAdminService(String groupKeyId, String accountId, String currentAccountId) {
        // Same key mapping as setAdminService. The member to demote goes under "userId".
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "canneladmin");
        parames.put("accountId", currentAccountId);
        parames.put("groupId", groupKeyId);
        parames.put("userId", accountId);
        return postResult(parames);
    }

    /**
     * 退出某群
     *
     * @param groupKeyId 群的KeyId
     * @return 操作结果
     */
    public ResultEx exitGroupService(String groupKeyId, String accountId) {
        // Removes accountId from groupKeyId on the server.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "exitgroup");
        parames.put("accountId", accountId);
        parames.put("groupId", groupKeyId);
        return postResult(parames);
    }

    /**
     * 群主踢出用户
     *
     * @param groupKeyId 群的KeyId
     * @param accountId  被踢的用户KeyId
     * @param sender     群主的KeyId
     * @return 操作结果
     */
    public GroupResult kickoffGroupService(String groupKeyId, String accountId, String sender) {
        // The owner goes under "sender" and the removed member under "receiver". The response is
        // read as a GroupResult.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "kickoff");
        parames.put("sender", sender);
        parames.put("groupId", groupKeyId);
        parames.put("receiver", accountId);
        return postResult(parames, GroupResult.class);
    }

    /**
     * 群搜索，调用web服务
     *
     * @param keyword 关键词
     * @param start   起始条数
     * @param size    结束条数
     * @return 查询结果列表
     */
    public ImGroupList searchGroupService(String keyword, int start, int size) {
        // No account is sent. start and size go out as decimal strings, for example 20 and 10
        // become "20" and "10".
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "search");
        parames.put("keyword", keyword);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        return post(parames, ImGroupList.class);
    }

    /**
     * 从服务端获取群信息
     */
    public ImGroup getGroupFromServer(String groupId) {
        // Looks a single group up under "keyId", not "groupId".
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getgroup");
        parames.put("keyId", groupId);
        return post(parames, ImGroup.class);
    }

    /**
     * 从远程获取群信息（短时间加载）
     */
    public ImGroup getGroupFromServerShortTime(String groupId) {
        // Sends the same parameters as getGroupFromServer, but through postShortTime.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getgroup");
        parames.put("keyId", groupId);
        return postShortTime(parames, ImGroup.class);
    }

    /**
     * 指定禁言或解除禁言
     *
     * @param groupId  群ID
     * @param memberId 成员ID
     * @param confirm  是否禁言
     */
    public ResultEx forbidspeak(String groupId, String memberId, boolean confirm) {
        // true sends "1" to mute the member and false sends "0" to lift the mute. No acting
        // account is added.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "forbidspeak");
        parames.put("groupId", groupId);
        parames.put("memberId", memberId);
        parames.put("confirm", confirm ? "1" : "0");
        return postResult(parames);
    }
}
