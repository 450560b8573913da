/*
 * Lists organization records, such as join applications and invitations. Each row shows the sender
 * organization's name and icon, the message, the time, and either an agree button or a status
 * label. getView binds the record's own fields and asks a DataLoaderManger to load the sender
 * organization. The listener fills in the name and icon only while the row still belongs to that
 * sender. Tapping agree reads the row position from the button's tag and picks the web call by
 * record type. The call runs on an IO thread and updates the record's status in memory and through
 * OrgzationRecordManager. Back on the main thread, the progress indicator is hidden and the list
 * is refreshed so the row swaps its button for a status label.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.OrgzationRecordManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.PromptUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 组织消息
 *
 */
public class OrgRecordAdapter extends ArrayAdapter<OrgzationRecord> {

    private LayoutInflater inflater;
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions orgIconOpt;

    /**
     * Turns record times into display text for the date field.
     */
    private DateUtils dateUtils;
    /**
     * Shows and hides the progress indicator around the agree calls and checks their results.
     */
    private PromptUtils promptUtils;

    public OrgRecordAdapter(Context context, List<OrgzationRecord> objects) {
        this(context, R.layout.list_item_grouprecord, objects);
    }

    public OrgRecordAdapter(Context context, int resource, List<OrgzationRecord> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        this.orgIconOpt = ImageLoadUtils.getOrgOpt();

        // Loads the organization for a sender id and reports to onOrgLoad along with the row view
        // it was asked for.
        this.orgManager = ImOrganizationManager.getInstance().getDataLoaderManger();

        this.dateUtils = DateUtils.getInstance(context);
        this.promptUtils = new PromptUtils(context);
    }

    private DataLoaderManger orgManager;
    /**
     * Start, loaded and error all run the same binding, so whatever organization the loader passes
     * at each stage is shown. A null organization or view leaves the row as it is.
     */
    private OnLoadListener onOrgLoad = new OnLoadListener() {
        @Override
        public void onStart(View view, Object item) {
            setupHolder(view, item);
        }

        @Override
        public void onLoaded(View view, Object item) {
            setupHolder(view, item);
        }

        @Override
        public void onError(View view, Object item) {
            setupHolder(view, item);
        }

        // A row can be reused for another record before a load finishes. Comparing the holder's
        // orgId with the loaded key drops stale results: if a row asked for org A and was then
        // bound to org B, the late result for A is ignored.
        private void setupHolder(View view, Object item) {
            ImOrganization entity = (ImOrganization) item;
            if (entity != null && view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.orgId.equals(entity.getKeyId())) {
                    holder.tv_title.setText(entity.getName());
                    imageLoader.displayImage(entity.getHead150(), holder.iv_icon, orgIconOpt);
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The agree listener is attached only once, when the row is created. Which record it acts
        // on comes from the position tag set on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(this.resource, null, false);
            holder = new ViewHolder();
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_status = (TextView) convertView.findViewById(R.id.list_item_status);
            holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            holder.v_agree = convertView.findViewById(R.id.list_item_btn_agree);
            holder.v_agree.setOnClickListener(onAgreeClick);
            holder.fl_btnlayout = convertView.findViewById(R.id.fl_btnlayout);
            holder.fl_statelayout = convertView.findViewById(R.id.fl_statelayout);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrgzationRecord entity = this.getItem(position);
        // orgId is set before loadData so that any callback from that call is compared against the
        // current record's sender.
        holder.orgId = entity.getSenderId();
        this.orgManager.loadData(convertView, entity.getSenderId(), this.onOrgLoad);
        holder.tv_text.setText(entity.getMessage());
        holder.tv_date.setText(dateUtils.getShowTime(entity.getRecordTime()));
        // Only STATUS_UNDO records show the buttons, and only they get a position tag on the agree
        // button for onAgreeClick. Every other status shows the state layout instead.
        if (entity.getStatus() == OrgzationRecord.STATUS_UNDO) {
            holder.fl_btnlayout.setVisibility(View.VISIBLE);
            holder.fl_statelayout.setVisibility(View.GONE);
            holder.v_agree.setTag(position);
            holder.tv_status.setText("");
        } else {
            holder.fl_btnlayout.setVisibility(View.GONE);
            holder.fl_statelayout.setVisibility(View.VISIBLE);
        }

        String str = "";
        // Maps status to label text. STATUS_UNDO and any status not listed keep the empty string,
        // so a reused row never shows an older row's label.
        switch (entity.getStatus()) {
            case OrgzationRecord.STATUS_HANDLED:
                str = getContext().getString(R.string.org_record_status_handled);
                break;
            case OrgzationRecord.STATUS_UNDO:
                break;
            case OrgzationRecord.STATUS_PASS:
                str = getContext().getString(R.string.tips_org_apply_agree);
                break;
            case OrgzationRecord.STATUS_REJECT:
                str = getContext().getString(R.string.org_record_status_reject);
                break;
            case OrgzationRecord.STATUS_IGNORE:
                str = getContext().getString(R.string.org_record_status_ignore);
                break;
            case OrgzationRecord.STATUS_INVALID:
                str = getContext().getString(R.string.org_record_status_invalid);
                break;
        }

        holder.tv_status.setText(str);


        return convertView;
    }

    /**
     * 点击同意：按类型同意申请或邀请
     */
    private View.OnClickListener onAgreeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the position stored by getView, unboxed from an Integer. Record types
            // other than apply and invitation do nothing on a tap.
            int i = (int) view.getTag();
            final OrgzationRecord item = getItem(i);
            if (item != null) {
                if (item.getType() == OrgzationRecord.TYPE_APPLY_JOIN) {
                    agreeApply(item);
                } else if (item.getType() == OrgzationRecord.TYPE_INVITATION_JOIN) {
                    agreeInvitation(item);
                }
            }
        }
    };

