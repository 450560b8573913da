/*
 * Lists a person's companies in a titled block. It is built on ListBlock, which supplies the list
 * and title views and calls setupShow while the view is being constructed. Each setData call puts
 * a new adapter on the list and then sets visibility from the list and the edit flag. Row taps
 * reach onItemClick, which does nothing.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.adapter.VCardCompanyAdapter2;
import com.valdevio.im.dataFramework.model.VCardCompany;

import java.util.List;

public class CompanyBlock extends ListBlock {


    public CompanyBlock(Context context) {
        super(context);
    }

    public CompanyBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompanyBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onItemClick(Object item) {

    }

    @Override
    protected void setupShow() {
        tv_title.setText(R.string.person_item_title_company);
    }


    public void setData(List<VCardCompany> list) {
        VCardCompanyAdapter2 adapter = new VCardCompanyAdapter2(getContext(), list);
        lv_list.setAdapter(adapter);

        // In edit mode the block stays visible even when it is empty, so the edit button can still
        // be reached. Outside edit mode, a null or empty list hides the block with GONE and frees
        // its space.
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
