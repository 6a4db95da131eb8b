/*
 * Binds the five view fields of the adapter's row holder and clears them again. bind looks up each
 * required id in the source view and casts it to the field's type. The quoted field name is the
 * label ButterKnife puts in its error when an id is missing or has the wrong type. unbind sets
 * every field back to null, so the holder no longer points at row views.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.HeadImageView;

public class DyDetailListAdapter$ViewHolder$$ViewBinder<T extends DyDetailListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
		target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
		view = finder.findRequiredView(source, R.id.tv_info, "field 'tvUserInfo'");
		target.tvUserInfo = finder.castView(view, R.id.tv_info, "field 'tvUserInfo'");
		view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
		target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
		view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
		target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
		view = finder.findRequiredView(source, R.id.layout_header_mvp, "field 'headView'");
		target.headView = finder.castView(view, R.id.layout_header_mvp, "field 'headView'");
	}

	@Override
	public void unbind(T target) {
		target.tvName = null;
		target.tvUserInfo = null;
		target.tvDate = null;
		target.tvContent = null;
		target.headView = null;
	}
}
