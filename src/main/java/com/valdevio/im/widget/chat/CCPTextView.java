/*
 * Shows text with emoji codes turned into images, using the shared EmoticonUtil obtained in each
 * constructor.
 */
package com.valdevio.im.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valdevio.im.util.EmoticonUtil;

public class CCPTextView extends TextView {
	
	private EmoticonUtil emoticonUtil;

	public CCPTextView(Context context) {
		super(context);

		init();
	}

	public CCPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CCPTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		
		emoticonUtil=EmoticonUtil.getInstace(getContext());
	}


	public void setEmojiText(String input) {
		
		// The current text size in pixels, truncated to int, is passed as the size for the
		// converted emoji.
		setText(emoticonUtil.emoji2CharSequence(getContext(), input, (int)getTextSize(), false));
	}
}
