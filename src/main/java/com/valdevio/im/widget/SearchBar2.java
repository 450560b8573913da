/*
 * Wraps a single-line EditText whose keyboard offers a search action. onEditorAction catches that
 * action or a hardware enter key and passes the trimmed text to the OnSearchListener. Only when
 * the listener returns true does it clear focus and hide the soft keyboard. Without a listener the
 * key is still consumed, but nothing happens.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search input: the keyboard's search (or enter) key hands the text to the listener. When the
 * listener takes it, the input gives up focus and the keyboard closes.
 */
public class SearchBar2 extends LinearLayout implements TextView.OnEditorActionListener {

    /**
     * The return value decides whether the input keeps focus and the keyboard, so a listener can
     * refuse a key and let the user go on typing.
     */
    public interface OnSearchListener {
        /**
         * @return true when the key was searched for
         */
        boolean onSearch(String key);
    }

    private EditText et_search;
    private OnSearchListener onSearchListener;

    public SearchBar2(Context context) {
        super(context);
        init();
    }

    public SearchBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        et_search = new EditText(getContext());
        // Single line, so enter does not insert a newline but reaches onEditorAction.
        et_search.setSingleLine(true);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(this);
        addView(et_search, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHintText(int resId) {
        et_search.setHint(resId);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null when the action comes from the soft keyboard's action button, so enter is
        // true only for a key event carrying KEYCODE_ENTER.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
            // A hardware enter arrives as a down and then an up event. Only the down searches, and
            // the up is consumed so the search does not run twice.
            if (enter && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (onSearchListener != null && onSearchListener.onSearch(et_search.getText().toString().trim())) {
                et_search.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
            return true;
        }
        // Other actions are returned unhandled and left to the EditText's default behaviour.
        return false;
    }
}
