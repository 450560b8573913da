/*
 * Edits one product of a card: either the product passed in the PARAME_KEY_ITEM extra, or a new
 * empty one owned by the current account. The loaded item is kept untouched as the baseline, while
 * a clone, editItem, and a separate photo list collect the edits from the text fields and from the
 * type, account and picture pickers. Saving validates the input, copies the text fields into
 * editItem and calls asyncWork. doInBackground saves the product, uploads new pictures, deletes
 * removed ones and saves again. On success, onPostExecute returns the saved product with
 * RESULT_OK. Two inner AsyncTasks compress picked images into attachments and look up the service
 * account's mobile number.
 */
package com.valdevio.im.activity.product;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.activity.common.ProductTypeSelectActivity2;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.ProductTypeManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ProductType;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.queryResult.VCardProductResult;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 名片产品编辑
 */
public class ProductEditActivity extends EditActivityBase implements View.OnClickListener {
    /**
     * Extra key used both for the product passed in and for the saved product returned to the
     * caller.
     */
    public static final String PARAME_KEY_ITEM = "item";
    /**
     * Request codes that onActivityResult uses to tell the picture, type and service account
     * pickers apart.
     */
    private static final int RESULT_CODE_PIC_SELECT = 1002;
    private static final int RESULT_CODE_TYPE_SELECT = 1003;
    private static final int RESULT_CODE_SERVICE_ACCOUNT_SELECT = 1004;
    private EditText et_name;
    private EditText et_description;
    private EditText et_type;
    private EditText et_area;
    private EditText et_serviceAccount;
    private EditText et_serviceTel;
    private AttachmentEditGridView gv_pictures;
    /**
     * Baseline product as loaded. isEdited compares against it, doInBackground uses its photos to
     * find deletions, and onPostExecute replaces it with the server copy.
     */
    private VCardProduct item;
    /**
     * Working copy. The type and service account are written into it as soon as they are picked,
     * but the text fields are copied in only at save time.
     */
    private VCardProduct editItem;
    /**
     * Working picture list, also shown by the grid. Attachments whose key id is empty are local
     * files that have not been uploaded yet.
     */
    private AttachmentList editPhotos;
    /**
     * Cap on pictures. It is passed to the grid and used to work out how many more can be picked.
     */
    private int picMaxCount = 8;

