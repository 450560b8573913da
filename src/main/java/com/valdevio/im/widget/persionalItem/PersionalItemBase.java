/*
 * Abstract base for the profile blocks: a LinearLayout whose constructors all call init. init
 * inflates the layout named by getContentViewResource into this view, then hides the edit button
 * and resets the edit flag. Subclasses choose the layout and extend init. showEdit toggles the
 * edit button and stores the flag that subclasses read when they decide their visibility.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valdevio.im.R;

public abstract class PersionalItemBase extends LinearLayout {

    protected View btn_edit;

    /**
     * Subclass data setters read this to keep a block visible in edit mode; init resets it to
     * false.
     */
    protected boolean showEdit = false;

    public PersionalItemBase(Context context) {
        super(context);
        init(null);
    }

    public PersionalItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PersionalItemBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Runs inside the constructor, so overrides of init and getContentViewResource run before
     * subclass field initializers. Every subclass layout needs a view with the
     * persion_item_btn_edit id, because the button is hidden here without a null check.
     */
    protected void init(AttributeSet attributeSet) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(getContentViewResource(), this, true);
        btn_edit = findViewById(R.id.persion_item_btn_edit);
        showEdit = false;
        btn_edit.setVisibility(GONE);
    }

    protected abstract int getContentViewResource();

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showEdit(boolean value) {
        // When no edit button was found, neither the flag nor the button changes.
        if (btn_edit != null) {
            showEdit = value;
            if (value) {
                btn_edit.setVisibility(View.VISIBLE);
            } else {
                btn_edit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 编辑事件绑定
     *
     * @param listener
     */
    public void setOnEditListener(View.OnClickListener listener) {
        if (btn_edit != null) {
            btn_edit.setOnClickListener(listener);
        }
    }

}
