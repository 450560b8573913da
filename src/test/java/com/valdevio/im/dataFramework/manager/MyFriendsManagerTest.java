/*
 * Checks that friend accounts written with updateList under one parent account come back from
 * getList carrying that parent id, their add type and a combined friend id. It then checks that
 * deleteByAccountId removes only the named row, and that updating with an empty list leaves no
 * rows.
 */
package com.valdevio.im.dataFramework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MyFriends;
import com.valdevio.im.dataFramework.model.list.ImAccountList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The friend rows go through MyFriendsDal into the app's SQLite database (DBHelper on
 * DBHelperBase) and come back as they were stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsManagerTest {

    @Test
    public void friendListIsStoredAndReadBackFromTheDatabase() {
        MyFriendsManager manager = MyFriendsManager.getInstance();
        ImAccountList friends = new ImAccountList();
        ImAccount friend = new ImAccount("u2");
        friend.setAddType("qrcode");
        friends.add(friend);
        friends.add(new ImAccount("u3"));

        manager.updateList("u1", friends);

        List<MyFriends> rows = manager.getList();
        assertEquals(2, rows.size());
        // Row order from getList isn't assumed, so the u2 row is picked by account id. With
        // exactly two rows asserted, the other index holds u3.
        MyFriends row = rows.get(0).getAccountId().equals("u2") ? rows.get(0) : rows.get(1);
        assertEquals("u1", row.getParentId());
        assertEquals("qrcode", row.getAddType());
        // The expected friend id joins parent and friend with an underscore: parent u1 and friend
        // u2 give u1_u2.
        assertEquals("u1_u2", row.getFriendsId());

        manager.deleteByAccountId("u2", "u1");
        rows = manager.getList();
        assertEquals(1, rows.size());
        assertEquals("u3", rows.get(0).getAccountId());

        // An empty list is expected to replace the stored rows rather than add to them.
        manager.updateList("u1", new ImAccountList());
        assertTrue(manager.getList().isEmpty());
    }
}
