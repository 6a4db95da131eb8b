/*
 * Looks up each view the select-photo screen uses by its id in the given source and stores it,
 * cast to the field's type, into the matching field of the activity. The folder-path label and the
 * preview label also get debounced click listeners that forward to the activity's shared onClick.
 * unbind later clears the same fields.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

public class SelectPhotoActivity$$ViewBinder<T extends SelectPhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not found in source, and the quoted description names
    // the missing field in the error message.
    view = finder.findRequiredView(source, R.id.gv_pic, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gv_pic, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.tv_select_path, "field 'tvSelectPath' and method 'onClick'");
    target.tvSelectPath = finder.castView(view, R.id.tv_select_path, "field 'tvSelectPath'");
    // DebouncingOnClickListener ignores a rapid second click until the main thread has handled the
    // first, so one tap cannot open the folder panel or the preview twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_preview, "field 'tvPreview' and method 'onClick'");
    target.tvPreview = finder.castView(view, R.id.tv_preview, "field 'tvPreview'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_bottom_btns, "field 'layoutBottomBtns'");
    target.layoutBottomBtns = finder.castView(view, R.id.layout_bottom_btns, "field 'layoutBottomBtns'");
    view = finder.findRequiredView(source, R.id.lv_path, "field 'listView'");
    target.listView = finder.castView(view, R.id.lv_path, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layout_path, "field 'layoutFolder'");
    target.layoutFolder = finder.castView(view, R.id.layout_path, "field 'layoutFolder'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.view_bg, "field 'viewFolderBg'");
    // viewFolderBg is declared as a plain View, so it is assigned without a cast.
    target.viewFolderBg = view;
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners set in bind stay on the views.
    target.gridView = null;
    target.tvSelectPath = null;
    target.tvPreview = null;
    target.layoutBottomBtns = null;
    target.listView = null;
    target.layoutFolder = null;
    target.tvTime = null;
    target.viewFolderBg = null;
  }
}
