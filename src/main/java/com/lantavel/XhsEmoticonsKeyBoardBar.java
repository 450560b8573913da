package com.lantavel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantavel.utils.EmoticonUtil2;
import com.lantavel.view.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The input bar of the chat and comment screens. Its row holds the voice/text toggle (ekb_showVoice),
 * the text field or, in voice mode, the hold-to-talk button, the face/keyboard toggle, and the
 * multimedia button (ekb_showMultimedia, once a panel has been added), which gives way to the send
 * button while there is text. Below the row, the function panel shows the emoji page or the panel
 * added with add, taking turns with the soft keyboard. With ekb_closeHide, hideAutoView hides the
 * whole bar.
 */
public class XhsEmoticonsKeyBoardBar extends LinearLayout implements View.OnClickListener {

    private static final String PANEL_EMOTICON = "emoticon";

    private EditText et_chat;
    private View btn_voice;
    private ImageView btn_voice_or_text;
    private ImageView btn_face;
    private View btn_multimedia;
    private View btn_send;
    private LinearLayout ly_foot_func;
    private EmoticonsPageView emoticonsPageView;

    /** The panels by key: the emoji page, then those added with add. */
    private Map<String, View> panels = new LinkedHashMap<>();
    /** The panel of the multimedia button: the first one added with add. */
    private String multimediaPanel;
    /** The key of the open panel, or null while the function panel is closed. */
    private String openPanel;

    private boolean showVoice;
    private boolean showMultimedia;
    private boolean closeHide;
    private KeyBoardBarViewListener listener;

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ekb_keyboardbar);
        showVoice = a.getBoolean(R.styleable.ekb_keyboardbar_ekb_showVoice, true);
        showMultimedia = a.getBoolean(R.styleable.ekb_keyboardbar_ekb_showMultimedia, true);
        closeHide = a.getBoolean(R.styleable.ekb_keyboardbar_ekb_closeHide, false);
        a.recycle();

        inflate(context, R.layout.view_keyboardbar, this);
        et_chat = (EditText) findViewById(R.id.et_chat);
        btn_voice = findViewById(R.id.btn_voice);
        btn_voice_or_text = (ImageView) findViewById(R.id.btn_voice_or_text);
        btn_face = (ImageView) findViewById(R.id.btn_face);
        btn_multimedia = findViewById(R.id.btn_multimedia);
        btn_send = findViewById(R.id.btn_send);
        ly_foot_func = (LinearLayout) findViewById(R.id.ly_foot_func);

        btn_voice_or_text.setVisibility(showVoice ? VISIBLE : GONE);
        btn_voice_or_text.setOnClickListener(this);
        btn_face.setOnClickListener(this);
        btn_multimedia.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        et_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        et_chat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field closes the panel, so the soft keyboard takes its place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closePanel();
                }
                return false;
            }
        });

        emoticonsPageView = new EmoticonsPageView(context);
        emoticonsPageView.setEditView(et_chat);
        add(PANEL_EMOTICON, emoticonsPageView);
    }

    public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
        this.listener = listener;
    }

    public void setBuilder(EmoticonUtil2.Builder builder) {
        emoticonsPageView.setBuilder(builder);
    }

    /**
     * Adds a panel to the function panel; the first one added is the multimedia button's.
     */
    public void add(String key, View panel) {
        panel.setVisibility(GONE);
        ly_foot_func.addView(panel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        panels.put(key, panel);
        if (multimediaPanel == null && !PANEL_EMOTICON.equals(key)) {
            multimediaPanel = key;
        }
        updateSendButton();
    }

    public EditText getEt_chat() {
        return et_chat;
    }

    public View getVoiceButton() {
        return btn_voice;
    }

    public void clearEditText() {
        et_chat.setText("");
    }

    /**
     * Shows the bar, ready for typing.
     */
    public void show() {
        setVisibility(VISIBLE);
        showKeyBoard();
        if (listener != null) {
            listener.OnShow();
        }
    }

    /**
     * Closes the panel and the soft keyboard and hides the bar.
     */
    public void hide() {
        closePanel();
        hideSoftInput();
        setVisibility(GONE);
        if (listener != null) {
            listener.OnClose();
        }
    }

    /**
     * Switches to text mode, closes the panel and brings up the soft keyboard for the text field.
     */
    public void showKeyBoard() {
        setVoiceMode(false);
        closePanel();
        et_chat.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_chat, 0);
    }

    /**
     * Closes the panel and the soft keyboard (with ekb_closeHide, the whole bar).
     */
    public void hideAutoView() {
        if (closeHide) {
            hide();
        } else {
            closePanel();
            hideSoftInput();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            if (listener != null) {
                listener.OnSendBtnClick(et_chat.getText().toString());
            }
        } else if (id == R.id.btn_face) {
            setVoiceMode(false);
            togglePanel(PANEL_EMOTICON);
        } else if (id == R.id.btn_multimedia) {
            togglePanel(multimediaPanel);
            if (listener != null) {
                listener.OnMultimediaBtnClick();
            }
        } else if (id == R.id.btn_voice_or_text) {
            if (et_chat.getVisibility() == VISIBLE) {
                setVoiceMode(true);
                closePanel();
                hideSoftInput();
            } else {
                showKeyBoard();
            }
            if (listener != null) {
                listener.OnVoiceTextBtnClick();
            }
        }
    }

    private void setVoiceMode(boolean voice) {
        et_chat.setVisibility(voice ? GONE : VISIBLE);
        btn_voice.setVisibility(voice ? VISIBLE : GONE);
        btn_voice_or_text.setImageResource(voice ? R.drawable.ekb_btn_keyboard : R.drawable.btn_voice_or_text_bg);
    }

    private void updateSendButton() {
        boolean multimedia = showMultimedia && multimediaPanel != null && et_chat.length() == 0;
        btn_multimedia.setVisibility(multimedia ? VISIBLE : GONE);
        btn_send.setVisibility(multimedia ? GONE : VISIBLE);
    }

    /**
     * Opens the panel, or closes it for the soft keyboard when it is already open.
     */
    private void togglePanel(String key) {
        if (key.equals(openPanel)) {
            showKeyBoard();
            return;
        }
        hideSoftInput();
        for (Map.Entry<String, View> panel : panels.entrySet()) {
            panel.getValue().setVisibility(panel.getKey().equals(key) ? VISIBLE : GONE);
        }
        ly_foot_func.setVisibility(VISIBLE);
        openPanel = key;
        btn_face.setImageResource(PANEL_EMOTICON.equals(key) ? R.drawable.ekb_btn_keyboard : R.drawable.ekb_btn_expression);
        if (listener != null) {
            listener.OnKeyBoardStateChange(VISIBLE, ly_foot_func.getHeight());
        }
    }

    private void closePanel() {
        if (openPanel == null) {
            return;
        }
        openPanel = null;
        ly_foot_func.setVisibility(GONE);
        btn_face.setImageResource(R.drawable.ekb_btn_expression);
        if (listener != null) {
            listener.OnKeyBoardStateChange(GONE, 0);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
    }

    /**
     * The bar's events. OnKeyBoardStateChange reports the function panel opening (state VISIBLE,
     * with its last laid-out height) or closing (state GONE); OnShow and OnClose report show and
     * hide; OnVideoBtnClick is for a video button, which this bar does not have.
     */
    public interface KeyBoardBarViewListener {
        void OnKeyBoardStateChange(int state, int height);

        void OnSendBtnClick(String msg);

        void OnVideoBtnClick();

        void OnMultimediaBtnClick();

        void OnVoiceTextBtnClick();

        void OnClose();

        void OnShow();
    }
}
