/*
 * Pairs an OrgDepartmentList with an OrganizationMemberList so one value can carry both
 * departments and members. Neither list is created here; both stay null until their setters run.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.OrgDepartmentList;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;

public class DepartmentMemberResult {
    private OrgDepartmentList DepartmentList;
    public OrgDepartmentList getDepartmentList() {
        return DepartmentList;
    }
    public void setDepartmentList(OrgDepartmentList departmentList) {
        DepartmentList = departmentList;
    }

    private OrganizationMemberList MemberList;
    public OrganizationMemberList getMemberList() {
        return MemberList;
    }
    public void setMemberList(OrganizationMemberList memberList) {
        MemberList = memberList;
    }
}
