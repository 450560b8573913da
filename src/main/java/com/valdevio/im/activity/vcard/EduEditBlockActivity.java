/*
 * Lets the user edit a card's profession, its profession labels, and its work and school entries,
 * starting from a VCard passed in the launching intent. init binds the views, fills local work and
 * school lists from the card and shows them through adapters. Clicks open picker or editor screens
 * for a result, and onActivityResult merges what comes back into the local state. A long click on
 * an entry opens the base delete menu, whose deleteItem and onDeletedItem hooks here remove it on
 * the server and then locally. The top bar button puts the current profession and labels on a
 * clone of the card, and SaveTask sends it to the web service.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.ProfessionSelectActivity;
import com.valdevio.im.adapter.VCardEduAdapter;
import com.valdevio.im.adapter.VCardWorkAdapter;
import com.valdevio.im.dataFramework.manager.ProfessionLabelManager;
import com.valdevio.im.dataFramework.manager.ProfessionManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.Profession;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardLabel;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.model.WorkExperience;
import com.valdevio.im.dataFramework.model.list.VCardLabelList;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;
import com.valdevio.im.dataFramework.model.list.WorkExperienceList;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.persionalItem.PersionalSubItem;
import com.rj.framework.structs.ResultEx;

import java.util.List;

/**
 * 编辑名片资料块
 */
public class EduEditBlockActivity extends EditBlockBase {
    /**
     * Extra key used both for the incoming VCard and for the single work or school entry exchanged
     * with the editor screens.
     */
    public static final String PARAME_KEY_ITEM = "item";
    /**
     * Request codes that tell onActivityResult which screen returned, so all four must stay
     * distinct.
     */
    public static final int REQUERY_KEY_EDITWORK = 2000;
    public static final int REQUERY_KEY_EDITEDU = 2001;
    public static final int REQUERY_KEY_SELECT_PROFESSION = 2002;
    public static final int REQUERY_KEY_SELECT_PROFESSION_LABLE = 2003;

    private PersionalSubItem workItem;
    private PersionalSubItem eduItem;
    private View v_perfessionLine;
    private View v_perfessionLableLine;

    private EditText et_perfession;
    private EditText et_perfessionLable;

    private VCard vCard;
    /**
     * Holds a profession code, not display text; setPrefessionShow turns it into a name through
     * the cache.
     */
    private String porfession;
    private VCardLabelList porfessionLableList;

    /**
     * Fresh lists filled from the card, so adds, replaces and removes here change only these lists
     * and their adapters.
     */
    private WorkExperienceList workList;
    private VCardWorkAdapter workAdapter;

    private VcardSchoolList eduList;
    private VCardEduAdapter eduAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init finds every view by id.
        setContentView(R.layout.activity_edu_edit_block);

