/*
 * Controller for a country picker inside a given view. It finds the select button and the value
 * text, builds a fixed list of two key/value countries and shows the value of the selected one.
 * Clicking the button opens a select dialog over the same list. Choosing an entry replaces the
 * selection and refreshes the text, and getSelectItem returns the selected key.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dialog.DialogEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家
 * 
 */
public class CountrySelecter implements View.OnClickListener {

	// 界面元素
    private Context context;
    private View view;
	
    private View countrySelectBtn;
    private TextView valueView;
    
    // 数据
    private List<KeyValueItem> items;
    private KeyValueItem selectItem;
	
    public CountrySelecter(Context context, View view) {
    	this.context = context;
        this.view = view;
        countrySelectBtn = view.findViewById(R.id.country_select);
        countrySelectBtn.setOnClickListener(this);
        valueView = (TextView)view.findViewById(R.id.country_select_value);
        
        items = new ArrayList<KeyValueItem>();
        items.add(new KeyValueItem("CN", context.getString(R.string.country_china)));
        items.add(new KeyValueItem("USA", context.getString(R.string.country_usa)));
    
        // Defaults to the first entry, so a selection exists before the user chooses anything.
        selectItem = items.get(0);
        setShowValue();
    }
    
	/**
	 * Finds the key by exact equals match; an unknown key leaves the previous selection as it was,
	 * though the text is still refreshed.
	 */
	public void setSelectItem(String key) {
        for(KeyValueItem kv : items) {
        	if(kv.getKey().equals(key)) {
        		selectItem = kv;
        		break;
        	}
        }
        setShowValue();
	}
    
    private void setShowValue() {
    	if(selectItem != null) {
    		valueView.setText(selectItem.getValue());
    	}
    }
    
    public String getSelectItem() {
    	// Returns an empty string when nothing is selected.
    	return selectItem != null ? selectItem.getKey() : "";
    }
    
    @Override
    public void onClick(View v) {
    	
        DialogEx.SelectBuilder builder = new DialogEx.SelectBuilder(context);
        builder.setTitle(context.getString(R.string.login_content_title_country));
        builder.setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            	// The dialog was given this same list, so its click index maps directly into
            	// items.
            	selectItem = items.get(index);
            	setShowValue();
            }
        });
        builder.create().show();
    }
}
