/*
 * Shows a swipeable set of cadre cards from a serialized list passed in the items extra, starting
 * at a chosen card. A page counter and the current cadre's name in the top bar follow the pages.
 * init takes the start page from selectItemIndex, overridden by the first item whose keyId equals
 * selectItemKey. It then gives the list to MyPagerAdapter, which fills each card with name,
 * position, description and picture. The scroll callback keeps the counter and title in step with
 * the page.
 */
package com.valdevio.im.activity.organization;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.model.OrgCadre;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 干部名片Activity
 */
public class OrgCadreCardActivity extends ImActivityBase implements ViewPager.OnPageChangeListener {
    public static final String PARAME_ITEMS = "items";
    public static final String PARAME_SELECT_ITEM_KEY = "selectItemKey";
    public static final String PARAME_SELECT_ITEM_INDEX = "selectItemIndex";

    private ViewPager vp_list;
    private TextView tv_pageText;
    private List<OrgCadre> list;
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_cadre_card);
        this.init();
    }

    @Override
    public void init() {
        super.init();
        this.list = (List<OrgCadre>)getIntent().getSerializableExtra(PARAME_ITEMS);
        this.pageIndex = getIntent().getIntExtra(PARAME_SELECT_ITEM_INDEX, 0);
        String selectKey = getIntent().getStringExtra(PARAME_SELECT_ITEM_KEY);
        // A missing items extra becomes an empty list, so the pager then has zero pages.
        if (list == null) {
            list = new ArrayList<>();
        }
        // The key takes priority over the index. With keys A, B, C and selectItemKey C, pageIndex
        // becomes 2 whatever index was passed; a key that matches nothing keeps the passed index.
        if (selectKey != null && !selectKey.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (selectKey.equals(list.get(i).getKeyId())) {
                    this.pageIndex = i;
                    break;
                }
            }
        }
        this.tv_pageText = (TextView)findViewById(R.id.page);
        this.vp_list = (ViewPager) findViewById(R.id.pager);
        this.vp_list.setOnPageChangeListener(this);
        MyPagerAdapter adapter = new MyPagerAdapter(list);
        vp_list.setAdapter(adapter);
        vp_list.setCurrentItem(pageIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is zero-based, so the first of three cards reads "1/3"; the title follows the
        // same position.
        tv_pageText.setText((position + 1) + "/" + this.list.size());
        OrgCadre item = list.get(position);
        this.tb_bopbar.setTitle(item.getName());
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        List<OrgCadre> list;
        /**
         * Holds views removed in destroyItem so that instantiateItem can reuse them instead of
         * inflating a new card each time.
         */
        private Queue<View> views;

        public MyPagerAdapter(List<OrgCadre> list) {
            this.list = list;
            views = new LinkedList<View>();
        }

        /**创建页面View*/
        private View createView() {
            View view = getLayoutInflater().inflate(R.layout.list_item_org_cadre_card, null, false);
            return view;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            views.offer(view);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // A recycled view still shows its previous cadre, so every field below is rewritten
            // for the new position.
            view = views.poll();
            if (view == null) {
                view = createView();
            }

            ImageView iv_icon = (ImageView)view.findViewById(R.id.list_item_icon);
            TextView tv_name = (TextView)view.findViewById(R.id.list_item_name);
            TextView tv_position = (TextView)view.findViewById(R.id.list_item_position);
            TextView tv_content = (TextView)view.findViewById(R.id.list_item_content);

            OrgCadre item = this.list.get(position);
            tv_name.setText(item.getName());
            tv_position.setText(item.getPositionName());
            tv_content.setText(item.getDescription());

            ImageLoader.getInstance().displayImage(item.getPicture(), iv_icon, ImageLoadUtils.getUserOpt(0));


            // The adapter itself adds the page to the container before returning it; the pager
            // does not do this.
            container.addView(view, 0);
            return view;
        }
    }
}
