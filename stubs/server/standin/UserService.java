package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): appservice/userservice.ashx, the accounts.
 * Accounts log in by login name, mobile or e-mail with the password, or
 * with a code sent for "login"; the verification codes are those of Store.sendCode.
 */
public class UserService extends Service {
    /** The chat settings (SettingItem JSON), by owner account and chat target. */
    private final Map<String, JsonObject> chatSettings = new LinkedHashMap<>();

    public UserService(Store store) {
        super(store);
        mode("login", this::login);
        mode("regist", r -> regist(r, true));
        mode("registnocode", r -> regist(r, false));
        mode("checkaccount", r -> store.findLogin(r.get("account").trim()) == null
                ? Reply.ok() : Reply.fail("This account is already registered."));
        mode("sendcode", this::sendCode);
        mode("checkcode", r -> store.checkCode(r.get("account").trim(), r.get("code"))
                ? Reply.ok() : Reply.fail("Wrong verification code."));
        mode("setpassword", this::setPassword);
        mode("changepassword", this::changePassword);
        mode("setmobild", r -> setAddress(r, false));
        mode("setemail", r -> setAddress(r, true));
        mode("getuser", r -> store.account(r.get("accountid")));
        mode("getmyself", r -> store.account(r.get("accountId")));
        mode("saveusersetting", this::saveUserSetting);
        mode("loadsetting", this::loadSetting);
        mode("savesetting", this::saveSetting);
        new FriendModes(this);
        ProfileModes.register(this);
        new OrganizationModes(this, store);
        MeetingModes.register(this);
        AppMsgModes.registerReading(this);
        new NewsModes(this, store);
    }

    /** type 0: the password (or the token of a code login); type 1: a code sent for "login". */
    private Object login(Request r) {
        JsonObject latest = store.object("AppVersion");
        if (latest != null && r.getInt("androidVer", Integer.MAX_VALUE) < latest.get("MustUpdateVersion").getAsInt()) {
            return Reply.with(Reply.fail(10000, "This version of the app is too old: please install the new one."), "appVer", latest);
        }
        String name = r.get("account").trim();
        Account a = store.findLogin(name);
        boolean byCode = r.getInt("type", 0) == 1;
        if (a == null) {
            return Reply.fail("No account has this name, mobile number or e-mail address.");
        }
        if (byCode) {
            if (!store.checkCode(name, r.get("password"), "login")) {
                return Reply.fail("Wrong verification code.");
            }
            store.useCode(name);
            a.token = Store.newId();
        } else if (!a.checkPassword(r.get("password"))) {
            return Reply.fail("Wrong password.");
        }
        JsonObject item = Reply.object(a);
        if (byCode) {
            item.addProperty("Password", a.token);
        }
        JsonObject reply = Reply.ok(item);
        reply.add("setting", Reply.json(a.setting));
        reply.add("appVer", latest);
        return reply;
    }

    private Object regist(Request r, boolean withCode) {
        String name = r.get("account").trim();
        if (name.isEmpty() || r.get("password").isEmpty()) {
            return Reply.fail("Enter the account and the password.");
        }
        if (store.findLogin(name) != null) {
            return Reply.fail("This account is already registered.");
        }
        if (withCode) {
            if (!store.checkCode(name, r.get("code"), "regist")) {
                return Reply.fail("Wrong verification code.");
            }
            store.useCode(name);
        }
        Account a = store.newAccount();
        a.Account = name;
        if ("email".equalsIgnoreCase(r.get("type"))) {
            a.Email = name;
        } else {
            a.Mobile = name;
        }
        a.Name = r.get("name");
        a.Country = r.get("country");
        a.password = r.get("password");
        a.IsTrue = withCode ? 1 : 0;
        if (r.has("file")) {
            store.setHead(a, Base64.getMimeDecoder().decode(r.get("file")));
        }
        return Reply.ok();
    }

