/*
 * Shows the posts of one user, whose id arrives in the "user" intent extra, reusing the inherited
 * friend-post list screen but with a user-mode adapter. When that id equals the current account's
 * voip value, a camera button is added to the top bar. Each background load asks the server for a
 * page of that user's posts, using the UTC time of the last shown post as the paging cursor.
 */
package com.valdevio.im.activity.postMessage;

import com.valdevio.im.R;
import com.valdevio.im.adapter.FriendMessageAdapter2;
import com.valdevio.im.dataFramework.manager.PostManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.list.PostList;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

public class UserPostListActivity extends MyFriendPostListActivity {
	public static final String PARAME_KEY_USER = "user";

	private ImAccount currentAccount;
	private String userId;

	@Override
	public void init() {
		super.init();
	}
	protected void setupList() {

		userId = getIntent().getStringExtra(PARAME_KEY_USER);
		currentAccount = getImApplication().getCurrentAccount();
		// The right-hand camera button (item id 1) is added only when the viewed id matches the
		// current account's voip value.
		if (currentAccount.getVoip().equals(userId)) {
			TopBarBtnItem item = new TopBarBtnItem(1,R.drawable.camera_t);
			tb_bopbar.addRightBtn(item);
		}
		adapter = new FriendMessageAdapter2(this,
				new PostList(),userId,FriendMessageAdapter2.MODE_USER);
		adapter.setOnPostActionListener(onPostActionListener);
		lv_list.setAdapter(adapter);
		tb_bopbar.setTitle(R.string.title_activity_my_friend);

		// The adapter must exist before this call, because doInBackground reads
		// adapter.getLastItem() for ACTION_LOAD.
		asyncWork(ACTION_LOAD);
	}

	protected ResultEx doInBackground(int action, Object... params) {
		// 处理耗时的操作，运行在后台线程
		ResultEx result = new ResultEx();
		// Time stays 0 for any action other than ACTION_LOAD and when the adapter is empty;
		// otherwise the last post's UTC time is sent so the server returns the posts that follow
		// it.
		long time = 0L;
		if (action==ACTION_LOAD){
			Post lastPost = adapter.getLastItem();
			if (lastPost != null) {
				time = lastPost.getUTCTime();
			}
		}

		PostList list = PostManager.getInstance().getWebService()
				.getUserPostListFromServer(time, userId, pageSize);
		// A null list leaves the result unsuccessful with no tag, while an empty list still counts
		// as success.
		if (list != null) {
			result.setSuccess(true);
			result.setTag(list);
		}
		return result;
	}
}
