/*
 * Typed list of OrgzationRecord models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgzationRecord;

public class OrgzationRecordList extends ListBase<OrgzationRecord>{
    private static final long serialVersionUID = 1L;

}
