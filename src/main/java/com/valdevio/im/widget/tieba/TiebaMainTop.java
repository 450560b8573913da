/*
 * Shows a tieba's header (name, attention count, topic count, icon) and one button that toggles
 * following it. init inflates the layout, wires the button and renders an empty Tieba; setData
 * swaps in a new item and renders it again through setupShow. A click picks attention or
 * cancelAttention from the item's right flags, and each subscribes to a SocialManager observable.
 * When checkResult accepts the result, the callback flips the flags in place, adjusts the
 * attention count, re-renders, sets dataChangeed and notifies the OnActionListener.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.PromptUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import rx.functions.Action1;

/**
 * 贴吧主页显示顶部的View
 */
public class TiebaMainTop extends FrameLayout implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_attentCount;
    private TextView tv_count;
    private Button btn_attent;
    private ImageView iv_icon;
    private DisplayImageOptions iconOpt;
    private Tieba item;
    private OnActionListener onActionListener;
    private PromptUtils promptUtils;
    /**
     * Set to true after a successful follow or unfollow and never reset in this class; callers
     * poll it through isDataChangeed to learn that the shown item was modified locally.
     */
    private boolean dataChangeed = false;

    public TiebaMainTop(Context context) {
        super(context);
        init(null);
    }

    public TiebaMainTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TiebaMainTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        promptUtils = new PromptUtils(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tieba_main_top, this, true);
        iconOpt = ImageLoadUtils.getPicIconOpt();
        tv_name = (TextView)findViewById(R.id.tieba_name);
        tv_attentCount = (TextView)findViewById(R.id.tieba_attent_count);
        tv_count = (TextView)findViewById(R.id.tieba_count);
        iv_icon = (ImageView)findViewById(R.id.tieba_icon);
        btn_attent = (Button)findViewById(R.id.tieba_attent);
        btn_attent.setOnClickListener(this);
        // Starting from an empty Tieba keeps item non-null, which onClick and both attention
        // callbacks dereference without a check.
        item = new Tieba();
        setupShow();
    }

    private void setupShow(){
        if(item != null){
            tv_name.setText(item.getName());
            tv_attentCount.setText(String.valueOf(item.getAttentionCount()));
            tv_count.setText(String.valueOf(item.getTopicCount()));
            ImageLoader.getInstance().displayImage(item.getIcon(), iv_icon, iconOpt);
            // The cancel flag is tested first, so when both flags are non-zero the button reads
            // cancel; with neither set the button is INVISIBLE, keeping its layout space, not
            // GONE.
            if(item.getRight().getCanCancelAttention() != 0){
                btn_attent.setVisibility(VISIBLE);
                btn_attent.setText(R.string.title_tieba_attent_cancel);
            }else if(item.getRight().getCanAttention() != 0){
                btn_attent.setVisibility(VISIBLE);
                btn_attent.setText(R.string.title_tieba_attent);
            }else{
                btn_attent.setVisibility(INVISIBLE);
            }
        }
    }

    public void setData(Tieba item){
        this.item = item;
        // A null argument is replaced by an empty Tieba so the non-null rule for item holds after
        // every call.
        if(this.item == null){
            this.item = new Tieba();
        }
        setupShow();
    }

    @Override
    public void onClick(View v) {
        // Only a flag equal to 1 triggers an action, while setupShow shows the button for any
        // non-zero flag.
        if(item.getRight().getCanCancelAttention() == 1){
            cancelAttention();
        }else if (item.getRight().getCanAttention() == 1){
            attention();
        }
    }

    /**
     * 关注
     */
    public void attention(){
        // The progress indicator is turned off in the callback before the result is checked, so it
        // is hidden whether checkResult accepts the result or not.
        promptUtils.showProgress(true);
        SocialManager.getInstance(getContext()).attentionObservable(item.getKeyId())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {
                        promptUtils.showProgress(false);
                        if(promptUtils.checkResult(resultEx)){
                            dataChangeed = true;
                            // Swapping the flags makes the next click cancel, and the count is
                            // raised locally rather than reloaded, e.g. 10 becomes 11.
                            item.getRight().setCanCancelAttention(1);
                            item.getRight().setCanAttention(0);
                            item.setAttentionCount(item.getAttentionCount() + 1);
                            setupShow();
                            if(onActionListener != null){
                                // false means a follow just happened, matching the isCancel
                                // parameter of the listener.
                                onActionListener.onAttentionChange(false);
                            }
                        }
                    }
                });
    }

    /**
     * 取消关注
     */
    public void cancelAttention(){
        promptUtils.showProgress(true);
        SocialManager.getInstance(getContext()).cancelAttentionObservable(item.getKeyId())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {
                        promptUtils.showProgress(false);
                        if(promptUtils.checkResult(resultEx)) {
                            dataChangeed = true;
                            item.getRight().setCanCancelAttention(0);
                            item.getRight().setCanAttention(1);
                            // Lowered locally and clamped at zero, e.g. a count of 0 would give -1
                            // and is stored as 0.
                            int newCount = item.getAttentionCount() - 1;
                            if(newCount < 0){
                                newCount = 0;
                            }
                            item.setAttentionCount(newCount);
                            setupShow();
                            if(onActionListener != null){
                                onActionListener.onAttentionChange(true);
                            }
                        }
                    }
                });
    }

    public boolean isDataChangeed() {
        return dataChangeed;
    }

    public void setOnActionListener(OnActionListener onActionListener){
        this.onActionListener = onActionListener;
    }

    /**
     * 操作监听
     */
    public interface OnActionListener{
        /**
         * isCancel is true after a successful unfollow and false after a successful follow.
         */
        void onAttentionChange(boolean isCancel);
    }
}
