/*
 * Finds the title, detail and description text views of a history list row in the given row view
 * and stores them in the holder; unbind sets them back to null. Binding fails if the row layout
 * lacks any of these ids.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class EduHistoryListActivity$ViewHolder$$ViewBinder<T extends EduHistoryListActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_company, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.et_company, "field 'tvSchool'");
    view = finder.findRequiredView(source, R.id.tv_post, "field 'tvPost'");
    target.tvPost = finder.castView(view, R.id.tv_post, "field 'tvPost'");
    view = finder.findRequiredView(source, R.id.tv_experience, "field 'tvExperience'");
    target.tvExperience = finder.castView(view, R.id.tv_experience, "field 'tvExperience'");
  }

  @Override public void unbind(T target) {
    target.tvSchool = null;
    target.tvPost = null;
    target.tvExperience = null;
  }
}
