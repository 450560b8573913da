/*
 * Shows a profile's work history and education as two in-scroll lists, each inside its own
 * sub-section view. The layout comes from getContentViewResource and init looks up the sections
 * and lists. setData fills both lists from a VCard and then decides which parts to show. That
 * choice depends on the hidden flag, the inherited showEdit flag and whether each list has
 * entries, so setHidden only takes effect at the next setData call.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valdevio.im.R;
import com.valdevio.im.adapter.VCardEduAdapter;
import com.valdevio.im.adapter.VCardWorkAdapter;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;
import com.valdevio.im.dataFramework.model.list.WorkExperienceList;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;

public class ProfessionBlock extends PersionalItemBase {
    private View v_workItem;
    private View v_edu;
    private InScrollListView lv_work, lv_edu;
    /**
     * When true, setData collapses the whole block whatever the card holds; false by default.
     */
    private boolean hidden = false;
    public ProfessionBlock(Context context) {
        super(context);
    }

    public ProfessionBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfessionBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attributeSet) {
        // Base setup runs first so the content layout exists before its child views are looked up
        // by id.
        super.init(attributeSet);
        this.v_workItem = this.findViewById(R.id.item_subitem_work);
        this.v_edu = this.findViewById(R.id.item_subitem_edu);
        this.lv_work = (InScrollListView) this.findViewById(R.id.work_list);
        this.lv_edu = (InScrollListView) this.findViewById(R.id.edu_list);
        this.lv_work.setOnItemClickListener(onWorkClick);
        this.lv_edu.setOnItemClickListener(onEduClick);
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.view_persion_item_profession;
    }
    private AdapterViewBase.OnItemClickListener onWorkClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
        }
    };

    private AdapterViewBase.OnItemClickListener onEduClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
        }
    };
    /**
     * Binds new adapters on every call and recomputes visibility; vcard must be non-null because
     * its lists are read before any check.
     */
    public void setData(VCard  vcard) {

        WorkExperienceList workList = vcard.getWorkList();
        VcardSchoolList eduList = vcard.getSchoolList();
        VCardWorkAdapter workAdapter = new VCardWorkAdapter(this.getContext(), workList);
        lv_work.setAdapter(workAdapter);

        VCardEduAdapter eduAdapter = new VCardEduAdapter(this.getContext(), eduList);
        lv_edu.setAdapter(eduAdapter);


        // The hidden flag overrides everything else, edit mode included.
        if(this.hidden){
            this.setVisibility(LinearLayout.GONE);
        }else{
            // In edit mode the block and both sections are shown even when the lists are empty.
            if(this.showEdit){
                this.v_workItem .setVisibility(LinearLayout.VISIBLE);
                this.v_edu.setVisibility(LinearLayout.VISIBLE);
                this.setVisibility(LinearLayout.VISIBLE);
            }else{
                // Outside edit mode a null list counts as empty, and the block disappears only
                // when both lists are empty.
                if((workList==null || workList.isEmpty()) && (eduList==null || eduList.isEmpty())){
                    this.setVisibility(LinearLayout.GONE);
                }else{
                    this.setVisibility(LinearLayout.VISIBLE);
                    // Each section is then toggled on its own: with two work entries and no
                    // education, the block and work section show while the education section is
                    // gone.
                    if(workList==null || workList.size()==0){
                        this.v_workItem.setVisibility(LinearLayout.GONE);
                    }else{
                        this.v_workItem.setVisibility(LinearLayout.VISIBLE);
                    }

                    if (eduList == null || eduList.size() == 0) {
                        this.v_edu.setVisibility(LinearLayout.GONE);
                    } else {
                        this.v_edu.setVisibility(LinearLayout.VISIBLE);
                    }
                }

            }
        }


    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
