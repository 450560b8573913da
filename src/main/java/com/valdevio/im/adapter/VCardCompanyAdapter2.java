/*
 * Shows companies as a title, an office line, a multi-line summary and an optional website link.
 * The summary joins the industry name, looked up by code in IndustryManager's cache, with mobile,
 * email and address, one per line, skipping each part that is null or empty. The adapter is its
 * own click listener: getView stores the website in the link view's tag, and onClick reads it back
 * and opens it with LinkUtils.openWeb.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.util.LinkUtils;

import java.util.List;

/**
 * 公司信息简介适配器
 *
 */
public class VCardCompanyAdapter2 extends ArrayAdapter<VCardCompany> implements View.OnClickListener {

    private int resource;
    private LayoutInflater inflater;
    private IndustryManager industryManager;

    public VCardCompanyAdapter2(Context context, List<VCardCompany> objects) {
        this(context, R.layout.list_item_company2, objects);
    }

    public VCardCompanyAdapter2(Context context, int resource, List<VCardCompany> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.industryManager = IndustryManager.getInstance();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_position = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_content = (TextView) convertView.findViewById(R.id.list_item_content);
            holder.tv_link = (TextView) convertView.findViewById(R.id.list_item_link);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VCardCompany item = getItem(position);
        holder.tv_name.setText(item.getName());
        holder.tv_position.setText(item.getOffice());

        StringBuilder sb = new StringBuilder();
        // isEmpty is called on the result directly, so the cache lookup must return a non-null
        // string for every industry code, including an unknown one.
        String industry = industryManager.getValueFromCache(item.getIndustryCode());
        if(!industry.isEmpty()) {
            sb.append(industry);
        }
        if(item.getMobile()!= null && !item.getMobile().isEmpty()) {
            // A newline is added only when the buffer already holds text, so there is never a
            // leading or trailing break. For an empty industry, mobile 123, no email and address
            // X, the text is 123, a newline, then X.
            if(sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(item.getMobile());
        }
        if(item.getEmail() != null && !item.getEmail().isEmpty()) {
            if(sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(item.getEmail());
        }
        if(item.getAddress() != null && !item.getAddress().isEmpty()) {
            if(sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(item.getAddress());
        }
        holder.tv_content.setText(sb.toString());
        // Hiding the view when nothing was collected avoids an empty line in the row.
        if(sb.length() > 0) {
            holder.tv_content.setVisibility(View.VISIBLE);
        }else{
            holder.tv_content.setVisibility(View.GONE);
        }

        if (item.getUrlAddress() != null && !item.getUrlAddress().isEmpty()) {
            holder.tv_link.setVisibility(View.VISIBLE);
            holder.tv_link.setOnClickListener(this);
            // The URL travels with the view, so one shared listener can serve every row.
            holder.tv_link.setTag(item.getUrlAddress());
            holder.tv_link.setText(item.getUrlAddress());
        } else {
            // Rows without a website hide the link; a recycled row may still hold an earlier URL
            // in its tag, but a GONE view receives no clicks.
            holder.tv_link.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the String set in getView, since only rows with a website make the link
        // visible.
        String link = (String) v.getTag();
        LinkUtils.openWeb(getContext(), link);
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_position;
        TextView tv_content;
        TextView tv_link;
    }
}
