/*
 * Dialog with two PickerViews that choose a start and an end year, reporting both keys when
 * confirmed. init fills the start list with the current year and the 99 years before it, newest
 * first. The end list holds the same entries plus a leading "now" entry keyed DateUtils.NOW_YEAR.
 * setSelect must run before the dialog is first shown, because onCreate reads the chosen indices
 * once to build the pickers.
 */
package com.valdevio.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>学历选择</h1>
 * 
 */
public class YearSelectDialog extends Dialog {
	public interface OnSelectReturnListener {
		public void onSelectReturn(int fromValue,int toValue);
	}



	private View v_ok;
	private View v_cancel;
	private PickerView pv_fromYear;
	private PickerView pv_toYear;

	/**
	 * Indices into the lists, not years; both default to 1, the second entry.
	 */
	private int fromSelect =1;
	private int toSelect =1;
	private List<MenuItem> fromItems;
    private List<MenuItem> toItems;

	private OnSelectReturnListener onSelectReturnListener;

	private View.OnClickListener onOkClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Keys are compared as plain ints. An equal start and end passes, while start > end
			// shows a toast and keeps the dialog open.
			if( pv_fromYear.getSelect().getKey() > pv_toYear.getSelect().getKey()){
				Toast.makeText(getContext(),R.string.tips_fromTime_toTime_error,Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is dismissed before the listener runs, so the callback sees it already
			// closed.
			dismiss();
			if (onSelectReturnListener != null) {
				onSelectReturnListener.onSelectReturn(pv_fromYear.getSelect().getKey(),pv_toYear.getSelect().getKey());
			}

		}
	};

	private View.OnClickListener onCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public YearSelectDialog(Context context) {
		super(context, R.style.yearSelectDialog);
        init();
	}

	public YearSelectDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	/**
	 * For a current year Y, fromItems holds Y, Y-1, … Y-99 (100 entries). toItems then has 101
	 * entries, with "now" at index 0 and Y at index 1.
	 */
	private void init(){
		int nowyear = DateUtils.getNowYear();
		int maxCount = 100;
		fromItems = new ArrayList<MenuItem>();
		int year = nowyear;
		while (maxCount>0){
			fromItems.add(new MenuItem(year, -1, String.valueOf(year), ""));
			year--;
			maxCount--;
		}

		toItems = new ArrayList<MenuItem>();
		toItems.addAll(fromItems);
		toItems.add(0,new MenuItem(DateUtils.NOW_YEAR, -1, getContext().getString(R.string.edu_date_now), ""));
	}

	/**
	 * Years of zero or below are skipped, and a year not found in a list leaves that list's
	 * previous index unchanged.
	 */
	public void setSelect(int fromYear,int toYear){
		if(fromYear>0){
			for (int i = 0; i < fromItems.size(); i++) {
				MenuItem  item = fromItems.get(i);
				if(item.getKey() == fromYear){
					fromSelect = i;
					break;
				}
			}
		}

		if(toYear>0){
			for (int i = 0; i < toItems.size(); i++) {
				MenuItem  item = toItems.get(i);
				if(item.getKey() == toYear){
					toSelect = i;
					return;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_year_select);
		pv_fromYear =  (PickerView) findViewById(R.id.from_year);
		pv_toYear =  (PickerView) findViewById(R.id.to_year);
		v_ok = findViewById(R.id.btn_ok);
		v_cancel = findViewById(R.id.btn_cancel);

		// Rotates the list so the selected entry is never first or last. Example: if fromSelect is
		// 0 (year Y), the last entry Y-99 moves to the front, Y shifts to index 1 and fromSelect
		// becomes 1. The same year stays selected.
		if(fromSelect<=0){
			fromSelect = 1;
			MenuItem fitem = fromItems.remove(fromItems.size()-1);
			fromItems.add(0,fitem);
		}else if(fromSelect >fromItems.size()-2){
			fromSelect = fromItems.size()-2;
			MenuItem fitem = fromItems.remove(0);
			fromItems.add(fitem);
		}
		pv_fromYear.setData(fromItems);
		pv_fromYear.setSelected(fromSelect);

		if(toSelect<=0){
			toSelect = 1;
			MenuItem fitem =  toItems.remove(toItems.size()-1);
			toItems.add(0,fitem);
		}else if(toSelect >toItems.size()-2){
			toSelect = toItems.size()-2;
			MenuItem fitem = toItems.remove(0);
			toItems.add(fitem);
		}
		pv_toYear.setData(toItems);
		pv_toYear.setSelected(toSelect);


		v_ok.setOnClickListener(onOkClick);
		v_cancel.setOnClickListener(onCancelClick);

	}

	public OnSelectReturnListener getOnSelectReturnListener() {
		return onSelectReturnListener;
	}

	public void setOnSelectReturnListener(
			OnSelectReturnListener onSelectReturnListener) {
		this.onSelectReturnListener = onSelectReturnListener;
	}

}
