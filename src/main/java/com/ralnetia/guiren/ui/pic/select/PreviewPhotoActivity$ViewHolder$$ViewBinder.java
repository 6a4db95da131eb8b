/*
 * Fills a pager page holder's three fields from its item view: the error and wait views are stored
 * as plain View without a cast, while the image view is cast to SubsamplingScaleImageView; unbind
 * nulls all three.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.view.View;

import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralnetia.guiren.R;

public class PreviewPhotoActivity$ViewHolder$$ViewBinder<T extends PreviewPhotoActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.error, "field 'tvError'");
    target.tvError = view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.wait, "field 'wait'");
    target.wait = view;
  }

  @Override public void unbind(T target) {
    target.tvError = null;
    target.imageView = null;
    target.wait = null;
  }
}
