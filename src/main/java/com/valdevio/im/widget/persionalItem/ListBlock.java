/*
 * Abstract base for the list-style profile blocks. It inflates a shared layout holding a title and
 * a list, and passes row taps to a handler each subclass supplies. init runs from the
 * PersionalItemBase constructor, so the view lookups and setupShow happen during construction,
 * before any subclass field initializers run. Subclass setupShow code must therefore use only what
 * init has already set, such as tv_title.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;

public abstract class ListBlock extends PersionalItemBase implements AdapterViewBase.OnItemClickListener {

    protected InScrollListView lv_list;
    protected TextView tv_title;

    public ListBlock(Context context) {
        super(context);
    }

    public ListBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.view_persion_item_list;
    }


    /**
     * super.init must come first because it inflates the layout that the lookups below search.
     * setupShow is called last, so tv_title is already assigned when it runs.
     */
    @Override
    protected void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        lv_list = (InScrollListView) findViewById(R.id.persion_item_list);
        lv_list.setOnItemClickListener(this);

        tv_title = (TextView) findViewById(R.id.person_item_title);

        setupShow();
    }

    protected abstract void setupShow();


    /**
     * Looks up the adapter item at the tapped position and passes it to the one-argument overload,
     * so subclasses work with the item only.
     */
    @Override
    public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        onItemClick(item);
    }

    public abstract void onItemClick(Object item);
}
