/*
 * Lists work experience entries with a title, a year range and optional profession and description
 * lines. getView inflates the configured layout only when no recycled row is given and caches four
 * TextViews in a ViewHolder. Each bind formats the start year and either a formatted end year or a
 * "now" string through string resources, joins them with another format string, and hides the
 * profession and description views when their values are null or empty.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.WorkExperience;
import com.valdevio.im.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VCardWorkAdapter extends ArrayAdapter<WorkExperience> {

	private int resource;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;

	private static class ViewHolder {
		TextView tv_title, tv_date, tv_text, tv_content;
	}

	public VCardWorkAdapter(Context context, List<WorkExperience> objects) {
		// The default row layout is list_item_edu, which must contain the title, content, date and
		// content_more ids.
		this(context, R.layout.list_item_edu, objects);
	}

	public VCardWorkAdapter(Context context, int resource, List<WorkExperience> objects) {
		super(context, resource, objects);
		this.resource = resource;
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
			// tv_text holds the profession in list_item_content, while tv_content holds the
			// description in list_item_content_more.
			holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.list_item_content_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WorkExperience item = getItem(position);
		holder.tv_title.setText(item.getName());
		// R.string.edu_date receives the from-year as its format argument.
		String startYear = getContext().getString(R.string.edu_date, item.getFromYear());
		// endYear becomes either the same year format or a fixed "now" string, chosen by comparing
		// the to-year with DateUtils.NOW_YEAR.
		String endYear;
		// a to-year of 10000 marks a job that is still ongoing
		if (item.getToYear() == DateUtils.NOW_YEAR) {
			endYear = getContext().getString(R.string.edu_date_now);
		} else {
			endYear = getContext().getString(R.string.edu_date, item.getToYear());
		}
		// The two formatted pieces fill the placeholders of R.string.edu_date_str, giving one
		// date-range line.
		holder.tv_date.setText(getContext().getString(R.string.edu_date_str, startYear, endYear));
		// Visibility is set in both branches, so a recycled row that hid the profession for an
		// earlier item shows it again when the new item has one.
		if (item.getProfession() == null || item.getProfession().isEmpty()) {
			holder.tv_text.setVisibility(View.GONE);
		} else {
			holder.tv_text.setVisibility(View.VISIBLE);
			holder.tv_text.setText(item.getProfession());
		}
		// The same rule applies to the description: null or empty hides the view, and any other
		// value shows it and sets the text.
		if (item.getDescription() == null || item.getDescription().isEmpty()) {
			holder.tv_content.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(item.getDescription());
		}
		return convertView;
	}

}
