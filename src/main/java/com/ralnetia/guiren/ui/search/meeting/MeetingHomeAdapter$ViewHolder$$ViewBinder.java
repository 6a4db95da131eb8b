/*
 * Fills the six view fields of a MeetingHomeAdapter.ViewHolder from a row layout and clears them
 * again. bind looks each view up by its resource id through the ButterKnife finder. It then casts
 * the view to the field's type. A missing view makes the lookup fail with the quoted field
 * description. unbind nulls the same six fields.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.TribeImageView;

public class MeetingHomeAdapter$ViewHolder$$ViewBinder<T extends MeetingHomeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_meeting_header, "field 'ivMeetingHeader'");
    target.ivMeetingHeader = finder.castView(view, R.id.iv_meeting_header, "field 'ivMeetingHeader'");
    view = finder.findRequiredView(source, R.id.tv_meeting_name, "field 'tvMeetingName'");
    target.tvMeetingName = finder.castView(view, R.id.tv_meeting_name, "field 'tvMeetingName'");
    view = finder.findRequiredView(source, R.id.tv_meeting_time, "field 'tvMeetingTime'");
    target.tvMeetingTime = finder.castView(view, R.id.tv_meeting_time, "field 'tvMeetingTime'");
    view = finder.findRequiredView(source, R.id.iv_like, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.iv_like, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.tv_like_count, "field 'tvLikeCount'");
    target.tvLikeCount = finder.castView(view, R.id.tv_like_count, "field 'tvLikeCount'");
    // layoutLike is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.layout_like, "field 'layoutLike'");
    target.layoutLike = view;
  }

  /**
   * Drops every view reference that bind set, so the holder no longer refers to the row's views.
   */
  @Override public void unbind(T target) {
    target.ivMeetingHeader = null;
    target.tvMeetingName = null;
    target.tvMeetingTime = null;
    target.ivLike = null;
    target.tvLikeCount = null;
    target.layoutLike = null;
  }
}
