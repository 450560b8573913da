/*
 * Activity whose back key, when started with the closeAll extra set to true, needs two presses
 * within 3 seconds to exit the app; otherwise back keeps its normal behaviour.
 */
package com.valdevio.im.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valdevio.im.R;

import java.util.Date;

/**
 * 可关闭Activity
 */
public class CloseableActivity extends ActivityBase {
    public static final String PARAME_CLOSEALL = "closeAll";
    protected boolean closeAll ;
    private long lastBackTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeAll = getIntent().getBooleanExtra(PARAME_CLOSEALL,false);
    }

    /**
     * 默认退出处理事件
     */
    @Override
    protected boolean onBefaultQuit() {
        boolean result = true;
        if(closeAll) {
            long now = new Date().getTime();
            // lastBackTime starts at -1, so the first press only arms the timer. Presses at 10.0 s
            // and 11.5 s exit; presses at 10.0 s and 14.0 s only re-arm it and show the toast
            // again.
            if (now - lastBackTime < 3 * 1000) {
                Intent intent = new Intent(this, LauncherActivity.class);
                intent.putExtra("finish" ,true); //进入退出环节
                // With clear-top, when a LauncherActivity is already in the task, the activities
                // above it close and it receives the finish extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                lastBackTime = now;
                showToast(R.string.tips_more_click_quit);
            }
        }else{
            result = false;
        }
        return result;
    }
}
