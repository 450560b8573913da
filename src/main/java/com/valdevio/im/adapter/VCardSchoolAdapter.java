/*
 * Shows school records as rows whose title is the school name and whose detail line joins an
 * education label, a major and a year with commas. getDataView, called by EmptyAdapter, reuses
 * rows through a ViewHolder tag. The education code is turned into text by the EducationUtil
 * instance that the constructor obtains from the context.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.util.EducationUtil;

import java.util.List;

public class VCardSchoolAdapter extends EmptyAdapter<VcardSchool> {

	private static class ViewHolder {
		TextView tv_title, tv_text;
	}

	private int resource = R.layout.list_item_vcard_school;

	private EducationUtil educationUtil;
	
	public VCardSchoolAdapter(Context context, int resource, List<VcardSchool> objects) {
		super(context, resource, objects);
		this.resource = resource;
		// EducationUtil maps the numeric education code read in getDataView to its display label.
		educationUtil = EducationUtil.getInstace(context);
	}

	public VCardSchoolAdapter(Context context, List<VcardSchool> objects) {
		// The short constructor passes list_item_vcard_school as the row layout.
		this(context, R.layout.list_item_vcard_school, objects);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
			holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VcardSchool item = getItem(position);
		holder.tv_title.setText(item.getSchool());

		// For example, education 2, major "Physics" and year Y give "<label for 2>,Physics,Y".
		// With education -1 and no major, only Y is shown.
		StringBuilder sb = new StringBuilder();
		// Codes of -1 or lower mean no education level, so no label and no comma are added.
		if (item.getEducation() > -1) {
			sb.append(educationUtil.getValue(item.getEducation())).append(",");
		}
		// Both a null and an empty major are skipped, which keeps a doubled comma out of the text.
		if (item.getProfessional() != null && !item.getProfessional().isEmpty()) {
			sb.append(item.getProfessional()).append(",");
		}

		// The year is always appended last, so the detail line never ends with a comma.
		sb.append(item.getYear());
		holder.tv_text.setText(sb.toString());
		return convertView;
	}
}
