/*
 * Builds a screen of cadre grids from two lists passed in the starting intent: positions are
 * sorted by layer, and cadres are grouped by the position key they hold. Each run of positions
 * that share a layer gets one inflated grid, and the cadres of those positions fill it. Every
 * shown cadre is also gathered in display order into one list. Tapping a cadre opens the card
 * screen with that whole list and the tapped cadre's key.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.OrgCadreListAdapter;
import com.valdevio.im.dataFramework.model.OrgCadre;
import com.valdevio.im.dataFramework.model.OrgPosition;
import com.valdevio.im.dataFramework.model.list.OrgCadreList;
import com.valdevio.im.dataFramework.model.list.OrgPositionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgCadreGridActivity extends ImActivityBase implements AdapterView.OnItemClickListener {
    private LinearLayout ll_list;

    /**
     * Every cadre shown in any grid, in display order, so the card screen receives all of them
     * rather than one grid's cadres.
     */
    private OrgCadreList cadreList;

    public static final String PARAME_CADRELIST = "cadres";
    public static final String PARAME_POSITIONLIST = "positions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_cadre_grid);
        init();
    }

    @Override
    public void init() {
        super.init();
        ll_list = (LinearLayout) findViewById(R.id.list);
        setupShow();

    }

    private void setupShow() {
        cadreList = new OrgCadreList();
        // Either extra may be absent: no position list gives no grids at all, and no cadre list
        // leaves every grid empty.
        List<OrgCadre> list = (List<OrgCadre>) this.getIntent().getSerializableExtra(PARAME_CADRELIST);
        List<OrgPosition> tempPostionList = (List<OrgPosition>) this.getIntent().getSerializableExtra(PARAME_POSITIONLIST);
        OrgPositionList orgpositionsList = new OrgPositionList();
        if(tempPostionList != null){
            orgpositionsList.addAll(tempPostionList);
        }
        // Sorting puts positions of one layer next to each other, so they share the grid created
        // by the layer check below.
        orgpositionsList.sortByLayer();
        // Group cadres by their position key
        HashMap<String, List<OrgCadre>> items = new HashMap<>();
        if (list != null && list.size() > 0) {
            for (OrgCadre item : list) {
                // Cadres are keyed by getPosition here and matched later against
                // OrgPosition.getKeyId.
                List<OrgCadre> tempList = items.get(item.getPosition());
                if (tempList == null) {
                    tempList = new ArrayList<>();
                    items.put(item.getPosition(), tempList);
                }
                tempList.add(item);
            }
        }


        // One grid per layer; the column count follows the layer number, capped at 4
        int layer = -1;
        List<OrgCadre> showCadreList = null;
        for (int i = 0; i < orgpositionsList.size(); i++) {
            OrgPosition position = orgpositionsList.get(i);
            // A new grid starts only when the layer differs from the previous position's layer.
            if (layer != position.getLayer()) {
                layer = position.getLayer();
                showCadreList = new ArrayList<>();
                View itemView = getLayoutInflater().inflate(R.layout.view_org_cadre_item, null, false);
                GridView gridView = (GridView) itemView.findViewById(R.id.grid);
                gridView.setOnItemClickListener(this);
                // The adapter gets showCadreList while it is still empty; later positions in the
                // same layer append to that same list object.
                OrgCadreListAdapter adapter = new OrgCadreListAdapter(this, showCadreList);
                // For example, layer 0 or below gives 1 column, layer 3 gives 3 columns, and layer
                // 7 is capped at 4.
                if(layer < 1){
                    gridView.setNumColumns(1);
                }else if(layer < 4){
                    gridView.setNumColumns(layer);
                }else{
                    gridView.setNumColumns(4);
                }                gridView.setAdapter(adapter);

                ll_list.addView(itemView);
            }
            // Cadres whose position matches no position key are neither shown nor added to
            // cadreList.
            List<OrgCadre> tempCadreList = items.get(position.getKeyId());
            if (tempCadreList != null && tempCadreList.size() > 0) {
                showCadreList.addAll(tempCadreList);
                cadreList.addAll(tempCadreList);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrgCadre item = (OrgCadre) parent.getItemAtPosition(position);
        if(item != null){
            Intent intent = new Intent(this, OrgCadreCardActivity.class);
            intent.putExtra("items", cadreList);
            // The card screen gets the full list plus the tapped cadre's key.
            intent.putExtra("selectItemKey", item.getKeyId());
            startActivity(intent);
        }
    }
}
