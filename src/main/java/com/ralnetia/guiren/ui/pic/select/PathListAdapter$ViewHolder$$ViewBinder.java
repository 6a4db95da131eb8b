/*
 * Binds the four views of a folder-list row to the holder's fields by resource id through
 * ButterKnife, and clears them again on unbind.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class PathListAdapter$ViewHolder$$ViewBinder<T extends PathListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is missing from the inflated view, so the item layout must
   * contain all four ids; the quoted string names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.iv_photo, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tv_path, "field 'tvPath'");
    target.tvPath = finder.castView(view, R.id.tv_path, "field 'tvPath'");
    view = finder.findRequiredView(source, R.id.tv_photo_num, "field 'tvPhotoNum'");
    target.tvPhotoNum = finder.castView(view, R.id.tv_photo_num, "field 'tvPhotoNum'");
    view = finder.findRequiredView(source, R.id.iv_select, "field 'ivSelect'");
    target.ivSelect = finder.castView(view, R.id.iv_select, "field 'ivSelect'");
  }

  /**
   * Drops the view references so the holder no longer keeps the row's views.
   */
  @Override public void unbind(T target) {
    target.ivPhoto = null;
    target.tvPath = null;
    target.tvPhotoNum = null;
    target.ivSelect = null;
  }
}