    /** type is the purpose: regist, login, findpassword, checkonly, changenumber or normal. */
    private Object sendCode(Request r) {
        String address = r.get("account").trim();
        String purpose = r.get("type");
        if (address.isEmpty()) {
            return Reply.fail("Enter a mobile number or an e-mail address.");
        }
        boolean registered = store.findLogin(address) != null;
        if (registered && ("regist".equals(purpose) || "changenumber".equals(purpose))) {
            return Reply.fail("This account is already registered.");
        }
        if (!registered && ("login".equals(purpose) || "findpassword".equals(purpose) || "normal".equals(purpose))) {
            return Reply.fail("No account has this mobile number or e-mail address.");
        }
        store.sendCode(address, purpose);
        return Reply.ok();
    }

    /** Sets a new password with a code sent for findpassword or normal. */
    private Object setPassword(Request r) {
        String name = r.get("account").trim();
        Account a = store.findLogin(name);
        if (a == null) {
            return Reply.fail("No account has this mobile number or e-mail address.");
        }
        if (!store.checkCode(name, r.get("code"), "findpassword", "normal")) {
            return Reply.fail("Wrong verification code.");
        }
        if (r.get("password").isEmpty()) {
            return Reply.fail("Enter the new password.");
        }
        store.useCode(name);
        a.password = r.get("password");
        return Reply.ok();
    }

    private Object changePassword(Request r) {
        Account a = store.account(r.get("accountId"));
        if (a == null || !a.checkPassword(r.get("oldpassword"))) {
            return Reply.fail("Wrong password.");
        }
        if (r.get("newpassword").isEmpty()) {
            return Reply.fail("Enter the new password.");
        }
        a.password = r.get("newpassword");
        return Reply.ok();
    }

    /** setemail / setmobild: the password, and a code sent to the new address for changenumber. */
    private Object setAddress(Request r, boolean email) {
        Account a = store.account(r.get("accountId"));
        String address = r.get(email ? "email" : "mobile").trim();
        if (a == null || !a.checkPassword(r.get("password"))) {
            return Reply.fail("Wrong password.");
        }
        Account owner = store.findLogin(address);
        if (address.isEmpty() || owner != null && owner != a) {
            return Reply.fail("This account is already registered.");
        }
        if (!store.checkCode(address, r.get("code"), "changenumber")) {
            return Reply.fail("Wrong verification code.");
        }
        store.useCode(address);
        String old = email ? a.Email : a.Mobile;
        if (a.Account.equalsIgnoreCase(old)) {
            a.Account = address;
        }
        if (email) {
            a.Email = address;
        } else {
            a.Mobile = address;
        }
        return Reply.ok(a);
    }

    /** Takes every AccountSetting field that was sent (KeyId names the account). */
    private Object saveUserSetting(Request r) throws IllegalAccessException {
        Account a = store.account(r.get("KeyId"));
        if (a == null) {
            return Reply.fail("Unknown account.");
        }
        for (Field field : AccountSetting.class.getFields()) {
            if (!field.getName().equals("KeyId") && r.has(field.getName())) {
                if (field.getType() == int.class) {
                    field.setInt(a.setting, r.getInt(field.getName(), field.getInt(a.setting)));
                } else {
                    field.set(a.setting, r.get(field.getName()));
                }
            }
        }
        return Reply.ok(a.setting);
    }

    private Object loadSetting(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject item : chatSettings.values()) {
            if (item.get("parentId").getAsString().equals(r.get("accountId"))) {
                list.add(item);
            }
        }
        return list;
    }

    /** Upserts the setting of a chat (targetId) for its owner (parentId). */
    private Object saveSetting(Request r) {
        if (store.account(r.get("parentId")) == null) {
            return Reply.fail("Unknown account.");
        }
        JsonObject item = new JsonObject();
        item.addProperty("parentId", r.get("parentId"));
        item.addProperty("targerId", r.get("targetId"));
        item.addProperty("setting", r.get("setting"));
        item.addProperty("settingType", r.getInt("settingType", 0));
        chatSettings.put(r.get("parentId") + "\n" + r.get("targetId"), item);
        return Reply.ok();
    }
}
