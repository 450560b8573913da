/*
 * Edits the business text of a VCard in the shared text-input screen. If no item is passed, a new
 * one is bound to the current account. Saving validates the text, copies it trimmed into a clone
 * and runs asyncWork. The background step sends the clone and, on success, replaces item with the
 * server's copy. The post step then shows an error toast or returns that copy with RESULT_OK and
 * finishes.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.TextInputActivity;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.queryResult.VCardBusinessResult;
import com.rj.framework.structs.ResultEx;

public class VCardBusinessAcitvity extends TextInputActivity {
    public static final String PARAME_KEY_ITEM = "item";

    private VCardBusiness item;
    /**
     * Clone built by save and read by doInBackground; item itself stays untouched until the server
     * answers.
     */
    private VCardBusiness newItem;

    @Override
    public void init() {
        super.init();
        item = (VCardBusiness) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        // With no extra this screen creates a new entry owned by the current account.
        if (item == null) {
            item = new VCardBusiness();
            item.setVCardId(getImApplication().getCurrentAccountId());
        }
        tb_bopbar.setTitle(R.string.title_activity_business_manager);
        sheupShow();
    }

    private void sheupShow() {
        et_content.setText(item.getContents());
    }

    private void save() {
        if (checkData()) {
            newItem = item.clone();
            newItem.setContents(et_content.getText().toString().trim());
            asyncWork();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        save();
    }

    @Override
    protected boolean checkData() {
        boolean result = true;
        // The emptiness check runs on trimmed text.
        if (et_content.getText().toString().trim().isEmpty()) {
            showToast(getString(R.string.tips_mysetting_contact_content_empty));
            result = false;
        }
        return result;
    }

    @Override
    public boolean isEdited() {
        // Compares trimmed text with the stored contents, so added surrounding spaces alone do not
        // count as an edit.
        return !et_content.getText().toString().trim().equals(item.getContents());
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        VCardBusinessResult result = VCardManager.getInstance().getWebService().saveBusinessToService(newItem);
        if (result != null && result.isSuccess()) {
            // The server's copy replaces item, so the result intent carries what the service
            // returned rather than the local clone.
            item = result.getItem();
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // A null result means no response, which gets a generic send-error toast; a failed result
        // shows the server message instead.
        if (result == null) {
            showToast(getString(R.string.send_error));
        } else if (!result.isSuccess()) {
            showToast(result.getMsg());
        } else {
            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_ITEM, item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
