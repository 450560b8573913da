/*
 * Turns touches on the voice button into recording requests to a listener, and drives a popup that
 * shows the input level and a tip. onTouch keeps one flag, outside, which both picks cancel or
 * stop on release and picks the tip text that showTips writes. The popup is built on the first
 * showVoiceRecordWindow call; until then showTips, showVoiceRecording and displayAmplitude do
 * nothing, since they check their views for null. tooShortPopuWindow posts a delayed dismiss on
 * the anchor, and the next showVoiceRecordWindow removes it so that a new recording's popup is not
 * closed by it.
 */
package com.valdevio.im.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.valdevio.im.R;

/**
 * Hold to talk: pressing the voice button asks the listener to start recording, releasing it on
 * the button asks it to stop (and send), releasing it after sliding off the button asks it to
 * cancel. While recording a popup over the chat shows the input level and what releasing will do.
 */
public class RecordView implements View.OnTouchListener {

    public interface OnRecordLinstener {
        void OnVoiceRcdInitReuqest();

        void OnVoiceRcdStartRequest();

        void OnVoiceRcdCancelRequest();

        void OnVoiceRcdStopRequest();

        void onPause();
    }

    /** How long the "too short" tip stays up. */
    private static final int TOO_SHORT_SHOW_TIME = 500;
    /** MediaRecorder reports amplitudes up to this value. */
    private static final double MAX_AMPLITUDE = 32767;

    private Context context;
    private View anchor;
    private OnRecordLinstener onRecordLinstener;
    private PopupWindow popupWindow;
    private ProgressBar pb_amplitude;
    private TextView tv_tips;
    /**
     * Whether the finger was past the button's edges at the last move; reset on each down so a new
     * press starts inside.
     */
    private boolean outside = false;
    /**
     * The last dismiss posted by tooShortPopuWindow, kept so that showVoiceRecordWindow can take
     * it off the anchor's queue.
     */
    private Runnable pendingDismiss;

    public RecordView(Activity ctx, XhsEmoticonsKeyBoardBar bar, View voiceButton) {
        this(ctx, (View) bar, voiceButton);
    }

    /**
     * The popup is shown in the window of anchor.
     */
    RecordView(Context ctx, View anchor, View voiceButton) {
        this.context = ctx;
        this.anchor = anchor;
        voiceButton.setOnTouchListener(this);
    }

    public void setOnRecordLinstener(OnRecordLinstener onRecordLinstener) {
        this.onRecordLinstener = onRecordLinstener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no listener the touch is left to the button's own handling, and it is not drawn as
        // pressed.
        if (onRecordLinstener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                outside = false;
                // A voice that is playing stops before recording starts.
                onRecordLinstener.onPause();
                onRecordLinstener.OnVoiceRcdInitReuqest();
                onRecordLinstener.OnVoiceRcdStartRequest();
                break;
            case MotionEvent.ACTION_MOVE:
                // The event is in the button's coordinates: with a width of 200, x of -5 or 210 is
                // outside, while 0 and 200 still count as inside.
                boolean nowOutside = event.getX() < 0 || event.getY() < 0
                        || event.getX() > v.getWidth() || event.getY() > v.getHeight();
                // The tip is rewritten only when the finger crosses the edge, not on every move.
                if (nowOutside != outside) {
                    outside = nowOutside;
                    showTips();
                }
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (outside) {
                    onRecordLinstener.OnVoiceRcdCancelRequest();
                } else {
                    onRecordLinstener.OnVoiceRcdStopRequest();
                }
                break;
            // A cancel from the system always cancels the recording, wherever the finger is.
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                onRecordLinstener.OnVoiceRcdCancelRequest();
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming here, and the
        // button's own onTouchEvent is not called.
        return true;
    }

    /**
     * Opens the popup, sized to fit into the given height of the chat area.
     */
    public void showVoiceRecordWindow(int heightPx) {
        // Without this, a dismiss still pending from a too-short recording would close the popup
        // of the new one 500 ms later.
        anchor.removeCallbacks(pendingDismiss);
        if (popupWindow == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(0xB0000000);
            ImageView iv_mic = new ImageView(context);
            iv_mic.setImageResource(android.R.drawable.ic_btn_speak_now);
            layout.addView(iv_mic);
            pb_amplitude = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            pb_amplitude.setMax(100);
            layout.addView(pb_amplitude, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv_tips = new TextView(context);
            tv_tips.setTextColor(Color.WHITE);
            tv_tips.setGravity(Gravity.CENTER);
            layout.addView(tv_tips);
            popupWindow = new PopupWindow(layout);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The popup is a square half the smaller of heightPx and the root view's width, and at
        // least 1 px. For example, heightPx 900 with a width of 1080 gives 450; heightPx 1 gives
        // 0, raised to 1.
        int side = Math.max(Math.min(heightPx, anchor.getRootView().getWidth()) / 2, 1);
        popupWindow.setWidth(side);
        popupWindow.setHeight(side);
        // tooShortPopuWindow hides the bar, so it is shown again and zeroed for the new recording.
        pb_amplitude.setVisibility(View.VISIBLE);
        pb_amplitude.setProgress(0);
        showTips();
        // A second call while the popup is up only resets its contents and does not show it again.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    private void showTips() {
        if (tv_tips != null) {
            tv_tips.setText(outside ? R.string.chatting_voice_rcd_release_cancel : R.string.chatting_voice_rcd_slide_cancel);
        }
    }

    public void showVoiceRecording() {
        if (pb_amplitude != null) {
            pb_amplitude.setVisibility(View.VISIBLE);
            showTips();
        }
    }

    public void displayAmplitude(double amplitude) {
        if (pb_amplitude != null) {
            // The amplitude is scaled to 0..100 and clamped: 16384 gives about 50.0, cut to 50; a
            // negative value gives 0 and one above MAX_AMPLITUDE gives 100.
            pb_amplitude.setProgress((int) Math.min(100, Math.max(0, amplitude * 100 / MAX_AMPLITUDE)));
        }
    }

    /**
     * Shows that the recording was too short, then closes the popup.
     */
    public void tooShortPopuWindow() {
        // When the popup is not showing, nothing is posted and nothing changes.
        if (popupWindow != null && popupWindow.isShowing()) {
            pb_amplitude.setVisibility(View.GONE);
            tv_tips.setText(R.string.tips_record_time_min);
            // Posted on the anchor, so the dismiss runs on the UI thread after
            // TOO_SHORT_SHOW_TIME.
            anchor.postDelayed(pendingDismiss = new Runnable() {
                @Override
                public void run() {
                    dismissPopuWindow();
                }
            }, TOO_SHORT_SHOW_TIME);
        }
    }

    /**
     * Does nothing if the popup was never built or is already closed.
     */
    public void dismissPopuWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
