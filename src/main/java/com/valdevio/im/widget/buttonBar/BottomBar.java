/*
 * Hosts a horizontal row of equal-width buttons built from PopMenuItem entries, with a dividing
 * line between neighbours. The constructors inflate a fixed frame layout, and setButtonItems
 * rebuilds the row inside its content container. Each button stores its item's action in its tag.
 * One shared click listener reads that tag back and forwards it as an int key to the registered
 * OnButtonClickListener.
 */
package com.valdevio.im.widget.buttonBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dialog.popMenu.PopMenuItem;

import java.util.List;

public class BottomBar extends FrameLayout {
    private LinearLayout ll_content;
    private List<PopMenuItem> buttonItems;

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BottomBar(Context context) {
        super(context);
        init(null);
    }


    /**
     * Inflates the frame into this view and keeps its content container. setButtonItems depends on
     * ll_content, so this must run in every constructor.
     */
    private void init(AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bottom_bar, this, true);
        ll_content=(LinearLayout)findViewById(R.id.bottombar_content);
    }

    public List<PopMenuItem> getButtonItems() {
        return buttonItems;
    }

    /**
     * Every call clears the row first, so null or an empty list leaves no buttons. The list is
     * kept by reference, not copied.
     */
    public void setButtonItems(List<PopMenuItem> buttonItems) {
        this.buttonItems = buttonItems;

        ll_content.removeAllViews();
        if(this.buttonItems!=null&&this.buttonItems.size()>0)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i=0;i<buttonItems.size();i++)
            {
                // Dividers go only between buttons, so n items produce n − 1 lines.
                if(i>0)
                {
                    ll_content.addView(inflater.inflate(R.layout.view_bottom_bar_dividing_line, null, false));
                }
                PopMenuItem menuItem=buttonItems.get(i);
                View view=inflater.inflate(R.layout.view_bottom_bar_button,null,false);
                TextView btn=(TextView)view.findViewById(R.id.text);
                // Weight 1.0 on every button shares the row width equally.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                btn.setText(menuItem.getText());
                // The click handler unboxes this tag as an Integer, so the action must be a
                // non-null integer.
                view.setTag(menuItem.getAction());
                // Only a positive resource id shows the icon. Otherwise the icon keeps the
                // visibility set in the layout.
                if(menuItem.getIcon()>0)
                {
                    ImageView icon=(ImageView) view.findViewById(R.id.icon);
                    icon.setImageResource(menuItem.getIcon());;
                    icon.setVisibility(VISIBLE);
                }
                view.setOnClickListener(onButtonClick);
                ll_content.addView(view);
            }
        }
    }


    /**
     * One listener serves every button and does nothing until a callback is set.
     */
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
