/*
 * Binds AuthBaseFragment's five header views: each id is looked up in the source view and cast to
 * the field's type before it is assigned. findRequiredView fails with a message naming the field
 * when the layout lacks that id. unbind sets the same fields back to null, so the views are not
 * held after unbinding, and the fields cannot be used again until the next bind.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.HeadImageView;

public class AuthBaseFragment$$ViewBinder<T extends AuthBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader'");
    target.ivHeader = finder.castView(view, R.id.iv_header, "field 'ivHeader'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tv_user_info, "field 'tvUserInfo'");
    target.tvUserInfo = finder.castView(view, R.id.tv_user_info, "field 'tvUserInfo'");
    view = finder.findRequiredView(source, R.id.tv_auth_state, "field 'tvAuthState'");
    target.tvAuthState = finder.castView(view, R.id.tv_auth_state, "field 'tvAuthState'");
    view = finder.findRequiredView(source, R.id.layout_auth_header, "field 'layoutAuthHeader'");
    target.layoutAuthHeader = finder.castView(view, R.id.layout_auth_header, "field 'layoutAuthHeader'");
  }

  @Override
  public void unbind(T target) {
    target.ivHeader = null;
    target.tvUserName = null;
    target.tvUserInfo = null;
    target.tvAuthState = null;
    target.layoutAuthHeader = null;
  }
}
