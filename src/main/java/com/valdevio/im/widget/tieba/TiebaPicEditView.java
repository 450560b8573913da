/*
 * Edits the pictures attached to a tieba post: an add placeholder when there are none, otherwise a
 * horizontal scrolling list of thumbnails from TiebaPicEditAdapter, plus a text showing used and
 * remaining counts. The items list is shared with the adapter, so each mutator changes items,
 * calls notifyDataSetChanged, refreshes text and visibility through setPicCount and reports the
 * new list through dataChange. Adapter add and delete events go to IPictureListener, with delete
 * turned from an index into the attachment; the list itself only shrinks through deleteItem.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.adapterView.InScrollListView;

import java.util.List;

/**
 * 贴吧编辑图片使用的View
 */
public class TiebaPicEditView extends FrameLayout implements View.OnClickListener, TiebaPicEditAdapter.OnPictureListener {
    private HorizontalScrollView sv_itemscrollview;
    private InScrollListView lv_list;
    private TiebaPicEditAdapter adapter;
    private TextView tv_count;
    private View v_picadd;
    private IPictureListener onPicurentListener;
    private SocialAttachmentList items;
    /**
     * The default limit comes from AppConfig; a limit of 0 makes getAddCount return 1000 and keeps
     * the adapter's add cell always shown.
     */
    private int maxCount = AppConfig.TiebaPicSize;

    public TiebaPicEditView(Context context) {
        super(context);
        init();
    }

    public TiebaPicEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TiebaPicEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tieba_piceditview, this, true);
        sv_itemscrollview = (HorizontalScrollView) findViewById(R.id.tieba_itemscrollview);
        lv_list = (InScrollListView)findViewById(R.id.tieba_piclist);
        lv_list.setOrientation(LinearLayout.HORIZONTAL);
        v_picadd = findViewById(R.id.tieba_picadd);
        v_picadd.setOnClickListener(this);
        items = new SocialAttachmentList();
        // The adapter wraps this same items object, so changes made here appear after
        // notifyDataSetChanged.
        adapter = new TiebaPicEditAdapter(getContext(), items);
        adapter.setMaxCount(maxCount);
        adapter.setOnPictureListener(this);
        lv_list.setAdapter(adapter);
        tv_count = (TextView)findViewById(R.id.tieba_piccount);
        setPicCount();
    }

    private void setPicCount(){
        // The format gets used and remaining counts, e.g. limit 9 with 3 pictures gives 3 and 6;
        // remaining is not clamped here, unlike getAddCount.
        tv_count.setText(getContext().getString(R.string.tips_pic_count, items.size()
                , maxCount - items.size()));
        // With no pictures only the placeholder shows; otherwise the scroll list shows, and the
        // adapter supplies its own add cell there.
        if(items.size() == 0){
            v_picadd.setVisibility(VISIBLE);
            sv_itemscrollview.setVisibility(GONE);
        }else{
            v_picadd.setVisibility(GONE);
            sv_itemscrollview.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(onPicurentListener != null){
            onPicurentListener.onAdd();
        }
    }

    public void clear(){
        items.clear();
        adapter.notifyDataSetChanged();
        setPicCount();
        dataChange();
    }

    public void addItem(SocialAttachment item){
        items.add(item);
        adapter.notifyDataSetChanged();
        setPicCount();
        scrollToLast();
        dataChange();
    }

    public void addAll(List<SocialAttachment> list){
        if(list != null) {
            items.addAll(list);
            adapter.notifyDataSetChanged();
            setPicCount();
            scrollToLast();
            dataChange();
        }
    }

    public void scrollToLast(){
        // Posted so the scroll runs after the layout pass that includes the new thumbnails, when
        // the full scroll width is known.
        sv_itemscrollview.post(new Runnable() {
            @Override
            public void run() {
                sv_itemscrollview.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 直接删除图片
     */
    public void deleteItem(int position){
        // Removes by index, while the overload below removes by object equality.
        items.remove(position);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setPicCount();
        dataChange();
    }

    /**
     * 直接删除图片
     */
    public void deleteItem(SocialAttachment item){
        items.remove(item);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setPicCount();
        dataChange();
    }

    /**
     * 设置数据
     */
    public void setItems(SocialAttachmentList list){
        // Replacing the list means the old adapter still wraps the previous one, so a new adapter
        // is built and its limit and listener are set again.
        items = list;
        if(items == null){
            items = new SocialAttachmentList();
        }
        adapter = new TiebaPicEditAdapter(getContext(), items);
        adapter.setMaxCount(maxCount);
        adapter.setOnPictureListener(this);
        lv_list.setAdapter(adapter);
        setPicCount();
        dataChange();
    }

    public SocialAttachmentList getItems(){
        return items;
    }

    public int getAddCount(){
        // E.g. limit 9 with 3 pictures gives 6, with 11 pictures gives 0, and limit 0 gives 1000.
        return maxCount == 0 ? 1000 : maxCount - items.size() < 0 ? 0 : maxCount - items.size();
    }

    public int getItemCount(){
        return items.size();
    }

    public void setMaxCount(int count){
        maxCount = count;
        // The adapter refreshes itself inside setMaxCount; dataChange is not called because the
        // pictures did not change.
        adapter.setMaxCount(maxCount);
        setPicCount();
    }

    public void setOnPicurentListener(IPictureListener onPicurentListener){
        this.onPicurentListener = onPicurentListener;
    }

    @Override
    public void onDelete(int pos) {
        // The adapter wraps the same list, so its position is a valid index into items.
        SocialAttachment item = items.get(pos);
        if(onPicurentListener != null){
            onPicurentListener.onDelete(item);
        }
    }

    @Override
    public void onAdd() {
        if(onPicurentListener != null){
            onPicurentListener.onAdd();
        }
    }

    private void dataChange(){
        if(onPicurentListener != null){
            // The live list is passed, so later edits here are visible through the listener's
            // reference.
            onPicurentListener.onDataChange(getItems());
        }
    }

    /**
     * Picture事件
     */
    public interface IPictureListener{
        void onDataChange(List<SocialAttachment> items);
        void onDelete(SocialAttachment item);
        void onAdd();
    }
}
