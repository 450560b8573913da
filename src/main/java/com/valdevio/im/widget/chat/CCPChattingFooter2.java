/*
 * Builds the whole footer in code. It has an input row (mode toggle, text field or hold-to-talk
 * button, emoji, app and send buttons) and below it a 200 dp FrameLayout holding the app GridView
 * and, once initSmileyPanel runs, a SmileyPanel. Clicks and text changes go through setMode,
 * togglePanel and switchChattingPanel, which share mode, panelName and the visibility of fl_panel.
 * Actions leave through the two optional listeners. The voice button is handed to a RecordView,
 * whose record callbacks are forwarded to the footer listener. The app grid has no adapter until
 * setAppPanelControl is called.
 */
package com.valdevio.im.widget.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * The input footer of the chat: a text input (or a hold-to-talk button), an emoji button, and an
 * app button that turns into a send button while there is text. Below it a panel opens with the
 * emoji grid or the app entries.
 */
public class CCPChattingFooter2 extends LinearLayout {

    /**
     * The two values of mode; btn_mode switches between them.
     */
    public static final int MODE_TEXT = 1;
    public static final int MODE_VOICE = 2;

    public interface OnChattingFooterLinstener {
        void OnVoiceRcdInitReuqest();

        void OnVoiceRcdStartRequest();

        void OnVoiceRcdCancelRequest();

        void OnVoiceRcdStopRequest();

        void OnSendTextMessageRequest(CharSequence text);

        void OnUpdateTextOutBoxRequest(CharSequence text);

        void OnSendCustomEmojiRequest(int emojiid, String emojiName);

        void OnEmojiDelRequest();

        void OnInEditMode();

        void onPause();

        void onResume();

        void release();
    }

    /**
     * Receives the Capability id of a tapped app grid entry.
     */
    public interface OnChattingPanelClickListener {
        void OnMenuItemClick(int key);
    }

    private EditText et_text;
    private Button btn_voice;
    private ImageButton btn_mode;
    private ImageButton btn_app;
    private Button btn_send;
    private FrameLayout fl_panel;
    private SmileyPanel smileyPanel;
    private GridView gv_app;
    private RecordView recordView;
    private AppPanelControl appPanelControl;
    private OnChattingFooterLinstener onChattingFooterLinstener;
    private OnChattingPanelClickListener onChattingPanelClickListener;
    /**
     * The panel last chosen. It starts as the app panel, so the first initSmileyPanel keeps the
     * app grid showing.
     */
    private String panelName = SmileyPanel.APP_PANEL_NAME_DEFAULT;
    private int mode = MODE_TEXT;
    /**
     * 0 for a normal message, 1 for a top message; see setupTextState.
     */
    private int textState = 0;

    public CCPChattingFooter2(Context context) {
        super(context);
        init();
    }