        init();
    }

    @Override
    public void init() {
        super.init();

        v_perfessionLine = findViewById(R.id.vcard_perfession_layout);
        v_perfessionLableLine = findViewById(R.id.vcard_perfession_lable_layout);
        et_perfession = (EditText) findViewById(R.id.vcard_perfession);
        et_perfessionLable = (EditText) findViewById(R.id.vcard_perfession_lable);

        et_perfession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EduEditBlockActivity.this, ProfessionSelectActivity.class);
                // The current code is passed as "selectcode" so the picker can start from the
                // existing choice.
                intent.putExtra("selectcode", porfession);
                startActivityForResult(intent, REQUERY_KEY_SELECT_PROFESSION);
            }
        });

        et_perfessionLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are picked under a profession, passed as "parent", so the picker stays
                // closed until a profession code is set.
                if(porfession == null || porfession.isEmpty())
                {
                    showAlert(R.string.tips_vcard_profession_empty);
                }
                else {
                    Intent intent = new Intent(EduEditBlockActivity.this, PorfessionLableSelectActivity.class);
                    intent.putExtra("parent", porfession);
                    intent.putExtra("selectlist", porfessionLableList);
                    startActivityForResult(intent, REQUERY_KEY_SELECT_PROFESSION_LABLE);
                }
            }
        });

        workItem = (PersionalSubItem) findViewById(R.id.block_work);
        eduItem = (PersionalSubItem) findViewById(R.id.block_edu);

        workItem.setTitle(R.string.person_item_title_work);
        workItem.setOnAddClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWorkEdit(null);
            }
        });
        workItem.setOnItemClick(new AdapterViewBase.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
                WorkExperience workExperience = (WorkExperience) parent.getItemAtPosition(position);
                startWorkEdit(workExperience);
            }
        });
        // Both blocks share one long-click listener; deleteItem and onDeletedItem tell entries
        // apart with instanceof.
        workItem.setOnItemLongClick(onItemLongClickListener);

        eduItem.setTitle(R.string.person_item_title_edu);
        eduItem.setOnAddClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEduEdit(null);
            }
        });
        eduItem.setOnItemClick(new AdapterViewBase.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
                VcardSchool edu = (VcardSchool) parent.getItemAtPosition(position);
                startEduEdit(edu);
            }
        });
        eduItem.setOnItemLongClick(onItemLongClickListener);

        // A VCard must be supplied under PARAME_KEY_ITEM; it is used without a null check on the
        // next line.
        vCard = (VCard) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        porfession = vCard.getProfession();
        porfessionLableList = vCard.getLabelList();

        workList = new WorkExperienceList();
        // A null or empty card list leaves the local list empty, so the adapters never receive
        // null.
        if(vCard.getWorkList() != null && !vCard.getWorkList().isEmpty()){
            workList.addAll(vCard.getWorkList());
        }

        eduList = new VcardSchoolList();
        if(vCard.getSchoolList() != null && !vCard.getSchoolList().isEmpty()){
            eduList.addAll(vCard.getSchoolList());
        }

        workAdapter = new VCardWorkAdapter(this, workList);
        eduAdapter = new VCardEduAdapter(this, eduList);

        workItem.setAdapter(workAdapter);
        eduItem.setAdapter(eduAdapter);

        setPrefessionShow();
        setPrefessionLableShow();
    }

    /**
     * Shows the name cached for the current code, not the code itself.
     */
    private void setPrefessionShow() {
        String professionValue = ProfessionManager.getInstance().getValueFromCache(porfession);
        et_perfession.setText(professionValue);
    }

    /**
     * Example: labels [x] show x's cached name; labels [x, y, z] show tips_lable_show formatted
     * with x's name and 3; a null or empty list clears the field.
     */
    private void setPrefessionLableShow() {
        if(porfessionLableList != null && porfessionLableList.size() > 0)
        {
            String lableName = ProfessionLabelManager.getInstance().getValueFromCache(porfessionLableList.get(0).getCode());
            if(porfessionLableList.size() > 1)
            {
                et_perfessionLable.setText(getString(R.string.tips_lable_show, lableName, porfessionLableList.size()));
            }
            else {
                et_perfessionLable.setText(lableName);
            }
        }
        else {
            et_perfessionLable.setText("");
        }
    }

    /**
     * A null item means a new entry; the editor returns its result under PARAME_KEY_ITEM.
     */
    private void startWorkEdit(WorkExperience item){
        Intent intent = new Intent(this, VCardWorkActivity.class);
        intent.putExtra(PARAME_KEY_ITEM, item);
        startActivityForResult(intent, REQUERY_KEY_EDITWORK);
    }

    private void startEduEdit(VcardSchool item){
        Intent intent = new Intent(this, VCardSchoolActivity.class);
        intent.putExtra(PARAME_KEY_ITEM, item);
        startActivityForResult(intent, REQUERY_KEY_EDITEDU);
    }

    /**
     * The key is ignored, so every top bar button saves.
     */
    @Override
    public void onTopbarBtnClick(int key) {
        saveVcard();
    }

    /**
     * Only the profession and the label list are set on the clone; the work and school lists are
     * not written to it here.
     */
    private void saveVcard(){
        VCard v = vCard.clone();
        v.setProfession(porfession);
        v.setLabelList(porfessionLableList);

        new SaveTask(v).execute();
    }

    /**
     * Returns true for every object, whatever its type.
     */
    @Override
    protected boolean befaultDelete(Object object)
    {
        return true;
    }

    /**
     * Deletes on the server by keyId; an object that is neither a work nor a school entry gets a
     * null result.
     */
    @Override
    protected ResultEx deleteItem(Object object)
    {
        ResultEx resultEx = null;
        if(object instanceof WorkExperience){
            WorkExperience item = (WorkExperience) object;
            resultEx = VCardManager.getInstance().getWebService().deleteWorkToService(item.getKeyId());
        }
        else if(object instanceof VcardSchool){
            VcardSchool item = (VcardSchool) object;
            resultEx = VCardManager.getInstance().getWebService().deleteSchoolToService(item.getKeyId());
        }
        return resultEx;
    }

    @Override
    protected void onDeletedItem(Object object)
    {
        // Removes the entry from its local list and refreshes that adapter; RESULT_OK tells the
        // caller the card changed, even if the user later leaves without saving.
        if(object instanceof WorkExperience){
            workList.remove(object);
            workAdapter.notifyDataSetChanged();
        }
        else if(object instanceof VcardSchool){
            eduList.remove(object);
            eduAdapter.notifyDataSetChanged();
        }
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancel, leave all state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUERY_KEY_EDITWORK) {
                WorkExperience item = (WorkExperience) data.getSerializableExtra(PARAME_KEY_ITEM);
                if (item != null) {
                    boolean isedit = false;
                    // Merges by keyId. Example: local keyIds [a, b, c] and a returned b gives a
                    // replacement at index 1, keeping the order; a returned d matches nothing and
                    // is appended at index 3. Each local entry needs a non-null keyId, since
                    // equals is called on it.
                    for (int i = 0; i < workList.size(); i++) {
                        if (workList.get(i).getKeyId().equals(item.getKeyId())) {
                            workList.remove(i);
                            workList.add(i, item);
                            isedit = true;
                            break;
                        }
                    }
                    if (!isedit) {
                        workList.add(item);
                    }
                    workAdapter.notifyDataSetChanged();
                }
                // RESULT_OK is set even when no item came back.
                setResult(RESULT_OK);
            }
            else if (requestCode == REQUERY_KEY_EDITEDU) {
                VcardSchool item = (VcardSchool) data.getSerializableExtra(PARAME_KEY_ITEM);
                if (item != null) {
                    boolean isedit = false;
                    // Same keyId merge as for work entries: a match is replaced in place, anything
                    // else is appended.
                    for (int i = 0; i < eduList.size(); i++) {
                        if (eduList.get(i).getKeyId().equals(item.getKeyId())) {
                            eduList.remove(i);
                            eduList.add(i, item);
                            isedit = true;
                            break;
                        }
                    }
                    if (!isedit) {
                        eduList.add(item);
                    }
                    eduAdapter.notifyDataSetChanged();
                }
                setResult(RESULT_OK);
            }
            else if (requestCode == REQUERY_KEY_SELECT_PROFESSION) {
                Profession item = (Profession) data.getSerializableExtra("selectitem");
                if (item != null) {
                    String newporfession = item.getCode();
                    // Labels are cleared only when the code really changes. Example: picking the
                    // same profession again keeps the labels, while picking a different one
                    // empties the list before both fields are redrawn.
                    if(!newporfession.equals(porfession) && porfessionLableList != null)
                    {
                        porfessionLableList.clear();
                    }
                    porfession = newporfession;
                    setPrefessionShow();
                    setPrefessionLableShow();
                    // Marks the screen as changed through the base class's edited flag.
                    edited = true;
                }
            }
            else if (requestCode == REQUERY_KEY_SELECT_PROFESSION_LABLE) {
                // The picker returns a whole list, which replaces the current labels instead of
                // adding to them.
                List<VCardLabel> selectedList = (List<VCardLabel>) data.getSerializableExtra("selectlist");
                if(selectedList != null)
                {
                    if(porfessionLableList == null)
                    {
                        // Creates a list for a card that had none, so the clear and addAll below
                        // always have a target.
                        porfessionLableList = new VCardLabelList();
                    }
                    porfessionLableList.clear();
                    porfessionLableList.addAll(selectedList);
                    setPrefessionLableShow();
                    edited = true;
                }
            }
        }

    }

    /**
     * Runs the save call off the UI thread and shows a progress indicator from onPreExecute until
     * onPostExecute.
     */
    class SaveTask extends AsyncTask<Void, Void, ResultEx> {

        private VCard v;

        public SaveTask(VCard v){
            this.v = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            // Sends the clone built in saveVcard, so the activity's vCard field is not touched by
            // the upload.
            ResultEx resultEx = VCardManager.getInstance().getWebService().setVCardExToService(v);
            return resultEx;
        }

        @Override
        protected void onPostExecute(final ResultEx resultEx) {
            super.onPostExecute(resultEx);
            showProgress(false);
            // The screen closes with RESULT_OK once the card is saved; on failure it stays open
            // with the edits, and checkResult tells why.
            if (checkResult(resultEx)) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    private AdapterViewBase.OnItemLongClickListener onItemLongClickListener = new AdapterViewBase.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterViewBase parent, View view, int position, long id) {
            // The entry is passed as a plain Object, and the base delete flow hands it back to
            // deleteItem and onDeletedItem.
            Object object = parent.getItemAtPosition(position);
            showDeleteMenu(object);
            // Returning true consumes the long click, so no normal click follows it.
            return true;
        }
    };
}
