/*
 * Builds a grid of app entries, adds it to the keyboard bar under the key "appPanal", and passes
 * each grid tap on to an optional caller-supplied listener with the tapped item and position.
 */
package com.lantavel.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.lantavel.adpater.AppsAdapter;
import com.lantavel.bean.AppBean;
import com.lantavel.view.R;

import java.util.List;

public class AppPanalUtil {

	public interface IOnAppItemClickListener {
		void onAppItemClick(AppBean appBean, int position);
	}

	public static void buildAppPanal(Context context, XhsEmoticonsKeyBoardBar emoticonsKeyBoardBar,
			List<AppBean> appList, final IOnAppItemClickListener onAppItemClickListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the view is not attached here and only reaches the
		// screen through the bar's add call.
		View view = inflater.inflate(R.layout.ekb_view_apps, null);
		emoticonsKeyBoardBar.add("appPanal", view);
		
		GridView gv_apps = (GridView) view.findViewById(R.id.gv_apps);
		AppsAdapter adapter = new AppsAdapter(context, appList);
		gv_apps.setAdapter(adapter);

		// With a null listener no click handler is set, so taps on the grid do nothing.
		if (onAppItemClickListener != null) {
			gv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					AppBean item = (AppBean) adapterView.getItemAtPosition(position);
					// Skips the callback when the adapter returns no item for the position.
					if (item != null) {
						onAppItemClickListener.onAppItemClick(item, position);
					}
				}
			});
		}
	}

}
