/*
 * Base for edit screens that asks before leaving: the hardware back key and the top bar back both
 * go through checkEdit, which finishes at once when edited is false and otherwise shows a quit
 * confirmation first.
 */
package com.valdevio.im.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valdevio.im.R;

/**
 * 所有编辑页面的基类，如果页面需要自动判断是否退出编辑的功能，可选择从此类继承
 */
public abstract class EditActivityBase extends ImActivityBase {

    /**
     * 在onKeyDown方法中监听返回键的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // 默认监听用户按下返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            checkEdit();
            // Returning true consumes the back press, so default handling cannot close the page
            // before the check.
            result = true;
        } else {    // 如果是其它按键，则进行默认按键处理
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 检查是否用编辑过内容，如果编辑过，提示用户是否退出编辑页面
     */
    public void checkEdit() {
        if (isEdited()) {
            showConfirm(getString(R.string.tips_edit_quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The page finishes only from the confirmation's listener.
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 页面是否被编辑过
     */
    protected boolean edited = false;

    /**
     * 页面是否被编辑过
     */
    public boolean isEdited() {
        return edited;
    }

    /**
     * 重载topbar的返回请求，判断是否被编辑过
     */
    @Override
    public void onTopbarBack() {
        checkEdit();
    }
}
