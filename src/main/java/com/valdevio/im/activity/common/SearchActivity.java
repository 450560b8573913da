/*
 * Entry screen where the user types a term and picks a category (friend, organization, group or
 * product) to open the matching result activity. Each text change in the top-bar input goes to
 * setSearchMenu. That method stamps the text onto every menu row and swaps between an empty
 * adapter and the menu adapter. Tapping a row, or pressing the keyboard action, calls search(int).
 * It starts the result activity for that row's key and passes the term with the load-default flag
 * set, so the result screen loads at once.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.FriendSearchResultActivity;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.activity.group.GroupSearchResultActivity;
import com.valdevio.im.activity.organization.OrganizationSearchResultActivity;
import com.valdevio.im.activity.product.ProductSearchResult;
import com.valdevio.im.adapter.MenuListAdapter;
import com.valdevio.im.dataFramework.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ChatActivityBase implements AdapterView.OnItemClickListener, TextWatcher,TextView.OnEditorActionListener {

    /**
     * These values also serve as MenuItem keys, and search(int) switches on them to choose the
     * result activity.
     */
    public static final int SEARCH_TYPE_ALL = 0;
    public static final int SEARCH_TYPE_FRIEND = 1;
    public static final int SEARCH_TYPE_ORG = 2;
    public static final int SEARCH_TYPE_GROUP = 3;
    public static final int SEARCH_TYPE_PRODUCT = 4;

    /**
     * Key of a string array extra that onCreate reads into searchValues.
     */
    public static final String PARAME_KEY_SEARCHU_VALUES = "searchvalues";      //从页面参数取检索字符串


    private List<MenuItem> menus;
    private MenuListAdapter adapter;
    private ListView lv_searchtype;
    private MenuListAdapter emptyadapter;
    private EditText text_search;

    private String searchValue;
    /**
     * Null when the activity was started without the PARAME_KEY_SEARCHU_VALUES extra.
     */
    private String[] searchValues;          //从外面传入值
    private int searchType = SEARCH_TYPE_ALL;
    private List<MenuItem> sourceMenus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();

        //设置搜索文本输入框的监听
        text_search = tb_bopbar.getInputEditText();
        // This activity is both the editor-action listener and the text watcher of the same input
        // field.
        text_search.setOnEditorActionListener(this);
        text_search.addTextChangedListener(this);

        lv_searchtype = (ListView) findViewById(R.id.list_searchtype);

        Intent intent = getIntent();
        sourceMenus = new ArrayList<>();
        if(intent != null)
        {
            searchValues = intent.getStringArrayExtra(PARAME_KEY_SEARCHU_VALUES);
        }

        menus = new ArrayList<>();
        // The menu is built once here from searchType. With SEARCH_TYPE_ALL it holds friend,
        // organization and product in that order.
        switch (searchType)
        {
            case SEARCH_TYPE_FRIEND:
                menus.add(new MenuItem(SEARCH_TYPE_FRIEND, R.drawable.icon_find_friend, getString(R.string.title_search_friend), ""));
                break;
            case SEARCH_TYPE_ORG:
                menus.add(new MenuItem(SEARCH_TYPE_ORG, R.drawable.icon_org, getString(R.string.title_search_org), ""));
                // Only organization mode changes the hint of the input field.
                text_search.setHint(R.string.hint_search_org);
                break;
            case SEARCH_TYPE_GROUP:
                menus.add(new MenuItem(SEARCH_TYPE_GROUP, R.drawable.icon_friends, getString(R.string.title_search_group), ""));
                break;
            default:
                menus.add(new MenuItem(SEARCH_TYPE_FRIEND, R.drawable.icon_find_friend, getString(R.string.title_search_friend), ""));
                menus.add(new MenuItem(SEARCH_TYPE_ORG, R.drawable.icon_org, getString(R.string.title_search_org), ""));
                menus.add(new MenuItem(SEARCH_TYPE_PRODUCT, R.drawable.icon_product, getString(R.string.title_search_product), ""));
                break;
        }

        // The empty adapter is shown first, so no category rows appear until something is typed.
        emptyadapter = new MenuListAdapter(this, new ArrayList(), true); //无输入时显示的空adapter
        adapter = new MenuListAdapter(this, menus, true);
        lv_searchtype.setAdapter(emptyadapter);
        lv_searchtype.setOnItemClickListener(this);
    }

    /**
     * Stores the typed text. For non-empty text it copies the text into every menu row's second
     * title and attaches the menu adapter. For example, typing "abc" gives each row the subtitle
     * "abc". Null or empty text goes back to the empty adapter.
     */
    private void setSearchMenu(String value)
    {
        searchValue = value;
        if(searchValue != null && !searchValue.isEmpty())
        {
            //将各搜索项的标题设置为输入信息
            for (MenuItem searchMenu : menus) {
                searchMenu.setTitle2(searchValue);
            }
            // Setting the adapter again on every keystroke redraws the rows with the new subtitle.
            lv_searchtype.setAdapter(adapter);
        } else
        {
            lv_searchtype.setAdapter(emptyadapter);
        }
    }

    private void search()
    {
        // The keyboard action runs the first menu entry's search, which is friend search when all
        // types are listed.
        if(menus.size() > 0) {
            int searchType = menus.get(0).getKey();
            search(searchType);
        }
    }

    @Override
    public void onTopbarBtnClick(int key)
    {
        // Every top-bar button closes the screen, whatever its key.
        finish();
    }


    private void search(int searchType) {
        // A null or empty term starts nothing, so tapping a row or pressing the action key before
        // typing has no effect.
        if (searchValue != null && !searchValue.isEmpty()) {
            switch (searchType) {
                case SearchActivity.SEARCH_TYPE_FRIEND:
                    //查找朋友
                    Intent intent = new Intent(this, FriendSearchResultActivity.class);
                    // With this flag true, the result screen's loadDefaultData starts the first
                    // load as soon as it is created.
                    intent.putExtra(SearchResultActivity.PARAME_KEY_LOADDEFAULT, true);
                    intent.putExtra(SearchResultActivity.PARAME_KEY_SEARCHVALUE, searchValue);

                    startActivity(intent);
                    break;
                case SearchActivity.SEARCH_TYPE_ORG:
                    //查找组织
                    Intent intent2 = new Intent(this, OrganizationSearchResultActivity.class);
                    intent2.putExtra(SearchResultActivity.PARAME_KEY_LOADDEFAULT, true);
                    intent2.putExtra(SearchResultActivity.PARAME_KEY_SEARCHVALUE, searchValue);

                    startActivity(intent2);
                    break;
                case SearchActivity.SEARCH_TYPE_GROUP:
                    //查找群
                    Intent intent3 = new Intent(this, GroupSearchResultActivity.class);
                    intent3.putExtra(SearchResultActivity.PARAME_KEY_LOADDEFAULT, true);
                    intent3.putExtra(SearchResultActivity.PARAME_KEY_SEARCHVALUE, searchValue);

                    startActivity(intent3);
                    break;
                case SearchActivity.SEARCH_TYPE_PRODUCT:
                    //查找产品
                    Intent intent4 = new Intent(this, ProductSearchResult.class);
                    intent4.putExtra(SearchResultActivity.PARAME_KEY_LOADDEFAULT, true);
                    intent4.putExtra(SearchResultActivity.PARAME_KEY_SEARCHVALUE, searchValue);

                    startActivity(intent4);

                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes menus directly, which matches because rows only exist while the
        // menu adapter is attached.
        MenuItem item = menus.get(position);
        search(item.getKey());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field text rather than the changed span in s, so the stored term always
        // matches the full input.
        setSearchMenu(text_search.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        search();
        // Returning true marks the editor action as handled.
        return true;
    }
}
