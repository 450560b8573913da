/*
 * Base for background services that tracks network connectivity and hands connection changes to
 * subclass hooks. It also caches the ImApplication instance and runs one AsyncTask at a time
 * through overridable hooks.
 */
package com.valdevio.im.service;

import android.app.Service;
import android.os.AsyncTask;

import com.valdevio.im.ImApplication;
import com.rj.framework.structs.ResultEx;
import com.rj.framework.util.ConnectivityChangeReceiver;
import com.rj.framework.util.SystemUtil;

/**
 *   服务基类
 */
public abstract class ServiceBase extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Seeded before the receiver is registered, so isWebConnected gives a value before the
        // first connectivity callback arrives.
        isWebConnected = SystemUtil.isNetworkAvailable(this);
        registerReceiver(connChangeReceiver, connChangeReceiver.FILTER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connChangeReceiver);
    }

    private boolean isWebConnected = false;
    public boolean isWebConnected() {
        return isWebConnected;
    }



    /**
     * 连接变动监听广播接收器
     */
    private ConnectivityChangeReceiver connChangeReceiver = new ConnectivityChangeReceiver() {
        @Override
        protected void onDisconnected() {
            // The flag is updated before the hook runs, so a subclass hook that reads
            // isWebConnected sees the new state.
            isWebConnected = false;
            onWebDisconnected();
        }

        @Override
        protected void onConnected() {
            isWebConnected = true;
            onWebConnected();
        }
    };

    /**
     * 网络断开时执行
     */
    protected abstract void onWebDisconnected();
    /**
     * 网络链接时执行
     */
    protected abstract void onWebConnected();


    public ImApplication getImApplication() {
        if(m_application==null) {
            // Cast on the first call and then cached; the application context must be an
            // ImApplication.
            m_application = (ImApplication)super.getApplicationContext();
        }
        return m_application;
    }
    private ImApplication m_application;


    /**
     * 异步执行数据请求
     */
    protected void asyncWork() {
        // Only one WorkTask runs at a time: calls made while one is pending are ignored until
        // onPostExecute or onCancelled clears the field. A subclass that overrides onPostExecute
        // without calling super blocks later asyncWork calls.
        if (workTask == null) {
            workTask = new WorkTask();
            workTask.execute();
        }
    }
    protected void cancelWork(){
        if(workTask!=null){
            // Passing true interrupts a running doInBackground. After cancellation AsyncTask calls
            // onCancelled instead of onPostExecute, and onCancelled clears the field.
            workTask.cancel(true);
        }
    }

    private WorkTask workTask;

    protected void onPreExecute(){

    }
    /**
     * Called on the AsyncTask's worker thread; the default returns an empty ResultEx.
     */
    protected ResultEx doInBackground(Object... params){
        return new ResultEx();
    }
    protected void onPostExecute(ResultEx result){
        workTask = null;
    }

    /**
     * AsyncTask 封装
     */
    public class WorkTask extends AsyncTask<Object, Void, ResultEx> {
        WorkTask(){
        }
        @Override
        protected void onPreExecute() {
            ServiceBase.this.onPreExecute();
        }

        @Override
        protected ResultEx doInBackground(Object... params) {
            return ServiceBase.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(ResultEx success) {
            ServiceBase.this.onPostExecute(success);
        }

        @Override
        protected void onCancelled() {
            ServiceBase.this.workTask = null;
        }
    }
}
