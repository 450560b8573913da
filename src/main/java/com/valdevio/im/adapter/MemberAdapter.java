package com.valdevio.im.adapter;

import android.content.Context;

import com.valdevio.im.dataFramework.model.ImAccount;

import java.util.List;

/**
 * The grid of chosen members (avatar and name): an AccountMemberAdapter without menu cells.
 */
public class MemberAdapter extends AccountMemberAdapter {

	public MemberAdapter(Context context, List<ImAccount> list) {
		super(context, list, null);
	}
}
