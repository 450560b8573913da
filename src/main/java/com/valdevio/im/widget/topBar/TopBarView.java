/*
 * A reusable title bar that inflates a layout with a back button, a title or an input field, a
 * menu button and left and right button rows, and configures them from XML attributes. Runtime
 * buttons are built from TopBarBtnItem, tagged with their integer key and kept in one list per
 * side, so each side can be hidden, shown or cleared as a group. Clicks go to a single
 * OnActionListener: back, other buttons by key, and PopMenu items by action. The menu button opens
 * the PopMenu as a drop-down.
 */
package com.valdevio.im.widget.topBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dialog.popMenu.PopMenu;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用TopBar
 */
public class TopBarView extends RelativeLayout implements View.OnClickListener{
    /**
     * Equals -1, the same key that init gives an XML-declared button whose key attribute is
     * absent, so such a button reports this value through onTopbarBtnClick.
     */
    public static final int BUTTON_KEY_BACK = -1;

    private EditText et_input;
    private TextView tv_title;
    private View btn_back;
    /**
     * May be null; every dispatch checks it first, so clicks are silently dropped until a listener
     * is set.
     */
    private OnActionListener onActionListener;
    private ImageButton btn_menu;
    private PopMenu popMenu;

    private LinearLayout ll_right;
    private LinearLayout ll_left;
    private TextView tv_leftText;
    /**
     * Items are kept in the order they were added, and each one holds the view createBtn built for
     * it, which the hide and show loops act on.
     */
    private List<TopBarBtnItem> leftButtons;
    private List<TopBarBtnItem> rightButtons;
    /**
     * Both are pixel sizes set in init before any button is created: 10dp of icon padding, and the
     * topbar_height dimension, which is used as both the width and height of icon buttons.
     */
    private int iconPadding=0;
    private int btnHeight=0;

    public EditText getInputEditText() {
        return et_input;
    }

    public interface OnActionListener{
        /**
         * 返回按钮被点击
         */
        void onTopbarBack();

        /**
         * 其它按钮点击事件
         * @param key
         */
        void onTopbarBtnClick(int key);

        /**
         * 子菜单项被点击
         * @param action
         */
        void onTopbarMenuItemClick(int action);
    }