    /**
     * 同意申请
     */
    private void agreeApply(final OrgzationRecord item) {
        // The progress indicator shown here is hidden in the main-thread subscriber below.
        promptUtils.showProgress(true);
        // The body runs on Schedulers.io(), which keeps the network and database calls off the
        // main thread. observeOn moves the result back to the main thread for UI work.
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result = OrgControlService.getInstance().agreeApply(item.getSenderId(), item.getContact(), "", "");
                // Success sets STATUS_PASS, and error code 20000 sets STATUS_HANDLED. Any other
                // result, including null, leaves the status as it was, so the agree button stays
                // on the row.
                if (result != null && result.isSuccess()) {
                    // 同意成功 更新status
                            item.setStatus(OrgzationRecord.STATUS_PASS);
                            OrgzationRecordManager.getInstance().updateStatus(item.getKeyId(), item.getStatus(), false);
                } else if (result != null && result.getErrorCode() == 20000) {
                            // 已经处理过 更新状态
                            item.setStatus(OrgzationRecord.STATUS_HANDLED);
                            OrgzationRecordManager.getInstance().updateStatus(item.getKeyId(), item.getStatus(), false);
                        }

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                promptUtils.showProgress(false);
                if (promptUtils.checkResult(resultEx)){

                }
                // The list is refreshed whatever checkResult returns, so a row whose status
                // changed in the background swaps its buttons for the status label.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 同意邀请
     */
    private void agreeInvitation(final OrgzationRecord item) {
        promptUtils.showProgress(true);

        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                // Accepts the invitation from the sender organization for the account currently
                // signed in.
                ResultEx result = ImOrganizationManager.getInstance().getWebService().agreeOrgInviation(item.getSenderId(), AppManager.getCurrentAccountId());
                // On success the record is marked STATUS_PASS and the user's organizations are
                // reloaded. Any non-success result marks the record STATUS_INVALID. A null result
                // leaves the status unchanged.
                if (result != null && result.isSuccess()) {
                    // 同意成功 更新status
                            item.setStatus(OrgzationRecord.STATUS_PASS);
                            OrgzationRecordManager.getInstance().updateStatus(item.getKeyId(), item.getStatus(), false);
                    //  更新组织
                            ImOrganizationManager.getInstance().updateMyOrganization();
                } else if (result != null && !result.isSuccess()) {
                            // 失败则标记为失效
                            item.setStatus(OrgzationRecord.STATUS_INVALID);
                            OrgzationRecordManager.getInstance().updateStatus(item.getKeyId(), item.getStatus(), false);
                        }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                promptUtils.showProgress(false);
                if (promptUtils.checkResult(resultEx)){

                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Callback shape that takes a record and its row position.
     */
    public interface OnBtnClieckListener {
        public void onclick(OrgzationRecord item, int position);
    }

    /**
     * Caches a row's child views, plus the sender id of the record it is bound to.
     */
    private static class ViewHolder {
        /**
         * 头像
         */
        ImageView iv_icon;
        /**
         * 标题
         */
        TextView tv_title;
        /**
         * 内容
         */
        TextView tv_text;
        /**
         * 同意
         */
        View v_agree;
        /**
         * 状态
         */
        TextView tv_status;
        /**
         * 时间
         */
        TextView tv_date;
        /**
         * 同意按钮
         */
        View fl_btnlayout;

        /**
         * Holds the status label; it is visible whenever the record is not STATUS_UNDO.
         */
        View fl_statelayout;

        /**
         * The sender id of the record this row was last bound to. The organization load callback
         * compares against it before writing the name and icon.
         */
        String orgId;

    }
}
