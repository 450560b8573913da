/*
 * Picker that lists SelectBase items from the intent under a given title and returns the first
 * tapped item at once. No selection flags are read or changed, and there is no confirm step.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.adapter.SelectItemListAdapter;
import com.valdevio.im.dataFramework.model.SelectBase;

import java.util.ArrayList;
import java.util.List;

public class SignSelectItemActivity extends ActivityBase implements AdapterView.OnItemClickListener {

    private ListView lv_list;

    public static final String RESULT_KEY_SELECTITEMS = "selectitems";
    public static final String VALUE_KEY_TITLE = "title";
    public static final String VALUE_KEY_ITEMS = "items";

    protected BaseAdapter adapter;

    protected List<SelectBase> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);
        init();

        // The right-hand top-bar buttons are hidden because a row tap already returns the result
        // and closes.
        tb_bopbar.hideRightButtons();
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


    @Override
    public void init()
    {
        super.init();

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

        adapter = createAdapter();
        lv_list.setAdapter(adapter);
    }


    protected BaseAdapter createAdapter()
    {
        return new SelectItemListAdapter(this,R.layout.list_item_select, items);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched through the AdapterView, so the position is resolved by the list
        // itself rather than by indexing items.
        SelectBase selectItem = (SelectBase)parent.getItemAtPosition(position);

        Intent intent = new Intent();
        // A single SelectBase is stored under the same key string that SelectItemActivity uses for
        // an ArrayList, so callers of this screen must read one object, not a list.
        intent.putExtra(RESULT_KEY_SELECTITEMS, selectItem);
        setResult(RESULT_OK, intent);
        this.finish();
    }
}
