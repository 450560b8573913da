/*
 * Renders a list of Social comments, each as one emoji-capable text line with an optional picture
 * strip and voice list. getView reuses rows through a ViewHolder and calls buildContent.
 * buildContent puts the author, an optional reply target, the content, a grayed time and, when
 * allowed, a delete link into a single spannable. Tapping a name opens an account card, and the
 * delete link passes its position and item to an optional OnActionListener. showMaxCount can cap
 * how many rows are reported, and the add, remove and clear methods change the held list and
 * refresh the view.
 */
package com.valdevio.im.adapter.tieba;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.PictureWatchManager;
import com.valdevio.im.widget.tieba.TiebaPicShowView;
import com.valdevio.im.widget.tieba.VoiceShowAdapter;
import com.lantavel.utils.EmoticonUtil2;
import com.lantavel.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴吧、我的话题、话题评论 列表适配器
 *
 */
public class TiebaCommentAdapter extends BaseAdapter {

    /**
     * Zero or a negative value means no cap; see getCount.
     */
    private int showMaxCount = 0; // 最大显示数量

    private int resource;
    private Context context;

    /**
     * Held by reference. The list passed to the constructor or to setItems is the one that add,
     * remove and clear change later.
     */
    private List<Social> items;
    public Context getContext(){
        return context;
    }

    protected LayoutInflater inflater;
    private ForegroundColorSpan graySpan;
    private DateUtils dateUtils;

    private PictureWatchManager pictureWatchManager;

    public TiebaCommentAdapter(Context context, List<Social> items) {
        this(context, R.layout.list_item_tieba_common, items);
    }

    public TiebaCommentAdapter(Context context, int resource, List<Social> items) {
        this.items = items;
        this.resource = resource;
        this.context = context;

        init();
    }

