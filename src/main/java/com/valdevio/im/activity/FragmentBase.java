/*
 * Base fragment that gives subclasses one dialog slot, toasts and a single background task.
 * onCreate builds the PromptUtils helper, and the application object is looked up once and cached.
 * The progress, alert and confirm methods all share one Dialog field, so each new dialog dismisses
 * the one before it. asyncWork starts a WorkTask only when none is running, and the task's three
 * callbacks forward to the fragment's overridable onPreExecute, doInBackground and onPostExecute
 * with the action code. The running-task field is cleared in onPostExecute or on cancel, which is
 * what lets the next asyncWork start.
 */
package com.valdevio.im.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dialog.DialogFactory;
import com.valdevio.im.util.PromptUtils;
import com.rj.framework.structs.ResultEx;

/**
 * Fragment基类
 */
abstract public class FragmentBase extends Fragment {
    /**
     * Created in onCreate, so it is null before the fragment has been created.
     */
    public PromptUtils promptUtils;

    /**
     * Needs an attached fragment on the first call, because it reaches the application through
     * getActivity(); later calls return the cached object.
     */
    public ImApplication getImApplication() {
        if (m_application == null) {
            m_application = (ImApplication) getActivity().getApplicationContext();
        }
        return m_application;
    }

    private ImApplication m_application = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promptUtils = new PromptUtils(getActivity());

    }

    /**
     * Holds at most one dialog: the progress, alert and confirm methods all write here and dismiss
     * whatever was here before.
     */
    private Dialog showDialog;


    /**
     * 显示加载动画
     */
    protected void showProgress(Boolean show) {
        // Hiding dismisses whatever sits in the slot, so showProgress(false) also closes an alert
        // or confirm shown after the progress dialog.
        if (show) {
            if (showDialog != null) {
                showDialog.dismiss();
            }
            showDialog = DialogFactory.creatRequestDialog(getActivity(), getString(R.string.dialog_loading_tip));
            showDialog.show();
        } else {
            if (showDialog != null) {
                showDialog.dismiss();
                showDialog = null;
            }
        }
    }

    /**
     * 提示框
     */
    protected void showAlert(String text) {
        // The alert stays in the slot after it is shown, so a later showProgress(false) or another
        // dialog will dismiss it.
        if (showDialog != null) {
            showDialog.dismiss();
        }
        showDialog = DialogFactory.buildToastDialog(getActivity(), text);
        showDialog.show();
    }

    /**
     * 提示框
     */
    protected void showAlert(int text) {
        showAlert(getString(text));
    }

    /**
     * 提示框
     */
    protected void showAlert(String text, DialogInterface.OnClickListener onClickListener) {
        if (showDialog != null) {
            showDialog.dismiss();
        }
        showDialog = DialogFactory.buildToastDialog(getActivity(), getString(R.string.dialog_title_tips), text, onClickListener);
        showDialog.show();
    }

    /**
     * 提示框
     */
    protected void showAlert(int text, DialogInterface.OnClickListener onClickListener) {
        showAlert(getString(text), onClickListener);
    }

    /**
     * 提示确认框
     */
    protected void showConfirm(String text, DialogInterface.OnClickListener onClickListener) {
        if (showDialog != null) {
            showDialog.dismiss();
        }
        showDialog = DialogFactory.buildConfirmDialog(getActivity(), getString(R.string.dialog_title_tips), text, onClickListener);
        showDialog.show();
    }

    /**
     * Toasts bypass the dialog slot and never dismiss a shown dialog.
     */
    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int stringres) {

        showToast(getString(stringres));
    }

    /**
     * 异步任务
     */
    public class WorkTask extends AsyncTask<Object, Void, ResultEx> {
        public final static int ACTION_NULL = 0;
        private int action;

        /**
         * The action code reaches all three fragment callbacks, so one subclass can tell several
         * kinds of work apart.
         */
        WorkTask(int action) {
            this.action = action;
        }


        @Override
        protected void onPreExecute() {
            FragmentBase.this.onPreExecute(action);
        }

        @Override
        protected ResultEx doInBackground(Object... params) {
            // Runs on the AsyncTask worker thread, so overrides must not touch views.
            return FragmentBase.this.doInBackground(action, params);
        }

        @Override
        protected void onPostExecute(final ResultEx result) {
            FragmentBase.this.onPostExecute(action, result);
        }


        @Override
        protected void onCancelled() {
            // AsyncTask skips onPostExecute for a cancelled task, so this is where the slot is
            // freed and the progress dialog hidden after cancelWork.
            workTask = null;
            showProgress(false);
        }
    }

    /**
     * Non-null while a task is in progress; asyncWork refuses to start another until it is
     * cleared.
     */
    private WorkTask workTask;



    protected boolean asyncWork() {
        return asyncWork(WorkTask.ACTION_NULL);
    }

    /**
     * Returns false and drops the parameters if a task is already running. For example, a second
     * call before the first finishes returns false and nothing is executed.
     */
    protected boolean asyncWork(int action, Object... parames) {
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
        // The field is not cleared here but in onCancelled, so asyncWork keeps refusing until that
        // callback has run.
        if (workTask != null) {
            workTask.cancel(true);
        }

    }

    protected void onPreExecute(int action) {
        showProgress(true);
    }

    /**
     * 后台执行方法，重写方法实现执行操作
     */
    protected ResultEx doInBackground(int action, Object... params) {
        // The default produces an empty ResultEx with no background work.
        return new ResultEx();
    }

    /**
     * 交互后执行方法
     */
    protected void onPostExecute(int action, final ResultEx result) {
        // Overrides must call this, or workTask stays set and every later asyncWork returns false.
        workTask = null;
        showProgress(false);
    }



}
