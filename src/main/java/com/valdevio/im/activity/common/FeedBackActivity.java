/*
 * Collects a feedback text for a target and sends it through ImOrganizationManager, and can also
 * show a support phone number and a support chat entry. The intent supplies the target id, a type,
 * a showmore flag and an optional hint string resource. Only when showmore is set is the feedback
 * setting fetched from CommonServiceManager; setupShow then shows or hides the phone and chat
 * blocks from it. Tapping post checks for text and runs the send in asyncWork; a successful send
 * shows an alert whose button closes the screen.
 */
package com.valdevio.im.activity.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.FeedbackSetting;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import rx.functions.Action1;

public class FeedBackActivity extends ImActivityWidthTopBase implements View.OnClickListener {
    public static final String PARAME_KEY_TARGETID="targetId";
    public static final String PARAME_KEY_TYPE="type";
    public static final String PARAME_KEY_SHOWMORE="showmore";
    public static final String PARAME_KEY_HINT_MESSAGE="hintMessage";
    /**
     * Stays null unless showmore was set and the fetch delivered a value; setupShow hides both
     * contact blocks while it is null.
     */
    private FeedbackSetting feedbackSetting;

    private EditText et_content;
    private View btn_post;
    private View v_telBlock;
    private TextView tv_tel;
    private View v_waiter;
    private View v_waiterBlock;

    private String targetId;
    private int type;
    private boolean showMore=false;
    /**
     * String resource id for the input hint; -1 when not given.
     */
    private int hintMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        super.init();
        tb_bopbar.setTitle(R.string.title_activity_feed_back);
        setContentView(R.layout.activity_feed_back);
        targetId=getIntent().getStringExtra(PARAME_KEY_TARGETID);
        // Feedback type defaults to 1 when the caller gives none.
        type=getIntent().getIntExtra(PARAME_KEY_TYPE, 1);
        showMore=getIntent().getBooleanExtra(PARAME_KEY_SHOWMORE, false);
        hintMessage=getIntent().getIntExtra(PARAME_KEY_HINT_MESSAGE,-1);
        btn_post=findViewById(R.id.feedback_post);
        btn_post.setOnClickListener(this);
        et_content=(EditText)findViewById(R.id.feedback_content);
        // Only a positive resource id replaces the hint, so the layout's own hint stays when none
        // is passed.
        if(hintMessage>0){
            et_content.setHint(hintMessage);
        }
        v_telBlock=findViewById(R.id.feedback_tel_black);
        tv_tel=(TextView)findViewById(R.id.feedback_tel);
        v_waiter=findViewById(R.id.feedback_waiter);
        v_waiterBlock=findViewById(R.id.feedback_waiter_block);
        loadSetting();
    }

    private void setupShow(){
        // Covers both the showmore-off case and a fetch that yields null.
        if(feedbackSetting==null) {
            v_telBlock.setVisibility(View.GONE);
            v_waiterBlock.setVisibility(View.GONE);
        }else{
            if(TextUtils.isEmpty(feedbackSetting.getSystemmobile())){
                v_telBlock.setVisibility(View.GONE);
            }else{
                v_telBlock.setVisibility(View.VISIBLE);
                SpannableString spStr = new SpannableString(feedbackSetting.getSystemmobile());
                // The span only draws the number blue and underlined; its own onClick does
                // nothing, and dialling is handled by the TextView's click listener below.
                spStr.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState( TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.text_blue));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {}
                },0, feedbackSetting.getSystemmobile().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_tel.setText(spStr);
                tv_tel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the number from the current setting when clicked, so it dials
                        // whatever setupShow last displayed.
                        LinkUtils.openCall(FeedBackActivity.this, feedbackSetting.getSystemmobile());
                    }
                });
            }
            // Each block is shown only when its own value is non-empty, so a setting with just a
            // phone shows the phone block and hides the chat block.
            if(TextUtils.isEmpty(feedbackSetting.getSystemservice())){
                v_waiterBlock.setVisibility(View.GONE);
            }else{
                v_waiterBlock.setVisibility(View.VISIBLE);
                v_waiter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkUtils.openAccountChat(FeedBackActivity.this, feedbackSetting.getSystemservice());
                    }
                });
            }
        }
    }

    private void loadSetting(){
        // Without showmore no request is made and setupShow runs at once with a null setting,
        // hiding both blocks.
        if(showMore) {
            CommonServiceManager.getInstance().getFeedbackSettingObservable().subscribe(new Action1<FeedbackSetting>() {
                @Override
                public void call(FeedbackSetting feedbackSetting) {
                    FeedBackActivity.this.feedbackSetting=feedbackSetting;
                    setupShow();
                }
            });
        }else{
            setupShow();
        }
    }

    private boolean checkData(){
        boolean ret=true;
        // Only empty text is rejected; whitespace-only text passes and is sent.
        if(et_content.getText().toString().isEmpty()){
            showToast(R.string.tips_feedback_content_empty);
            ret=false;
        }
        return ret;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        String content = et_content.getText().toString();
        // The third argument is always an empty string here; only the typed content varies.
        ResultEx result=ImOrganizationManager.getInstance().feedbackToService(targetId,type,"",content);
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(checkResult(result)){
            // The alert must be acknowledged, and its button closes the screen; on failure the
            // screen stays open with the text kept.
            showMustAlert(getString(R.string.tips_post_succeed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if(checkData()){
            asyncWork();
        }
    }
}
