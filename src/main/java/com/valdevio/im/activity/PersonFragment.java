/*
 * Personal-center screen that shows the current account's name, avatar and background, a fixed
 * menu of navigation entries, and lets the user view or replace the avatar and background.
 * setupShow reads the current account from ImApplication and runs again whenever the
 * account-data-change broadcast arrives. Replacing the avatar is a chain: onClick opens picture
 * selection, onActivityResult creates a temp file and opens cropping into it, then shows the
 * cropped file and starts asyncWork, whose doInBackground uploads tempIconFile and whose
 * onPostExecute reports the outcome. Replacing the background skips cropping: the chosen path is
 * compressed and uploaded, and the returned URL is stored on the current account. The temp file
 * path survives recreation through the saved instance state.
 */
package com.valdevio.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.activity.common.PictureSelectActivity;
import com.valdevio.im.activity.organization.MyOrgActivityListActivity;
import com.valdevio.im.activity.personal.MyPayActivity;
import com.valdevio.im.activity.personal.PersonSettingActivity;
import com.valdevio.im.activity.serviceProduct.OrderListActivity;
import com.valdevio.im.adapter.MenuListAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.queryResult.BackgroundResult;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.IntentUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 *
 */
public class PersonFragment extends FragmentBase implements AdapterViewBase.OnItemClickListener, View.OnClickListener {
    /**
     * Keys stored in each MenuItem and switched on in onItemClick; they need only be distinct, not
     * contiguous (0–5 and 10–13).
     */
    private static final int MENU_KEY_MEMBERCENTER = 0;
    private static final int MENU_KEY_USERINFO = 1;
    private static final int MENU_KEY_SETTING = 2;
    private static final int MENU_KEY_FAVORITE = 3;
    private static final int MENU_KEY_EXIT = 4;
    private static final int MENU_KEY_ABOUT = 5;//关于
    private static final int MENU_KEY_MYPAY = 10;
    private static final int MENU_KEY_MYACTIVITY = 11;
    private static final int MENU_KEY_MYORDER = 12;
    private static final int MENU_KEY_FEEDBACK = 13;

    private ImageView userFace;
    private ImageView barCode;
    private TextView userName;
    private ImageView iv_blackground;
    private InScrollListView listView;
    private MenuListAdapter adapter;
    private DisplayImageOptions blackgroudOpt;

    /**
     * Action codes for asyncWork; doInBackground checks only for ACTION_UPLOAD_BG and handles
     * every other action as an avatar upload.
     */
    private static final int ACTION_UPLOAD_HEAD = 0;        //上传头像
    private static final int ACTION_UPLOAD_BG = 1;        //上传背景

    /**
     * Request codes for picture selection and cropping; onActivityResult dispatches on them.
     */
    private static final int RESULT_CODE_PIC_SELECT = 4000;     //选择头像(单次)
    private static final int RESULT_CODE_PIC_CUT = 4001;        //裁剪
    private static final int RESULT_CODE_BG_SELECT = 4002;   //选择背景(单次)
    private static final int RESULT_CODE_BG_CUT = 4003;          //裁剪

    /**
     * Crop output target: set when an avatar image is chosen, restored in onCreate, then read
     * after cropping and by the avatar upload.
     */
    private Uri tempIconUri;
    private File tempIconFile;

