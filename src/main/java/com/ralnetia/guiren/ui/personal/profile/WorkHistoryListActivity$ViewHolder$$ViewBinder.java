/*
 * Binds and releases the three text views of one work-history row. bind finds each required view
 * by id inside the source and casts it into the matching holder field. unbind clears the same
 * fields so the holder no longer keeps the row's views.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class WorkHistoryListActivity$ViewHolder$$ViewBinder<T extends WorkHistoryListActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the description ButterKnife puts into its error when the id is
    // missing from the row; note that the id et_company fills the field tvCompany.
    view = finder.findRequiredView(source, R.id.et_company, "field 'tvCompany'");
    target.tvCompany = finder.castView(view, R.id.et_company, "field 'tvCompany'");
    view = finder.findRequiredView(source, R.id.tv_post, "field 'tvPost'");
    target.tvPost = finder.castView(view, R.id.tv_post, "field 'tvPost'");
    view = finder.findRequiredView(source, R.id.tv_experience, "field 'tvExperience'");
    target.tvExperience = finder.castView(view, R.id.tv_experience, "field 'tvExperience'");
  }

  @Override public void unbind(T target) {
    target.tvCompany = null;
    target.tvPost = null;
    target.tvExperience = null;
  }
}
