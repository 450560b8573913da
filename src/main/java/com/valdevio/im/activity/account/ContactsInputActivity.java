/*
 * Reads phone numbers from the device contacts and asks the web service which of them belong to
 * accounts. It lists those accounts sorted by name, with existing friends marked as added. init
 * installs an empty adapter and starts the background load, and onPostExecute puts the results
 * into the adapter. Tapping a row opens the account card for a result. When that returns RESULT_OK
 * with a voip extra, the matching account's card is opened again.
 */
package com.valdevio.im.activity.account;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.InputContactAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class ContactsInputActivity extends ImActivityBase {

    /**
     * Request code that ties the card screen's result back to onActivityResult.
     */
    private static final int REQUERY_KEY_CARD = 10000;

    private ListView lv_list;
    private InputContactAdapter adapter;
    private List<String> phones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_input);
        init();
    }

    @Override
    public void init() {
        super.init();
        lv_list = (ListView) findViewById(R.id.contact_list);
        // Starts with an empty list so the view has an adapter before loading finishes.
        adapter = new InputContactAdapter(this, new ImAccountList());
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImAccount account = adapter.getItem(position);
                LinkUtils.openAccountCardRorResult(ContactsInputActivity.this, account, REQUERY_KEY_CARD);
            }
        });
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUERY_KEY_CARD && resultCode == RESULT_OK) {
            // The voip is looked up in the adapter's current rows, so it only finds accounts
            // already shown.
            String voip = data.getStringExtra("voip");
            ImAccount account = adapter.getItemByVoip(voip);
            LinkUtils.openAccountCard(this, account);
        }
    }

    private void load() {
        asyncWork();
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        // phones is rebuilt on each load, so earlier runs leave no numbers behind.
        phones = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        Uri contactData = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Only the NUMBER column is requested, with no selection, so every phone row of every
        // contact is read, and repeated numbers are kept.
        Cursor phone = contentResolver.query(contactData,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                null,
                null,
                null);
        while (phone.moveToNext()) {
            // Hyphens and spaces are stripped before lookup, so "555-123 4567" becomes
            // "5551234567".
            String tempStr = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("-","").replaceAll(" ","");
            phones.add(tempStr);
        }
        phone.close();
        ImAccountManager accountManager = ImAccountManager.getInstance();
        ImAccountList accountList = accountManager.getWebService().searchPhoneFromService(phones);
        // A null or empty reply leaves the result unsuccessful, so onPostExecute leaves the list
        // unchanged.
        if (accountList != null && accountList.size() > 0) {
            // Mark accounts that are already friends
            for (ImAccount account : accountList) {
                // Existence as a friend is checked by voip against the account manager.
                if (accountManager.checkFriend(account.getVoip())) {
                    account.setAddStatus(ImAccount.ADDSTATUS_ADDED);
                }
            }
            accountList.sortByName();
            result.setSuccess(true);
            // The sorted list reaches onPostExecute through the result tag.
            result.setTag(accountList);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (result != null && result.isSuccess()) {
            ImAccountList list = (ImAccountList) result.getTag();
            adapter.updateListView(list);
        }
    }


}
