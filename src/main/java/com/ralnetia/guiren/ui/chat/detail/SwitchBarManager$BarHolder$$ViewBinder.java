/*
 * Binds a BarHolder's two switch buttons by id: bind looks up btn_switch_comment and
 * btn_switch_zan under the source view, failing if either is missing, and stores them as tvComment
 * and tvZan; unbind sets both fields back to null.
 */
package com.ralnetia.guiren.ui.chat.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class SwitchBarManager$BarHolder$$ViewBinder<T extends com.ralnetia.guiren.ui.chat.detail.SwitchBarManager.BarHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_switch_comment, "field 'tvComment'");
    target.tvComment = finder.castView(view, R.id.btn_switch_comment, "field 'tvComment'");
    view = finder.findRequiredView(source, R.id.btn_switch_zan, "field 'tvZan'");
    target.tvZan = finder.castView(view, R.id.btn_switch_zan, "field 'tvZan'");
  }

  @Override public void unbind(T target) {
    target.tvComment = null;
    target.tvZan = null;
  }
}
