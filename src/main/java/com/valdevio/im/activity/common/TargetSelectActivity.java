/*
 * Lets the user pick one send target: a friend account from an alphabetical list, or a group
 * chosen in GroupSelectActivity through a header row. onCreate sets the layout and calls init,
 * which wires the list and runs setupData. setupData reads the launch extras, may add the group
 * header, and builds the adapter once the friend list arrives from the account manager's
 * observable. Tapping an account, or getting a group back from the group picker, ends the activity
 * with RESULT_OK. The result intent's RESULT_TYPE tells the caller whether RESULT_ITEM holds an
 * account or a group.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.activity.group.GroupSelectActivity;
import com.valdevio.im.adapter.ContactAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.widget.sideBar.LetterSideBarView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * @描述:选择发送目标单位或人员
 */
public class TargetSelectActivity extends ChatActivityBase implements AdapterView.OnItemClickListener {

    protected ListView lv_list;
    protected LetterSideBarView sidebar;
    private List<MenuItem> menuList;
    private ContactAdapter adapter;//联系人适配器
    private ImAccountList datalist;  // 用户列表
    /**
     * Request code for the group picker; onActivityResult only reacts to results that come back
     * with this code.
     */
    private final static int REQUEST_CODE_SELECT_GROUP = 1000;


    public static final String PARAME_DATATYPE = "dateType";//DATA_TYPE_ACCOUNT
    /**
     * Launch extra, read with a default of true, that decides whether the signed-in account is
     * appended to the friend list.
     */
    public static final String PARAME_ADD_CURRENT_USER = "currentUser";
    public static final String PARAME_EXCLUDE_ID = "excludeId"; // 需要排除的id


    /**
     * Result extra keys: RESULT_TYPE carries RESULT_TYPE_ACCOUNT or RESULT_TYPE_CHATOBJ, and
     * RESULT_ITEM carries the chosen ImAccount or ImGroup.
     */
    public static final String RESULT_TYPE = "type";
    public static final String RESULT_TYPE_CHATOBJ = "chatObj";
    public static final String RESULT_TYPE_ACCOUNT = "account";
    public static final String RESULT_ITEM = "item";

    //数据类型
    public static final int DATA_TYPE_ACCOUNT = 0; // 用户
    public static final int DATA_TYPE_ACCOUNT_AND_GROUP = 0; // 用户和群

    private int dataType = DATA_TYPE_ACCOUNT;

    private boolean addCurrentUser = true;//默认添加自己本人到列表




    /**
     * Read from PARAME_EXCLUDE_ID, looked up through getByVoip to drop one account from the list,
     * and forwarded to the group picker; null or empty turns off exclusion in this list.
     */
    protected String excludeId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks its views up by id.
        setContentView(R.layout.activity_account_select_list);
        init();
    }


    @Override
    public void init() {
        super.init();
        sidebar = (LetterSideBarView) findViewById(R.id.letterSidebar);
        lv_list = (ListView) findViewById(R.id.list);
        lv_list.setOnItemClickListener(this);
        setupData();
    }

    protected void setupData() {
        this.dataType = getIntent().getIntExtra(PARAME_DATATYPE, DATA_TYPE_ACCOUNT);
        this.addCurrentUser = getIntent().getBooleanExtra(PARAME_ADD_CURRENT_USER, true);
        this.excludeId = getIntent().getStringExtra(PARAME_EXCLUDE_ID);

        // The header row is added only when the requested type equals DATA_TYPE_ACCOUNT, which is
        // also the value used when the extra is absent.
        if (dataType == DATA_TYPE_ACCOUNT) {
            View groupView = getLayoutInflater().inflate(R.layout.list_item_text, null, false);
            TextView tv = (TextView) groupView.findViewById(R.id.list_item_text);
            tv.setText(R.string.group);
            lv_list.addHeaderView(groupView);
            // The header has its own click listener, so tapping it opens the group picker for a
            // result instead of producing an account result.
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TargetSelectActivity.this, GroupSelectActivity.class);
                    intent.putExtra("excludeId", excludeId);
                    startActivityForResult(intent,REQUEST_CODE_SELECT_GROUP);
                }
            });
        }

        // The adapter and side bar are only attached inside this callback; if the emitted list is
        // null, the list view stays without an adapter and nothing can be picked.
        ImAccountManager.getInstance().getMyFriendObservable(false).subscribe(new Action1<ImAccountList>() {
            @Override
            public void call(ImAccountList imAccounts) {
                datalist = imAccounts;
                if(datalist != null) {
                    datalist.sortByName();
                    // The current account is appended after sortByName, so the sort does not place
                    // it among the friends by name.
                    if (addCurrentUser) {
                        datalist.add(getImApplication().getCurrentAccount());
                    }
                    // Exclusion runs after the current user is added, so an excludeId matching
                    // that account removes it too; when getByVoip finds no match the list is left
                    // as it is.
                    if(!TextUtils.isEmpty(excludeId)){
                        ImAccount exclude = datalist.getByVoip(excludeId);
                        if(exclude != null){
                            datalist.remove(exclude);
                        }
                    }
                    menuList = new ArrayList<MenuItem>();
                    adapter = new ContactAdapter(TargetSelectActivity.this, datalist, menuList, false);
                    lv_list.setAdapter(adapter);
                    sidebar.setAdapter(adapter);
                    sidebar.setAdapterView(lv_list);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with no data, such as a header added with addHeaderView, give null here and are
        // skipped; every other row is cast to ImAccount.
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            ImAccount account = (ImAccount) item;
            Intent intent = new Intent();
            intent.putExtra(RESULT_TYPE,RESULT_TYPE_ACCOUNT);
            intent.putExtra(RESULT_ITEM, account);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SELECT_GROUP && resultCode == RESULT_OK){
            // A RESULT_OK from the group picker is expected to carry an ImGroup under RESULT_ITEM,
            // which is passed on to this activity's caller under RESULT_TYPE_CHATOBJ.
            ImGroup item = (ImGroup) data.getSerializableExtra(RESULT_ITEM);
            Intent intent = new Intent();
            intent.putExtra(RESULT_TYPE,RESULT_TYPE_CHATOBJ);
            intent.putExtra(RESULT_ITEM, item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