    public ProductEditActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_edit);
        init();
    }

    @Override
    public void init() {
        super.init();
        this.et_name = (EditText) this.findViewById(R.id.mysetting_product_name);
        this.et_description = (EditText) this.findViewById(R.id.mysetting_product_description);
        this.et_type = (EditText) this.findViewById(R.id.mysetting_product_type);
        this.et_area = (EditText) this.findViewById(R.id.mysetting_product_area);
        this.et_serviceAccount = (EditText) this.findViewById(R.id.mysetting_product_service_account);
        // Opens a single-select user picker with the current service account preselected. The
        // result arrives under RESULT_CODE_SERVICE_ACCOUNT_SELECT.
        et_serviceAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductEditActivity.this, UserSelectActivity.class);
                intent.putExtra("showme", true);
                intent.putExtra("singleselect", true);
                intent.putExtra("selected", new String[]{editItem.getServiceAccount()});
                startActivityForResult(intent, RESULT_CODE_SERVICE_ACCOUNT_SELECT);
            }
        });
        this.et_serviceTel = (EditText) this.findViewById(R.id.mysetting_product_service_tel);
        this.gv_pictures = (AttachmentEditGridView) this.findViewById(R.id.product_pictures);
        this.gv_pictures.setEditable(true);
        this.gv_pictures.setMaxCount(this.picMaxCount);
        this.gv_pictures.setOnActionListener(new AttachmentEditGridView.OnActionListener() {
            @Override
            public void onAdd() {
                ProductEditActivity.this.addPictures();
            }

            @Override
            public boolean onDelete(Attachment item) {
                // Removes the picture only from editPhotos. The server delete happens at save
                // time, because the picture's key id no longer appears in editPhotos.
                ProductEditActivity.this.editPhotos.remove(item);
                return true;
            }
        });
        et_type.setOnClickListener(this);
        // With no extra this is create mode: a new product marked empty, owned by the current
        // account, with that account as the default service account.
        this.item = (VCardProduct) this.getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if (this.item == null) {
            this.item = new VCardProduct();
            this.item.setUserId(this.getImApplication().getCurrentAccountId());
            this.item.setEmptyItem(true);
            ImAccount currentAccount = this.getImApplication().getCurrentAccount();
            this.item.setServiceAccount(currentAccount.getKeyId());
            this.item.setServiceUserName(currentAccount.getName());
        }
        // The clone and the copied photo list keep every edit away from item until a save
        // succeeds, so that isEdited still sees the original values.
        this.editItem = this.item.clone();
        this.editPhotos = new AttachmentList();
        this.editPhotos.addAll(this.item.getPhotos());
        this.setupShow();
        // For a new product the service phone is filled in from the default service account's
        // card.
        if (this.item.isEmptyItem()) {
            new LoadTelTask().execute(this.item.getServiceAccount());
        }

    }

    private void addPictures() {
        // Example: with a cap of 8 and 3 pictures shown, the picker allows 5 more. When the grid
        // is full, nothing opens.
        int count = this.picMaxCount - this.gv_pictures.getCount();
        if (count > 0) {
            LinkUtils.openSelectPicture(this, count, RESULT_CODE_PIC_SELECT);
        }
    }

    private void setupShow() {
        this.et_name.setText(this.item.getName());
        this.et_description.setText(this.item.getProductDesc());
        this.et_area.setText(this.item.getArea());
        this.et_serviceAccount.setText(this.item.getServiceUserName());
        this.et_serviceTel.setText(this.item.getServiceTel());
        ProductTypeManager.getInstance().setShowValue(this.item.getProductType(), this.et_type);
        this.gv_pictures.setList(this.editPhotos);
    }

    /**
     * Checks run in order, and the first failure shows its toast: the name is not blank, a service
     * account is set, and there is at least one picture. Returns true only when all three pass.
     */
    private boolean checkData() {
        boolean flag = false;
        if (this.et_name.getText().toString().trim().isEmpty()) {
            this.showToast(this.getString(R.string.tips_mysetting_product_name_empty));
        } else if (TextUtils.isEmpty(this.editItem.getServiceAccount())) {
            this.showToast(getString(R.string.tips_product_service_account_empty));
        } else if (this.editPhotos.size() == 0) {
            this.showToast(getString(R.string.tips_product_picture_empty));
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Type and account are already in editItem from the pickers, so only the trimmed free text is
     * copied here, and only after validation passes.
     */
    private void save() {
        if (this.checkData()) {
            this.editItem.setName(this.et_name.getText().toString().trim());
            this.editItem.setProductDesc(this.et_description.getText().toString().trim());
            this.editItem.setArea(this.et_area.getText().toString().trim());
            this.editItem.setServiceTel(this.et_serviceTel.getText().toString().trim());
            this.asyncWork();
        }
    }

    @Override
    public boolean isEdited() {
        boolean isEdit = false;
        // Reports a change when any trimmed text differs from item, the type or account differs,
        // or the photo count differs.
        if (!this.et_name.getText().toString().trim().equals(this.item.getName()) ||
                !this.et_description.getText().toString().trim().equals(this.item.getProductDesc()) ||
                !this.editItem.getProductType().equals(this.item.getProductType()) ||
                !this.et_area.getText().toString().trim().equals(this.item.getArea()) ||
                !this.et_serviceTel.getText().toString().trim().equals(this.item.getServiceTel()) ||
                !this.editItem.getServiceAccount().equals(this.item.getServiceAccount()) ||
                this.editPhotos.size() != this.item.getPhotos().size()) {
            isEdit = true;
        } else {
            // With equal counts, any photo without a key id is new. For example, deleting one
            // picture and adding another keeps the count the same but is still caught here.
            for (Attachment item : this.editPhotos) {
                if (item.getKeyId() == null || item.getKeyId().isEmpty()) {
                    isEdit = true;
                    break;
                }

            }
        }

        return isEdit;
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // Two-pass save. The first save returns the product with its key id, which a new product
        // needs before pictures can be attached. The pictures are then attached, and the product
        // is saved again.
        VCardManager vCardManager = VCardManager.getInstance();
        VCardProductResult result = vCardManager.getWebService().saveProductToService(this.editItem);
        if (result != null && result.isSuccess()) {
            VCardProduct newitem = result.getItem();
            List<Attachment> addList = new ArrayList<>();
            // deleteList starts with every original photo. Each photo in editPhotos with a key id
            // is removed from it, and each one with an empty key id goes to addList. Example:
            // originals A and B, edited list A plus new C, gives add C and delete B.
            HashSet<Attachment> deleteList = new HashSet<>();
            deleteList.addAll(this.item.getPhotos());
            for (Attachment item : this.editPhotos) {
                if (item.getKeyId().isEmpty()) {
                    addList.add(item);
                } else {
                    deleteList.remove(item);
                }
            }
            AttachmentManager attachmentManager = AttachmentManager.getInstance();
            for (Attachment attachment : addList) {
                // Each new picture is uploaded from its local file path under the saved product's
                // key id.
                attachmentManager.addToService(newitem.getKeyId(), new File(attachment.getFileUrl()));
            }
            for (Attachment item : deleteList) {
                attachmentManager.deleteToService(item.getKeyId());
            }
            // The second save's result replaces the first, and it is what onPostExecute receives.
            result = vCardManager.getWebService().saveProductToService(newitem);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        VCardProductResult productResult = (VCardProductResult) result;
        // On success, the server copy goes back to the caller under PARAME_KEY_ITEM. On failure
        // the screen stays open with an alert, so the user can save again.
        if (result != null && result.isSuccess()) {
            this.item = productResult.getItem();
            Intent intent = new Intent();
            intent.putExtra(PARAME_KEY_ITEM, this.item);
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            this.showAlert(this.getString(R.string.send_error));
        }
    }

    /**
     * Compresses the picked image paths off the UI thread into attachments, then appends them to
     * editPhotos and refreshes the grid. A null result shows the media_no_memory toast, and an
     * empty result adds nothing.
     */
    class CompressAttachment extends AsyncTask<Void, Void, AttachmentList> {
        private List<String> files;

        public CompressAttachment(List<String> files) {
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }


        @Override
        protected AttachmentList doInBackground(Void... params) {
            AttachmentList saveList = ImageLoadUtils.compressPicsToAttachment(ProductEditActivity.this, this.files);
            return saveList;
        }

        @Override
        protected void onPostExecute(AttachmentList saveList) {
            super.onPostExecute(saveList);
            showProgress(false);
            if (saveList == null) {
                showToast(R.string.media_no_memory);
                return;
            }
            if (saveList.size() > 0) {
                editPhotos.addAll(saveList);
                gv_pictures.setList(editPhotos);
            }


        }
    }


    @Override
    public void onClick(View v) {
        // Only the type field opens the picker, preselected by editItem's type code. Any other click
        // saves.
        if (v.equals(et_type)) {
            Intent intent = new Intent(ProductEditActivity.this, ProductTypeSelectActivity2.class);
            intent.putExtra("selectcode", this.editItem.getProductType());
            startActivityForResult(intent, RESULT_CODE_TYPE_SELECT);
        } else {
            this.save();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Every top bar button saves, whatever its key.
        this.save();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for all three requests.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_PIC_SELECT) {
                // The paths in "selectimage" are compressed asynchronously, so editPhotos changes
                // only when the task finishes.
                ArrayList<String> list = data.getStringArrayListExtra("selectimage");
                new CompressAttachment(list).execute();

            } else if (requestCode == RESULT_CODE_TYPE_SELECT) {
                ProductType type = (ProductType) data.getSerializableExtra("selectitem");
                if (this.editItem != null) {
                    // The type code is stored as a string, and that same string drives the field's
                    // display text.
                    this.editItem.setProductType(String.valueOf(type.getCode()));
                    ProductTypeManager.getInstance().setShowValue(String.valueOf(type.getCode()), et_type);
                }
            } else if (requestCode == RESULT_CODE_SERVICE_ACCOUNT_SELECT) {
                List<ImAccount> accounts = (List<ImAccount>) data.getSerializableExtra("accounts");
                if (accounts != null && accounts.size() > 0) {
                    // Only the first returned account is used. The phone field is cleared and then
                    // reloaded from that account's card.
                    ImAccount account = accounts.get(0);
                    this.editItem.setServiceAccount(account.getKeyId());
                    this.et_serviceAccount.setText(account.getName());
                    this.et_serviceTel.setText("");
                    new LoadTelTask().execute(account.getKeyId());
                }
            }

        }
    }

    /**
     * Takes an account id and prefers the card cached on disk, falling back to the web service
     * when the cached card is missing or empty. The card's mobile number then overwrites the
     * service phone field.
     */
    class LoadTelTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProductEditActivity.this.showProgress(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String accountId = params[0];
            VCard vCard = VCardManager.getInstance().getVcardFromDisk(accountId);
            if (vCard == null || vCard.isEmptyItem()) {
                vCard = VCardManager.getInstance().getWebService().getVCardFromService(accountId);
            }
            return vCard.getCardInfo().getMobile();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ProductEditActivity.this.showProgress(false);
            ProductEditActivity.this.et_serviceTel.setText(s);
        }
    }
}
