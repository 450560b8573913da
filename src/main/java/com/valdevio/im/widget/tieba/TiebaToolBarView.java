/*
 * Extends an emoticon keyboard toolbar with picture, face and voice buttons, and registers a
 * picture editor and an audio editor as panels with the parent. Clicking the picture or voice
 * button asks the outside OnActionListener for content while the matching editor is empty, and
 * otherwise shows that editor's panel. The editors report adds, deletes and list changes through
 * the two inner listeners, which keep the button badges equal to the list sizes and ask for
 * confirmation before a voice is deleted. Callers then return picked content through addPictures
 * or addVoice, which add it to the editor and open its panel.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.PromptUtils;
import com.lantavel.EmoticonsKeyBoardToolBar;
import com.lantavel.utils.EmoticonUtil2;

import java.util.List;

public class TiebaToolBarView extends EmoticonsKeyBoardToolBar implements View.OnClickListener {

    /**
     * Bit flags for setShowTools. ITEM_ALL (255) sets every bit, and ITEM_PICTURE | ITEM_FACE = 5
     * hides only the voice button.
     */
    public static final int ITEM_PICTURE = 1;
    public static final int ITEM_VOICE = 1<<1;
    public static final int ITEM_FACE = 1<<2;
    public static final int ITEM_ALL = 255;

    /**
     * Plain values, not bits. They serve as the button tags that onClick switches on and as the
     * panel keys passed to show().
     */
    public static final int TYPE_FACE = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VOICE = 2;

    private int showTools = ITEM_ALL;

    private TiebaToolBarItemView picToolItem;
    private TiebaToolBarItemView faceToolItem;
    private TiebaToolBarItemView voiceToolItem;
    private TiebaPicEditView picEditView;
    private TiebaAudioEditView audioEditView;
    private OnActionListener onActionListener;

    PromptUtils promptUtils;

    public TiebaToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();

    }


    private void initData()
    {
        promptUtils = new PromptUtils(getContext());

        picToolItem = new TiebaToolBarItemView(getContext());
        // The tag is a boxed Integer that onClick unboxes, so any view sent to this listener needs
        // an Integer tag, or the unboxing throws.
        picToolItem.setTag(TYPE_PIC);
        picToolItem.setIcon(R.drawable.icon_pic2);
        picToolItem.setOnClickListener(this);
        addToolView(picToolItem);

        faceToolItem = new TiebaToolBarItemView(getContext());
        faceToolItem.setTag(TYPE_FACE);
        faceToolItem.setIcon(R.drawable.icon_face2);
        faceToolItem.setOnClickListener(this);
        addToolView(faceToolItem);

        voiceToolItem = new TiebaToolBarItemView(getContext());
        voiceToolItem.setTag(TYPE_VOICE);
        voiceToolItem.setIcon(R.drawable.icon_voice2);
        voiceToolItem.setOnClickListener(this);
        addToolView(voiceToolItem);

        //丢给父亲做分配
        setBuilder(EmoticonUtil2.getBuilder(getContext()));

        // The picture and audio editors are capped at AppConfig.TiebaPicSize and
        // AppConfig.TiebaAudioSize.
        picEditView = new TiebaPicEditView(getContext());
        // The listener fields are set by their initializers after super() returns and before this
        // code runs, so they are not null here.
        picEditView.setOnPicurentListener(pictureListener);
        picEditView.setMaxCount(AppConfig.TiebaPicSize);
        add(picEditView);

        audioEditView = new TiebaAudioEditView(getContext());
        audioEditView.setOnAudioListener(audioListener);
        audioEditView.setMaxCount(AppConfig.TiebaAudioSize);
        add(audioEditView);
    }

    /**
     * Each button is checked against its own bit. For example, a value of 2 leaves only the voice
     * button visible.
     */
    public void setShowTools(int value)
    {
        showTools = value;
        if((this.showTools & ITEM_PICTURE) != 0)
        {
            picToolItem.setVisibility(VISIBLE);
        }
        else {
            picToolItem.setVisibility(GONE);
        }

        if((this.showTools & ITEM_FACE) != 0)
        {
            faceToolItem.setVisibility(VISIBLE);
        }
        else {
            faceToolItem.setVisibility(GONE);
        }

        if((this.showTools & ITEM_VOICE) != 0)
        {
            voiceToolItem.setVisibility(VISIBLE);
        }
        else {
            voiceToolItem.setVisibility(GONE);
        }
    }


    /**
     * Only pictures and voices have badges; any other type is ignored.
     */
    public void setItemCount(int type, int count)
    {
        if(type == TYPE_PIC)
        {
            picToolItem.setTipsCount(count);
        }
        else if(type == TYPE_VOICE)
        {
            voiceToolItem.setTipsCount(count);
        }
    }


    /**
     * A null or empty list does nothing; otherwise the items are added and the picture panel is
     * opened.
     */
    public void addPictures(List<SocialAttachment> list)
    {
        if(list != null && list.size() > 0)
        {
            picEditView.addAll(list);
            show(TYPE_PIC);
        }
    }

    public void addVoice(SocialAttachment item)
    {
        if(item != null)
        {
            audioEditView.addItem(item);
            show(TYPE_VOICE);
        }
    }

    public TiebaPicEditView getPicEditView(){
        return picEditView;
    }

    public TiebaAudioEditView getAudioEditView(){
        return audioEditView;
    }


    /**
     * 重写该操作，拦截工具栏点击动作
     * @param view
     */
    @Override
    public void onClick(View view) {
        int type = (int) view.getTag();
        switch (type)
        {
            case TYPE_PIC:
                // With no pictures yet, the click goes straight to the caller's picker with the
                // editor's getAddCount(). Once pictures exist, it only opens the panel, and
                // further adds come through the editor's onAdd.
                if(picEditView.getItems().size() == 0)
                {
                    if(onActionListener != null)
                    {
                        onActionListener.onAddPic(picEditView.getAddCount());
                    }
                }
                else {
                    show(TYPE_PIC);
                }
                break;
            case TYPE_VOICE:
                if(audioEditView.getItems().size() == 0)
                {
                    if(onActionListener != null)
                    {
                        onActionListener.onAddVoice();
                    }
                }
                else {
                    show(TYPE_VOICE);
                }
                break;
            case TYPE_FACE:
                show(TYPE_FACE);
                break;
        }
    }

    /**
     * Pictures are deleted at once, while voices need a confirmation first.
     */
    private TiebaPicEditView.IPictureListener pictureListener =  new TiebaPicEditView.IPictureListener() {
        @Override
        public void onAdd() {
            if(onActionListener != null)
            {
                onActionListener.onAddPic(picEditView.getAddCount());
            }
        }

        @Override
        public void onDelete(SocialAttachment item) {
            picEditView.deleteItem(item);
        }

        @Override
        public void onDataChange(List<SocialAttachment> items) {
            // The badge follows the editor's list size, so an empty list hides it.
            setItemCount(TYPE_PIC, items.size());
        }
    };

    private TiebaAudioEditView.OnAudioListener audioListener = new TiebaAudioEditView.OnAudioListener(){

        @Override
        public void onAdd() {
            if(onActionListener != null)
            {
                onActionListener.onAddVoice();
            }
        }

        @Override
        public void onDelete(final SocialAttachment item) {
                // The item is deleted only from the dialog's confirm callback, which captures the
                // final parameter.
                promptUtils.showConfirm(getContext().getString(R.string.tips_audio_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        audioEditView.deleteItem(item);
                    }
                });
        }

        @Override
        public void onDataChange(List<SocialAttachment> items) {
            setItemCount(TYPE_VOICE, items.size());
        }
    };



    /**
     * Implementers pick content and hand it back through addPictures or addVoice.
     */
    public interface OnActionListener{
        void onAddPic(int count);
        void onAddVoice();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
