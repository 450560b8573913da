/*
 * Generic picker that lists SelectBase items passed in the intent, enforces a selection mode and
 * returns the selected items. init reads the quit prompt, the title and the items, then hands them
 * to setData. setData normalizes the selection flags for the mode and builds the adapter. Row taps
 * change the flags and redraw. A top-bar button gathers every flagged item into the result and
 * finishes. Subclasses change the source, title, mode, adapter or result by overriding the
 * matching protected methods.
 */
package com.valdevio.im.activity.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.adapter.SelectItemListAdapter;
import com.valdevio.im.dataFramework.model.SelectBase;

import java.util.ArrayList;
import java.util.List;

public class SelectItemActivity extends ActivityBase implements AdapterView.OnItemClickListener {

    private ListView lv_list;

    /**
     * SINGLE_SELECT allows at most one flagged item, MULTI_SELECT toggles each tap, and
     * SINGLE_SELECT_MUST keeps exactly one flagged whenever the list is not empty.
     */
    public static final int SINGLE_SELECT = 0;
    public static final int MULTI_SELECT = 1;
    public static final int SINGLE_SELECT_MUST = 2;
    public static final String RESULT_KEY_SELECTITEMS = "selectitems";
    public static final String VALUE_KEY_SELECT_TYPE = "selecttype";
    public static final String VALUE_KEY_TITLE = "title";
    public static final String VALUE_KEY_ITEMS = "items";
    /**
     * When this extra holds text, quitting asks for confirmation with it first.
     */
    public static final String VALUE_KEY_QUITTIPS = "quitTips";

    protected BaseAdapter adapter;

    protected List<SelectBase> items;

    protected int selectType = SINGLE_SELECT;

    private String quitTips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);
        init();
    }

    protected List<SelectBase> getDataList()
    {
        // Null when the extra is absent; setData then substitutes an empty list.
        List<SelectBase> list = (List<SelectBase>)getIntent().getSerializableExtra(VALUE_KEY_ITEMS);
        return list;
    }

    protected String getShowTitle()
    {
        return getIntent().getStringExtra(VALUE_KEY_TITLE);
    }

    protected int getSelectType()
    {
        // Defaults to single selection when the caller sends no mode.
        return getIntent().getIntExtra(VALUE_KEY_SELECT_TYPE, SINGLE_SELECT);
    }

    @Override
    public void init()
    {
        super.init();

        quitTips = getIntent().getStringExtra(VALUE_KEY_QUITTIPS);
        lv_list = (ListView) findViewById(R.id.select_item_list);
        lv_list.setOnItemClickListener(this);
        String title = getShowTitle();
        tb_bopbar.setTitle(title);

        items = getDataList();
        setData(items);
    }

    protected void setData(List<SelectBase> list)
    {
        items = list;
        if(items == null) {
            items = new ArrayList<SelectBase>();
        }
        // The mode is read here rather than in init, so a later setData call from a subclass also
        // applies it.
        selectType = getSelectType();
        if(selectType == SINGLE_SELECT)
        {
            int selectCount = 0;
            // Keeps the first flagged item and clears the rest, for example flags [false, true,
            // true] become [false, true, false].
            for(ISelect item: items)
            {
                if(item.isSelected())
                {
                    if(selectCount > 0) {
                        item.setSelected(false);
                    }
                    selectCount++;
                }
            }
        } else if(selectType == SINGLE_SELECT_MUST)
        {
            int selectCount = 0;
            for(ISelect item: items)
            {
                if(item.isSelected())
                {
                    if(selectCount > 0) {
                        item.setSelected(false);
                    }
                    selectCount++;
                }
            }
            // Required mode with nothing flagged selects the first item. An empty list stays
            // unselected.
            if(selectCount == 0 && items.size() > 0)
            {
                items.get(0).setSelected(true);
            }
        }


        // A new adapter is built on every setData call, so replacing the list also refreshes the
        // view.
        adapter = createAdapter();
        lv_list.setAdapter(adapter);
    }


    protected BaseAdapter createAdapter()
    {
        return new SelectItemListAdapter(this,R.layout.list_item_select, items);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both single modes clear every flag and then set the tapped one, so tapping the selected
        // row keeps it selected.
        if (selectType == SINGLE_SELECT || selectType == SINGLE_SELECT_MUST) {
            for (ISelect item: items)
            {
                item.setSelected(false);
            }
            ISelect item = items.get(position);
            item.setSelected(true);
        } else
        {
            ISelect item = items.get(position);
            // Multi mode just flips the tapped row's flag.
            item.setSelected(!item.isSelected());
        }
        adapter.notifyDataSetChanged();
    }

    protected void setReturnResult(ArrayList<SelectBase> selectList)
    {
        Intent intent = new Intent();
        // The ArrayList is passed as a Serializable extra, which callers read back under
        // RESULT_KEY_SELECTITEMS.
        intent.putExtra(RESULT_KEY_SELECTITEMS, selectList);
        setResult(RESULT_OK, intent);
        this.finish();
    }


    @Override
    protected boolean onBefaultQuit() {
        // Without a prompt it returns false and shows nothing. Otherwise it shows the confirm
        // dialog, whose button finishes the screen, and returns true.
        if(TextUtils.isEmpty(quitTips))
        {
            return false;
        }
        showConfirm(quitTips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                SelectItemActivity.this.finish();
            }
        });
        return true;
    }

    @Override
    public void onTopbarBtnClick(int key)
    {
        //将选中的值返回
        ArrayList<SelectBase> selectList = new ArrayList<>();
        // The result keeps the order of items and may be an empty list.
        for (SelectBase item: items)
        {
            if(item.isSelected() )
            {
                selectList.add(item);
            }
        }

        setReturnResult(selectList);
    }
}