    /**
     * 数据变化接收器
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valdevio.im.INTENT_ACCOUNT_DATA_CHANGE".equals(intent.getAction())) {
                setupShow();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Background display options are built once per fragment and reused by setupShow and the
        // upload result.
        blackgroudOpt = ImageLoadUtils.getBlackgroundOpt();
        // Only the path string is saved, so the File and its Uri are both rebuilt from it; the key
        // must match onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("tempIconFile") != null) {
            this.tempIconFile = new File(savedInstanceState.getString("tempIconFile"));
            this.tempIconUri = Uri.fromFile(this.tempIconFile);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.tempIconFile != null) {
            outState.putString("tempIconFile", this.tempIconFile.getPath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        this.userFace = (ImageView) view.findViewById(R.id.person_imageview);
        this.userFace.setOnClickListener(this);
        this.userName = (TextView) view.findViewById(R.id.person_name);
        this.listView = (InScrollListView) view.findViewById(R.id.person_center_listview);
        this.barCode = (ImageView) view.findViewById(R.id.barcode);
        this.barCode.setOnClickListener(this);
        this.iv_blackground = (ImageView) view.findViewById(R.id.person_blackground);
        this.iv_blackground.setOnClickListener(this);

        // Five entries in display order; onItemClick dispatches on each entry's key, so reordering
        // them is harmless.
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem(MENU_KEY_MEMBERCENTER, R.drawable.icon_membercenter, getString(R.string.membercenter), ""));
        items.add(new MenuItem(MENU_KEY_MYORDER, R.drawable.icon_myorder, getString(R.string.title_activity_order_list), ""));
        items.add(new MenuItem(MENU_KEY_MYACTIVITY, R.drawable.icon_activity, getString(R.string.title_myactivity), ""));
        items.add(new MenuItem(MENU_KEY_SETTING, R.drawable.icon_setting2, getString(R.string.title_setting), ""));
        items.add(new MenuItem(MENU_KEY_FEEDBACK, R.drawable.icon_feedback, getString(R.string.btn_org_feedback), ""));
        adapter = new MenuListAdapter(view.getContext(), items, true);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must run after the views above are bound, because setupShow writes into userName,
        // userFace and iv_blackground.
        setupShow();

        return view;
    }

    private void setupShow() {
        ImApplication application = ImApplication.getInstance();
        ImAccount account = application.getCurrentAccount();

        // With no current account the views keep their layout defaults.
        if (account != null) {
            this.userName.setText(account.getName());
            ImageLoader.getInstance().displayImage(account.getHead360(), this.userFace, ImageLoadUtils.getUserOpt());
            ImageLoader.getInstance().displayImage(account.getBackgroundImage(), this.iv_blackground, this.blackgroudOpt);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册数据变化接收器
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.valdevio.im.INTENT_ACCOUNT_DATA_CHANGE");
        // Registered with priority 5 through BroadcastHelper; onDestroy undoes it with the same
        // helper.
        intentfilter.setPriority(5);
        BroadcastHelper.registerReceiver(getActivity(), dataReceiver, intentfilter);
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(getActivity(), dataReceiver);
    }

    @Override
    public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
        // Dispatches on the item's key rather than its position.
        final MenuItem item = this.adapter.getItem(position);
        switch (item.getKey()) {
            case MENU_KEY_MEMBERCENTER:
                LinkUtils.openPersionMore(getActivity(), getImApplication().getCurrentAccountId());
                break;
            case MENU_KEY_MYORDER: // 我的订单

                startActivity(new Intent(getActivity(), OrderListActivity.class));
                break;
            case MENU_KEY_MYPAY:    //我的钱包
                startActivity(new Intent(getActivity(), MyPayActivity.class));
                break;
            case MENU_KEY_MYACTIVITY: //我的活动
                Intent myorgIntent = new Intent(getActivity(), MyOrgActivityListActivity.class);
                startActivity(myorgIntent);

                break;
            case MENU_KEY_SETTING:  //系统设置
                Intent settingIntent = new Intent(getActivity(), PersonSettingActivity.class);
                startActivity(settingIntent);

                break;
            case MENU_KEY_FEEDBACK: //意见反馈
                LinkUtils.openFeedback(getActivity());
                break;
            case MENU_KEY_EXIT:
                // Logout with LOGOUT_TYPE_NORMAL happens only after the user confirms the dialog.
                showConfirm(getString(R.string.tips_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getImApplication().logout(IntentUtils.LOGOUT_TYPE_NORMAL);
                    }
                });
                break;

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CODE_PIC_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns selected paths as a string list under "selectimage"; only
                    // the first is used, and an empty list does nothing.
                    ArrayList<String> list = data.getStringArrayListExtra("selectimage");

                    if (list.size() > 0) {
                        String fileName = list.get(0);

                        Uri imgUri = Uri.fromFile(new File(fileName));
                        // A new temp file is made for each selection; its Uri goes to the cropper
                        // as the output and the File is kept for the upload.
                        this.tempIconFile = FileUtils.getInstance().getTempFile(null, true);
                        this.tempIconUri = Uri.fromFile(this.tempIconFile);

                        // The cropped result comes back under RESULT_CODE_PIC_CUT.
                        ImageLoadUtils.openCutHead(this, imgUri, this.tempIconUri, RESULT_CODE_PIC_CUT);
                    }
                }
                break;
            case RESULT_CODE_PIC_CUT:
                if (resultCode == Activity.RESULT_OK) {
                    // Shows the cropped local file as a preview before the upload starts;
                    // doInBackground then uploads tempIconFile, since this call does not pass
                    // ACTION_UPLOAD_BG.
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(this.tempIconFile.getPath()), this.userFace, ImageLoadUtils.getUserOptNoCache());
                    asyncWork();
                }
                break;

            case RESULT_CODE_BG_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> list = data.getStringArrayListExtra("selectimage");
                    if (list.size() > 0) {
                        String filePath = list.get(0);
                        // Backgrounds are not cropped; the raw selected path is the single
                        // parameter given to doInBackground.
                        asyncWork(ACTION_UPLOAD_BG, filePath);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Three views register this listener: the avatar, the background image and the QR code
        // icon.
        switch (v.getId()) {
            case R.id.person_imageview:
                //用户头像
                final List<KeyValueItem> menu = new ArrayList<KeyValueItem>();
                menu.add(new KeyValueItem("watch", getString(R.string.menu_head_watch)));
                menu.add(new KeyValueItem("set", getString(R.string.menu_head_set)));

                new DialogEx.SelectBuilder(getActivity())
                        .setTitle(getString(R.string.dialog_title_tips))
                        .setItems(menu, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                KeyValueItem selectItem = menu.get(position);
                                if ("watch".equals(selectItem.getKey())) {
                                    // Viewing opens the account's head URL, while the avatar view
                                    // itself shows the head360 image.
                                    LinkUtils.openPicture(getActivity(), getImApplication().getCurrentAccount().getHeadUrl(), null);
                                } else if ("set".equals(selectItem.getKey())) {
                                    // Asks for one picture; the result returns to this fragment
                                    // under RESULT_CODE_PIC_SELECT.
                                    LinkUtils.openSelectPicture(PersonFragment.this, 1, RESULT_CODE_PIC_SELECT);
                                }

                            }
                        })
                        .create().show();
                break;

            case R.id.person_blackground:
                // 设置背景图片

                Intent intent = new Intent(getActivity(), PictureSelectActivity.class);
                // One image only; the result is routed to the RESULT_CODE_BG_SELECT branch of
                // onActivityResult.
                intent.putExtra("selectCount", 1);
                startActivityForResult(intent, RESULT_CODE_BG_SELECT);
                break;

            case R.id.barcode:  //我的二维码

                QRcodeManager.showQRCode(getActivity(), getImApplication().getCurrentAccountId(), "user");
                break;
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // Any exception is printed and turned into a null result, which onPostExecute treats as a
        // failure.
        ResultEx result = null;
        try {

            if (action == ACTION_UPLOAD_BG) {
                String uri = (String) params[0];

                // Compresses to UserBackgroundSize in both dimensions; an empty returned path
                // means compression failed and yields a ResultEx carrying the media_no_memory
                // message instead of uploading.
                String destFile = ImageLoadUtils.compressPic(getActivity(), uri, ImageLoadUtils.UserBackgroundSize, ImageLoadUtils.UserBackgroundSize);
                if (TextUtils.isEmpty(destFile)) {
                    result = new ResultEx();
                    result.setMsg(getString(R.string.media_no_memory));
                } else {
                    File file = new File(destFile);
                    result = ImAccountManager.getInstance().uploadBackgroundToService(file);
                }
            } else {
                // Relies on tempIconFile having been set when the avatar image was selected, or
                // restored in onCreate.
                String filePath = this.tempIconFile.getPath();
                result = ImAccountManager.getInstance().uploadHead(filePath);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (action == ACTION_UPLOAD_BG) {
            if (promptUtils.checkResult(result)) {
                // The cast relies on the background upload returning a BackgroundResult whenever
                // checkResult accepts it.
                BackgroundResult bgResult = (BackgroundResult) result;
                LoginAccount account = getImApplication().getCurrentAccount();
                // Writes the new URL back through setCurrentAccount so later setupShow calls show
                // it, then displays it at once.
                account.setBackgroundImage(bgResult.getBackgroundImage());
                getImApplication().setCurrentAccount(account);
                ImageLoader.getInstance().displayImage(account.getBackgroundImage(), this.iv_blackground, this.blackgroudOpt);
                showToast("上传成功");
            }
        } else {
            if (result != null && result.isSuccess()) {
                showToast("上传成功");
                // On success the fragment calls updateAccount(null) and leaves the cropped preview
                // in place.
                getImApplication().updateAccount(null);

            } else {
                showAlert("上传失败");
                // On failure it redisplays the stored head360 avatar, replacing the cropped
                // preview shown before the upload.
                ImageLoader.getInstance().displayImage(getImApplication().getCurrentAccount().getHead360(), this.userFace, ImageLoadUtils.getUserOpt());
            }

        }


    }

}
