/*
 * Looks up nine required views in the edit-profile layout and stores them in the target activity's
 * fields. It then attaches click listeners to six container rows, and each listener forwards to
 * the activity's single onClick(View) handler, which dispatches on the view id. bind must run
 * after the activity's content view is set, because every lookup is required. unbind clears only
 * the nine view fields and leaves the listeners on the views.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

/**
 * Implements ButterKnife's ViewBinder for EditProfileActivity and its subclasses. The string
 * passed with each lookup names the field or method, so a failure message can say which binding
 * had no matching view.
 */
public class EditProfileActivity$$ViewBinder<T extends com.ralnetia.guiren.ui.personal.profile.EditProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent, and castView
    // converts the view to the field's declared type, so a layout whose view type differs from the
    // field type fails at bind time.
    view = finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader'");
    target.ivHeader = finder.castView(view, R.id.iv_header, "field 'ivHeader'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.et_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_gender, "field 'tvGendar'");
    target.tvGendar = finder.castView(view, R.id.tv_gender, "field 'tvGendar'");
    view = finder.findRequiredView(source, R.id.et_company, "field 'tvCompany'");
    target.tvCompany = finder.castView(view, R.id.et_company, "field 'tvCompany'");
    view = finder.findRequiredView(source, R.id.et_post, "field 'tvPost'");
    target.tvPost = finder.castView(view, R.id.et_post, "field 'tvPost'");
    view = finder.findRequiredView(source, R.id.tv_industry, "field 'tvIndustry'");
    target.tvIndustry = finder.castView(view, R.id.tv_industry, "field 'tvIndustry'");
    view = finder.findRequiredView(source, R.id.tv_work_city, "field 'tvWorkCity'");
    target.tvWorkCity = finder.castView(view, R.id.tv_work_city, "field 'tvWorkCity'");
    view = finder.findRequiredView(source, R.id.tv_home_city, "field 'tvHomeCity'");
    target.tvHomeCity = finder.castView(view, R.id.tv_home_city, "field 'tvHomeCity'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.layout_edit_work_city, "method 'onClick'");
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it, so a
    // quick double tap on a row that starts another screen does not start it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_edit_home_city, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_edit_industry, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_edit_gender, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The header row is bound the same way. The title-bar buttons, which also reach onClick, are
    // wired in the activity itself, not by this binder.
    view = finder.findRequiredView(source, R.id.layout_user_header, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_edit_phone, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the nine view references so the target no longer holds them. The six click listeners set
   * in bind are not removed.
   */
  @Override public void unbind(T target) {
    target.ivHeader = null;
    target.tvName = null;
    target.tvGendar = null;
    target.tvCompany = null;
    target.tvPost = null;
    target.tvIndustry = null;
    target.tvWorkCity = null;
    target.tvHomeCity = null;
    target.tvPhone = null;
  }
}
