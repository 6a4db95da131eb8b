/*
 * Connects EditEduHistoryActivity's view fields and click handling to the views found in source.
 * bind looks up each id with findRequiredView, which fails with the quoted description when the
 * view is absent, casts the view to the field's type and stores it on target. Five clickable views
 * get a DebouncingOnClickListener that drops rapid repeat taps and forwards each click to
 * target.onClick, which tells them apart by view id.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

public class EditEduHistoryActivity$$ViewBinder<T extends com.ralnetia.guiren.ui.personal.profile.EditEduHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_school, "field 'etSchool'");
    target.etSchool = finder.castView(view, R.id.et_school, "field 'etSchool'");
    view = finder.findRequiredView(source, R.id.et_major, "field 'etMajor'");
    target.etMajor = finder.castView(view, R.id.et_major, "field 'etMajor'");
    // The et_qualification view is stored in the TextView field tvQualification; the cast follows
    // the field's declared type.
    view = finder.findRequiredView(source, R.id.et_qualification, "field 'tvQualification'");
    target.tvQualification = finder.castView(view, R.id.et_qualification, "field 'tvQualification'");
    view = finder.findRequiredView(source, R.id.tv_edu_time_start, "field 'tvEduTimeStart'");
    target.tvEduTimeStart = finder.castView(view, R.id.tv_edu_time_start, "field 'tvEduTimeStart'");
    // One lookup serves both the field and the click handler, so its description names both.
    view = finder.findRequiredView(source, R.id.layout_edu_time_start, "field 'layoutStudyTimeStart' and method 'onClick'");
    target.layoutStudyTimeStart = finder.castView(view, R.id.layout_edu_time_start, "field 'layoutStudyTimeStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_edu_time_end, "field 'tvEduTimeEnd'");
    target.tvEduTimeEnd = finder.castView(view, R.id.tv_edu_time_end, "field 'tvEduTimeEnd'");
    view = finder.findRequiredView(source, R.id.layout_edu_time_end, "field 'layoutEduTimeEnd' and method 'onClick'");
    target.layoutEduTimeEnd = finder.castView(view, R.id.layout_edu_time_end, "field 'layoutEduTimeEnd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_edu_info, "field 'etEduInfo'");
    target.etEduInfo = finder.castView(view, R.id.et_edu_info, "field 'etEduInfo'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onClick'");
    target.btnDelete = finder.castView(view, R.id.btn_delete, "field 'btnDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = finder.castView(view, R.id.btn_save, "field 'btnSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view gets a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.layout_edit_qualification, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the ten field references are nulled; the click listeners set in bind stay attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.etSchool = null;
    target.etMajor = null;
    target.tvQualification = null;
    target.tvEduTimeStart = null;
    target.layoutStudyTimeStart = null;
    target.tvEduTimeEnd = null;
    target.layoutEduTimeEnd = null;
    target.etEduInfo = null;
    target.btnDelete = null;
    target.btnSave = null;
  }
}
