/*
 * Base activity that gives subclasses top bar wiring, a one-task-at-a-time async pipeline, dialog
 * and toast helpers, routines that check a ResultEx, and notification sound and vibration.
 * Subclasses override onPreExecute, doInBackground and onPostExecute, which receive an int action;
 * asyncWork starts a WorkTask only while workTask is null, and either the base onPostExecute or a
 * cancellation clears it again. One progress dialog and one alert dialog are tracked in fields,
 * and showing an alert first closes one of them. While the activity is resumed, a receiver waits
 * for the new-version broadcast, offers an update and aborts the broadcast so that lower-priority
 * receivers do not get it.
 */
package com.valdevio.im.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.AppVersion;
import com.valdevio.im.dataFramework.util.ImException;
import com.valdevio.im.dialog.DialogFactory;
import com.valdevio.im.util.AppUpdateUtil;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.widget.topBar.TopBarView;
import com.rj.framework.net.HttpResult;
import com.rj.framework.structs.ResultEx;
import com.rj.framework.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;

/**
 * Activity基类
 */
public abstract class ActivityBase extends FragmentActivity implements TopBarView.OnActionListener {

    /**
     * Filled lazily by getImApplication from the application context.
     */
    private ImApplication m_application;


    /**
     * Set by init only when the layout holds a TopBarView with id topbar; otherwise it stays null.
     */
    protected TopBarView tb_bopbar; //定义顶部工具条
    private ImageView userIcon;
    /**
     * Non-null while a task is running; asyncWork refuses to start a new task until the base
     * onPostExecute or WorkTask.onCancelled sets this back to null.
     */
    protected WorkTask workTask; //定义异步任务
    /**
     * Tracked so that showProgress(false) and checkCanShowDialog can dismiss the same instance
     * that was shown.
     */
    private Dialog progressDialog; //定义进度提示框
    /**
     * Holds the last alert, confirm or update dialog that was shown, so the next dialog can close
     * it.
     */
    private Dialog showDialog; //定义普通提示框

    /**
     * Receives every result after the framework handles it; onDestroy resets it to null so the
     * activity drops the listener.
     */
    private OnActivityResultListeren onActivityResultListeren; //结果保存监听
    /**
     * Time of the last sound or vibration; playVibrateAndSoundRing uses it as a 3-second throttle.
     */
    private Date lastSoundDate = null;

    /**
     * 定义结果保存监听接口
     */
    public interface OnActivityResultListeren {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * 重载Activty生成事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    }

    /**
     * 初始化
     */
    public void init() {
        // Looks up views, so it only finds them when called after setContentView; a top bar with
        // an empty title takes the activity title instead.
        View tb = findViewById(R.id.topbar);
        if (tb!=null&&tb instanceof TopBarView) {
            tb_bopbar = (TopBarView) tb;
            tb_bopbar.setOnActionListener(this);
            if (TextUtils.isEmpty(tb_bopbar.getTitle())){
                tb_bopbar.setTitle(getTitle().toString());
            }
        }
        // The back button is optional; when the layout has one, a click finishes the activity.
        View btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setOnActivityResultListeren(null);
    }

    /**
     * 获取程序
     */
    public ImApplication getImApplication() {
        // Cached after the first call; the application context of this app is its ImApplication
        // instance.
        if (m_application == null) {
            m_application = (ImApplication) getApplicationContext();
        }
        return m_application;
    }

