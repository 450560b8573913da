package com.lantavel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lantavel.utils.EmoticonUtil2;
import com.lantavel.view.R;

/**
 * The base of the tieba input bars: a tool row (the row given with setToolView, or the buttons
 * added with addToolView) over a function panel. Panel 0 is the emoji page that setBuilder fills;
 * each panel added with add takes the next index, and show(index) opens it. Emoji go into the edit
 * view given with setEditView. With auto hide, the bar hides when that edit view loses the focus.
 */
public class EmoticonsKeyBoardToolBar extends LinearLayout {

    private LinearLayout ly_tool;
    private LinearLayout ly_foot_func;
    private EmoticonsPageView emoticonsPageView;
    private EditText editView;
    private boolean autoHide;

    public EmoticonsKeyBoardToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_keyboardtoolbar, this);
        ly_tool = (LinearLayout) findViewById(R.id.ly_tool);
        ly_foot_func = (LinearLayout) findViewById(R.id.ly_foot_func);
        emoticonsPageView = new EmoticonsPageView(context);
        add(emoticonsPageView);
        getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (autoHide && oldFocus != null && oldFocus == editView) {
                    hide();
                }
            }
        });
    }

    /**
     * Sets the tool row to the given view.
     */
    public void setToolView(View view) {
        ly_tool.removeAllViews();
        ly_tool.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds a button to the tool row, the buttons sharing its width.
     */
    public void addToolView(View view) {
        if (ly_tool.getChildCount() > 0) {
            inflate(getContext(), R.layout.ic_spitview_vertical, ly_tool);
        }
        ly_tool.addView(view, new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.bar_height), 1));
    }

    public void setEditView(EditText editView) {
        this.editView = editView;
        emoticonsPageView.setEditView(editView);
        editView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the edit view closes the panel, so the soft keyboard takes its place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideAutoView();
                }
                return false;
            }
        });
    }

    public EditText getEditView() {
        return editView;
    }

    public void setBuilder(EmoticonUtil2.Builder builder) {
        emoticonsPageView.setBuilder(builder);
    }

    /**
     * Adds a panel; it takes the next index.
     */
    public void add(View panel) {
        panel.setVisibility(GONE);
        ly_foot_func.addView(panel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the bar with the panel of the given index open, in place of the soft keyboard.
     */
    public void show(int index) {
        setVisibility(VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        for (int i = 0; i < ly_foot_func.getChildCount(); i++) {
            ly_foot_func.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        ly_foot_func.setVisibility(VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        hideAutoView();
        setVisibility(GONE);
    }

    /**
     * Closes the open panel.
     */
    public void hideAutoView() {
        ly_foot_func.setVisibility(GONE);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }
}
