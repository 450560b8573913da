/*
 * Edits a list of contacts in place: each row is an EditText plus a delete button, and read-only
 * contacts are shown disabled, with a source suffix and no delete. Typed text reaches the
 * VCardContact objects in three ways. onFocusChange writes it when a field loses focus, saveChange
 * writes the field that currently has focus, and getList copies every editable field still linked
 * to its item. The links are tags: each item holds the ViewHolder it was last bound to, each
 * EditText holds its list position, and each delete button holds the position to remove. Callers
 * should read data through getList, or call saveChange first.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息联系方式编辑适配器
 *
 */
public class VCardContactEditAdapter extends BaseAdapter implements View.OnClickListener, EditText.OnFocusChangeListener {

    protected LayoutInflater inflater;
    private int resource = 0;
    /**
     * Used directly, not copied, so add and delete change the caller's list; never null after
     * construction.
     */
    private List<VCardContact> list;
    private Context context;
    /**
     * Position of the focused field, or -1 when none; set together with editText on focus gain and
     * cleared on focus loss or save.
     */
    private int editPosition = -1;
    private EditText editText = null;

    public VCardContactEditAdapter(Context context, List<VCardContact> objects) {
        this.context = context;
        resource = R.layout.list_item_contacts_input;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = objects;
        if (list == null) {
            list = new ArrayList<VCardContact>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VCardContact getItem(int position) {
        // A position past the end gives null instead of an exception; getView turns that into an
        // empty View.
        return position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<VCardContact> getList() {
        for (VCardContact item : list) {
            ViewHolder holder = (ViewHolder) item.getTag();
            // The identity check confirms the holder still shows this item. If its row was rebound
            // to another position, the tag points elsewhere, and the item keeps its stored text
            // instead of taking another row's. The text is copied untrimmed, unlike the focus and
            // save paths.
            if (holder != null && holder.edit && this.getItem((int) holder.et_input.getTag()) == item) {
                item.setContact(holder.et_input.getText().toString());
            }
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.et_input = (EditText) convertView.findViewById(R.id.list_item_input);
            holder.et_input.setOnFocusChangeListener(this);
            holder.btn_delete = convertView.findViewById(R.id.list_item_btn_delete);
            holder.btn_delete.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VCardContact item = this.getItem(position);

        if (item == null) {
            convertView = new View(context);
        } else {
            // Links the item to this row so getList and onFocusChange can find its field later.
            item.setTag(holder);
            holder.et_input.setTag(position);

            if (item.checkIsReadOnly()) {
                holder.et_input.setEnabled(false);
                holder.btn_delete.setVisibility(View.INVISIBLE);// 不能删除，占位
                String contactString = item.getContact();
                if(item.getFromType() == VCardContact.FROM_TYPE_ACCOUNT) {
                    contactString = contactString + context.getString(R.string.vcard_contact_fromtype_account);
                }else if(item.getFromType() == VCardContact.FROM_TYPE_COMPANY) {
                    contactString = contactString + context.getString(R.string.vcard_contact_fromtype_company);
                }
                holder.et_input.setText(contactString);
                // With edit false, getList never copies the displayed text, which includes the
                // source suffix, back into the item.
                holder.edit = false;
            } else {
                holder.et_input.setText(item.getContact());
                holder.et_input.setEnabled(true);
                holder.btn_delete.setTag(position);
                holder.edit = true;
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Positions are set only on the buttons of editable rows; read-only rows hide their
        // button.
        int position = (int) v.getTag();
        // The focused field is committed while positions still match the list.
        saveChange();
        // An int argument removes by index, not by object.
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * A null contact is ignored; otherwise it is appended and the list redrawn.
     */
    public void addItem(VCardContact conatct) {
        if (conatct != null) {
            list.add(conatct);
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        EditText et_input;
        View btn_delete;
        boolean edit = true;// 是否可以编辑
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Remembers the field and its position so saveChange can commit it while it still has
        // focus.
        if (hasFocus) {
            this.editText = (EditText) v;
            this.editPosition = (int) v.getTag();
        } else {
            EditText et = (EditText) v;
            int position = (int) v.getTag();
            String value = et.getText().toString().trim();
            VCardContact item = this.getItem(position);
            // After a delete the field's position tag is stale until the rows are rebound, so the
            // text is written only if that item is still shown in this field.
            if (item != null && item.getTag() != null && ((ViewHolder) item.getTag()).et_input == v) {
                item.setContact(value);
            }
            // Cleared even when nothing was written, so a later saveChange does nothing.
            this.editText = null;
            this.editPosition = -1;
        }
    }

    public void saveChange() {
        // editPosition must still index the list when this runs, since getItem returns null past
        // the end.
        if (this.editPosition > -1) {
            this.getItem(this.editPosition).setContact(this.editText.getText().toString().trim());
            this.editText = null;
            this.editPosition = -1;
        }
    }
}
