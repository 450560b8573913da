/*
 * Shows items grouped by their classify name, each row with a title, content text, an icon and an
 * optional multi-select box. getView draws a group header above a row only when its classify
 * differs from the previous row's, so each group gets a single header only if the list is ordered
 * by group. Icons load through ImageLoader, with display options cached per default-icon resource.
 * When check mode is on, each row's box state comes from the exclude and check sets, matched by
 * the item's key id.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ClassifyItemAdapter<T extends IClassifyItemShow> extends ArrayAdapter<T> {

    private int resource;
    private LayoutInflater inflater;
    /**
     * Display options keyed by default-icon resource id, filled lazily by getIconOpt so each
     * distinct default icon builds its options once.
     */
    private HashMap<Integer, DisplayImageOptions> iconOpts;
    private ImageLoader imageLoader;
    /**
     * Key ids whose boxes are drawn as selected while check mode is on.
     */
    private HashSet<String> checkList;
    private boolean check = false;
    /**
     * Key ids drawn with the disabled tick; membership here takes precedence over checkList.
     */
    private HashSet<String> excludeList;

    public ClassifyItemAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.resource = resource;

        init();
    }

    public ClassifyItemAdapter(Context context, List<T> objects) {
        this(context, R.layout.list_item_classify_item, objects);
    }

    private void init() {
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconOpts = new HashMap<Integer, DisplayImageOptions>();
        checkList = new HashSet<String>();
        excludeList = new HashSet<String>();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // Only a new row is inflated and has its child views found; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
            viewHolder.tv_text = (TextView) view.findViewById(R.id.list_item_text);
            viewHolder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            viewHolder.tv_head = (TextView) view.findViewById(R.id.list_item_head);
            viewHolder.v_head_layout = view.findViewById(R.id.list_item_head_layout);
            viewHolder.ck_check = (ImageView) view.findViewById(R.id.list_item_checkbox);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        IClassifyItemShow item = getItem(position);
        String header = item.getClassify();
        viewHolder.tv_title.setText(item.getShowName()); //设置名字
        viewHolder.tv_text.setText(item.getContent()); //设置内容

        // The first row has no predecessor, so its header shows whenever it has a classify and is
        // hidden when classify is null.
        if (position == 0) {
            if (header == null) {
                viewHolder.v_head_layout.setVisibility(View.GONE);
            } else {
                viewHolder.v_head_layout.setVisibility(View.VISIBLE);//显示头部布局
                viewHolder.tv_head.setText(header);
            }
        } else {

            // Example: classifies "A","A","B" give headers at positions 0 and 2 only; a row with a
            // null classify never shows a header.
            if (header != null && !header.equals(getItem(position - 1).getClassify())) { // 当前组的组名跟上一组的组名不一样时显示头部布局
                viewHolder.v_head_layout.setVisibility(View.VISIBLE);//显示头部布局
                viewHolder.tv_head.setText(header);//设置头部内容
            } else {
                // Hiding must be explicit because a recycled row may still be showing a header
                // from the item it displayed before.
                viewHolder.v_head_layout.setVisibility(View.GONE);//否则，隐藏头部布局
            }

        }



        // The default icon resource serves as both the loading and failure image, with a round
        // value of 0.
        imageLoader.displayImage(item.getIcon(),viewHolder.iv_icon,getIconOpt(item.getDefaultIcon(),0));

        //如果是选择 多选框
        if(isCheck()){
            //显示出 多选框
            viewHolder.ck_check.setVisibility(View.VISIBLE);

            //是否在排除列表里
            if(excludeList.contains(item.getKeyId())){
                viewHolder.ck_check.setBackgroundResource(R.drawable.round_tich_disable);
                viewHolder.ck_check.setSelected(true);
            }
            else{
                viewHolder.ck_check.setBackgroundResource(R.drawable.checkbox_selector);
                // Both branches set the selected state because a recycled row keeps whatever state
                // its previous item left.
                if(checkList.contains(item.getKeyId())){
                    viewHolder.ck_check.setSelected(true);
                }else{
                    viewHolder.ck_check.setSelected(false);
                }
            }
        }
        else{
            //隐藏多选框
            viewHolder.ck_check.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns the cached options for key, building and storing them on first use; the cache is
     * keyed by key alone, and every call here passes roundRes 0.
     */
    private DisplayImageOptions getIconOpt(int key, int roundRes) {
        DisplayImageOptions opt = iconOpts.get(key);
        if (opt == null) {
            opt = ImageLoadUtils.getDisplayImageOpt(key, key, roundRes, true);
            iconOpts.put(key, opt);
        }

        return opt;
    }


    public boolean isCheck() {
        return check;
    }

    /**
     * Only stores the flag; rows already on screen keep their box visibility until they are
     * redrawn.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }

    static final class ViewHolder {
        TextView tv_title;
        TextView tv_text;
        TextView tv_head;
        ImageView ck_check;
        View v_head_layout;
        ImageView iv_icon;
    }
}
