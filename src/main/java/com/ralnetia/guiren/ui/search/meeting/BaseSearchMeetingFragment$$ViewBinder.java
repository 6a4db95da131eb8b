/*
 * Links the fragment's fields to views found in source by id and makes each of the three filter
 * buttons forward its clicks to the fragment's single onClick method. unbind afterwards clears
 * every field that bind set.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class BaseSearchMeetingFragment$$ViewBinder<T extends BaseSearchMeetingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if source has no view with this
    // id. castView then casts the view to the field's declared type, such as PullToRefreshListView
    // or FrameLayout.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layout_select_container, "field 'layoutSelectContainer'");
    target.layoutSelectContainer = finder.castView(view, R.id.layout_select_container, "field 'layoutSelectContainer'");
    view = finder.findRequiredView(source, R.id.btn_meeting_home_time, "field 'btnMeetingHomeTime' and method 'onClick'");
    target.btnMeetingHomeTime = finder.castView(view, R.id.btn_meeting_home_time, "field 'btnMeetingHomeTime'");
    // A DebouncingOnClickListener ignores rapid repeat clicks before calling doClick. All three
    // buttons call the same target.onClick, which tells them apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_meeting_home_industry, "field 'btnMeetingHomeIndustry' and method 'onClick'");
    target.btnMeetingHomeIndustry = finder.castView(view, R.id.btn_meeting_home_industry, "field 'btnMeetingHomeIndustry'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_meeting_home_location, "field 'btnMeetingHomeLocation' and method 'onClick'");
    target.btnMeetingHomeLocation = finder.castView(view, R.id.btn_meeting_home_location, "field 'btnMeetingHomeLocation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_meeting_home_time, "field 'ivBannerTime'");
    target.ivBannerTime = finder.castView(view, R.id.iv_meeting_home_time, "field 'ivBannerTime'");
    view = finder.findRequiredView(source, R.id.iv_meeting_home_industry, "field 'ivBannerIndustry'");
    target.ivBannerIndustry = finder.castView(view, R.id.iv_meeting_home_industry, "field 'ivBannerIndustry'");
    view = finder.findRequiredView(source, R.id.iv_meeting_home_location, "field 'ivBannerLocation'");
    target.ivBannerLocation = finder.castView(view, R.id.iv_meeting_home_location, "field 'ivBannerLocation'");
  }

  /**
   * Only the field references are nulled; the click listeners set in bind stay on their views. The
   * fragment must call bind again before it touches these fields.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.layoutSelectContainer = null;
    target.btnMeetingHomeTime = null;
    target.btnMeetingHomeIndustry = null;
    target.btnMeetingHomeLocation = null;
    target.ivBannerTime = null;
    target.ivBannerIndustry = null;
    target.ivBannerLocation = null;
  }
}