    /**
     * 重载OnResume事件
     */
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
        //注册新版本通知接收广播
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.intavlley.im.new_appversion");
        // onReceive calls abortBroadcast, so it expects an ordered broadcast, in which this
        // priority-1 receiver runs before lower-priority ones.
        intentfilter.setPriority(1);
        BroadcastHelper.registerReceiver(this, baseReceiver, intentfilter);
    }

    /**
     * 重载OnPause事件
     */
    protected void onPause() {
        super.onPause();
        // The receiver registered in onResume is removed here, so update prompts appear only on
        // the activity in the foreground.
        MobclickAgent.onPause(this);
        //反注册新版本通知接收广播
        BroadcastHelper.unregisterReceiver(this, baseReceiver);
    }

    /**
     * 重载结果处理事件
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super, for every request code, so the listener has to filter out codes it
        // does not handle itself.
        if (onActivityResultListeren != null) {
            onActivityResultListeren.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 重载按键处理函数
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down goes first to onBefaultQuit; returning true consumes it and the activity
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (onBefaultQuit()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 默认退出处理事件
     */
    protected boolean onBefaultQuit() {
        // Returning false keeps the normal back behaviour; subclasses return true to intercept it.
        return false;
    }

    /**
     * 开始异步任务
     */
    protected boolean asyncWork() {
        // Uses ACTION_NULL (0) with no parameters.
        return asyncWork(WorkTask.ACTION_NULL);
    }

    /**
     * 开始异步任务
     *
     * @param action  当前任务动作
     * @param parames 参数
     */
    protected boolean asyncWork(int action, Object... parames) {
        // Returns false and ignores the call, parameters included, while a task is running;
        // returns true once it has started a new one.
        boolean res = false;
        if (workTask == null) {
            res = true;
            workTask = new WorkTask(action);
            workTask.execute(parames);
        }
        return res;
    }

    /**
     * 取消异步任务
     */
    protected void cancelWork() {
        if (workTask != null) {
            // After cancel, WorkTask.onCancelled runs in place of onPostExecute: it clears
            // workTask and hides the progress dialog.
            workTask.cancel(true);
        }
    }

    /**
     * 异步操作前事件
     */
    protected void onPreExecute(int action) {
        // Runs on the UI thread before the work starts; subclasses that override it without
        // calling super get no loading dialog.
        showProgress(true);
    }

    /**
     * 异步操作中
     *
     * @param action 当前动作
     * @param params 参数
     */
    protected ResultEx doInBackground(int action, Object... params) {
        // Runs on the AsyncTask worker thread; the default does nothing and returns an empty
        // ResultEx.
        return new ResultEx();
    }

    /**
     * 异步操作结束
     *
     * @param action 当前动作
     * @param result 执行结果
     */
    protected void onPostExecute(int action, ResultEx result) {
        // Subclasses that override this must call super, or workTask stays set and every later
        // asyncWork call returns false.
        workTask = null;
        showProgress(false);
    }

    /**
     * 检查旧Dialog
     */
    private boolean checkOldDialog() {
        // Tries a dismissal only when a dialog exists and the activity is not finishing; the
        // reference is cleared in both cases, and the return value tells whether a dismissal was
        // attempted.
        boolean res = (showDialog != null && !isFinishing());
        if (res) {
            try {
                showDialog.dismiss();
            } catch (Exception ex) {

            }
        }
        showDialog = null;
        return res;
    }

    /**
     * 检查当前显示状态，检查是否可以显示
     */
    private boolean checkCanShowDialog() {
        //如果loading框显示，则关闭
        if (progressDialog != null && progressDialog.isShowing()) {
            // When the progress dialog is showing it is the one closed; an open alert is closed
            // only when no progress dialog is showing. Dismissal errors are swallowed, and the
            // method returns true in every case.
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
            progressDialog = null;
        } else {
            //如果显示了提示对话框，关闭
            if (showDialog != null && showDialog.isShowing()) {
                try {
                    showDialog.dismiss();
                } catch (Exception ex) {

                }
                showDialog = null;
            }
        }
        return true;
    }

    /**
     * 显示/关闭进度提示框
     */
    protected void showProgress(Boolean show) {
        // Uses the default loading text from resources.
        showProgress(show, getString(R.string.dialog_loading_tip));
    }

    /**
     * 显示/关闭进度提示框
     */
    protected void showProgress(Boolean show, String tips) {
        // The parameter is a boxed Boolean, so passing null throws when it is unboxed here.
        if (show) {
            // A new dialog is built only when none is showing; a second showProgress(true) keeps
            // the first dialog and its text.
            if (progressDialog == null || (!progressDialog.isShowing())) {
                progressDialog = DialogFactory.creatRequestDialog(this, tips);
                progressDialog.show();
            }
        } else {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {

                    }
                }
                // The reference is dropped even when the dialog was not showing, so the next show
                // builds a fresh one.
                progressDialog = null;
            }
        }
    }

    /**
     * 显示提示框
     */
    protected void showAlert(String text) {
        showAlert(text, null);
    }

    /**
     * 显示提示框
     */
    protected void showAlert(int res) {
        showAlert(getString(res));
    }

    /**
     * 显示提示框
     */
    protected void showAlert(int res, DialogInterface.OnClickListener listener) {
        showAlert(getString(res), listener);
    }

    /**
     * 显示提示框
     */
    protected void showAlert(String text, final DialogInterface.OnClickListener listener) {
        if (checkCanShowDialog()) {
            // checkCanShowDialog first closes the progress dialog or the previous alert, then this
            // new dialog replaces the showDialog reference.
            showDialog = DialogFactory.buildToastDialog(this, getString(R.string.dialog_title_tips), text, listener);
            showDialog.show();
        }
    }

    /**
     * 显示强制性提示框
     */
    protected void showMustAlert(String text, final DialogInterface.OnClickListener listener) {
        if (checkCanShowDialog()) {
            // No click listener goes to the builder; the caller's listener is attached to
            // dismissal instead.
            showDialog = DialogFactory.buildToastDialog(this, getString(R.string.dialog_title_tips), text, null);
            // Any dismissal (OK, back, an outside touch or a later dialog closing this one)
            // calls the listener with which 0. The caller's action runs even when no button is
            // pressed.
            showDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onClick(dialog, 0);
                    }
                }
            });
            showDialog.show();
        }
    }

    /**
     * 显示确认框
     */
    protected void showConfirm(String text, DialogInterface.OnClickListener listener) {
        if (checkCanShowDialog()) {
            showDialog = DialogFactory.buildConfirmDialog(this, getString(R.string.dialog_title_tips), text, listener);
            showDialog.show();
        }
    }

    /**
     * 显示更新确认框
     */
    protected void showUpdateConfirm(String text, DialogInterface.OnClickListener listener) {
        if (checkCanShowDialog()) {
            showDialog = DialogFactory.buildUpdateConfirmDialog(this, getString(R.string.dialog_title_tips), text, listener);
            showDialog.show();
        }
    }

    /**
     * 显示Toast
     */
    protected void showToast(String message) {
        // Must run on the UI thread; the int overload below posts its work with runOnUiThread, so
        // it can be called from any thread.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在UI线程显示Toast
     */
    protected void showToast(final int stringres) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(stringres));
            }
        });

    }

    /**
     * 异步任务TASK
     */
    public class WorkTask extends AsyncTask<Object, Void, ResultEx> {
        /**
         * Default action passed by the no-argument asyncWork.
         */
        public static final int ACTION_NULL = 0;

        private int action;

        /**
         * Keeps the action so that each callback can hand it back to the activity.
         */
        WorkTask(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground.
            ActivityBase.this.onPreExecute(action);
        }

        @Override
        protected ResultEx doInBackground(Object... params) {
            // Runs on the worker thread; the activity method it calls must not touch views.
            return ActivityBase.this.doInBackground(action, params);
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            // Back on the UI thread with the result from doInBackground.
            ActivityBase.this.onPostExecute(action, result);
        }

        @Override
        protected void onCancelled() {
            // Replaces onPostExecute after a cancel, so the activity's onPostExecute is not called
            // for a cancelled task.
            ActivityBase.this.workTask = null;
            showProgress(false);
        }
    }


    public void setOnActivityResultListeren(OnActivityResultListeren onActivityResultListeren) {
        this.onActivityResultListeren = onActivityResultListeren;
    }

    public void playVibrate(){
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern: wait 100 ms, then vibrate 100 ms; a repeat index of -1 plays it once.
        vibrator.vibrate(new long[]{100, 100 }, -1); // 震动
    }

    public void soundRing() throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        MediaPlayer _mp;
        //播放系统默认通知声音
        _mp = new MediaPlayer();
        // Each call builds its own player, and the completion listener releases it; prepare is
        // synchronous, and data source or prepare failures are thrown to the caller.
        _mp.reset();
        _mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        _mp.prepare();
        _mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        _mp.start();
    }

    /**
     * 根据设置播放震动和铃声
     */
    public void playVibrateAndSoundRing(){
        Date now = new Date();
        // Plays at most once per 3000 ms: calls at 0 s, 2 s and 4 s play at 0 s and 4 s, since
        // 2000 is not over 3000 and the time only moves forward when a call passes the check.
        if (lastSoundDate == null || now.getTime() - lastSoundDate.getTime() > 3 * 1000) {
            // Needs a current account; the account settings decide whether sound, vibration or
            // both play.
            AccountSetting setting = getImApplication().getCurrentAccount().getSetting();
            try {
                if (setting.checkIsPlayVoice()) {
                    soundRing();
                }
                if (setting.checkIsPalyShock()) {
                    playVibrate();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Updated even when both settings are off or sound failed, so the throttle window
            // restarts on every call that passes the check.
            lastSoundDate = now;
        }
    }

    /**
     * 在非UI线程进行操作
     * @param runnable
     */
    public void runOnNoUiThread(Runnable runnable){
        // Hands the runnable to the application, which runs it off the UI thread.
        getImApplication().runOnNoUiThread(runnable);
    }

    public void checkError(Throwable throwable){
        ResultEx resultEx = null;
        if (throwable instanceof ImException){
            ImException imexception = (ImException)throwable;

        }
        checkResult(resultEx);
    }

    /**
     * 检查是否执行正确
     * @param result
     */
    public boolean checkResult(ResultEx result){
        // null gives the generic send-error alert; a failure with the no-network code gives a
        // toast; any other failure shows its message in an alert, or the generic alert when the
        // message is empty. Returns true only when isSuccess is true.
        boolean success = false;
        if (result == null) {
            showAlert(R.string.send_error);
        } else if (!result.isSuccess()) {
            if (result.getErrorCode() == HttpResult.ERROR_CODE_NO_NETWORK) {
                showToast(R.string.tips_no_network);
            } else {
                if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                    showAlert(result.getMsg());
                } else {
                    showAlert(R.string.send_error);
                }
            }
        } else {
            success = true;
        }
        return success;
    }

    /**
     * 检查是否执行正确
     * @param result
     */
    public boolean checkResultToast(ResultEx result){
        // Same branching as checkResult, except that failure messages appear as toasts; a null
        // result still opens an alert.
        boolean success = false;
        if (result == null) {
            showAlert(R.string.send_error);
        } else if (!result.isSuccess()) {
            if (result.getErrorCode() == HttpResult.ERROR_CODE_NO_NETWORK) {
                showToast(R.string.tips_no_network);
            } else {
                if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                    showToast(result.getMsg());
                } else {
                    showToast(R.string.send_error);
                }
            }
        } else {
            success = true;
        }
        return success;
    }

    /**
     * 检查是否执行正确，Toast错误原因
     * @param result
     * @return true表示成功
     */
    public boolean checkResultErrorToast(ResultEx result){
        // Failures with an empty message show nothing.
        return checkResultErrorToast(result,false);
    }

    /**
     * 检查是否执行正确，Toast错误原因
     * @param result
     * @param showNullTips 网络正常，但数据异常是否提示
     * @return true表示成功
     */
    public boolean checkResultErrorToast(ResultEx result, boolean showNullTips){
        // A null result returns false and shows nothing. Example: a failed result with a code
        // other than no-network, an empty message and showNullTips false shows no toast and
        // returns false.
        boolean success = false;
        if (result != null ) {
            if (!result.isSuccess()) {
                if (result.getErrorCode() == HttpResult.ERROR_CODE_NO_NETWORK) {
                    showToast(R.string.tips_no_network);
                } else {
                    if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                        showToast(result.getMsg());
                    } else {
                        if (showNullTips) {
                            showToast(R.string.send_error);
                        }
                    }
                }
            } else {
                success = true;
            }
        }
        return success;
    }

    /**
     * Empty hooks that subclasses override to handle top bar buttons and menu items.
     */
    @Override
    public void onTopbarBtnClick(int key) {

    }

    @Override
    public void onTopbarMenuItemClick(int key) {

    }

    @Override
    public void onTopbarBack() {
        // The top bar back action finishes the activity, as the btn_back view does.
        finish();
    }



    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        // Hides the keyboard only when a view has focus and is attached to a window, since the
        // token comes from that view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View localView = getCurrentFocus();
            if (localView != null && localView.getWindowToken() != null) {
                IBinder windowToken = localView.getWindowToken();
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public boolean checkNetwork(){
        return SystemUtil.isNetworkAvailable(this);
    }

    public boolean checkNetworkAndTips(){
        // Shows the no-network toast when the check fails and returns the same result.
        boolean res = checkNetwork();
        if(!res){
            showToast(R.string.tips_no_network);
        }
        return res;
    }

    private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.intavlley.im.new_appversion":{
                    // The extra must be a serialized AppVersion; it is cast and used without a
                    // null check.
                    final AppVersion appVersion = (AppVersion) intent.getSerializableExtra("com.intavlley.im.new_appversion_item");
                    showUpdateConfirm(getString(R.string.tips_has_new_version, appVersion.getVersion()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download starts only when the dialog calls this listener.
                            AppUpdateUtil.getInstance().downloadNewVersion(appVersion);
                        }
                    });
                    // Stops lower-priority receivers of this ordered broadcast from also showing
                    // an update prompt.
                    abortBroadcast();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