    public TopBarView(Context context) {
        super(context);
        init(null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Order matters: the lists and sizes must exist before addLeftBtn or addRightBtn runs, because
     * createBtn reads them, and the layout must be inflated before the findViewById calls.
     * Attribute defaults are showBack true, showMenu true and showInput false.
     */
    private void init(AttributeSet attrs){
        leftButtons = new ArrayList<TopBarBtnItem>();
        rightButtons = new ArrayList<TopBarBtnItem>();
        iconPadding = DimenUtils.dip2px(this.getContext(), 10);
        btnHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.topbar_height);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this RelativeLayout
        // and the findViewById calls below can find them.
        li.inflate(R.layout.view_topbar, this, true);

        tv_title = (TextView) findViewById(R.id.topbar_title);
        et_input = (EditText) findViewById(R.id.topbar_input);
        btn_back = findViewById(R.id.topbar_btn_back);
        btn_menu = (ImageButton)findViewById(R.id.topbar_btn_menu);
        ll_left = (LinearLayout)findViewById(R.id.topbar_left);
        ll_right = (LinearLayout)findViewById(R.id.topbar_right);
        tv_leftText = (TextView)findViewById(R.id.topbar_left_text);

        btn_back.setOnClickListener(this);
        btn_menu.setOnClickListener(this);

        popMenu = new PopMenu(getContext());
        // Maps the clicked position to its PopMenuItem and forwards that item's action, which
        // relies on the menu's adapter holding PopMenuItem objects.
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopMenuItem item = (PopMenuItem) parent.getItemAtPosition(position);
                if (onActionListener != null) {
                    onActionListener.onTopbarMenuItemClick(item.getAction());
                }
            }
        });

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TopbarEx);
        boolean value = ta.getBoolean(R.styleable.TopbarEx_showBack, true);
        setShowBack(value);

        value = ta.getBoolean(R.styleable.TopbarEx_showMenu,true);
        setShowMenu(value);

        // The custom menu icon is read only when the menu button is shown.
        if(value)
        {
            int resId = ta.getResourceId(R.styleable.TopbarEx_menuIcon,-1);
            // A value of -1 is the default for a missing resource attribute, so only a declared
            // icon replaces the layout's own.
            if(resId > -1)
            {
                this.btn_menu.setImageResource(resId);
            }
        }

        int resId = ta.getResourceId(R.styleable.TopbarEx_topbarTitle, -1);
        if (resId > -1) {
            tv_title.setText(resId);
        }

        value = ta.getBoolean(R.styleable.TopbarEx_showInput, false);
        setShowInput(value);

        // The hint is applied only when the input field replaces the title.
        if(value)
        {
            resId = ta.getResourceId(R.styleable.TopbarEx_inputHint, -1);
            if(resId > -1)
            {
                this.et_input.setHint(resId);
            }
        }

        // A left text button is appended to the left row, with its key taken from leftTextKey or
        // -1 if that attribute is absent.
        resId = ta.getResourceId(R.styleable.TopbarEx_leftText,-1);
        if(resId > -1)
        {
            int key = ta.getInteger(R.styleable.TopbarEx_leftTextKey, -1);
            TopBarBtnItem btnItem = new TopBarBtnItem(key, getContext().getString(resId));
            addLeftBtn(btnItem);
        }

        //添加右侧按钮
        resId = ta.getResourceId(R.styleable.TopbarEx_rightText,-1);
        // The right text button is added before the right icon. Because addRightBtn inserts at
        // index 0, the row first becomes [text] and then [icon, text], which puts the icon to the
        // left of the text.
        if(resId > -1)
        {
            int key = ta.getInteger(R.styleable.TopbarEx_rightTextKey,-1);
            TopBarBtnItem btnItem = new TopBarBtnItem(key,getContext().getString(resId));
            addRightBtn(btnItem);
        }

        resId = ta.getResourceId(R.styleable.TopbarEx_rightIcon,-1);
        if(resId > -1)
        {
            int key = ta.getInteger(R.styleable.TopbarEx_rightIconKey,-1);
            TopBarBtnItem btnItem = new TopBarBtnItem(key,resId);
            addRightBtn(btnItem);
        }

        //添加左侧按钮
        resId = ta.getResourceId(R.styleable.TopbarEx_leftIcon,-1);
        // The left icon is appended after the left text, so it sits to the right of the text.
        if(resId > -1)
        {
            int key = ta.getInteger(R.styleable.TopbarEx_leftIconKey,-1);
            TopBarBtnItem btnItem = new TopBarBtnItem(key,resId);
            addLeftBtn(btnItem);
        }
        // Recycled only after the last attribute read, since the TypedArray must not be used after
        // this call.
        ta.recycle();
    }

    /**
     * Scans only the attribute indices actually present in ta and returns the integer stored for
     * id. If id is not among them, the loop ends and the result stays at -1.
     */
    public int getBtnKey(TypedArray ta,int id) {
        int result = -1;
        for(int i=0;i<ta.getIndexCount();i++)
        {
            if(ta.getIndex(i) == id)
            {
                result = ta.getInteger(id, -1);
                break;
            }
        }

        return result;
    }

    /**
     * Exactly one of the title and the input field is visible after this call.
     */
    public void setShowInput(boolean value){
        if(value)
        {
            tv_title.setVisibility(View.GONE);
            et_input.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_title.setVisibility(View.VISIBLE);
            et_input.setVisibility(View.GONE);
        }
    }

    public void setShowBack(boolean value){
        btn_back.setVisibility(value ? VISIBLE : GONE);
    }

    public void setShowMenu(boolean value)
    {
        btn_menu.setVisibility(value ? VISIBLE : GONE);
    }

    public void setMenuBtnIcon(int res)
    {
        this.btn_menu.setImageResource(res);
    }

    public void addLeftBtns(List<TopBarBtnItem> btns){
        for(TopBarBtnItem item : btns){
            addLeftBtn(item);
        }
    }

    /**
     * Appends to the end of the left row, so buttons read left to right in the order they were
     * added.
     */
    public void addLeftBtn(TopBarBtnItem item){
        this.ll_left.addView(createBtn(item));
        this.leftButtons.add(item);
    }

    /**
     * Uses a separate text view that is not part of leftButtons, so hideLeftButtons and
     * clearLeftButton do not affect it.
     */
    public void setLeftText(String text) {
        this.tv_leftText.setText(text);
        this.tv_leftText.setVisibility(VISIBLE);
    }

    /**
     * TYPE_ICON gives a square ImageButton of btnHeight padded by iconPadding; any other type
     * gives a Button that wraps its text width and fills the bar's height. Both get the item's key
     * as their tag and this view as their click listener, so onClick's default branch handles
     * them. The view is stored back into the item for later hide and show calls.
     */
    private View createBtn(TopBarBtnItem item){
        View view;
        // 类型1为图标按钮，其余为文字按钮
        if (item.getType() == TopBarBtnItem.TYPE_ICON) {
            ImageButton button = new ImageButton(this.getContext());
            view = button;
            button.setMinimumHeight(10);
            button.setMinimumWidth(10);
            button.setImageResource(item.getIcon());
            button.setBackgroundDrawable(null);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            // The int key is autoboxed to an Integer tag, which onClick unboxes.
            button.setTag(item.getKey());
            button.setOnClickListener(this);
            button.setLayoutParams(new ViewGroup.LayoutParams(btnHeight, btnHeight));
            item.setView(view);
        } else {
            Button button;
            int padding = DimenUtils.dip2px(this.getContext(), 10);
            view = button = new Button(this.getContext());
            button.setTextAppearance(this.getContext(), R.style.topbar_textbtn);
            button.setBackgroundDrawable(null);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            button.setMinHeight(10);
            button.setMinWidth(10);
            button.setMinimumHeight(10);
            button.setMinimumWidth(10);
            button.setPadding(padding, 0, padding, 0);
            button.setText(item.getText());
            button.setTag(item.getKey());
            button.setOnClickListener(this);
            button.setGravity(Gravity.CENTER);
            item.setView(view);
        }
        return view;
    }

    /**
     * Because each item is inserted at index 0, the list order is reversed on screen: [A, B, C] is
     * displayed as C, B, A.
     */
    public void addRightBtns(List<TopBarBtnItem> btns){
        for(TopBarBtnItem item : btns){
            addRightBtn(item);
        }
    }

    public void addRightBtn(TopBarBtnItem item){
        // Inserting at index 0 makes the newest right button the leftmost one; adding A and then B
        // gives [B, A], so the first button added stays at the right edge.
        this.ll_right.addView(createBtn(item), 0);
        this.rightButtons.add(item);
    }

    @Override
    public void onClick(View view) {

        // Buttons made by createBtn get no id here, so they keep the default no-id value and fall
        // through to the default branch.
        switch (view.getId()){
            case R.id.topbar_btn_back:
                if(onActionListener != null){
                    onActionListener.onTopbarBack();
                }
                break;
            case R.id.topbar_btn_menu:
                if(popMenu != null){
                    popMenu.showAsDropDown(btn_menu);
                }
                break;
            default:
                if(onActionListener != null){
                    // Relies on the Integer key tag that createBtn sets on every button it builds.
                    int key = (Integer) view.getTag();
                    onActionListener.onTopbarBtnClick(key);
                }
                break;
        }
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }


    /**
     * A null or empty list hides the menu button and gives the PopMenu a new empty list; otherwise
     * the button is shown and the list is handed over as it is.
     */
    public void setMenuItems(List<PopMenuItem> items){
        if(items == null || items.size()==0)
        {
            setShowMenu(false);
            popMenu.setItems(new ArrayList<PopMenuItem>());
        }
        else
        {
            setShowMenu(true);
            popMenu.setItems(items);
        }

    }

    public void setMenuForcedShowIcon(boolean value){
        popMenu.setForceShowIcon(value);
    }

    public String getInputText(){
        return this.et_input.getText().toString();
    }

    public void setInputText(String text){
        this.et_input.setText(text);
    }

    public void setTitle(String text){
        this.tv_title.setText(text);
    }

    public void setTitle(int res){
        this.tv_title.setText(res);
    }

    public String getTitle(){
        return this.tv_title.getText().toString();
    }

    //将左右两侧所有的控件隐藏
    public void hideButtons(){
        // Affects only the tracked left and right buttons; the back button, the menu button and
        // the left text view keep their visibility.
        hideRightButtons();
        hideLeftButtons();
    }

    public void showButtons(){
        showRightButtons();
        showLeftButtons();
    }

    /**
     * 将右侧按钮隐藏
     */
    public void hideRightButtons(){
        // Uses GONE so the row collapses, but the views stay in the layout, which lets
        // showRightButtons bring them back.
        for (TopBarBtnItem item : this.rightButtons){
            if(item.getView() != null){
                item.getView().setVisibility(GONE);
            }
        }
    }

    /**
     * 删除topbar上的右侧按钮
     */
    public void clearRightButton(){
        // Removes both the views and their records, so later hide and show calls no longer reach
        // them.
        this.ll_right.removeAllViews();
        this.rightButtons.clear();
    }

    /**
     * 删除topbar上的左侧按钮
     */
    public void clearLeftButton(){
        this.ll_left.removeAllViews();
        this.leftButtons.clear();
    }

    /**
     * 将右侧按钮显示出来
     */
    public void showRightButtons(){
        for (TopBarBtnItem item : this.rightButtons){
            if(item.getView() != null){
                item.getView().setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 将左侧按钮隐藏
     */
    public void hideLeftButtons(){
        for (TopBarBtnItem item : this.leftButtons){
            if(item.getView() != null){
                item.getView().setVisibility(GONE);
            }
        }
    }


    /**
     * 将左侧按钮显示出来
     */
    public void showLeftButtons(){
        for (TopBarBtnItem item : this.leftButtons){
            if(item.getView() != null){
                item.getView().setVisibility(VISIBLE);
            }
        }
    }

}
