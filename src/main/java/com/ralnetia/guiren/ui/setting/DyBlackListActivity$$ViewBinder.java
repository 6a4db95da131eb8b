/*
 * Wires the activity's info text and pull-to-refresh grid fields to their views by id, failing
 * through findRequiredView if either view is absent from the source, and clears both references on
 * unbind.
 */
package com.ralnetia.guiren.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshGridView;

public class DyBlackListActivity$$ViewBinder<T extends DyBlackListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'");
        target.tvInfo = finder.castView(view, R.id.tv_info, "field 'tvInfo'");
        view = finder.findRequiredView(source, R.id.pull_grid_view, "field 'pullGridView'");
        target.pullGridView = finder.castView(view, R.id.pull_grid_view, "field 'pullGridView'");
    }

    /**
     * Nulls both fields so the activity no longer holds the views after unbinding.
     */
    @Override public void unbind(T target) {
        target.tvInfo = null;
        target.pullGridView = null;
    }
}
