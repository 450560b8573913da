/*
 * Edits the current account's privacy options: thirteen rows of three-part visibility values shown
 * in a list, plus one federation toggle. init reads the account's AccountSetting and builds the
 * row list twice, so one copy can be edited through the adapter while the other stays as the
 * baseline. It also saves the toggle's starting value, and isEdited compares the current state
 * against both baselines. Saving writes each row back into the setting in a fixed order and calls
 * asyncWork. doInBackground uploads the setting through ImAccountManager, and onPostExecute closes
 * the screen once checkResult accepts the result.
 */
package com.valdevio.im.activity.personal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.adapter.PublicSettingAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.PublicSettingItem;
import com.valdevio.im.dataFramework.model.queryResult.SettingResult;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置公开隐私信息
 */
public class PublicSettingActivity extends EditActivityBase {

    private InScrollListView lv_list;
    private View v_federationCheck;

    private List<PublicSettingItem> settingList;
    private List<PublicSettingItem> sourceList;

    private PublicSettingAdapter adapter;


    private AccountSetting setting;
    /**
     * Value of allowShowMyInfo at init. The toggle writes straight into setting, so isEdited needs
     * this copy to tell whether the toggle changed.
     */
    private long sourceAllowShowMyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_setting);

        init();
    }

    @Override
    public void init() {
        super.init();
        setting = getImApplication().getCurrentAccount().getSetting();
        sourceAllowShowMyInfo = setting.getAllowShowMyInfo();
        lv_list = (InScrollListView) findViewById(R.id.publicsetting_list);
        lv_list.setShowDividing(true);
        // Calling builderShowList twice gives two lists of distinct item objects. Edits made
        // through the adapter on settingList therefore leave sourceList as it was for isEdited.
        settingList = builderShowList();
        sourceList = builderShowList();
        adapter = new PublicSettingAdapter(this, settingList);
        lv_list.setAdapter(adapter);

        v_federationCheck = findViewById(R.id.check_federation);
        v_federationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 1 and 0. Any value other than 1 (for example 2) becomes 1, and 1
                // becomes 0.
                setting.setAllowShowMyInfo(setting.getAllowShowMyInfo() == 1 ? 0 : 1);
                setFederationCheck();
            }
        });
        setFederationCheck();
    }

    private void setFederationCheck(){
        // Selected exactly when the value is 1, which matches the rule in the click handler.
        v_federationCheck.setSelected(setting.getAllowShowMyInfo() == 1);
    }

    @Override
    public boolean isEdited() {

        if (setting.getAllowShowMyInfo() != sourceAllowShowMyInfo) {
            return true;
        }

        // The index-by-index comparison relies on both lists coming from builderShowList, so they
        // have the same length and row order.
        for (int i = 0; i < settingList.size(); i++) {
            if (!settingList.get(i).getCheckString().equals(sourceList.get(i).getCheckString())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onTopbarBtnClick(int key) {
        save();
    }

    private void save() {
        int index = 0;
        // These setters must follow the same row order as builderShowList, with index running from
        // 0 to 12. Reordering rows there without changing this list would store each choice under
        // the wrong field.
        setting.setCanJoin(settingList.get(index++).getCheckString());
        setting.setMemberTalk(settingList.get(index++).getCheckString());
        setting.setShowPersionInfo(settingList.get(index++).getCheckString());
        setting.setShowMobile(settingList.get(index++).getCheckString());
        setting.setShowEmail(settingList.get(index++).getCheckString());
        setting.setShowOrg(settingList.get(index++).getCheckString());
        setting.setShowCompany(settingList.get(index++).getCheckString());
        setting.setShowBusiness(settingList.get(index++).getCheckString());
        setting.setShowDemand(settingList.get(index++).getCheckString());
        setting.setShowProduct(settingList.get(index++).getCheckString());
        setting.setShowWork(settingList.get(index++).getCheckString());
        setting.setShowEducation(settingList.get(index++).getCheckString());
        setting.setShowPhilanthropy(settingList.get(index++).getCheckString());
        // The in-memory setting is already updated before the upload starts.
        asyncWork();
    }

    private List<PublicSettingItem> builderShowList() {
        ArrayList<PublicSettingItem> list = new ArrayList<PublicSettingItem>();
        list.add(buildItem(R.string.privacysetting_addfriend, setting.getCanJoin()));
        list.add(buildItem(R.string.privacysetting_chat, setting.getMemberTalk()));
        list.add(buildItem(R.string.privacysetting_persion_info, setting.getShowPersionInfo()));
        list.add(buildItem(R.string.privacysetting_mobile, setting.getShowMobile()));
        list.add(buildItem(R.string.privacysetting_email, setting.getShowEmail()));
        list.add(buildItem(R.string.privacysetting_org, setting.getShowOrg()));
        list.add(buildItem(R.string.privacysetting_company, setting.getShowCompany()));
        list.add(buildItem(R.string.privacysetting_operate, setting.getShowBusiness()));
        list.add(buildItem(R.string.privacysetting_demand, setting.getShowDemand()));
        list.add(buildItem(R.string.privacysetting_product, setting.getShowProduct()));
        list.add(buildItem(R.string.privacysetting_work, setting.getShowWork()));
        list.add(buildItem(R.string.privacysetting_edu, setting.getShowEducation()));
        list.add(buildItem(R.string.privacysetting_charity, setting.getShowPhilanthropy()));
        return list;
    }

    private PublicSettingItem buildItem(int res, String value) {
        int[] values = new int[]{0, 0, 0};

        if (value != null) {
            String[] valueStrs = value.split(",");
            // Reads at most three comma-separated numbers. For example, "1,0" gives {1,0,0}, and
            // "1,x,2" gives {1,0,2} after logging the bad part. A null value leaves {0,0,0}, and
            // entries past the third are ignored.
            for (int index = 0; (index < valueStrs.length) & (index < values.length); index++) {
                try {
                    values[index] = Integer.parseInt(valueStrs[index]);
                } catch (Exception ex) {
                    LogUtil.d("PublicSetting", "buildItemError");
                }
            }
        }

        return new PublicSettingItem(getString(res), values[0], values[1], values[2]);
    }


    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        setting.getEditTime();
        // On success, the saving flag is cleared, the edit status is reset and the application's
        // setting is replaced by the one the service returned. Otherwise the result is returned
        // unchanged, and it may be null.
        setting.setSaveing(true);
        SettingResult result = ImAccountManager.getInstance().saveSettingToService(setting);
        if(result != null && result.isSuccess()){
            setting.setEditedStatue(AccountSetting.EDITSTATUS_NONE);
            setting.setSaveing(false);
            getImApplication().setAccountSetting(result.getSetting());
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // The screen closes only when checkResult accepts the result.
        if(checkResult(result)){
            showToast(R.string.tips_save_success);
            finish();
        }
    }

    /**
     * Builds rows off the main thread and appends them to settingList. It adds those same
     * instances to sourceList, then refreshes the adapter on the main thread.
     */
    class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            List<PublicSettingItem> list = builderShowList();
            settingList.addAll(list);
            sourceList.addAll(settingList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter.notifyDataSetChanged();
        }
    }

}
