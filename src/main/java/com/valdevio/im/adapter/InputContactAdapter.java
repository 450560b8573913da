/*
 * Shows a letter-sorted list of ImAccount results, each with avatar, name, account, sex icon and
 * an add-friend action. Rows are grouped by each account's sort head, with a letter header on the
 * first row of each group, and the LetterSortAdapter base class receives items through
 * getLetterItem. Tapping the add button runs ActionTask, which shows a progress prompt and sends
 * the friend request off the main thread. Once promptUtils accepts the result, the task sets that
 * account's addStatus to 2 and redraws the list.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LanguageUtils;
import com.valdevio.im.util.PromptUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

public class InputContactAdapter extends LetterSortAdapter implements View.OnClickListener {
    private Context mContext;
    private ImAccountList list = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions userIconOpt;
    private IndustryManager industryManager;
    private PromptUtils promptUtils;

    /**
     * A null list is not replaced here, so the list must be non-null before the list view asks for
     * a count.
     */
    public InputContactAdapter(Context mContext, ImAccountList list) {
        this.mContext = mContext;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        userIconOpt = ImageLoadUtils.getUserOpt();
        industryManager = IndustryManager.getInstance();
        promptUtils = new PromptUtils(mContext);
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(ImAccountList list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    /**
     * 根据那友的voip号，获得该朋友
     */
    public ImAccount getItemByVoip(String voipID) {
        // Null or empty ids match nothing. Otherwise a linear scan returns the first account whose
        // key id equals voipID, or null if none does.
        if (voipID == null || voipID.isEmpty()) {
            return null;
        }

        for (ImAccount account : list) {
            if (voipID.equals(account.getKeyId())) {
                return account;
            }
        }
        return null;
    }

    public ImAccount getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        // 页面
        if (view == null) {
            viewHolder = new ViewHolder();
            // 获得组件，实例化组件
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_contact_input, null);
            viewHolder.text_letter = (TextView) view.findViewById(R.id.contact_list_item_letter);
            viewHolder.text_title = (TextView) view.findViewById(R.id.contact_list_item_title);
            viewHolder.text_subTitle = (TextView) view.findViewById(R.id.contact_list_item_text);
            viewHolder.img_icon = (ImageView) view.findViewById(R.id.contact_list_item_icon);
            viewHolder.iv_sex = (ImageView) view.findViewById(R.id.list_item_sex);
            viewHolder.iv_authen = (ImageView) view.findViewById(R.id.list_item_authen);
            viewHolder.v_action = view.findViewById(R.id.list_item_btn_add);
            viewHolder.tv_status = view.findViewById(R.id.list_item_status);

            // 使用tag，将实体对象的一些数据存储到组件中
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 把数据显示到组件上面
        ImAccount usr = list.get(position);
        String firstLetter = usr.getSortHead();
        // The first row shows a header whenever its sort head is non-null, since there is no
        // previous row to compare.
        if (position == 0) {
            if (firstLetter == null) {
                viewHolder.text_letter.setVisibility(View.GONE);
            } else {
                viewHolder.text_letter.setVisibility(View.VISIBLE);
                viewHolder.text_letter.setText(firstLetter);
            }
        } else {

            // A letter header is shown only when this row's sort head differs from the previous
            // row's. For example, heads A, A, B put headers on rows 0 and 2. The previous row's
            // head may be null, so equals is called on this row's head.
            if (firstLetter != null && !firstLetter.equals(list.get(position - 1).getSortHead())) {
                viewHolder.text_letter.setVisibility(View.VISIBLE);
                viewHolder.text_letter.setText(firstLetter);
            } else {
                viewHolder.text_letter.setVisibility(View.GONE);
            }
        }
        viewHolder.text_title.setText(usr.getShowName());
        viewHolder.text_subTitle.setText(mContext.getString(R.string.title_account) + usr.getAccount());
        imageLoader.displayImage(usr.getHead150(), viewHolder.img_icon, userIconOpt);

        // Visibility and image are set on every bind because recycled rows keep the previous
        // account's state. Sex 0 gets the man icon, and any other value gets the women icon.
        viewHolder.iv_sex.setVisibility(View.VISIBLE);
        if (usr.getSex() == 0) {
            viewHolder.iv_sex.setImageResource(R.drawable.icon_man);
        } else {
            viewHolder.iv_sex.setImageResource(R.drawable.icon_women);
        }
        // addStatus 1 shows the added label and 2 the sent label, and both hide the add button.
        // Any other value shows the button and hides the status.
        if (usr.getAddStatus() == 1) {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.tv_status.setText(R.string.contact_status_added);
            viewHolder.v_action.setVisibility(View.INVISIBLE);
        }else if (usr.getAddStatus() == 2) {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.tv_status.setText(R.string.contact_status_sended);
            viewHolder.v_action.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.tv_status.setVisibility(View.INVISIBLE);
            viewHolder.v_action.setVisibility(View.VISIBLE);
            // The button's tag is rebound to the current account on each bind, so a tap in a
            // recycled view acts on the row's present account.
            viewHolder.v_action.setTag(usr);
            viewHolder.v_action.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The tapped account comes from the tag set in getView, and the request itself runs in
        // ActionTask.
        ImAccount account = (ImAccount) v.getTag();
        new ActionTask().execute(account);
    }

    static final class ViewHolder {
        TextView text_letter;
        TextView text_title;
        TextView text_subTitle;
        ImageView img_icon;
        ImageView iv_sex;
        ImageView iv_authen;
        TextView tv_status;
        View v_action;
        // 另加的实体对象
        ImAccount item;

    }

    @Override
    protected IPinyinSort getLetterItem(int position) {
        ImAccount item = list.get(position);
        return item;
    }

    @Override
    protected int getOffsetIndex() {
        return 0;
    }


    /**
     * As an AsyncTask it must be executed from the main thread; onPreExecute and onPostExecute
     * touch the prompt and the adapter there.
     */
    class ActionTask extends AsyncTask<ImAccount, Void, ResultEx> {

        @Override
        protected void onPreExecute() {
            promptUtils.showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(ImAccount... params) {
            ImAccount item = params[0];
            ImAccountManager manager = ImAccountManager.getInstance();
            LanguageUtils.getInstace(mContext);
            ResultEx result = manager.addFriend(item, LanguageUtils.getLanguageKeys().MailList);
            // The account is attached to the result so onPostExecute knows which account to
            // update; a null result is passed through without a tag.
            if (result != null) {
                result.setTag(item);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            promptUtils.showProgress(false);

                // Setting the account to 2 and notifying makes its row show the sent label and
                // hide the add button on the next bind, without reloading the list.
                if (promptUtils.checkResult(resultEx)) {
                    ImAccount item = (ImAccount) resultEx.getTag();
                    item.setAddStatus(2);
                    notifyDataSetChanged();
            }
        }
    }
}
