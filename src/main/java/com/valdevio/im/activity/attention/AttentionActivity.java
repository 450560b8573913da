/*
 * Lists the entries the current account follows and lets the user open them or unfollow them.
 * Loading and unfollowing both run through the base class's asyncWork. ACTION_LOAD fetches and
 * sorts the list from AttentionManager, and ACTION_CANCEL unfollows one relation id; a passing
 * cancel result queues a fresh load. A broadcast receiver, registered in init and unregistered in
 * onDestroy, reloads the list whenever the attention-change intent arrives. A tap opens the
 * matching organization, user or product page, and a long press offers a one-item delete dialog.
 */
package com.valdevio.im.activity.attention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.adapter.AttentionAdapter;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.model.Attention;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.list.AttentionList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class AttentionActivity extends ChatActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView listview;
    private AttentionAdapter adapter;

    /**
     * Action codes passed to asyncWork and checked in doInBackground and onPostExecute; for any
     * other value doInBackground does no work and returns a fresh ResultEx.
     */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_CANCEL = 1;

    private AttentionManager attentionManager;
    private MessageReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        init();
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        super.init();
        attentionManager = AttentionManager.getInstance();
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        adapter = new AttentionAdapter(this, new AttentionList());
        listview.setAdapter(adapter);

        asyncWork(ACTION_LOAD);

        // MessageReceiver checks the same action string again, so the two literals must stay
        // identical.
        IntentFilter intentFilter = new IntentFilter("com.valdevio.im.INTENT_ATTENTION_CHANGE");

        // The receiver is created only once, so a repeated init reuses the same instance.
        if (msgReceiver == null) {
            msgReceiver = new MessageReceiver();
        }
        BroadcastHelper.registerReceiver(this, msgReceiver, intentFilter);
    }

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valdevio.im.INTENT_ATTENTION_CHANGE".equals(intent.getAction())){
                asyncWork(ACTION_LOAD);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastHelper.unregisterReceiver(this, msgReceiver);
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        if (action == ACTION_LOAD) {
            AttentionList list = attentionManager.getMyList();
            if (list != null) {
                list.sort();
                result.setSuccess(true);
                result.setTag(list);
            }
        } else if (action == ACTION_CANCEL) {
            // params[0] must be the relation id string passed from the long-press dialog; any
            // other type fails the cast.
            String rid = (String) params[0];
            // The manager's result replaces the empty one, so onPostExecute sees its success flag.
            result = attentionManager.cancelAttention(rid);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (action == ACTION_LOAD) {
            if (result != null && result.isSuccess()) {
                AttentionList newList = (AttentionList) result.getTag();
                adapter.updateList(newList);
            }
        } else if (checkResult(result)) {
            asyncWork(ACTION_LOAD);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Attention entity = adapter.getItem(position);
        if (entity != null) {
            // The type strings must match exactly, including "Orgian"; entries of any other type
            // do nothing when tapped.
            switch (entity.getType()) {
                case "Orgian":
                    LinkUtils.openOrg(this, entity.getRelationId());
                    break;
                case "User":
                    LinkUtils.openAccountCard(this, entity.getRelationId());
                    break;
                case "Product":
                    LinkUtils.openProduct(this, entity.getRelationId());
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Attention item = adapter.getItem(position);
        if (item != null) {
            List<KeyValueItem> menuData = new ArrayList<KeyValueItem>();
            menuData.add(new KeyValueItem("delete", getString(R.string.menu_delete_attention)));

            new DialogEx.SelectBuilder(this)
                    .setTitle(getString(R.string.dialog_title_tips))
                    .setItems(menuData, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the only entry, the delete item built above.
                            if (position == 0) {
                                asyncWork(ACTION_CANCEL, item.getRelationId());
                            }
                        }
                    })
                    .create()
                    .show();
        }
        // Returning true consumes the long press, so the regular item click does not also fire.
        return true;
    }
}
