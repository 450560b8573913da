/*
 * Holds two separate TiebaList instances, MyList and SystemList, without extending ResultEx. Each
 * list is null until its own setter assigns it, and neither setter touches the other list.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.list.TiebaList;

public class MyTiebaResult {


	//群主
	private TiebaList MyList;
	//系统
	private TiebaList SystemList;

    public TiebaList getMyList() {
        return MyList;
    }

    public void setMyList(TiebaList myList) {
        MyList = myList;
    }

    public TiebaList getSystemList() {
        return SystemList;
    }

    public void setSystemList(TiebaList systemList) {
        SystemList = systemList;
    }
}
