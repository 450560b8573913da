package com.valdevio.im.util;

import android.content.Context;
import android.text.SpannableString;

import com.lantavel.utils.EmoticonUtil2;
import com.valdevio.im.R;

/**
 * The chat screens' emoji helper. The emoji table and its codes are the keyboard's
 * (EmoticonUtil2), so text written with the keyboard shows the same here.
 */
public class EmoticonUtil {

    private static EmoticonUtil instance;

    private final Context context;

    private int emojiSize;

    public static synchronized EmoticonUtil getInstace(Context context) {
        if (instance == null) {
            instance = new EmoticonUtil(context.getApplicationContext());
        }
        return instance;
    }

    private EmoticonUtil(Context context) {
        this.context = context;
    }

    /**
     * The number of emoji loaded by initEmoji, 0 before.
     */
    public int getEmojiSize() {
        return emojiSize;
    }

    public void initEmoji() {
        EmoticonUtil2.initEmoji(context);
        emojiSize = context.getResources().getStringArray(R.array.ekb_emoji_code_file).length;
    }

    /**
     * text with each emoji code drawn as its picture, sizePx high.
     */
    public SpannableString emoji2CharSequence(Context context, String text, int sizePx, boolean small) {
        return EmoticonUtil2.getEmojis(context, text == null ? "" : text, sizePx, sizePx);
    }

    /**
     * text without its emoji codes, e.g. for a notification.
     */
    public CharSequence clearCharSequence(String text, boolean trim) {
        String cleared = EmoticonUtil2.clearCharSequence(text == null ? "" : text);
        return trim ? cleared.trim() : cleared;
    }
}
