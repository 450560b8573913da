/*
 * Same chat-like input screen built on RefreshListActivityBase2 with its own layout. init wires
 * the bar's actions to this activity. Touching the list calls onListTouch without consuming the
 * touch, and onSend hands the bar's current text to sendComment for the subclass to post.
 */
package com.valdevio.im.activity;

import android.view.MotionEvent;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.widget.tieba.TiebaChatBarView;
import com.lantavel.utils.EmoticonUtil2;

/**
 * 相当于聊天界面
 */
public abstract class InputRefreshListActivityBase2 extends RefreshListActivityBase2 implements TiebaChatBarView.OnActionListener{

    protected TiebaChatBarView keyBoardBar;

    @Override
    protected void setContentView() {
        // The layout must contain a TiebaChatBarView with id kv_bar.
        setContentView(R.layout.activity_input_refresh_list);
    }


    @Override
    public void init() {
        super.init();
        keyBoardBar = (TiebaChatBarView) findViewById(R.id.kv_bar);

        keyBoardBar.setOnActionListener(this);
        keyBoardBar.setBuilder(EmoticonUtil2.getBuilder(this));


        lv_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onListTouch();
                // Returns false so the list still scrolls and handles the touch itself.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bar is released after the parent's teardown.
        keyBoardBar.destroy();
    }




    public void onListTouch(){

    }


    public abstract void sendComment(String text);


    @Override
    public void onSend() {
        // The text is passed as is, including an empty string, and the edit box is not cleared
        // here.
        sendComment(keyBoardBar.getEditView().getText().toString());
    }


}
