/*
 * Shows a person's contact entries in a titled list, using ListBlock for the list, the title and
 * the tap forwarding. Each setData call wraps the given list in a new adapter and then chooses
 * visibility. Row taps are forwarded to an onItemClick that ignores them.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.adapter.VCardContactAdapter2;
import com.valdevio.im.dataFramework.model.VCardContact;

import java.util.List;

public class ContactBlock extends ListBlock {


    public ContactBlock(Context context) {
        super(context);
    }

    public ContactBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public void onItemClick(Object item) {

    }

    @Override
    protected void setupShow() {
        tv_title.setText(R.string.person_item_title_contact);
    }


    public void setData(List<VCardContact> list) {

        VCardContactAdapter2 adapter = new VCardContactAdapter2(getContext(), list);
        lv_list.setAdapter(adapter);

        // Edit mode keeps the block on screen whatever it holds. Outside edit mode, a null or
        // empty list takes the block out of the layout with GONE.
        if (showEdit) {
            setVisibility(View.VISIBLE);
        } else {
            if (list != null && !list.isEmpty()) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

}
