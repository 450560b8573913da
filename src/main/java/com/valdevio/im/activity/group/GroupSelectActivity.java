/*
 * Lets the user pick one of their groups as a chat target and hands it back to the caller as the
 * activity result. setupData loads the groups, sorts them by name and drops the group whose voip
 * matches the excludeId extra, and only then wires the list, the click listener and the letter
 * sidebar. onItemClick returns the picked group under "item" with type "chatObj" and finishes.
 */
package com.valdevio.im.activity.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.adapter.GroupListLetterAdapter;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;

import rx.functions.Action1;

/**
 * 选择群Activity
 */
public class GroupSelectActivity extends TargetSelectActivity {
    private ImGroupList datalist;
    private GroupListLetterAdapter adapter;

    @Override
    protected void setupData() {
        this.excludeId = getIntent().getStringExtra("excludeId");
        // Views are wired inside the callback, so the list has no adapter and no click listener
        // until a non-null list arrives; a null list leaves the screen empty.
        ImGroupManager.getInstance().getMyGroupObservable(false).subscribe(new Action1<ImGroupList>() {
            @Override
            public void call(ImGroupList imGroups) {
                datalist = imGroups;
                if (datalist != null) {
                    datalist.sortByName();
                    // Exclusion is by voip, not keyId; nothing is removed when excludeId is empty
                    // or matches no group.
                    if (!TextUtils.isEmpty(excludeId)) {
                        ImGroup group = datalist.getByVoip(excludeId);
                        if (group != null)
                            datalist.remove(group);
                    }
                    adapter = new GroupListLetterAdapter(GroupSelectActivity.this, datalist);
                    lv_list.setAdapter(adapter);
                    lv_list.setOnItemClickListener(GroupSelectActivity.this);
                    sidebar.setAdapter(adapter);
                    sidebar.setAdapterView(lv_list);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImGroup group = adapter.getItem(position);
        if (group != null) {
            Intent intent = new Intent();
            intent.putExtra("type", "chatObj");
            intent.putExtra("item", group);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
