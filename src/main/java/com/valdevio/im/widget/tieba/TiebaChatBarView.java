/*
 * Builds a chat input bar on top of the emoticon keyboard toolbar: a text field with send,
 * emoticon and "more" buttons, plus panels for a grid of attachment shortcuts, for picture editing
 * and for voice editing. initDate wires all of this once from the constructor, and the TYPE_ keys
 * decide which panel show() opens. The picture and audio panels report changes back through the
 * IPictureListener methods and the onAudioListener field, which refresh badge counts in the grid
 * and the red dot on the "more" button. Picking, recording and sending are handed to the host
 * through OnActionListener, and addPictures and addVoice take results back in and open the
 * matching panel.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.PromptUtils;
import com.lantavel.EmoticonsKeyBoardToolBar;
import com.lantavel.utils.EmoticonUtil2;
import com.lantavel.view.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

public class TiebaChatBarView extends EmoticonsKeyBoardToolBar implements View.OnClickListener,TiebaPicEditView.IPictureListener{

    /**
     * Keys passed to show() and stored in AppItem.key; TYPE_EMPTY marks a blank grid cell, and
     * because it is negative the grid click handler never opens a panel for it.
     */
    private static final int TYPE_EMPTY = -1;
    private static final int TYPE_EMOTICON = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_PICTURE = 2;
    private static final int TYPE_VOICE = 3;

    /**
     * 显示图片
     */
    public static final int ITEM_PICTURE = 0x0001;

    /**
     * 显示语音
     */
    public static final int ITEM_VOICE = 0x0002;

    /**
     * 显示全部
     */
    public static final int ITEM_ALL = 0xFF;

    private View v_send;
    private View v_more;
    private View v_face;
    private EmojiconEditText et_text;

    /**
     * Grid cells, shared by reference with appsAdapter and refilled in place by setItemBlockData,
     * so the grid sees the new cells after notifyDataSetChanged.
     */
    private ArrayList<AppItem> appList;
    private AppsAdapter appsAdapter;
    /**
     * Red dot on the "more" button, toggled by setMorePoint.
     */
    private View v_morepoint;
    /**
     * Field initializers run before the constructor body, so the first setItemBlockData call made
     * from initDate already builds both the picture and the voice cell.
     */
    private int showItem = ITEM_ALL;

    private TiebaPicEditView picEditView;
    private TiebaAudioEditView audioEditView;

    public TiebaChatBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDate(attrs);
    }

    /**
     * The bar is inflated without a parent and handed to the toolbar through setToolView. The grid
     * panel is added inside buildItemBlock, then the picture panel, then the audio panel, the same
     * relative order as TYPE_MORE, TYPE_PICTURE and TYPE_VOICE. hide() runs only after all panels
     * are added.
     */
    private void initDate(AttributeSet attrs){
        View view = inflate(getContext(), R.layout.view_tieba_keyboardbar, null);
        v_send = view.findViewById(R.id.btn_send);
        v_more = view.findViewById(R.id.btn_pluemore);
        v_face = view.findViewById(R.id.btn_face);
        et_text = (EmojiconEditText)view.findViewById(R.id.et_chat);
        v_morepoint = view.findViewById(R.id.iv_pluemore_point);
        setToolView(view);
        setEditView(et_text);
        v_send.setOnClickListener(this);
        v_more.setOnClickListener(this);
        v_face.setOnClickListener(this);

        setBuilder(EmoticonUtil2.getBuilder(getContext()));

        buildItemBlock();

        picEditView = new TiebaPicEditView(getContext());
        // The picture panel is capped at AppConfig.TiebaPicSize; its getAddCount value is what
        // onAddPic later receives.
        picEditView.setMaxCount(AppConfig.TiebaPicSize);
        picEditView.setOnPicurentListener(this);
        add(picEditView);

        audioEditView = new TiebaAudioEditView(getContext());
        audioEditView.setOnAudioListener(onAudioListener);
        add(audioEditView);

        hide();
    }

    /**
     * 设定显示的模块
     * @param value
     * @attr {@link #ITEM_PICTURE} {@link #ITEM_VOICE} {@link #ITEM_ALL}
     */
    public void setShowItem(int value){
        // Changing the mask rebuilds the grid cells at once.
        showItem = value;
        setItemBlockData();
    }

    /**
     * 设定是否显示更多
     * @param value
     */
    public void setShowMoreBlock(boolean value){
        v_more.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the enabled cells first, then TYPE_EMPTY placeholders until there are five; with
     * ITEM_VOICE alone the list becomes the voice cell plus four blanks. Each rebuild creates new
     * AppItem objects with msgCount 0, so badges show no count until the next onDataChange.
     */
    private void setItemBlockData(){
        appList.clear();
        if ((showItem & ITEM_PICTURE) != 0){
            appList.add(new AppItem(R.drawable.icon_tieba_chat_pic,TYPE_PICTURE,R.string.attach_picture));
        }
        if ((showItem & ITEM_VOICE) != 0){
            appList.add(new AppItem(R.drawable.icon_tieba_chat_voice,TYPE_VOICE,R.string.tips_voice));
        }
        // Five cells keep the grid spacing steady; blanks are drawn INVISIBLE, not GONE, so they
        // still take up room.
        while (appList.size() < 5){
            appList.add(new AppItem(TYPE_EMPTY, TYPE_EMPTY, TYPE_EMPTY));
        }
        appsAdapter.notifyDataSetChanged();
    }

    /**
     * Creates appList and appsAdapter, which setItemBlockData and every badge update rely on, so
     * this has to run before any of them.
     */
    private void buildItemBlock(){
        appList = new ArrayList<>();
        View v = inflate(getContext(), R.layout.ekb_view_apps, null);
        add(v);
        GridView gv_apps = (GridView)v.findViewById(R.id.gv_apps);
        appsAdapter = new AppsAdapter(getContext(), appList);
        gv_apps.setAdapter(appsAdapter);

        gv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picture or voice cell with no attachments yet asks the host to pick or record
                // instead of opening an empty panel; once items exist, the cell opens its panel.
                // Blank cells have key -1 and do nothing.
                AppItem item = (AppItem) parent.getItemAtPosition(position);
                if (item.key == TYPE_PICTURE && picEditView.getItems().size() == 0){
                    if (onActionListener != null){
                        onActionListener.onAddPic(picEditView.getAddCount());
                    }
                }
                else  if (item.key == TYPE_VOICE && audioEditView.getItems().size() == 0){
                    if (onActionListener != null){
                        onActionListener.onAddVoice();
                    }
                }
                else if (item != null && item.key > -1){
                    show(item.key);
                }
            }
        });

        //数据初始化
        setItemBlockData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send){
            send();
        }
        else if (v.getId() == R.id.btn_pluemore){
            openMore();
        }
        else if (v.getId() == R.id.btn_face){
            show(TYPE_EMOTICON);
        }
    }

    /**
     * 设置输入框的提示文字
     * @param hint
     */
    public void setHint(int hint){
        et_text.setHint(hint);
    }
    /**
     * 设置输入框的提示文字
     * @param hint
     */
    public void setHint(String hint){
        et_text.setHint(hint);
    }


    /**
     * 清空文字、图片、语音
     */
    public void clear(){
        // Empties the text and both panels before hideAutoView runs.
        et_text.setText("");
        picEditView.clear();
        audioEditView.clear();
        setPictureCount();
        setVoiceCount();
        hideAutoView();
    }

    public TiebaPicEditView getPicEditView(){
        return picEditView;
    }

    public TiebaAudioEditView getAudioEditView(){
        return audioEditView;
    }

    /**
     * 设置图片
     * @param list
     */
    public void addPictures(List<SocialAttachment> list){
        // Adds the items, then opens the picture panel so they are visible.
        picEditView.addAll(list);
        setPictureCount();
        show(TYPE_PICTURE);
    }

    public SocialAttachmentList getPictures(){
        return picEditView.getItems();
    }

    public void addVoice(SocialAttachment voice){
        // A single clip is added per call, and the voice panel is opened afterwards.
        audioEditView.addItem(voice);
        setVoiceCount();
        show(TYPE_VOICE);
    }

    public SocialAttachmentList getVoices(){
        return audioEditView.getItems();
    }

    /**
     * Only looks up the picture cell; the badge number itself is written in onDataChange.
     */
    private void setPictureCount(){
        getAppItem(TYPE_PICTURE);
    }

    private void setVoiceCount(){
        getAppItem(TYPE_VOICE);
    }

    private void setMorePoint(){
        //有图片时显示红点标识
        boolean more = picEditView.getItemCount() > 0;
        v_morepoint.setVisibility(more ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear search over at most five cells; returns null when showItem leaves that cell out.
     */
    private AppItem getAppItem(int key){
        for (AppItem item : appList){
            if (item.key == key){
                return item;
            }
        }
        return null;
    }

    /**
     * True for non-empty text or at least one picture; voice clips are not counted.
     */
    private boolean checkData(){
        if (!TextUtils.isEmpty(et_text.getText().toString())){
            return true;
        }
        if (picEditView.getItemCount() > 0){
            return true;
        }
        return false;
    }

    private void send(){
        // Only notifies the host; the bar keeps its text and attachments until clear() is called.
        if (onActionListener != null){
            onActionListener.onSend();
        }
    }

    private void openMore(){
        show(TYPE_MORE);
    }

    private OnActionListener onActionListener;
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public void onAdd() {
        // Raised by the picture panel's own add action and forwards the same getAddCount value
        // that the grid cell sends.
        int imagecount = picEditView.getAddCount();
        if (onActionListener != null){
            onActionListener.onAddPic(imagecount);
        }
    }

    @Override
    public void onDelete(SocialAttachment attachment) {
        // Pictures are removed without confirmation, while voice removal asks first.
        picEditView.deleteItem(attachment);
        setPictureCount();
    }

    @Override
    public void onDataChange(List<SocialAttachment> items) {
        // The badge needs a TYPE_PICTURE cell in appList, which exists only while showItem has
        // ITEM_PICTURE set.
        AppItem appItem = getAppItem(TYPE_PICTURE);
        if (appItem != null) appItem.msgCount = items.size();
        appsAdapter.notifyDataSetChanged();
        setMorePoint();
    }

    /**
     * 内部类，扩展格式
     */
    private final class AppItem {
        int icon;
        int key;
        int name;

        int msgCount;

        public AppItem(int icon, int key,int name) {
            this.icon = icon;
            this.key = key;
            this.name = name;
        }
    }

    /**
     * Binds the grid to the list it is given, so edits to appList appear after
     * notifyDataSetChanged; a null list leaves its own empty one in place.
     */
    class AppsAdapter extends BaseAdapter {

        private Context mContext;
        private List<AppItem> mDdata = new ArrayList<>();
        private LayoutInflater inflater;

        public AppsAdapter(Context mContext, List<AppItem> mDdata) {
            this.mContext = mContext;
            inflater = LayoutInflater.from(mContext);
            if (mDdata != null){
                this.mDdata = mDdata;
            }
        }

        @Override
        public int getCount() {
            return mDdata.size();
        }

        @Override
        public Object getItem(int position) {
            return mDdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.tieba_toolbar_item_app, null);
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppItem data = mDdata.get(position);
            if (data != null) {
                // A recycled view may come from a blank cell, so visibility is set in both
                // branches.
                if (data.key == TYPE_EMPTY){
                    convertView.setVisibility(View.INVISIBLE);
                }
                else {
                    convertView.setVisibility(View.VISIBLE);
                    viewHolder.iv_icon.setImageResource(data.icon);
                    viewHolder.tv_name.setText(data.name);
                    // The badge shows only for counts above zero.
                    if (data.msgCount > 0){
                        viewHolder.tv_count.setVisibility(View.VISIBLE);
                        viewHolder.tv_count.setText(String.valueOf(data.msgCount));
                    }
                    else {
                        viewHolder.tv_count.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        private final class ViewHolder {
            ImageView iv_icon;
            TextView tv_name;
            TextView tv_count;
        }
    }

    /**
     * onAddPic receives picEditView.getAddCount() from both the grid cell and the panel's add
     * action; onAddVoice is raised by the voice cell and by the audio panel.
     */
    public interface OnActionListener{
        public void onSend();

        /**
         * 添加图片
         */
        public void onAddPic(int imagecount);

        /**
         * 添加语音
         */
        public void onAddVoice();
    }

    public void destroy(){
        // Only the audio panel is released here.
        audioEditView.destroy();
    }


    /**
     * Field initializers run after super() returns and before the constructor body, so this
     * listener is already set when initDate passes it to audioEditView.
     */
    private TiebaAudioEditView.OnAudioListener onAudioListener = new TiebaAudioEditView.OnAudioListener() {
        @Override
        public void onAdd() {
            if (onActionListener != null){
                onActionListener.onAddVoice();
            }
        }

        @Override
        public void onDelete(final SocialAttachment item) {
            // The clip is deleted only from the confirm dialog's click handler; nothing is removed
            // until the user accepts.
            new PromptUtils(getContext()).showConfirm(getContext().getString(R.string.tips_audio_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    audioEditView.deleteItem(item);
                }
            });
        }

        @Override
        public void onDataChange(List<SocialAttachment> items) {
            // The badge needs a TYPE_VOICE cell in appList, which exists only while showItem has
            // ITEM_VOICE set.
            AppItem appItem = getAppItem(TYPE_VOICE);
            if (appItem != null) appItem.msgCount = items.size();
            appsAdapter.notifyDataSetChanged();
            setMorePoint();
        }
    };
}
