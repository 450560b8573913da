/*
 * Password field in a relative layout with a text button that toggles whether the password can be
 * read. Each tap flips showPwd, swaps the button label and switches the input type between visible
 * and hidden password text. getText exposes the field's content.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 密码输入框，支持显示和隐藏密码
 * 
 */
public class PasswordInputView extends RelativeLayout {

	// 界面元素
	private EditText et_input;
	private TextView tv_show;
	
	// 密码显示
	private boolean showPwd = false;
	
    public PasswordInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordInputView(Context context) {
        super(context);
        init(null);
    }
	
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets the following findViewById calls find
        // the field and button.
        inflater.inflate(R.layout.view_password, this, true);
        et_input = (EditText)findViewById(R.id.et_password);
        tv_show = (TextView)findViewById(R.id.btn_show);
        
        tv_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The password starts hidden, so the first tap reveals it.
				showPwd = !showPwd;
				if(showPwd) {
					tv_show.setText(R.string.btn_password_hidden);
					// The variation flag must be combined with TYPE_CLASS_TEXT to take effect.
					et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Puts the cursor back at the end of the text after the input type changes.
					et_input.setSelection(et_input.length());
				}
				else {
					tv_show.setText(R.string.btn_password_show);
					et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Same cursor placement as in the reveal branch, so switching back keeps the
					// caret at the end.
					et_input.setSelection(et_input.length());
				}
			}
        	
        });
    }
    
    /**
     * Returns the field's live Editable, so edits made through it appear in the field.
     */
    public Editable getText() {
    	return et_input.getText();
    }
}
