/*
 * Builds and sends the account-side requests to the app service: reading user and friend data,
 * friend search and add/delete, invitations, profile changes, settings, password handling,
 * registration and login. Each method starts from getBaseParame(), puts the server operation name
 * under "mode", adds its arguments as strings, and passes the map to post or postResult. post
 * returns a data model such as ImAccount or ImAccountList. postResult returns a ResultEx or a
 * typed result such as LoginResult. The two image uploads also pass the upload URL from Config and
 * a map of files. Registration instead sends the head image as a string inside the ordinary
 * parameters. The class declares no fields of its own.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dataFramework.model.queryResult.AccountResult;
import com.valdevio.im.dataFramework.model.queryResult.BackgroundResult;
import com.valdevio.im.dataFramework.model.queryResult.LoginResult;
import com.valdevio.im.dataFramework.model.queryResult.SettingResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.util.ImageLoadUtils;
import com.rj.framework.exception.NetWorkException;
import com.rj.framework.structs.ResultEx;
import com.rj.framework.util.DrawableUtil;
import com.rj.framework.util.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImAccountWebService extends WebServiceBase {
    /**
     * Sets the base class's service path from Config. The upload methods pass their own URL
     * explicitly.
     */
    public ImAccountWebService() {
        setServicePath(Config.getAppServicePath());
    }

    /**
     * 从服务端获取用户信息
     */
    public ImAccount getUserFromService(String keyid) {
        // Requests the account with the given id through post, which turns the response into an
        // ImAccount rather than a ResultEx.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getuser");
        parames.put("accountid", keyid);
        return post(parames, ImAccount.class);
    }

    /**
     * 从服务端获取用户信息
     */
    public ImAccount getUserFromServiceShortTime(String keyid) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getuser");
        parames.put("accountid", keyid);
        return post(parames, ImAccount.class);
    }

    /**
     * 从服务端获取好友信息集
     */
    public ImAccountList getFriendsFromService(String accountId) {
        // Returns the friend list of accountId as an ImAccountList built by post.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "myfriends");
        parames.put("accountid", accountId);
        return post(parames, ImAccountList.class);
    }

    /**
     * 好友搜索，调用web服务
     *
     * @param keywork 关键词
     * @param start   起始条数
     * @param size    结束条数
     * @return 查询结果列表
     */
    public ImAccountList searchFriendFromService(String keywork, int start, int size, String type, String accountId) throws NetWorkException {
        // This is the only method here that declares NetWorkException, so callers must allow for
        // it. start and size are sent as decimal strings, for example start 0 and size 20 become
        // "0" and "20".
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "finduser");
        parames.put("type", type);
        parames.put("accountId", accountId);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        parames.put("keyword", keywork);
        return post(parames, ImAccountList.class);
    }

    /**
     * 向服务端添加好友
     */
    public ResultEx addFriendFromService(String myid, String toid, String message, String addType) {
        // The acting user goes under "accountid" and the target under "toid". The outcome comes
        // back as a plain ResultEx.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "addfriend");
        parames.put("accountid", myid);
        parames.put("toid", toid);
        parames.put("frommessage", message);
        parames.put("addtype", addType);
        return postResult(parames);
    }

    /**
     * 在服务端删除好友
     */
    public ResultEx deleteFriendFromService(String myid, String friendid) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "deletefriend");
        parames.put("accountid", myid);
        parames.put("friendid", friendid);
        return postResult(parames);
    }

    /**
     * 上传图片到服务端
     */
    public ResultEx uploadHeadToService(String myid, File file) {
        // Head images go to the image upload URL, not the service path. The file is sent under the
        // key "file" next to the usual parameters.
        String url = Config.getImageUploadPath();

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "head");
        parames.put("accountid", myid);
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);

        return postResult(url, parames, files, ResultEx.class);
    }

    /**
     * 上传背景图到服务端
     */
    public BackgroundResult uploadBackgroundToService(File file, String accountId) {
        // Same upload path and "file" key as uploadHeadToService, but the response is read as a
        // BackgroundResult.
        String url = Config.getImageUploadPath();

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "backgroundimage");
        parames.put("accountid", accountId);
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);

        return postResult(url, parames, files, BackgroundResult.class);
    }

    /**
     * 邀请通讯录好友
     *
     * @param keyid   联系人手机号或Email
     * @param type    本地为邮箱邀请(email)或手机号邀请(phone)
     * @param message 邀请信息
     * @return 查询结果
     */
    public ResultEx inviteFromService(String keyid, String type, String message) {
        // No account id is added here. The request carries only the contact key, the invite type
        // and the message.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "invite");
        parames.put("type", type);
        parames.put("tomessage", message);
        parames.put("keyid", keyid);
        return postResult(parames);
    }

    /**
     * 根据通讯录手机号搜索联系人
     *
     * @param phones 联系人手机号
     * @return 查询结果
     */
    public ImAccountList searchPhoneFromService(List<String> phones) {
        // Joins the numbers into one comma-separated value. For example ["138", "139"] becomes
        // "138,", then "138,139,".
        StringBuilder sb = new StringBuilder();
        for (String value : phones) {
            sb.append(value).append(",");
        }

        // Drops the trailing comma, so "138,139," becomes "138,139". The length check lets an
        // empty list send an empty string instead of failing. A null list throws
        // NullPointerException in the loop above.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "searchphone");
        parames.put("phones", sb.toString());
        return post(parames, ImAccountList.class);
    }

    /**
     * 上传签名到服务端
     */
    public ResultEx changeSignatureToService(String signature, String accountId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "setsignature");
        parames.put("signature", signature);
        parames.put("accountId", accountId);

        return postResult(parames);
    }

    /**
     * 上传Email到服务端
     */
    public AccountResult changeEmailToService(String email, String pwd, String code, String accountId) {
        // Sends the new email together with the password and a code, and reads the response as an
        // AccountResult.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "setemail");
        parames.put("accountId", accountId);
        parames.put("email", email);
        parames.put("password", pwd);
        parames.put("code", code);

        return postResult(parames, AccountResult.class);
    }

    /**
     * 上传手机号码到服务端
     */
    public AccountResult changeMobileToService(String mobile, String pwd, String code, String accountId) {
        // Same pattern as changeEmailToService, but with the mobile number under "mobile". Keep
        // the exact "mode" string, since it is the operation name the server receives.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "setmobild");
        parames.put("accountId", accountId);
        parames.put("mobile", mobile);
        parames.put("password", pwd);
        parames.put("code", code);

        return postResult(parames, AccountResult.class);
    }

    /**
     * 从服务端获取自己的信息
     */
    public ImAccount getCurrentAccountFromService(String accountId) {
        // Fetches the caller's own account as an ImAccount, using a different operation name from
        // getUserFromService.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getmyself");
        parames.put("accountId", accountId);

        return post(parames, ImAccount.class);
    }

    /**
     * 上传设置到服务端
     */
    public SettingResult saveSettingToService(AccountSetting setting, String accountId) {
        // Every setting value is sent as its String.valueOf form. The account id goes under
        // "KeyId", unlike the "accountId" key used elsewhere.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "saveusersetting");
        parames.put("KeyId", accountId);
        parames.put("PlayVoice", String.valueOf(setting.getPlayVoice())); //声音
        parames.put("PlayShock", String.valueOf(setting.getPlayShock())); //震动
        parames.put("FindNotes", String.valueOf(setting.getFindNotes())); //能否通过手机号或者Email查找到该用户
        parames.put("IsPrivate", String.valueOf(setting.getIsPrivate())); //是否私密不保存对话历史记录
        parames.put("IsNotify", String.valueOf(setting.getIsNotify()));   //是否开启消息推送
        parames.put("CanJoin", String.valueOf(setting.getCanJoin()));     //能被搜索到
        parames.put("ShowPersionInfo", String.valueOf(setting.getShowPersionInfo()));// 显示个人信息
        parames.put("ShowMobile", String.valueOf(setting.getShowMobile())); //显示手机号
        parames.put("ShowEmail", String.valueOf(setting.getShowEmail()));   //显示Email
        parames.put("ShowOrg", String.valueOf(setting.getShowOrg()));       //显示组织信息
        parames.put("ShowCompany", String.valueOf(setting.getShowCompany())); //显示公司信息
        parames.put("ShowBusiness", String.valueOf(setting.getShowBusiness())); //显示商机
        parames.put("ShowDemand", String.valueOf(setting.getShowDemand()));   //显示需求
        parames.put("ShowProduct", String.valueOf(setting.getShowProduct())); //显示产品
        parames.put("ShowWork", String.valueOf(setting.getShowWork()));       //显示工作
        parames.put("ShowEducation", String.valueOf(setting.getShowEducation())); //显示教育背景
        parames.put("ShowPhilanthropy", String.valueOf(setting.getShowPhilanthropy())); //显示公益

        // These two settings are sent like the ones above.
        parames.put("AllowShowMyInfo", String.valueOf(setting.getAllowShowMyInfo()));
        parames.put("MemberTalk", String.valueOf(setting.getMemberTalk()));
        return postResult(parames, SettingResult.class);
    }

    /**
     * 修改密码
     */
    public ResultEx changePassword(String accountId, String oldPwd, String newPwd) {
        // Both the old and the new password are sent, and the result is a plain ResultEx.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "changepassword");
        parames.put("accountId", accountId);
        parames.put("oldpassword", oldPwd);
        parames.put("newpassword", newPwd);
        return postResult(parames);
    }

    /**
     * 传账号信息到服务器 注册
     */
    public LoginResult register(String account, String pwd, String name, String country, String type, String code, final String fileName) {
        // Registration with a verification code. The account, password, name, country and type are
        // all sent as given.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "regist");
        parames.put("code", code);
        parames.put("type", type);
        parames.put("account", account);
        parames.put("password", pwd);
        parames.put("name", name);
        parames.put("country", country);

        // 头像
        File file = new File(fileName);
        if (file.exists()) {
            // Scales the image to ImageLoadUtils.HeadImageSize in both dimensions and gets a
            // string back. When that string is null the head image is left out, and registration
            // still goes ahead.
            String fileContent = DrawableUtil.getInstance().zoomAndCompress64(fileName, ImageLoadUtils.HeadImageSize, ImageLoadUtils.HeadImageSize, 80);
            if (fileContent != null) {
                parames.put("file", fileContent);
            }
        }

        return postResult(parames, LoginResult.class);
    }

    /**
     * 检查账号是否存在
     */
    public ResultEx checkAccount(String account) {
        // Asks the server about an account name and returns the plain ResultEx.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "checkaccount");
        parames.put("account", account);
        return postResult(parames);
    }

    /**
     * 传账号信息到服务器 注册
     */
    public LoginResult registerNoCode(String account, String pwd, String name, String country, String type, final String fileName) {
        // Same as register, but uses a different operation name and sends no "code" entry. The
        // head image is handled the same way.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "registnocode");
        parames.put("type", type);
        parames.put("account", account);
        parames.put("password", pwd);
        parames.put("name", name);
        parames.put("country", country);

        // 头像
        File file = new File(fileName);
        if (file.exists()) {
            String fileContent = DrawableUtil.getInstance().zoomAndCompress64(fileName, ImageLoadUtils.HeadImageSize, ImageLoadUtils.HeadImageSize, 80);
            if (fileContent != null) {
                parames.put("file", fileContent);
            }
        }

        return postResult(parames, LoginResult.class);
    }

    /**
     * 传账号信息到服务器 登录
     */
    public LoginResult login(String account, String pwd, int type) {
        // The "type" integer and the app's version code are sent as decimal strings. The version
        // code comes from SystemUtil using the AppManager context.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "login");
        parames.put("account", account);
        parames.put("password", pwd);
        parames.put("type", String.valueOf(type));
        parames.put("androidVer", String.valueOf(SystemUtil.getVersionCode(AppManager.getContext())));
        LoginResult result = postResult(parames, LoginResult.class);

        // On success, the setting returned next to the account is copied onto that account, so
        // callers get one object that carries its own settings. A null result or a failed result
        // is returned unchanged.
        if (result != null && result.isSuccess()) {
            result.getItem().setSetting(result.getSetting());
        }

        return result;
    }

    /**
     * 重置密码
     */
    public ResultEx resetPassword(String account, String codetype, String code, String passsword) {
        // Resets the password for the account, using a code whose kind is given by codetype.
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "setpassword");
        parames.put("account", account);
        parames.put("codetype", codetype);
        parames.put("code", code);
        parames.put("password", passsword);
        return postResult(parames);
    }


    /**
     * Sends true as "1" and false as "0" under "setname". The account is identified under "userId"
     * here.
     */
    public ResultEx setNameStateToServer(boolean state, String accountId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "updatesetname");
        parames.put("userId", accountId);
        parames.put("setname", state ? "1" : "0");
        return postResult(parames);
    }
}
