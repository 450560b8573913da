/*
 * An icon row that shows one ImOrganization and opens it when the icon is tapped. The row can be
 * filled directly with setOrg or asynchronously with loadOrg, which asks ImOrganizationManager's
 * data loader for an id and passes this view as both target and OnLoadListener. The loader's
 * onStart, onLoaded and onError callbacks all go through setupOrg, which applies only items that
 * are ImOrganization instances. The stored org is what onClick uses.
 */
package com.valdevio.im.widget.lineWidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrgLineView extends IconLineView implements OnLoadListener {

    private ImOrganization org;

    public OrgLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrgLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrgLineView(Context context) {
        super(context);
    }

    /**
     * A null org resets the row to an empty name and the default round icon; otherwise the name
     * and the head150 image are shown.
     */
    public void setOrg(ImOrganization org) {
        this.org = org;
        if (this.org == null) {
            tv_name.setText("");
            iv_icon.setImageResource(R.drawable.default_icon_circular);
        } else {
            tv_name.setText(org.getName());
            ImageLoader.getInstance().displayImage(org.getHead150(), iv_icon, iconOpt);
        }
    }

    public ImOrganization getOrg() {
        return org;
    }

    /**
     * Empty or null ids are ignored, so the row keeps whatever it showed before.
     */
    public void loadOrg(String orgId) {
        if (!TextUtils.isEmpty(orgId)) {
            // This view is passed twice: as the view the load is tied to and as the listener that
            // receives the result.
            ImOrganizationManager.getInstance().getDataLoaderManger().loadData(this, orgId, this);
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping does nothing until an organization with a non-empty key id has been set.
        if (org != null && !org.getKeyId().isEmpty()) {
            LinkUtils.openOrg(getContext(), org);
        }
    }

    /**
     * Items that are null or not ImOrganization are ignored, leaving the current display
     * unchanged.
     */
    private void setupOrg(Object item) {
        if (item != null && item instanceof ImOrganization) {
            ImOrganization org = (ImOrganization) item;
            setOrg(org);
        }
    }

    @Override
    public void onStart(View view, Object item) {
        // All three loader callbacks share this path, so any organization object the loader hands
        // back is shown, including one delivered with an error.
        setupOrg(item);
    }

    @Override
    public void onLoaded(View view, Object item) {
        setupOrg(item);
    }

    @Override
    public void onError(View view, Object item) {
        setupOrg(item);
    }
}