    public CCPChattingFooter2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LinearLayout ll_input = new LinearLayout(getContext());
        ll_input.setGravity(Gravity.CENTER_VERTICAL);
        addView(ll_input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        btn_mode = new ImageButton(getContext());
        btn_mode.setImageResource(R.drawable.icon_voice_nomal);
        ll_input.addView(btn_mode);
        et_text = new EditText(getContext());
        // Zero width with weight 1: the text field and the voice button, only one of which is
        // visible at a time, take the width the buttons leave.
        ll_input.addView(et_text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        btn_voice = new Button(getContext());
        btn_voice.setText(R.string.btn_text_speak);
        // Starts hidden because the footer starts in MODE_TEXT.
        btn_voice.setVisibility(GONE);
        ll_input.addView(btn_voice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton btn_smiley = new ImageButton(getContext());
        btn_smiley.setImageResource(R.drawable.icon_face_nomal);
        ll_input.addView(btn_smiley);
        btn_app = new ImageButton(getContext());
        btn_app.setImageResource(R.drawable.ebk_btn_plusmore);
        ll_input.addView(btn_app);
        btn_send = new Button(getContext());
        btn_send.setText(R.string.btn_text_send);
        // Hidden until the input holds non-blank text; afterTextChanged swaps it with btn_app.
        btn_send.setVisibility(GONE);
        ll_input.addView(btn_send);

        fl_panel = new FrameLayout(getContext());
        fl_panel.setVisibility(GONE);
        addView(fl_panel, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
        gv_app = new GridView(getContext());
        gv_app.setNumColumns(4);
        fl_panel.addView(gv_app);

        // RecordView gets the footer and the voice button. Its callbacks are forwarded only while
        // a footer listener is set, so onDestory silences them by clearing that field.
        recordView = new RecordView(getContext(), this, btn_voice);
        recordView.setOnRecordLinstener(new RecordView.OnRecordLinstener() {
            @Override
            public void OnVoiceRcdInitReuqest() {
                if (onChattingFooterLinstener != null) onChattingFooterLinstener.OnVoiceRcdInitReuqest();
            }

            @Override
            public void OnVoiceRcdStartRequest() {
                if (onChattingFooterLinstener != null) onChattingFooterLinstener.OnVoiceRcdStartRequest();
            }

            @Override
            public void OnVoiceRcdCancelRequest() {
                if (onChattingFooterLinstener != null) onChattingFooterLinstener.OnVoiceRcdCancelRequest();
            }

            @Override
            public void OnVoiceRcdStopRequest() {
                if (onChattingFooterLinstener != null) onChattingFooterLinstener.OnVoiceRcdStopRequest();
            }

            @Override
            public void onPause() {
                if (onChattingFooterLinstener != null) onChattingFooterLinstener.onPause();
            }
        });

        btn_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two modes; setMode also closes the bottom panel.
                setMode(mode == MODE_TEXT ? MODE_VOICE : MODE_TEXT);
            }
        });
        btn_smiley.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(SmileyPanel.SMILEY_PANEL_NAME);
            }
        });
        btn_app.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(SmileyPanel.APP_PANEL_NAME_DEFAULT);
            }
        });
        btn_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChattingFooterLinstener != null) {
                    // Sends the raw text, without the trimming used to decide whether the send
                    // button shows.
                    onChattingFooterLinstener.OnSendTextMessageRequest(et_text.getText().toString());
                }
                // Clearing the text fires afterTextChanged, which hides send and shows the app
                // button again. setupTextState(0) then drops a pending top-message state.
                et_text.setText("");
                setupTextState(0);
            }
        });
        et_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap into the text closes the bottom panel before the listener hears that
                // editing began.
                hideBottomPanel();
                if (onChattingFooterLinstener != null) {
                    onChattingFooterLinstener.OnInEditMode();
                }
            }
        });
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace counts as empty: "  " keeps the app button and hides send.
                boolean empty = TextUtils.isEmpty(s.toString().trim());
                btn_send.setVisibility(empty ? GONE : VISIBLE);
                btn_app.setVisibility(empty ? VISIBLE : GONE);
                if (onChattingFooterLinstener != null) {
                    // Called on every change, including the clearing after a send.
                    onChattingFooterLinstener.OnUpdateTextOutBoxRequest(s);
                }
            }
        });
    }

    /**
     * Shows exactly one of the text field and the voice button, gives the toggle the icon of the
     * other mode, and always closes the bottom panel. Any value other than MODE_VOICE is shown as
     * text.
     */
    private void setMode(int mode) {
        this.mode = mode;
        boolean voice = mode == MODE_VOICE;
        et_text.setVisibility(voice ? GONE : VISIBLE);
        btn_voice.setVisibility(voice ? VISIBLE : GONE);
        btn_mode.setImageResource(voice ? R.drawable.icon_softkeyboard_nomal : R.drawable.icon_voice_nomal);
        hideBottomPanel();
    }

    public int getMode() {
        return mode;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        et_text.addTextChangedListener(watcher);
    }

    public void setOnChattingFooterLinstener(OnChattingFooterLinstener listener) {
        this.onChattingFooterLinstener = listener;
    }

    public void setOnChattingPanelClickListener(OnChattingPanelClickListener listener) {
        this.onChattingPanelClickListener = listener;
    }

    /**
     * The app panel shows the control's capabilities; a click hands on the capability's id.
     */
    public void setAppPanelControl(AppPanelControl control) {
        this.appPanelControl = control;
        // The adapter reads appPanelControl on each call, so it follows the control's current
        // capabilities. getCount comes from getCapabilityCount while getItem indexes
        // getCapability(), so the two must agree.
        gv_app.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return appPanelControl.getCapabilityCount();
            }

            @Override
            public Capability getItem(int position) {
                return appPanelControl.getCapability().get(position);
            }

            @Override
            public long getItemId(int position) {
                // The Capability id becomes the row id, which the click listener below casts back
                // to int.
                return getItem(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView when the grid offers one, and draws the icon above
                // the name.
                TextView tv = convertView == null ? new TextView(getContext()) : (TextView) convertView;
                Capability item = getItem(position);
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.getName());
                tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
                return tv;
            }
        });
        gv_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onChattingPanelClickListener != null) {
                    onChattingPanelClickListener.OnMenuItemClick((int) id);
                }
            }
        });
    }

    /**
     * Chooses the panel (SmileyPanel.APP_PANEL_NAME_DEFAULT or SmileyPanel.SMILEY_PANEL_NAME) that
     * the bottom area shows.
     */
    public void switchChattingPanel(String panelName) {
        this.panelName = panelName;
        // The emoji panel shows only when it is both chosen and built. Before initSmileyPanel, the
        // app grid shows even for the smiley name.
        boolean smiley = SmileyPanel.SMILEY_PANEL_NAME.equals(panelName) && smileyPanel != null;
        gv_app.setVisibility(smiley ? GONE : VISIBLE);
        if (smileyPanel != null) {
            smileyPanel.setVisibility(smiley ? VISIBLE : GONE);
        }
    }

    /**
     * Builds the emoji grid the first time; a chosen emoji and the delete cell are handed to the
     * listener.
     */
    public void initSmileyPanel() {
        // The guard makes repeated calls harmless; only the first call adds the panel to fl_panel.
        if (smileyPanel == null) {
            smileyPanel = new SmileyPanel(getContext());
            smileyPanel.setVisibility(GONE);
            fl_panel.addView(smileyPanel);
            smileyPanel.setOnSmileyClickListener(new SmileyPanel.OnSmileyClickListener() {
                @Override
                public void onEmojiClick(int emojiId, String emojiName) {
                    // A text carries an emoji as its name in square brackets, e.g. "[emoji_12]".
                    et_text.getText().replace(Math.min(et_text.getSelectionStart(), et_text.getSelectionEnd()), Math.max(et_text.getSelectionStart(), et_text.getSelectionEnd()), "[" + emojiName + "]");
                    if (onChattingFooterLinstener != null) {
                        onChattingFooterLinstener.OnSendCustomEmojiRequest(emojiId, emojiName);
                    }
                }

                @Override
                public void onEmojiDelete() {
                    // Deletes the emoji code, or else the character, before the cursor.
                    int end = et_text.getSelectionStart();
                    // Example: with "hi[smile]" and the cursor at the end, before ends with ']'
                    // and the last '[' is at 2, so characters 2 to 9 go. With "hi", start is 1 and
                    // only 'i' goes. With the cursor at 0, start is -1 and nothing is deleted.
                    String before = et_text.getText().toString().substring(0, end);
                    int start = end - 1;
                    if (before.endsWith("]") && before.lastIndexOf('[') >= 0) {
                        start = before.lastIndexOf('[');
                    }
                    if (start >= 0) {
                        et_text.getText().delete(start, end);
                    }
                    if (onChattingFooterLinstener != null) {
                        onChattingFooterLinstener.OnEmojiDelRequest();
                    }
                }
            });
            // Applies the remembered panelName now that the emoji panel exists, so a smiley choice
            // made earlier takes effect.
            switchChattingPanel(panelName);
        }
    }

    private void togglePanel(String name) {
        // A second click on the button of the open panel closes it. A click for the other panel,
        // or while the panel is closed, switches the panel and opens it.
        if (fl_panel.getVisibility() == VISIBLE && name.equals(panelName)) {
            hideBottomPanel();
        } else {
            // Panels open only in text mode. setMode hides the panel, and the lines below reopen
            // it.
            if (mode == MODE_VOICE) {
                setMode(MODE_TEXT);
            }
            switchChattingPanel(name);
            fl_panel.setVisibility(VISIBLE);
        }
    }

    public void hideBottomPanel() {
        fl_panel.setVisibility(GONE);
    }

    /**
     * True for any visibility but VISIBLE, INVISIBLE included.
     */
    public boolean isButtomPanelNotVisibility() {
        return fl_panel.getVisibility() != VISIBLE;
    }

    /**
     * State 1 marks the next text as a top message; sending resets it to 0.
     */
    public void setupTextState(int state) {
        this.textState = state;
        // Any state other than 1 clears the hint.
        if (state == 1) {
            et_text.setHint(R.string.attach_top_message);
        } else {
            et_text.setHint(null);
        }
    }

    public int getTextState() {
        return textState;
    }

    public void showVoiceRecordWindow(int heightPx) {
        recordView.showVoiceRecordWindow(heightPx);
    }

    public void showVoiceRecording() {
        recordView.showVoiceRecording();
    }

    public void displayAmplitude(double amplitude) {
        recordView.displayAmplitude(amplitude);
    }

    public void tooShortPopuWindow() {
        recordView.tooShortPopuWindow();
    }

    public void dismissPopuWindow() {
        recordView.dismissPopuWindow();
    }

    /**
     * Dismisses any record popup and drops both listeners, so later callbacks from RecordView or
     * the widgets reach no listener.
     */
    public void onDestory() {
        recordView.dismissPopuWindow();
        onChattingFooterLinstener = null;
        onChattingPanelClickListener = null;
    }
}
