/*
 * Wires the meeting home screen's views into a MeetingFragment. bind looks up each required view
 * in source by id, casts it to the field's type and stores it on the target. For the three tab
 * labels it also installs a click listener that forwards to target.onClick. unbind clears the five
 * fields so the fragment stops holding the views.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.SimplePagerIndicator;

public class MeetingFragment$$ViewBinder<T extends com.ralnetia.guiren.ui.meeting.home.MeetingFragment> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted description if the layout lacks this id, so a
		// renamed id shows up at bind time rather than as a later null.
		view = (View) finder.findRequiredView(source, R.id.layout_meeting_titlebar, "field 'layoutTitlebar'");
		target.layoutTitlebar = (SimplePagerIndicator) finder.castView(view, R.id.layout_meeting_titlebar, "field 'layoutTitlebar'");
		view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
		target.viewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'viewPager'");
		view = (View) finder.findRequiredView(source, R.id.tv_recommend, "field 'tvRecommend' and method 'onClick'");
		target.tvRecommend = (TextView) finder.castView(view, R.id.tv_recommend, "field 'tvRecommend'");
		// DebouncingOnClickListener drops repeat clicks in quick succession, so a fast double tap
		// reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.tv_future, "field 'tvFuture' and method 'onClick'");
		target.tvFuture = (TextView) finder.castView(view, R.id.tv_future, "field 'tvFuture'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.tv_end, "field 'tvEnd' and method 'onClick'");
		target.tvEnd = (TextView) finder.castView(view, R.id.tv_end, "field 'tvEnd'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only the fields are cleared; the click listeners stay attached to the views themselves.
		target.layoutTitlebar = null;
		target.viewPager = null;
		target.tvRecommend = null;
		target.tvFuture = null;
		target.tvEnd = null;
	}
}
