/*
 * Attaches one grid cell's avatar, name label and delete icon to a holder object, looking each up
 * by id in the given source view and casting it to the field's type. ViewHolder's constructor
 * reaches this through ButterKnife.bind, and findRequiredView fails if any of the three ids is
 * missing from the cell layout. Unbinding nulls all three fields.
 */
package com.ralnetia.guiren.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.HeadImageView;

public class DyBlackListActivity$ViewHolder$$ViewBinder<T extends DyBlackListActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_header_mvp, "field 'headView'");
        target.headView = finder.castView(view, R.id.layout_header_mvp, "field 'headView'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
        target.ivDelete = finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
    }

    @Override public void unbind(T target) {
        target.headView = null;
        target.tvName = null;
        target.ivDelete = null;
    }
}