    private void init(){
        // Ensures the list is never null, so getCount and the mutators need no null checks.
        if(this.items==null) this.items = new ArrayList<>();
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateUtils = DateUtils.getInstance(getContext());

        // Resolved once and applied to the time segment of every comment.
        graySpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_gray));
    }

    @Override
    public int getCount() {
        int result;
        // Example: with 5 items, a cap of 3 reports 3 rows, a cap of 8 reports 5, and a cap of 0
        // reports all 5.
        if(showMaxCount>0){
            result = items.size();
            if(showMaxCount<=result){
                result = showMaxCount;
            }
        }else{
            result = items.size();
        }
        return result;
    }

    @Override
    public Social getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void addAll(List<Social> items){
        // Null or empty input is ignored and triggers no refresh.
        if(items!=null && !items.isEmpty()){
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
    public void add(Social item){
        if(item!=null){
            items.add(item);
            notifyDataSetChanged();
        }
    }
    public void remove(Social item){
        if(item!=null){
            items.remove(item);
            notifyDataSetChanged();
        }
    }
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<Social> items) {
        this.items = items;
        if(this.items==null) this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;

        if(view==null){
            view = inflater.inflate(resource, null, false);
            vh = new ViewHolder();
            vh.tv_text = (EmojiconTextView) view.findViewById(R.id.list_item_text);
            vh.pv_photos = (TiebaPicShowView) view.findViewById(R.id.list_item_pictures);
            // Set only when a row is inflated. setPictureWatchManager must therefore be called
            // before the list first creates rows, because rows built earlier keep whatever manager
            // was set at that time.
            vh.pv_photos.setPictureWatchManager(pictureWatchManager);

            vh.lv_voices = (InScrollListView) view.findViewById(R.id.list_item_voices);
            vh.lv_voices.setAutoRelease(false);
            // Each row owns its own voice adapter, kept in the holder, so binding again only swaps
            // the voice list.
            vh.voiceShowAdapter = new VoiceShowAdapter(getContext(), new ArrayList<>());
            vh.lv_voices.setAdapter(vh.voiceShowAdapter);

            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }

        Social item = getItem(i);

        buildContent(vh.tv_text, item, i);

        // Hidden sections are not cleared, so a recycled row may keep older pictures or voices
        // while they are invisible.
        if(item.getPhotos()==null || item.getPhotos().size()==0){
            vh.pv_photos.setVisibility(View.GONE);
        }else{
            vh.pv_photos.setVisibility(View.VISIBLE);
            vh.pv_photos.setItems(item.getPhotos());
        }

        if(item.getVoiceList()==null || item.getVoiceList().size()==0){
            vh.lv_voices.setVisibility(View.GONE);
        }else{
            vh.lv_voices.setVisibility(View.VISIBLE);
            vh.voiceShowAdapter.setItems(item.getVoiceList());
        }

        return view;
    }

    /**
     * 构建Text
     * @param eview
     * @param item
     * @param pos
     */
    private void buildContent(EmojiconTextView eview, Social item, int pos){
        // Offsets are tracked while the plain prefix is built. Example: a 4-character user name
        // gives end1 = 4. A reply string of length 2 and a 3-character target name then give
        // start2 = 6 and end2 = 9, and the colon makes the prefix 10 characters long.
        String text = "";
        text += item.getUserName();
        int end1 = text.length();
        int start2 = -1;
        int end2 = -1;
        // Without a target id, start2 stays -1 and no second name span is added.
        if(!TextUtils.isEmpty(item.getToUserId())){
            text += this.getContext().getString(R.string.comment_reply);
            start2 = text.length();
            text += item.getToUserName();
            end2 = text.length();
        }

        text += ":";
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        Clickable cpan1 = new Clickable(item.getUserId());
        spannable.setSpan(cpan1, 0, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(start2>-1){
            Clickable cpan2 = new Clickable(item.getToUserId());
            spannable.setSpan(cpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The content is converted to emoji spans sized from the view and appended after the
        // colon, so the name offsets above stay valid.
        SpannableString spannableString = EmoticonUtil2.getEmojis(getContext(), item.getContent(), eview.getmEmojiconSize(), (int) eview.getTextSize());
        spannable.append(spannableString);

        // s marks the start of the four spaces, so the gray span covers both the spacing and the
        // formatted time.
        int s = spannable.length();
        spannable.append("    ");
        spannable.append(dateUtils.getShowTime(item.getCreateTimeDate()));
        spannable.setSpan(graySpan, s, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(item.getRight().isCanDelete()){
            // Here s is taken after the spaces, so only the delete label itself is clickable.
            spannable.append("    ");
            s = spannable.length();
            spannable.append(getContext().getString(R.string.btn_delete));

            // pos is the position at bind time. It is passed back to the listener together with
            // the item and this adapter.
            DeleteClickable deletePan = new DeleteClickable(pos, item);
            spannable.setSpan(deletePan, s, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        eview.setText(spannable);
        // Needed for ClickableSpan taps to be delivered. Without it the names and the delete link
        // would not respond.
        eview.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Delete-link span, drawn in the link color with no underline.
     */
    class DeleteClickable extends ClickableSpan {

        private int position;
        private Social item;
        public DeleteClickable(int position, Social item){
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            if(onActionListener!=null){
                onActionListener.onDelete(position, item, TiebaCommentAdapter.this);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {//设置文字颜色
            ds.setColor(getContext().getResources().getColor(R.color.text_link));
            ds.setUnderlineText(false);

        }
    }

    /**
     * Name span that opens the account card for the stored id when tapped.
     */
    class Clickable extends ClickableSpan {
        private String accountId;

        public Clickable(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public void onClick(View v) {
            LinkUtils.openAccountCard(getContext(), accountId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {//设置文字颜色
            ds.setColor(getContext().getResources().getColor(R.color.text_link));
            ds.setUnderlineText(false);
        }
    }

    private static class ViewHolder{
        EmojiconTextView tv_text;
        InScrollListView lv_voices;
        TiebaPicShowView pv_photos;
        VoiceShowAdapter voiceShowAdapter;
    }

    public int getShowMaxCount() {
        return showMaxCount;
    }

    /**
     * Refreshes at once so that getCount applies the new cap.
     */
    public void setShowMaxCount(int showMaxCount) {
        this.showMaxCount = showMaxCount;
        notifyDataSetChanged();
    }

    private OnActionListener onActionListener;
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Receives the adapter so the handler can change the same instance that showed the item.
     */
    public static interface OnActionListener{
        public void onDelete(int position, Social item, TiebaCommentAdapter adapter);

    }

    public PictureWatchManager getPictureWatchManager() {
        return pictureWatchManager;
    }

    public void setPictureWatchManager(PictureWatchManager pictureWatchManager) {
        this.pictureWatchManager = pictureWatchManager;
    }

}
