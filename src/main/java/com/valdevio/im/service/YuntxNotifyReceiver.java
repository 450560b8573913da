/*
 * Receives SDK push callbacks and forwards each one to the nested NotifyService as an Intent
 * carrying an opcode extra, plus a sub-type and the SDK payload for message events. The service
 * reads the opcode back in onStartCommand, initializes the SDK if it is not yet initialized, and
 * routes message payloads to IMChattingHelper by sub-type. Call events are only logged by the
 * service. Notification clicks skip the service and open MainActivity directly.
 */
package com.valdevio.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.ronglian.EC51.IMChattingHelper;
import com.valdevio.im.ronglian.EC51.SDKCoreHelper;
import com.valdevio.im.util.LogUtil;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public class YuntxNotifyReceiver extends ECNotifyReceiver {

    //服务的通知节点
    public static final String SERVICE_OPT_CODE = "service_opt_code";
    /**
     * Extra key for the message sub-type (17, 19 or 20) that dispatchOnReceiveMessage switches on.
     */
    public static final String MESSAGE_SUB_TYPE = "message_type";
    /**
     * Opcodes must stay non-zero, because receiveImp treats 0, the default for a missing extra, as
     * invalid.
     */
    public static final int EVENT_TYPE_CALL = 0x01;
    public static final int EVENT_TYPE_MESSAGE = 0x02;

    /**
     * Builds an explicit Intent aimed at NotifyService, with the opcode that receiveImp reads
     * back.
     */
    public Intent buildServiceAction(int event_type) {
        Intent notifyIntent = new Intent(getContext() ,
                NotifyService.class);
        notifyIntent.putExtra(SERVICE_OPT_CODE ,
                event_type);
        return notifyIntent;
    }

    /**
     * Message intents carry opcode 2 plus a sub-type, so the service can tell which payload type
     * to unpack.
     */
    public Intent buildMessageServiceAction(int sub_event_type) {
        Intent intent = buildServiceAction(EVENT_TYPE_MESSAGE);
        intent.putExtra(MESSAGE_SUB_TYPE , sub_event_type);
        return intent;
    }

    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
        // Sub-type 17 must match case 17 in dispatchOnReceiveMessage, and the extra key
        // "sdk_im_message" must match the key read there.
        Intent action = buildMessageServiceAction(17);
        action.putExtra("sdk_im_message", msg);
        context.startService(action);
    }

    @Override
    public void onCallArrived(Context context , Intent intent) {
        Intent action = buildServiceAction(EVENT_TYPE_CALL);
        // Copies every extra of the SDK call intent alongside opcode 1; the service currently only
        // logs this event.
        action.putExtras(intent);
        context.startService(action);
    }

    /*
    * 收到群通知
    * */
    @Override
    public void onReceiveGroupNoticeMessage(Context context , ECGroupNoticeMessage notice) {
        // Sub-type 19 makes the service read the payload back as an ECGroupNoticeMessage.
        Intent action = buildMessageServiceAction(19);
        action.putExtra("sdk_im_message" , notice);
        context.startService(action);
    }

    @Override
    public void onNotificationClicked(Context context, int notifyType, String sender) {
        LogUtil.d("ECSDK_Demo.YuntxNotifyReceiver", "onNotificationClicked"
                + " notifyType " + notifyType + " ,sender " + sender);

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; SINGLE_TOP with
        // CLEAR_TOP reuses an existing MainActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify notify) {
        // Sub-type 20 makes the service read the payload back as an ECMessageNotify.
        Intent action = buildMessageServiceAction(20);
        action.putExtra("sdk_im_message", notify);
        context.startService(action);
    }

    @Override
    public void onSoftVersion(Context context, String version, String softDesc, boolean force) {
        // Adds nothing and defers entirely to the superclass behaviour.
        super.onSoftVersion(context, version, softDesc, force);
    }

    /**
     * Started, unbound service that unpacks the intents built by the outer receiver.
     */
    public static class NotifyService extends Service {

        public static final String TAG = "NotifyService";

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind; the service is used only through
            // startService.
            return null;
        }

        /***
         *
         * 接收Intent 参数的
         * */
        private void receiveImp(Intent intent) {
            // Intent can be null here because onStartCommand passes its argument straight through.
            if(intent == null) {
                LogUtil.e(TAG, "receiveImp receiveIntent == null");
                return ;
            }
            LogUtil.i(TAG, "intent:action " + intent.getAction());

            // 服务的统一处理入口
            int receiveOptCode = intent.getIntExtra(SERVICE_OPT_CODE , 0);
            // A missing opcode reads as 0 and stops handling before SDK initialization.
            if(receiveOptCode == 0) {
                LogUtil.e(TAG, "receiveImp invalid opcode.");
                return ;
            }
            //SDK未初始化时先初始化SDK
            if(!SDKCoreHelper.isInitialized()) {
                // Initialization runs before the switch, so every dispatched event finds the SDK
                // set up.
                SDKCoreHelper.init(this);
            }
            switch (receiveOptCode) {
                case EVENT_TYPE_CALL: // CALL ：1
                    LogUtil.d(TAG, "receive call event ");
                    break;
                case EVENT_TYPE_MESSAGE: // 消息 2
                    dispatchOnReceiveMessage(intent);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            LogUtil.v(TAG,  String.format("onStartCommand flags :%d " +
                    "startId :%d intent %s", flags, startId, intent));
            // Handling happens synchronously inside onStartCommand, before the superclass result
            // is returned.
            this.receiveImp(intent);
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * 分派收到的消息
         *
         * @param intent
         */
        private void dispatchOnReceiveMessage(Intent intent) {
            if(null == intent) {
                LogUtil.e(TAG, "dispatch receive message fail.");
                return;
            }

            // A missing sub-type reads as -1, and then nothing is dispatched.
            int subType = intent.getIntExtra(MESSAGE_SUB_TYPE ,-1);
            if(subType != -1) {
                switch (subType) {
                    case 17:
                        // The payload type read here must match what the receiver stored for this
                        // sub-type, or the cast fails.
                        ECMessage message = intent.getParcelableExtra("sdk_im_message");
                        IMChattingHelper.getInstance().OnReceivedMessage(message);
                        break;
                    case 19: // 群通知
                        ECGroupNoticeMessage groupNotice = intent.getParcelableExtra(
                                "sdk_im_message");
                        IMChattingHelper.getInstance().OnReceiveGroupNoticeMessage(groupNotice);
                        break;
                    case 20: // 消息通知
                        ECMessageNotify notify = intent.getParcelableExtra(
                                "sdk_im_message");
                        IMChattingHelper.getInstance().onReceiveMessageNotify(notify);
                        break;
                    // Unknown sub-types are silently ignored.
                    default:
                        break;
                }
            }
        }

    }

}
