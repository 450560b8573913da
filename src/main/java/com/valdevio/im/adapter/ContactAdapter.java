/*
 * Shows a block of menu entries followed by contact accounts. Positions below menuList.size() are
 * menu rows, and any later position maps to account index position minus that size. For example,
 * with 2 menu items, position 5 is account 3. Account rows show a section letter only where the
 * sort head changes, plus the name, sub text, avatar and an authentication mark. In checkbox mode,
 * tapping a row toggles it in checkList, or in single-select mode replaces the selection;
 * setSelectItems pre-checks accounts by key id, and getSelectList copies the checked set out. The
 * menu offset is also reported through getOffsetIndex and getLetterItem.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactAdapter extends LetterSortAdapter implements View.OnClickListener {
    /**
     * item is filled only in checkbox mode, which is the only mode where onClick is registered and
     * reads it.
     */
    static final class ViewHolder {

        TextView text_title;
        TextView text_subTitle;
        ImageView img_icon;
        TextView text_letter;
        ImageView ck_check;
        ImageView iv_authen;
        ImAccount item;
    }

    static final class MenuViewHolder {

        TextView text_title;
        ImageView img_icon;

    }


    private ImAccountList list = null;
    private Context mContext;
    private List<MenuItem> menuList = null;
    /**
     * Selected accounts. Membership follows ImAccount's equals and hashCode, and iteration order
     * is unrelated to list order.
     */
    private HashSet<ImAccount> checkList;
    private boolean check = false;
    private LayoutInflater inflater;
    private ImApplication imApplication;
    private IndustryManager industryManager;
    private ImageLoader imageLoader;
    private DisplayImageOptions userIconOpt;
    /**
     * Key ids drawn as checked but disabled, which multi-select taps cannot toggle.
     */
    private HashSet<String> excludeList;


    /**
     * A null menu list becomes an empty list, so the offset arithmetic still works with no menu
     * rows.
     */
    public ContactAdapter(Context context, ImAccountList listAccount, List<MenuItem> listMenu, boolean checkBox) {
        this.mContext = context;
        check = checkBox;
        list = listAccount;
        excludeList = new HashSet<>();
        imApplication = (ImApplication) context.getApplicationContext();
        menuList = listMenu == null ? new ArrayList<MenuItem>() : listMenu;
        imageLoader = ImageLoader.getInstance();
        this.userIconOpt = ImageLoadUtils.getUserOpt();
        checkList = new HashSet<>();
        industryManager = IndustryManager.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    /**
     * Removes each matched id from the caller's set as it goes and stops once the set is empty.
     * For example, with ids {a, b} and accounts a, c, b, both accounts get checked, the loop ends
     * at b, and the caller's set is left empty. Ids with no match stay in the caller's set.
     */
    public void setSelectItems(HashSet<String> selectList) {
        if (selectList == null || selectList.size() == 0) {
            return;
        }
        for (ImAccount item : list) {
            if (selectList.contains(item.getKeyId())) {
                selectList.remove(item.getKeyId());
                checkList.add(item);
                if (selectList.size() == 0) {
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty array keeps the previous exclusions. Any other array replaces them
     * completely.
     */
    public void setExcludeList(String[] items) {
        if (items != null && items.length > 0) {
            excludeList.clear();
            for (String item : items) {
                excludeList.add(item);
            }
            notifyDataSetChanged();
        }
    }


    public void updateListView(ImAccountList list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Two row types let recycled views be matched to their layout, so getView and getMenuView can
     * safely cast the tag to their own holder type.
     */
    private static final int TYPE_MEMU = 0;
    private static final int TYPE_ITEM = 1;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < menuList.size() ? TYPE_MEMU : TYPE_ITEM;
    }

    @Override
    public int getCount() {

        return list.size() + menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return position < menuList.size() ? menuList.get(position)
                : list.get(position - menuList.size());
    }


    public MenuItem getMenuItem(int position) {
        return menuList.get(position);
    }

    public ImAccount getAccountItem(int position) {
        return this.list.get(position - this.menuList.size());
    }

    /**
     * Bounds-checked form of getAccountItem: returns null for menu positions or positions past the
     * end instead of throwing.
     */
    public ImAccount getAccount(int position) {
        int i = position - this.menuList.size();
        return i >= 0 && i < this.list.size() ? this.list.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        int type = getItemViewType(position);
        if (type == TYPE_MEMU) {
            return getMenuView(position, view, arg2);
        }
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_contact, null);
            holder.ck_check = (ImageView) view
                    .findViewById(R.id.list_item_checkbox);
            holder.text_letter = (TextView) view
                    .findViewById(R.id.list_item_letter);
            holder.text_title = (TextView) view
                    .findViewById(R.id.list_item_title);
            holder.text_subTitle = (TextView) view
                    .findViewById(R.id.list_item_text);
            holder.img_icon = (ImageView) view
                    .findViewById(R.id.list_item_icon);
            holder.iv_authen = (ImageView) view
                    .findViewById(R.id.list_item_authen);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        int index = position - this.menuList.size();
        final ImAccount item = list.get(index);


        String catalog = item.getSortHead();
        // The row becomes clickable only in checkbox mode, and the holder's item is updated so
        // onClick toggles the account now shown.
        if (check) {
            view.setOnClickListener(this);
            holder.item = item;
        }
        // The first account shows its head if it has one. A later account shows its head only when
        // it differs from the previous account's head, so heads A, A, B show letters on the first
        // and third rows.
        if (index == 0) {
            if (catalog == null) {
                holder.text_letter.setVisibility(View.GONE);
            } else {
                holder.text_letter.setVisibility(View.VISIBLE);
                holder.text_letter.setText(catalog);
            }
        } else {
            if (catalog != null
                    && !catalog.equals(list.get(index - 1).getSortHead())) {
                holder.text_letter.setVisibility(View.VISIBLE);
                holder.text_letter.setText(catalog);
            } else {
                holder.text_letter.setVisibility(View.GONE);
            }
        }

        holder.text_title.setText(item.getShowName());
        holder.text_subTitle.setVisibility(View.VISIBLE);
        holder.text_subTitle.setText(item.getSubString(this.mContext));


        imageLoader.displayImage(item.getHead150(), holder.img_icon, this.userIconOpt);
        if (check) {
            holder.ck_check.setVisibility(View.VISIBLE);
            // An excluded id is drawn selected with the disabled drawable whatever checkList
            // holds.
            if (excludeList.contains(item.getKeyId())) {
                holder.ck_check.setBackgroundResource(R.drawable.round_tich_disable);
                holder.ck_check.setSelected(true);
            } else {
                holder.ck_check.setBackgroundResource(R.drawable.checkbox_selector);
                if (checkList.contains(item)) {
                    holder.ck_check.setSelected(true);
                } else {
                    holder.ck_check.setSelected(false);
                }
            }
        } else {
            holder.ck_check.setVisibility(View.GONE);
        }
        if (item.checkIsTrue()) {
            holder.iv_authen.setVisibility(View.VISIBLE);
        } else {
            holder.iv_authen.setVisibility(View.GONE);
        }


        return view;
    }


    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (singleSelect) {
            if (!checkList.contains(holder.item)) {
                if (checkList.size() > 0) {
                    checkList.clear();
                    notifyDataSetChanged();
                }
                holder.ck_check.setSelected(true);
                checkList.add(holder.item);
            }
        } else {
            if (!excludeList.contains(holder.item.getKeyId())) {
                if (checkList.contains(holder.item)) {
                    holder.ck_check.setSelected(false);
                    checkList.remove(holder.item);
                } else {
                    holder.ck_check.setSelected(true);
                    checkList.add(holder.item);
                }
            }
        }


    }

    /**
     * Returns a new list, so later selection changes do not affect it. The order follows the
     * HashSet, not the adapter's order.
     */
    public ImAccountList getSelectList() {
        ImAccountList selectList = new ImAccountList();
        for (ImAccount item : this.checkList) {
            selectList.add(item);
        }
        return selectList;
    }

    /**
     * Menu rows have no letter item, so null is returned for them.
     */
    @Override
    protected IPinyinSort getLetterItem(int position) {
        return position < this.menuList.size() ? null : this.list.get(position - this.menuList.size());
    }

    @Override
    protected int getOffsetIndex() {
        return this.menuList.size();
    }

    private boolean singleSelect = false;

    public boolean isSingleSelect() {

        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }


    /**
     * Menu rows use their own holder and layout. The title shows title2 appended whenever title2
     * is non-empty.
     */
    private View getMenuView(int position, View convertView, ViewGroup arg2) {
        MenuViewHolder holder;
        if (convertView == null) {
            holder = new MenuViewHolder();
            convertView = inflater.inflate(R.layout.list_item_default_online, null, false);
            holder.text_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        MenuItem item = getMenuItem(position);

        if (item.getTitle2() == null || item.getTitle2().isEmpty()) {
            holder.text_title.setText(item.getTitle());
        } else {
            holder.text_title.setText(item.getTitle() + item.getTitle2());
        }
        holder.img_icon.setImageResource(item.getIcon());

        return convertView;
    }



}
