/*
 * Supplies rows for the same-follow list by reusing the base user-list adapter and wrapping each
 * row view in the shared ViewHolder type.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.view.View;

import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.ui.activity.AbstractUserListActivity;

public class SameFollowListAdapter extends AbstractUserListActivity.MyAdapter<AbstractUserListActivity.ViewHolder,BaseUser> {

    public SameFollowListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractUserListActivity.ViewHolder createViewHolder(View convertView) {
        return new AbstractUserListActivity.ViewHolder(convertView);
    }
}
