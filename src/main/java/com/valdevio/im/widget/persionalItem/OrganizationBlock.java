/*
 * Lists the organizations a person belongs to and opens an organization when its row is tapped. It
 * reuses ListBlock's layout and title setup but installs its own row listener. It also overrides
 * showEdit with an empty body, so the edit flag keeps the false that init set and the edit button
 * stays hidden. Because of that, setData's visibility depends only on whether the list has items.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.adapter.VcardOrganizationAdapter2;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;

import java.util.List;

public class OrganizationBlock extends ListBlock {


    public OrganizationBlock(Context context) {
        super(context);
    }

    public OrganizationBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrganizationBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This listener is set after super.init has registered the block itself as the listener. A tap
     * casts the row item to ImOrganization and opens it, and a null item is skipped.
     */
    @Override
    protected void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        lv_list.setOnItemClickListener(new AdapterViewBase.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
                ImOrganization item = (ImOrganization) parent.getItemAtPosition(position);
                if (item != null) {
                    LinkUtils.openOrg(getContext(), item);
                }
            }
        });
    }

    @Override
    public void onItemClick(Object item) {

    }

    @Override
    protected void setupShow() {
        tv_title.setText(R.string.person_item_title_org);
    }


    public void setData(List<ImOrganization> list) {

        VcardOrganizationAdapter2 adapter = new VcardOrganizationAdapter2(getContext(), list);
        lv_list.setAdapter(adapter);

        // showEdit(boolean) is empty in this class, so the flag keeps the false from init and
        // visibility follows the list: items show the block, and a null or empty list hides it.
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
     * Ignores the request: neither the flag nor the edit button changes, so this block has no edit
     * mode.
     */
    @Override
    public void showEdit(boolean value) {

    }
}
