/*
 * Binds the search box, the map and the long-press tip image of SelectAddressActivity to the
 * target's fields by id. findRequiredView fails when any of the three views is absent. unbind sets
 * the same fields back to null.
 */
package com.ralnetia.guiren.ui.location;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.amap.api.maps2d.MapView;
import com.ralnetia.guiren.R;

public class SelectAddressActivity$$ViewBinder<T extends com.ralnetia.guiren.ui.location.SelectAddressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.iv_long_click_tip, "field 'ivTip'");
    target.ivTip = finder.castView(view, R.id.iv_long_click_tip, "field 'ivTip'");
  }

  @Override public void unbind(T target) {
    target.etSearch = null;
    target.mapView = null;
    target.ivTip = null;
  }
}
