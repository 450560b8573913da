/*
 * Shows the details of an OrgActivity passed as a serialized intent extra, closing at once if
 * there is none. The description is always shown; the person in charge and a comma-joined line of
 * issue names are shown only for the normal type.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.os.Bundle;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.OrgActivityIssue;

public class OrgActivityDescriptionActivity extends ImActivityBase {

    public static final String PARAME_KEY_ITEM = "item";

    private OrgActivity item;
    private TextView tv_desc;
    private TextView tv_charger;
    private TextView tv_issue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_activity_description);
        init();
    }

    @Override
    public void init() {
        super.init();
        item = (OrgActivity) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if ( item == null) {
            // All view work sits in the else branch, so a missing extra touches no view before the
            // screen closes.
            finish();
        } else {
            tv_desc = (TextView) findViewById(R.id.orgactivity_desc);
            tv_charger = (TextView) findViewById(R.id.orgactivity_charger);
            tv_issue = (TextView) findViewById(R.id.orgactivity_issue);
            tv_desc.setText(getString(R.string.title_orgactivity_description) + item.getDescription());

            // Charger and issues are filled only for TYPE_NORMAL. For other types those views keep
            // their layout defaults.
            if ( item.getType() == OrgActivity.TYPE_NORMAL) {
                tv_charger.setText(getString(R.string.title_orgactivity_charger) + item.getCharge());
                tv_issue.setText(buildIssueSring(item));
            }
        }

    }

    /**
     * Puts the title, then each issue name followed by a comma, then drops the final comma. Issues
     * "A" and "B" give title + "A,B". A null or empty list gives the title alone, and the size
     * check keeps the title's last character from being cut.
     */
    public String buildIssueSring(OrgActivity item) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.title_orgactivity_issue));
        if (item.getIssueList() != null) {
            for(OrgActivityIssue issue : item.getIssueList()) {
                sb.append(issue.getName() + ",");
            }
            if (item.getIssueList().size() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }
}
