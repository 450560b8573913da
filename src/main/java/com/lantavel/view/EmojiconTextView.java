package com.lantavel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lantavel.utils.EmoticonUtil2;

/**
 * A TextView that shows the emoji codes of its text as their images, ekb_emojiconSize square (the
 * text size by default).
 */
public class EmojiconTextView extends TextView {

    private int mEmojiconSize;

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ekb_Emojicon);
        mEmojiconSize = (int) a.getDimension(R.styleable.ekb_Emojicon_ekb_emojiconSize, getTextSize());
        a.recycle();
    }

    public void setEmojiText(String text) {
        setText(EmoticonUtil2.getEmojis(getContext(), text, mEmojiconSize, (int) getTextSize()));
    }

    public int getmEmojiconSize() {
        return mEmojiconSize;
    }
}
