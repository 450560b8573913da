/*
 * Group members that can be mapped to their user accounts and sorted in place. One sort puts muted
 * members first and then the Owner; the other puts only the Owner first.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.GroupMember;

import java.util.Collections;
import java.util.Comparator;

/**
 * 组成员列表
 */
public class GroupMemberList extends ListBase<GroupMember> {

	private static final long serialVersionUID = 1L;

	/**
	 * 获取账号列表
	 * @return 账号列表
	 */
	public ImAccountList getAccountList(){
		ImAccountList list=new ImAccountList();
		for (GroupMember item : this) {
			// One account per member, in member order.
			list.add(item.getUser());
		}
		return list;
	}

	/**
	 * 排序(禁言成员排前，其次群主)
	 */
	public void sort(){
		Collections.sort(this,new Comparator<GroupMember>()
		{
			@Override
			public int compare(GroupMember g1, GroupMember g2)
			{
				// Muted status decides first: a muted member goes before an unmuted one.
				if(!g1.isNoTalking()){
					if(g2.isNoTalking()){
						return 1;
					}
				}
				else if(!g2.isNoTalking()){
					return -1;
				}
				// With equal muted status, an Owner ranks first; other pairs return 0 and keep
				// their order, since the sort is stable.
				if(!"Owner".equals(g1.getRole())){
					return "Owner".equals(g2.getRole())?1:0;
				}
				return "Owner".equals(g2.getRole())?0:-1;
			}
		});
	}

	/**
	 * 根据角色排序
	 */
	public void sortByRole(){
        Collections.sort(this,new Comparator<GroupMember>()
        {
            @Override
            public int compare(GroupMember g1, GroupMember g2)
            {
                // Every pair of non-Owner members returns 0, so they keep their existing order.
                if("Owner".equals(g1.getRole())){
                    return -1;
                }
                else if("Owner".equals(g2.getRole())){
                    return 1;
                }
                return 0;
            }
        });
    }
}
