/*
 * Base for edit screens that list items with a long-press delete. showDeleteMenu shows a dialog
 * with one delete entry. Picking it runs befaultDelete on the UI thread as a guard, then
 * DeleteTask calls deleteItem in the background. On success, onDeletedItem runs on the UI thread
 * and RESULT_OK is set. Subclasses supply these three hooks.
 */
package com.valdevio.im.activity.vcard;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dialog.DialogEx;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

public abstract class EditBlockBase extends EditActivityBase {

    public static final String MENU_KEY_DELETE = "delete";

    /**
     * Runs on DeleteTask's background thread and returns the server result that checkResult
     * judges.
     */
    protected abstract ResultEx deleteItem(Object item);
    /**
     * Runs on the UI thread only after checkResult accepts the result, so it can update lists and
     * adapters.
     */
    protected abstract void onDeletedItem(Object item);
    /**
     * Runs on the UI thread before the task; returning false cancels the delete.
     */
    protected abstract boolean befaultDelete(Object item);

    public void showDeleteMenu(final Object item){

        final ArrayList<KeyValueItem> longClickMenuItems = new ArrayList<KeyValueItem>();
        longClickMenuItems.add(new KeyValueItem(MENU_KEY_DELETE, getString(R.string.menu_delete)));

        DialogEx dialog = new DialogEx.SelectBuilder(this).setTitle(getString(R.string.dialog_title_tips))
                .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen entry is matched by its key, not its position in the menu.
                        if (MENU_KEY_DELETE.equals(longClickMenuItems.get(position).getKey())) {
                            if (befaultDelete(item)) {
                                new DeleteTask(item).execute();
                            }
                        }
                    }
                })
                .create();
        dialog.show();
    }




    /**
     * Inner class, so it calls the enclosing activity's hooks and progress methods directly.
     */
    class DeleteTask extends AsyncTask<Void,Void,ResultEx>{

        private Object item;

        public DeleteTask(Object item){
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress shows before the background call and is hidden in onPostExecute on both
            // success and failure.
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            return deleteItem(item);
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            super.onPostExecute(resultEx);
            showProgress(false);
            // On failure nothing is removed and no result is set, so the list stays as it was.
            if(checkResult(resultEx)){
                onDeletedItem(item);
                setResult(Activity.RESULT_OK);
            }
        }
    }
}
