package com.valdevio.im.widget.chat;

/**
 * The text-only chat footer: its callbacks are those of CCPChattingFooter2 without the voice
 * ones.
 */
public class InputChattingFooter {

    public interface OnChattingFooterLinstener {
        void onResume();

        void onPause();

        void release();

        void OnSendTextMessageRequest(CharSequence text);

        void OnInEditMode();

        void OnUpdateTextOutBoxRequest(CharSequence text);

        void OnSendCustomEmojiRequest(int emojiid, String emojiName);

        void OnEmojiDelRequest();
    }
}
