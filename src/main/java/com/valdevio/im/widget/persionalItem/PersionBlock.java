/*
 * Shows a person's profile section, with a place and profession line, a signature, a photo strip
 * and a set of labels, each in its own sub-block. init inflates the layout, finds the views and
 * attaches a label adapter with selection turned off. setDate then fills everything from a VCard
 * and sets the visibility of each sub-block and of the whole section. The hidden flag and the
 * inherited edit flag take effect only at the next setDate call, so set them before it.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.adapter.LabelAdapter;
import com.valdevio.im.dataFramework.manager.ProfessionLabelManager;
import com.valdevio.im.dataFramework.manager.ProfessionManager;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.widget.FlowAdapterView2;
import com.valdevio.im.widget.attachment.AttachmentPagerShowView;

import java.util.List;

public class PersionBlock extends PersionalItemBase implements AdapterView.OnItemClickListener {
    protected TextView tv_title;
    private TextView tv_place;
    private TextView tv_sign;
    private AttachmentPagerShowView av_photo;
    private TextView tv_photoCount;

    private FlowAdapterView2 fv_lable;

    private View v_placeBlock;
    private View v_professionBlock;
    private View v_photoBlock;
    private View v_signBlock;

    private LabelAdapter<ISelect> labelAdapter;

    private VCard vCard;
    /**
     * Size in pixels of each square thumbnail, read from a dimension resource on every setDate
     * call.
     */
    private int imageSize = 0;

    /**
     * When true, setDate hides the whole section whatever its content.
     */
    private boolean hidden = false;

    public PersionBlock(Context context) {
        super(context);
    }

    public PersionBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersionBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.view_persion_item_persion;
    }


    @Override
    protected void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        tv_title = (TextView) findViewById(R.id.person_item_title);
        v_placeBlock = findViewById(R.id.vcard_place_layout);
        v_professionBlock = findViewById(R.id.vcard_profession_layout);
        v_photoBlock = findViewById(R.id.vcard_photo_layout);
        v_signBlock = findViewById(R.id.vcard_sign_layout);
        tv_place = (TextView) findViewById(R.id.vcard_place);
        tv_sign = (TextView) findViewById(R.id.vcard_sign);
        av_photo = (AttachmentPagerShowView) findViewById(R.id.vcard_photo);
        tv_photoCount = (TextView) findViewById(R.id.vcard_photo_count);
        fv_lable = (FlowAdapterView2) findViewById(R.id.vcard_lables);

        // The adapter starts with no items and no selection; setDate clears and refills it on each
        // call.
        labelAdapter = new LabelAdapter<ISelect>(getContext(), null, null);
        labelAdapter.setSelectAble(false);
        fv_lable.setAdapter(labelAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getItemAtPosition(position);
    }


    /**
     * Expects a non-null VCard whose signature, photo list and custom label list are non-null,
     * because they are used without checks; only the native place is checked for null.
     */
    public void setDate(VCard vCard) {
        this.vCard = vCard;
        imageSize = getContext().getResources().getDimensionPixelOffset(R.dimen.picture_small_size);

        // Joins native place and profession with a full-width bar: "Hangzhou" and "IT" give
        // "Hangzhou｜IT". When either one is empty, only the other is shown and no bar is added.
        StringBuilder sb = new StringBuilder();
        if (vCard.getNativePlace() != null && !vCard.getNativePlace().isEmpty()) {
            sb.append(vCard.getNativePlace());
        }
        String professionStr = ProfessionManager.getInstance().getFullValueStringFroCache(vCard.getProfession());
        if (!professionStr.isEmpty()) {
            if (sb.length() > 0)
                sb.append('｜');
            sb.append(professionStr);
        }

        //*地区 ｜ 行业
        tv_place.setText(sb.toString().trim());
        tv_sign.setText(vCard.getSign1().trim());

        // The photo strip is one row of four square images, each imageSize pixels wide and high.
        av_photo.setRow(1);
        av_photo.setColumn(4);
        av_photo.setImageWidth(imageSize);
        av_photo.setImageHeight(imageSize);
        av_photo.setList(vCard.getPhotos());

        tv_photoCount.setText(getContext().getString(R.string.photo_pics,
                vCard.getPhotos().size()));

        // Cleared first so that repeated setDate calls do not pile up labels. Industry labels are
        // added before custom labels, and that is the order they are shown in.
        labelAdapter.clear();
        //*行业标签
        List<ISelect> professionLableList = ProfessionLabelManager.getInstance().getShowListFromCache(vCard.getLabelList());
        labelAdapter.addAll(professionLableList);
        //*自定义标签
        labelAdapter.addAll(vCard.getDefineLabelList().toSelectList());

        //*Visibility控制
        boolean showBlock = false;

        if (hidden) {
            setVisibility(View.GONE);
        }

        // Each sub-block is shown only when it has content, and any visible one sets showBlock for
        // the final step. The place check reads text that was already trimmed, so whitespace-only
        // input also hides the block.
        if (tv_place.getText().toString().isEmpty()) {
            v_placeBlock.setVisibility(View.GONE);
        } else {
            v_placeBlock.setVisibility(View.VISIBLE);
            showBlock = true;
        }
        if (tv_sign.getText().toString().isEmpty()) {
            v_signBlock.setVisibility(View.GONE);
        } else {
            v_signBlock.setVisibility(View.VISIBLE);
            showBlock = true;
        }
        // fv_lable's adapter is labelAdapter, so this counts the labels added just above.
        if (fv_lable.getAdapter().getCount() == 0) {
            v_professionBlock.setVisibility(View.GONE);
        } else {
            v_professionBlock.setVisibility(View.VISIBLE);
            showBlock = true;
        }
        if (vCard.getPhotos() == null || vCard.getPhotos().isEmpty()) {
            v_photoBlock.setVisibility(View.GONE);
        } else {
            v_photoBlock.setVisibility(View.VISIBLE);
            showBlock = true;
        }

        // Unless hidden, in edit mode the block stays visible even with every sub-block gone.
        // Otherwise it shows only if not hidden and at least one sub-block is visible.
        if (hidden) {
            setVisibility(View.GONE);
        } else if (showEdit) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(showBlock ? View.VISIBLE : View.GONE);
        }

    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Only stores the flag; the section's visibility changes at the next setDate call.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
