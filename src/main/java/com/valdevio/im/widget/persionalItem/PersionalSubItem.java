/*
 * A titled list section with an add button, separate from the PersionalItemBase classes. init
 * inflates the layout returned by getContentViewResource and looks up the add button, the list and
 * the title. The public methods then pass adapters, listeners and the title straight to those
 * views. Callers provide the adapter and every listener; show and hide only switch the section
 * between VISIBLE and GONE.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;

public class PersionalSubItem extends LinearLayout {

    protected View btn_add;
    protected InScrollListView lv_list;
    protected TextView tv_title;

    private OnClickListener onAddClick;

    public PersionalSubItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PersionalSubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PersionalSubItem(Context context) {
        super(context);
        init(null);
    }

    /**
     * Can be overridden, like getContentViewResource. A layout supplied by a subclass must still
     * contain the add button, list and title ids, because the setters below use these views
     * without null checks.
     */
    protected void init(AttributeSet attributeSet) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(getContentViewResource(), this, true);
        btn_add = findViewById(R.id.persion_subitem_add);

        lv_list = (InScrollListView) findViewById(R.id.persion_subitem_list);
        tv_title = (TextView) findViewById(R.id.persion_subitem_title);


    }

    /**
     * Subclasses may return a different layout; init inflates whatever this returns, during
     * construction.
     */
    protected int getContentViewResource() {
        return R.layout.view_persion_subitem;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setAdapter(BaseAdapter adapter) {
        lv_list.setAdapter(adapter);
    }

    public void setOnAddClick(OnClickListener listener) {
        btn_add.setOnClickListener(listener);
    }

    public void setOnItemClick(AdapterViewBase.OnItemClickListener listener) {
        lv_list.setOnItemClickListener(listener);
    }

    public void setOnItemLongClick(AdapterViewBase.OnItemLongClickListener listener) {
        lv_list.setOnItemLongClickListener(listener);
    }

    /**
     * Takes a string resource id, not the text itself.
     */
    public void setTitle(int res) {
        tv_title.setText(res);
    }
}
