/*
 * Fills the seven view fields of FutureListAdapter.ViewHolder from a meeting row, and sets them
 * back to null on unbind. Binding runs from the holder's ButterKnife.bind call, so the fields are
 * ready before the holder's constructor resizes the header's parent.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class FutureListAdapter$ViewHolder$$ViewBinder<T extends FutureListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * If any of these ids is missing from the layout, binding ends with an error naming the field.
   * castView converts each view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader'");
    target.ivHeader = finder.castView(view, R.id.iv_header, "field 'ivHeader'");
    view = finder.findRequiredView(source, R.id.iv_lock, "field 'ivLock'");
    target.ivLock = finder.castView(view, R.id.iv_lock, "field 'ivLock'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_look_count, "field 'tvLookCount'");
    target.tvLookCount = finder.castView(view, R.id.tv_look_count, "field 'tvLookCount'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation'");
    target.tvLocation = finder.castView(view, R.id.tv_location, "field 'tvLocation'");
    view = finder.findRequiredView(source, R.id.tv_meeting_state, "field 'tvMeetingState'");
    target.tvMeetingState = finder.castView(view, R.id.tv_meeting_state, "field 'tvMeetingState'");
  }

  /**
   * Drops the view references so a released holder keeps none of them.
   */
  @Override public void unbind(T target) {
    target.ivHeader = null;
    target.ivLock = null;
    target.tvTitle = null;
    target.tvTime = null;
    target.tvLookCount = null;
    target.tvLocation = null;
    target.tvMeetingState = null;
  }
}
