/*
 * Lists a person's charity records in a titled block, using ListBlock's layout and tap forwarding.
 * Each setData call installs a new CharityAdapter. showEdit(boolean) is empty here, so the edit
 * flag keeps its initial false and the block is visible only when the list has items. Row taps
 * reach an onItemClick that does nothing.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.adapter.CharityAdapter;
import com.valdevio.im.dataFramework.model.VCardPhilanthropy;

import java.util.List;

public class PhilanthropyBlock extends ListBlock {


    public PhilanthropyBlock(Context context) {
        super(context);
    }

    public PhilanthropyBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhilanthropyBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onItemClick(Object item) {

    }

    @Override
    protected void setupShow() {
        tv_title.setText(R.string.person_item_title_philanthropy);
    }


    public void setData(List<VCardPhilanthropy> list) {
        CharityAdapter adapter = new CharityAdapter(getContext(), list);
        lv_list.setAdapter(adapter);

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

    /**
     * Ignores the request, so the edit button stays hidden and setData never takes the edit-mode
     * branch.
     */
    @Override
    public void showEdit(boolean value) {

    }
}
