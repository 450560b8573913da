/*
 * Test screen that fills a FlowAdapterView with eight default ImAccount entries through an
 * AccountMemberAdapter, so the view's layout of adapter items can be checked.
 */
package com.valdevio.im.test;

import android.app.Activity;
import android.os.Bundle;

import com.valdevio.im.R;
import com.valdevio.im.adapter.AccountMemberAdapter;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.widget.FlowAdapterView;

public class FlowLayoutTestActivity extends Activity {
    private FlowAdapterView flowAdapterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flowadapterview_test);
        flowAdapterView = (FlowAdapterView) findViewById(R.id.text_flowview);
        // The entries are default-constructed, so every item shows whatever ImAccount holds by
        // default rather than real data.
        ImAccountList list = new ImAccountList();
        list.add(new ImAccount());
        list.add(new ImAccount());
        list.add(new ImAccount());
        list.add(new ImAccount());
        list.add(new ImAccount());
        list.add(new ImAccount());
        list.add(new ImAccount());
        list.add(new ImAccount());

        // The third adapter argument is passed as null, and the adapter is set only after the list
        // is filled.
        AccountMemberAdapter adapter = new AccountMemberAdapter(this, list, null);
        flowAdapterView.setAdapter(adapter);

    }


}
