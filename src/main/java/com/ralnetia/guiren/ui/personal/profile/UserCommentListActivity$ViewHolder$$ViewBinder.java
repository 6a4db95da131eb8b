/*
 * Finds the five views of one comment row by id inside the inflated row view and assigns them to a
 * ViewHolder's fields, then sets them back to null on unbind. Each lookup is required, so the row
 * layout passed to the holder must contain every one of these ids or binding fails.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class UserCommentListActivity$ViewHolder$$ViewBinder<T extends com.ralnetia.guiren.ui.personal.profile.UserCommentListActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is the row view handed to the ViewHolder constructor, so the ids are searched only
   * within that row and not the whole screen.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader'");
    target.ivHeader = finder.castView(view, R.id.iv_header, "field 'ivHeader'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_relationship, "field 'tvRelationship'");
    target.tvRelationship = finder.castView(view, R.id.tv_relationship, "field 'tvRelationship'");
    view = finder.findRequiredView(source, R.id.tv_user_info, "field 'tvUserInfo'");
    target.tvUserInfo = finder.castView(view, R.id.tv_user_info, "field 'tvUserInfo'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
  }

  /**
   * Clearing the fields leaves the holder's views null until it is bound again.
   */
  @Override public void unbind(T target) {
    target.ivHeader = null;
    target.tvName = null;
    target.tvRelationship = null;
    target.tvUserInfo = null;
    target.tvContent = null;
  }
}
