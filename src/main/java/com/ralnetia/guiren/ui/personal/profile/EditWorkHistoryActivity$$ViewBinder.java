/*
 * Looks up each view of the work-history editor by id in the given source and casts it into the
 * matching field of the activity. It also attaches click handlers to the delete button, the save
 * button and the two time layouts, and each handler forwards to the activity's single onClick.
 * bind must run before any of these fields are read. unbind clears the seven view fields but
 * leaves the listeners on the views.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

public class EditWorkHistoryActivity$$ViewBinder<T extends EditWorkHistoryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is absent from the source, so
   * every one of these ids must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_company, "field 'etCompany'");
    target.etCompany = finder.castView(view, R.id.et_company, "field 'etCompany'");
    view = finder.findRequiredView(source, R.id.et_post, "field 'etPost'");
    target.etPost = finder.castView(view, R.id.et_post, "field 'etPost'");
    view = finder.findRequiredView(source, R.id.tv_work_time_start, "field 'tvWorkTimeStart'");
    target.tvWorkTimeStart = finder.castView(view, R.id.tv_work_time_start, "field 'tvWorkTimeStart'");
    view = finder.findRequiredView(source, R.id.tv_work_time_end, "field 'tvWorkTimeEnd'");
    target.tvWorkTimeEnd = finder.castView(view, R.id.tv_work_time_end, "field 'tvWorkTimeEnd'");
    view = finder.findRequiredView(source, R.id.et_work_info, "field 'etWorkInfo'");
    target.etWorkInfo = finder.castView(view, R.id.et_work_info, "field 'etWorkInfo'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onClick'");
    target.btnDelete = finder.castView(view, R.id.btn_delete, "field 'btnDelete'");
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a fast
    // double tap on delete or save reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = finder.castView(view, R.id.btn_save, "field 'btnSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The two time layouts get no field, only a listener, and the activity tells them apart from
    // the buttons by view id.
    view = finder.findRequiredView(source, R.id.layout_work_time_start, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_work_time_end, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.etCompany = null;
    target.etPost = null;
    target.tvWorkTimeStart = null;
    target.tvWorkTimeEnd = null;
    target.etWorkInfo = null;
    target.btnDelete = null;
    target.btnSave = null;
  }
}
