/*
 * Carries one account's login to the relay as HTTP form posts with JSON replies: run() logs in,
 * then long-polls events that deliver() turns into messages and group notices, while send, upload,
 * groupMembers and personInfo run one at a time on the single work thread that execute() feeds.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyJoinGroupMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Part of the IM SDK stand-in: one login of an account at the IM relay of the stand-in server,
 * reached over HTTP at the relay's own address (the JVM's proxy setting brings it to the server).
 * <p>
 * Two daemon threads: the poll thread logs in (again every 3 s while the relay can't be reached),
 * then long-polls the account's events; the first poll after the login is the offline batch. The
 * work thread runs sends, uploads and queries one at a time, in the order they were asked for.
 * Whatever reaches the app is posted to the main thread, and dropped there once this session is
 * no longer the current one (logout, release, or a new login); the events it took from the relay
 * still reach the app while the account stays logged in (a new login of the same account).
 */
final class RelaySession implements Runnable {

    private static final String RELAY = "http://imcloud.vendor.example/relay/";
    private static final int POLL_WAIT = 10000;
    private static final int RETRY_DELAY = 3000;
    private static final int TIMEOUT = 15000;

    final String account;
    final ECChatManager chatManager = new ECChatManager(this);
    final ECGroupManager groupManager = new ECGroupManager(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ECDevice-work");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Thread poller = new Thread(this, "ECDevice-poll");
    private volatile boolean stopped;
    private volatile boolean ended;
    private volatile HttpURLConnection polling;
    /** The relay's id for this login (a later login of the account on another device ends it). */
    private volatile String session;

    RelaySession(String account) {
        this.account = account;
        poller.setDaemon(true);
    }

    void start() {
        poller.start();
    }

    /**
     * True once the relay has refused this login, or logout has stopped it.
     */
    boolean isEnded() {
        return ended || stopped;
    }

    /**
     * Stops polling (aborting a poll the relay holds open) and logs the account out at the relay
     * after the sends already queued.
     */
    void stop() {
        stopped = true;
        HttpURLConnection connection = polling;
        if (connection != null) {
            connection.disconnect();
        }
        poller.interrupt();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postForm("logout", "account", account, "session", session);
                } catch (IOException | JSONException e) {
                    // Nothing is delivered to this login any more, whatever the relay keeps.
                }
            }
        });
        worker.shutdown();
    }

    void execute(Runnable work) {
        worker.execute(work);
    }

    /**
     * Runs the callback on the main thread if this session is still the current one then.
     */
    void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ECDevice.isCurrent(RelaySession.this)) {
                    callback.run();
                }
            }
        });
    }

    private void reportState(final ECDevice.ECConnectState state, final ECError error) {
        post(new Runnable() {
            @Override
            public void run() {
                ECDevice.reportConnectState(state, error);
            }
        });
    }

    @Override
    public void run() {
        reportState(ECDevice.ECConnectState.CONNECTING, null);
        boolean loggedIn = false;
        boolean offline = true;
        while (!stopped) {
            try {
                if (!loggedIn) {
                    JSONObject reply = postForm("login", "account", account);
                    // A refused login ends the poll thread for good, unlike an unreachable relay,
                    // whose IOException is retried after RETRY_DELAY ms.
                    if (!reply.optBoolean("success")) {
                        ended = true;
                        reportState(ECDevice.ECConnectState.CONNECT_FAILED, result(reply));
                        return;
                    }
                    session = reply.optString("session", null);
                    loggedIn = true;
                    reportState(ECDevice.ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS, null));
                }
                // The first poll asks for wait=0 so the offline batch comes at once; later polls
                // let the relay hold the request up to POLL_WAIT ms, so the read timeout is
                // TIMEOUT + POLL_WAIT, 25000 ms.
                HttpURLConnection connection = open("poll?account=" + encode(account) + "&session=" + encode(session)
                        + "&wait=" + (offline ? 0 : POLL_WAIT), TIMEOUT + POLL_WAIT);
                polling = connection;
                Object events = new JSONTokener(read(connection, null, null)).nextValue();
                polling = null;
                if (!(events instanceof JSONArray)) {
                    // The relay no longer holds this login: the account logged in elsewhere.
                    ended = true;
                    reportState(ECDevice.ECConnectState.KICKED_OFF, result((JSONObject) events));
                    return;
                }
                deliver((JSONArray) events, offline);
                offline = false;
            } catch (IOException | JSONException e) {
                polling = null;
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private void deliver(JSONArray events, final boolean offline) throws JSONException {
        final List<ECMessage> messages = new ArrayList<ECMessage>();
        final List<ECGroupNoticeMessage> notices = new ArrayList<ECGroupNoticeMessage>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if ("groupNotice".equals(event.optString("kind"))) {
                notices.add(toNotice(event));
            } else {
                messages.add(toMessage(event));
            }
        }
        // An empty offline batch is still posted, so the listener hears the count and completion
        // after each login; an empty live poll posts nothing.
        if (!offline && events.length() == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener listener = ECDevice.getOnChatReceiveListener();
                if (listener == null || !ECDevice.isLoggedIn(account)) {
                    return;
                }
                if (offline) {
                    listener.onOfflineMessageCount(messages.size());
                    int wanted = listener.onGetOfflineMessage();
                    List<ECMessage> batch = messages;
                    // With 10 messages and onGetOfflineMessage giving 3, messages 7 to 9 are
                    // passed; -1 or any value of 10 or more passes all 10.
                    if (wanted >= 0 && wanted < messages.size()) {
                        // The newest ones are kept.
                        batch = new ArrayList<ECMessage>(messages.subList(messages.size() - wanted, messages.size()));
                    }
                    listener.onReceiveOfflineMessage(batch);
                    listener.onReceiveOfflineMessageCompletion();
                } else {
                    for (ECMessage message : messages) {
                        listener.OnReceivedMessage(message);
                    }
                }
                for (ECGroupNoticeMessage notice : notices) {
                    listener.OnReceiveGroupNoticeMessage(notice);
                }
            }
        });
    }

    private static ECMessage toMessage(JSONObject event) {
        ECMessage.Type type = ECMessage.Type.valueOf(event.optString("type", "TXT"));
        ECMessage message = ECMessage.createECMessage(type);
        message.setMsgId(string(event, "msgId"));
        message.setForm(string(event, "from"));
        message.setTo(string(event, "to"));
        message.setSessionId(string(event, "sessionId"));
        message.setMsgTime(event.optLong("msgTime", System.currentTimeMillis()));
        message.setUserData(string(event, "userData"));
        message.setDirection(ECMessage.Direction.RECEIVE);
        message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
        if (type == ECMessage.Type.TXT) {
            message.setBody(new ECTextMessageBody(string(event, "text")));
            return message;
        }
        ECFileMessageBody body;
        if (type == ECMessage.Type.IMAGE) {
            body = new ECImageMessageBody();
        } else if (type == ECMessage.Type.VOICE) {
            body = new ECVoiceMessageBody(null, event.optInt("duration"));
        } else {
            body = new ECFileMessageBody();
        }
        body.setRemoteUrl(string(event, "remoteUrl"));
        body.setFileName(string(event, "fileName"));
        body.setFileExt(string(event, "fileExt"));
        message.setBody(body);
        return message;
    }

    private static ECGroupNoticeMessage toNotice(JSONObject event) {
        ECGroupNoticeMessage notice;
        switch (ECGroupNoticeMessage.ECGroupMessageType.valueOf(event.optString("noticeType"))) {
            case INVITE:
                notice = new ECInviterMsg();
                break;
            case JOIN:
                notice = new ECJoinGroupMsg();
                break;
            case QUIT:
                notice = new ECQuitGroupMsg();
                break;
            case REMOVE_MEMBER:
                notice = new ECRemoveMemberMsg();
                break;
            case REPLY_INVITE:
                notice = new ECReplyInviteGroupMsg();
                break;
            case REPLY_JOIN:
                notice = new ECReplyJoinGroupMsg();
                break;
            default:
                notice = new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.DISMISS);
                break;
        }
        notice.setMsgId(string(event, "msgId"));
        notice.setGroupId(string(event, "groupId"));
        notice.setGroupName(string(event, "groupName"));
        notice.setMember(string(event, "member"));
        notice.setNickName(string(event, "nickName"));
        notice.setDateCreated(event.optLong("dateCreated", System.currentTimeMillis()));
        return notice;
    }

    /**
     * Uploads a file body's local file unless it already has its URL, then hands the message to
     * the relay.
     */
    ECError send(ECMessage message) {
        ECMessageBody body = message.getBody();
        String text = null;
        String duration = null;
        ECFileMessageBody file = null;
        try {
            if (body instanceof ECTextMessageBody) {
                text = ((ECTextMessageBody) body).getMessage();
            } else if (body instanceof ECFileMessageBody) {
                file = (ECFileMessageBody) body;
                if (file.getRemoteUrl() == null) {
                    file.setRemoteUrl(upload(file.getLocalUrl()));
                }
                if (body instanceof ECVoiceMessageBody) {
                    duration = String.valueOf(((ECVoiceMessageBody) body).getDuration());
                }
            } else {
                return new ECError(ECError.FAILED, "a message without a body");
            }
            return result(postForm("send", "msgId", message.getMsgId(), "from", message.getForm(),
                    "to", message.getTo(), "type", message.getType().name(), "text", text,
                    "userData", message.getUserData(),
                    "remoteUrl", file != null ? file.getRemoteUrl() : null,
                    "fileName", file != null ? file.getFileName() : null,
                    "fileExt", file != null ? file.getFileExt() : null,
                    "duration", duration, "msgTime", String.valueOf(message.getMsgTime())));
        } catch (IOException | JSONException e) {
            return new ECError(ECError.FAILED, e.toString());
        }
    }

    private String upload(String path) throws IOException, JSONException {
        if (path == null) {
            throw new FileNotFoundException("a file body without a file");
        }
        File file = new File(path);
        JSONObject reply = new JSONObject(read(open("file?name=" + encode(file.getName()), TIMEOUT),
                "application/octet-stream", Files.readAllBytes(file.toPath())));
        if (!reply.optBoolean("success")) {
            throw new IOException("upload refused: " + reply.optString("msg"));
        }
        return reply.getString("url");
    }

    List<ECGroupMember> groupMembers(String groupId) throws IOException, JSONException {
        JSONArray members = new JSONArray(read(open("groupmembers?groupId=" + encode(groupId), TIMEOUT), null, null));
        List<ECGroupMember> list = new ArrayList<ECGroupMember>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            list.add(new ECGroupMember(string(member, "voipAccount"), member.optBoolean("ban")));
        }
        return list;
    }

    /**
     * The profile's version number as the relay gives it back.
     */
    int personInfo(PersonInfo info) throws IOException, JSONException {
        JSONObject reply = postForm("personinfo", "account", account, "nickName", info.getNickName(),
                "sex", info.getSex() != null ? info.getSex().name() : null, "birth", info.getBirth(),
                "sign", info.getSign());
        ECError error = result(reply);
        if (error.errorCode != ECError.SUCCESS) {
            throw new IOException("profile refused: " + error.errorMsg);
        }
        return reply.optInt("version");
    }

    private static ECError result(JSONObject reply) {
        if (reply.optBoolean("success")) {
            return new ECError(ECError.SUCCESS, null);
        }
        return new ECError(reply.optInt("errorCode", ECError.FAILED), reply.optString("msg"));
    }

    private static String string(JSONObject object, String name) {
        // A missing or JSON null field gives null instead of optString's fallback text.
        return object.isNull(name) ? null : object.optString(name);
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value != null ? value : "", "UTF-8");
    }

    /**
     * Posts a form of name, value pairs; a null value is left out.
     */
    private JSONObject postForm(String path, String... fields) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        // Fields are read as name, value pairs: ("a", "1", "b", null) gives "a=1", and a last name
        // without its value is dropped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=').append(encode(fields[i + 1]));
            }
        }
        return new JSONObject(read(open(path, TIMEOUT), "application/x-www-form-urlencoded",
                form.toString().getBytes("UTF-8")));
    }

    private static HttpURLConnection open(String path, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RELAY + path).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /**
     * Sends the body, if any, as a POST and gives back the reply's text.
     */
    private static String read(HttpURLConnection connection, String contentType, byte[] body) throws IOException {
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, count);
            }
            return reply.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
