/*
 * Binds BaseSearchFragment's list and selector container to the views with ids listView and
 * layout_select_container, naming the field in the error when a view is missing or of another
 * type. unbind sets both fields back to null.
 */
package com.ralnetia.guiren.ui.search;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class BaseSearchFragment$$ViewBinder<T extends com.ralnetia.guiren.ui.search.BaseSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (PullToRefreshListView) finder.castView(view, R.id.listView, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.layout_select_container, "field 'layoutSelectContainer'");
    target.layoutSelectContainer = (FrameLayout) finder.castView(view, R.id.layout_select_container, "field 'layoutSelectContainer'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.layoutSelectContainer = null;
  }
}
