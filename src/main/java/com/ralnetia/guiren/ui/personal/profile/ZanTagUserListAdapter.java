/*
 * Adapts BaseUser rows for the tag's user list by plugging the base activity's generic ViewHolder
 * into the shared adapter, which is created for each row view.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.view.View;

import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.ui.activity.AbstractUserListActivity;

public class ZanTagUserListAdapter extends AbstractUserListActivity.MyAdapter<AbstractUserListActivity.ViewHolder, BaseUser> {
	public ZanTagUserListAdapter ( Context context ) {
		super(context);
	}

	@Override
	protected AbstractUserListActivity.ViewHolder createViewHolder ( View view ) {
		return new AbstractUserListActivity.ViewHolder(view);
	}
}
