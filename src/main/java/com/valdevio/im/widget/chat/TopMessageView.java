/*
 * Shows the latest unread top message of one session in a bar, or hides the bar. setSessionId must
 * come before loadData or a click, since both use the stored session id. The bar is built in code
 * from an icon and a single-line text cut at its end, and starts hidden. It becomes visible only
 * through showMessage. A click opens the history screen for that session with the load-unread flag
 * set, and hides the bar at once.
 */
package com.valdevio.im.widget.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatBaseActivity;
import com.valdevio.im.activity.chat.TobMessageHistoryActivity;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.model.IMChatMessage;

/**
 * The bar over a group chat that shows its latest unread top message (message type 7). A click
 * opens the unread top messages, which marks them read, and hides the bar.
 */
public class TopMessageView extends LinearLayout implements View.OnClickListener {

    private String sessionId;
    private TextView tv_content;

    public TopMessageView(Context context) {
        super(context);
        init();
    }

    public TopMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView iv_icon = new ImageView(getContext());
        iv_icon.setImageResource(R.drawable.chat_topmessage_selector);
        addView(iv_icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tv_content = new TextView(getContext());
        tv_content.setSingleLine(true);
        tv_content.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the text take the space left after the icon, so long messages
        // end in an ellipsis.
        addView(tv_content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Hidden until loadData or showMessage has a message to show.
        setVisibility(GONE);
        setOnClickListener(this);
    }

    public void setSessionId(String voip) {
        this.sessionId = voip;
    }

    /**
     * Shows the session's latest unread top message, or hides the bar when there is none.
     */
    public void loadData() {
        IMChatMessage message = ImChatMessageManager.getInstance().getTopMessage(sessionId);
        if (message != null) {
            showMessage(message);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Shows any given message without asking the manager, so the bar can be updated from outside
     * without a reload.
     */
    public void showMessage(IMChatMessage message) {
        tv_content.setText(message.getMessageContent());
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), TobMessageHistoryActivity.class);
        intent.putExtra(ChatBaseActivity.PARAME_KEY_VOIP, sessionId);
        intent.putExtra(ChatBaseActivity.PARAME_KEY_TYPE, 1);
        intent.putExtra(TobMessageHistoryActivity.PARAME_LOAD_UNREAD, true);
        getContext().startActivity(intent);
        // The bar is hidden at once, without waiting for the opened screen; a later loadData shows
        // it again if the manager still returns a top message.
        setVisibility(GONE);
    }
}
