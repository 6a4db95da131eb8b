/*
 * Fills the three row fields of TagListActivity.ViewHolder by id. bind finds each required view in
 * source and casts it into its field, failing with the quoted field name when a view is missing.
 * unbind clears the same fields so the holder no longer references the views.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class TagListActivity$ViewHolder$$ViewBinder<T extends TagListActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;  
    view = finder.findRequiredView(source, R.id.tv_tag, "field 'tvTag'");
    target.tvTag = finder.castView(view, R.id.tv_tag, "field 'tvTag'");
    view = finder.findRequiredView(source, R.id.iv_zan, "field 'ivZan'");
    target.ivZan = finder.castView(view, R.id.iv_zan, "field 'ivZan'");
    view = finder.findRequiredView(source, R.id.tv_zan_num, "field 'tvZanNum'");
    target.tvZanNum = finder.castView(view, R.id.tv_zan_num, "field 'tvZanNum'");
  }

  @Override
  public void unbind(final T target) {
    target.tvTag = null;
    target.ivZan = null;
    target.tvZanNum = null;
  }
}
