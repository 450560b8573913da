package com.lantavel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lantavel.utils.EmoticonUtil2;

/**
 * An EditText that shows the emoji codes typed into it as their images while it is edited. The
 * images are ekb_emojiconSize square, by default the text size plus ekb_input_emojicon_add_size.
 */
public class EmojiconEditText extends EditText {

    private int mEmojiconSize;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ekb_Emojicon);
        mEmojiconSize = (int) a.getDimension(R.styleable.ekb_Emojicon_ekb_emojiconSize,
                getTextSize() + getResources().getDimension(R.dimen.ekb_input_emojicon_add_size));
        a.recycle();
        onTextChanged(getText(), 0, 0, length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor sets the first text before the size is read; the constructor
        // calls this again once it is.
        if (mEmojiconSize > 0) {
            EmoticonUtil2.addEmojis(getContext(), getText(), mEmojiconSize);
        }
    }
}
