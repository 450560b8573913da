/*
 * Search screen for groups: it plugs a group adapter and a paged group search into the
 * SearchResultActivity flow, and opens a tapped group in GroupHandleActivity with TYPE_TO as its
 * type extra.
 */
package com.valdevio.im.activity.group;

import android.content.Intent;
import android.widget.ArrayAdapter;

import com.valdevio.im.activity.common.SearchResultActivity;
import com.valdevio.im.adapter.GroupSearchResultAdapter;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;

import java.util.List;

public class GroupSearchResultActivity extends SearchResultActivity {
    @Override
    protected ArrayAdapter createAdapter() {
        return new GroupSearchResultAdapter(this, new ImGroupList());
    }

    @Override
    protected List loadData(String searchValue, int start, int size) {
        // Passes the search text and the page window (start, size) straight to the group search
        // web service, and returns whatever list comes back unchanged, null included.
        return ImGroupManager.getInstance().getWebService().searchGroupService(searchValue, start, size);
    }

    @Override
    protected void onItemClick(Object object) {
        // A null item opens nothing; otherwise it is cast to ImGroup and its id is passed to
        // GroupHandleActivity under the "voip" key.
        if (object != null) {
            ImGroup group = (ImGroup)object;
            Intent intent = new Intent(this, GroupHandleActivity.class);
            intent.putExtra("voip", group.getKeyId());
            intent.putExtra("type", GroupHandleActivity.TYPE_TO);
            this.startActivity(intent);
        }
    }
}
