/*
 * Adapter for the checked-in user list that adds nothing to the shared list adapter except
 * building its rows with the shared ViewHolder.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.content.Context;
import android.view.View;

import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.ui.activity.AbstractUserListActivity;

public class CheckedUsersAdapter extends AbstractUserListActivity.MyAdapter<AbstractUserListActivity.ViewHolder,BaseUser> {
    public CheckedUsersAdapter(Context mContext) {
        super(mContext);
    }
    /**
     * Wraps each row view in the plain shared holder.
     */
    @Override
    protected AbstractUserListActivity.ViewHolder createViewHolder(View convertView) {
        return new AbstractUserListActivity.ViewHolder(convertView);
    }
}
