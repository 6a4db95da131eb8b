/*
 * Connects a PreviewPhotoActivity to its inflated layout. bind looks up eight views by id and
 * stores each in the matching activity field. It also sends clicks on the bottom button bar, the
 * origin switch layout and the select switch layout to the activity's onClick, each through a
 * DebouncingOnClickListener so a rapid repeat tap is dropped. unbind clears the same eight fields.
 * bind needs the layout already in place, because every lookup is required.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

public class PreviewPhotoActivity$$ViewBinder<T extends PreviewPhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from
    // source; castView then converts the view to the field's declared type, here ViewPager.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tv_origin_photo, "field 'tvOriginPhoto'");
    target.tvOriginPhoto = finder.castView(view, R.id.tv_origin_photo, "field 'tvOriginPhoto'");
    view = finder.findRequiredView(source, R.id.tv_select, "field 'tvSelect'");
    target.tvSelect = finder.castView(view, R.id.tv_select, "field 'tvSelect'");
    view = finder.findRequiredView(source, R.id.layout_bottom_btns, "field 'layoutBottomBtns' and method 'onClick'");
    target.layoutBottomBtns = finder.castView(view, R.id.layout_bottom_btns, "field 'layoutBottomBtns'");
    // The listener is attached to the found view itself, so one onClick serves all three layouts
    // and tells them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_origin_switch, "field 'ivOriginSwitch'");
    target.ivOriginSwitch = finder.castView(view, R.id.iv_origin_switch, "field 'ivOriginSwitch'");
    view = finder.findRequiredView(source, R.id.layout_origin_switch, "field 'layoutOriginSwitch' and method 'onClick'");
    target.layoutOriginSwitch = finder.castView(view, R.id.layout_origin_switch, "field 'layoutOriginSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_select_switch, "field 'ivSelectSwitch'");
    target.ivSelectSwitch = finder.castView(view, R.id.iv_select_switch, "field 'ivSelectSwitch'");
    view = finder.findRequiredView(source, R.id.layout_select_switch, "field 'layoutSelectSwitch' and method 'onClick'");
    target.layoutSelectSwitch = finder.castView(view, R.id.layout_select_switch, "field 'layoutSelectSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tvOriginPhoto = null;
    target.tvSelect = null;
    target.layoutBottomBtns = null;
    target.ivOriginSwitch = null;
    target.layoutOriginSwitch = null;
    target.ivSelectSwitch = null;
    target.layoutSelectSwitch = null;
  }
}
