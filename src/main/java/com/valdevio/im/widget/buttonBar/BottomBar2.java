/*
 * Builds a row of equal-width buttons directly inside this LinearLayout from PopMenuItem entries,
 * with no wrapping frame and no dividers. setButtonItems replaces the children with buttons
 * inflated from a second button layout and tags each with its item's action. A shared click
 * listener forwards that tag as an int key to the registered OnButtonClickListener.
 */
package com.valdevio.im.widget.buttonBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dialog.popMenu.PopMenuItem;

import java.util.List;

public class BottomBar2 extends LinearLayout {
    private List<PopMenuItem> buttonItems;

    public BottomBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public BottomBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BottomBar2(Context context) {
        super(context);
        init(null);
    }


    /**
     * Nothing to set up here, because the buttons are added straight to this layout.
     */
    private void init(AttributeSet attrs)
    {
    }

    public List<PopMenuItem> getButtonItems() {
        return buttonItems;
    }

    /**
     * Replaces all children on each call. A null or empty list leaves the bar empty.
     */
    public void setButtonItems(List<PopMenuItem> buttonItems) {
        this.buttonItems = buttonItems;

        this.removeAllViews();
        if(this.buttonItems!=null&&this.buttonItems.size()>0)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i=0;i<buttonItems.size();i++)
            {
                PopMenuItem menuItem=buttonItems.get(i);
                View view=inflater.inflate(R.layout.view_bottom_bar_button2,null,false);
                TextView btn=(TextView)view.findViewById(R.id.text);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                btn.setText(menuItem.getText());
                // Read back and unboxed as an Integer on click, so the action must be a non-null
                // integer.
                view.setTag(menuItem.getAction());
                // The icon is shown only for a positive resource id.
                if(menuItem.getIcon()>0)
                {
                    ImageView icon=(ImageView) view.findViewById(R.id.icon);
                    icon.setImageResource(menuItem.getIcon());;
                    icon.setVisibility(VISIBLE);
                }
                view.setOnClickListener(onButtonClick);
                this.addView(view);
            }
        }
    }


    private View.OnClickListener onButtonClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int key = (Integer) v.getTag();
            if(onButtonClickListener!=null)
            {
                onButtonClickListener.onButtonClick(key);
            }
        }
    };

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener{
        public void onButtonClick(int key);
    }

}
