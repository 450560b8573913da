/*
 * Lists education entries, each with a school name, a date range, and optional major and remark
 * lines. getView formats the from-year and the end-year with edu_date and joins them with
 * edu_date_str. An end-year equal to DateUtils.NOW_YEAR is shown with the edu_date_now text
 * instead. Row views are kept in a ViewHolder stored as the view's tag.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * <p>
 * 描述: 教育经历列表的适配器
 * </p>
 * 
 */
public class VCardEduAdapter extends ArrayAdapter<VcardSchool> {

	private int resource;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public VCardEduAdapter(Context context, List<VcardSchool> objects) {
		this(context, R.layout.list_item_edu, objects);
	}

	public VCardEduAdapter(Context context, int resource,
			List<VcardSchool> objects) {
		super(context, resource, objects);
		this.resource = resource;
		this.imageLoader = ImageLoader.getInstance();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.tv_text = (TextView) convertView
					.findViewById(R.id.list_item_content);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.list_item_date);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.list_item_content_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VcardSchool item = this.getItem(position);

		holder.tv_title.setText(item.getSchool());

		String startYear = getContext().getString(R.string.edu_date,
				item.getFromYear());
		String endYear;

		// 10000 marks an ongoing education period
		if (item.getYear() == DateUtils.NOW_YEAR) {
			// For an entry still running, the now text takes the place of a numeric end-year, so
			// the range reads from the start year to that text.
			endYear = getContext().getString(R.string.edu_date_now);
		} else {
			endYear = getContext().getString(R.string.edu_date, item.getYear());
		}
		holder.tv_date.setText(getContext().getString(R.string.edu_date_str,
				startYear, endYear));

		// A null or empty major hides the line so no blank gap shows; it is made VISIBLE again
		// because a recycled row may have hidden it.
		if (item.getProfessional() == null || item.getProfessional().isEmpty())// 专业
		{
			holder.tv_text.setVisibility(View.GONE);
		} else {
			holder.tv_text.setVisibility(View.VISIBLE);
			holder.tv_text.setText(item.getProfessional());
		}
		// The remark line follows the same rule: hidden when null or empty, shown again otherwise.
		if (item.getRemark() == null || item.getRemark().isEmpty())// 描述
		{
			holder.tv_content.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(item.getRemark());
		}
 

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		TextView tv_text;
		TextView tv_content;
		TextView tv_date;
	}

}
