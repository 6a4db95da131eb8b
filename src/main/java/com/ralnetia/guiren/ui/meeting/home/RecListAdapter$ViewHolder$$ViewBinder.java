/*
 * Binds the nine views of a recommended-meeting list row onto a RecListAdapter.ViewHolder. bind
 * finds each required view by id inside source, casts it to the field's type and assigns it in a
 * fixed order. unbind sets the same nine fields back to null. The ViewHolder constructor calls
 * this through ButterKnife.bind, and its shadow setup relies on the fields being filled first.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class RecListAdapter$ViewHolder$$ViewBinder<T extends com.ralnetia.guiren.ui.meeting.home.RecListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Each lookup fails with the quoted field description if the row layout lacks that id, and
		// the cast fails if the view has the wrong type.
		view = (View) finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader'");
		target.ivHeader = (ImageView) finder.castView(view, R.id.iv_header, "field 'ivHeader'");
		view = (View) finder.findRequiredView(source, R.id.iv_lock, "field 'ivLock'");
		target.ivLock = (ImageView) finder.castView(view, R.id.iv_lock, "field 'ivLock'");
		view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
		target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
		view = (View) finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
		target.tvTime = (TextView) finder.castView(view, R.id.tv_time, "field 'tvTime'");
		view = (View) finder.findRequiredView(source, R.id.tv_look_count, "field 'tvLookCount'");
		target.tvLookCount = (TextView) finder.castView(view, R.id.tv_look_count, "field 'tvLookCount'");
		view = (View) finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation'");
		target.tvLocation = (TextView) finder.castView(view, R.id.tv_location, "field 'tvLocation'");
		view = (View) finder.findRequiredView(source, R.id.iv_creator_header, "field 'ivCreatorHeader'");
		target.ivCreatorHeader = (ImageView) finder.castView(view, R.id.iv_creator_header, "field 'ivCreatorHeader'");
		view = (View) finder.findRequiredView(source, R.id.tv_organizer, "field 'tvOrganizer'");
		target.tvOrganizer = (TextView) finder.castView(view, R.id.tv_organizer, "field 'tvOrganizer'");
		view = (View) finder.findRequiredView(source, R.id.tv_meeting_state, "field 'tvMeetingState'");
		target.tvMeetingState = (TextView) finder.castView(view, R.id.tv_meeting_state, "field 'tvMeetingState'");
	}

	/**
	 * Only clears the references; the views themselves are left untouched.
	 */
	@Override
	public void unbind(T target) {
		target.ivHeader = null;
		target.ivLock = null;
		target.tvTitle = null;
		target.tvTime = null;
		target.tvLookCount = null;
		target.tvLocation = null;
		target.ivCreatorHeader = null;
		target.tvOrganizer = null;
		target.tvMeetingState = null;
	}
}
